/*
 * Listens for Wi-Fi supplicant connection changes and passes the connected flag to
 * HandleWifiStatusChangeService, which pauses or resumes video downloads based on it.
 */
package com.cydatix.lolvideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.cydatix.lolvideo.service.HandleWifiStatusChangeService;
import com.cydatix.lolvideo.utils.Logger;

public class WifiDirectBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = WifiDirectBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            // If the extra is absent, this defaults to false, which the service treats as a
            // disconnect that pauses started and pending videos.
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            Logger.info(TAG, "Wifi connection status change to [%b]", connected);

            Intent wifiChangeIntent = new Intent(context, HandleWifiStatusChangeService.class);
            // The service only handles intents whose action is its class name
            wifiChangeIntent.setAction(HandleWifiStatusChangeService.class.getName());
            wifiChangeIntent.putExtra(HandleWifiStatusChangeService.EXTRA_WIFI_CONNECTED, connected);
            // Each change sends its own intent, and the IntentService handles them one at a time,
            // in order.
            context.startService(wifiChangeIntent);
        }
    }

}
