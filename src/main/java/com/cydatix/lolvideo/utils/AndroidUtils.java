/*
 * Wraps platform lookups used across the app: typed system-service access, SDK version checks,
 * external storage state and free space, running-service and Wi-Fi checks, the app's download
 * folder path, and a process-wide exit. Most methods keep no state and route service lookups
 * through getService. The one piece of shared state is the cached MAC address: initMacAddress must
 * fill it before getMacAddress returns anything but null.
 */
package com.cydatix.lolvideo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cydatix.lolvideo.service.DownloadVideoService;

import java.io.File;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AndroidUtils {
	
	/**
	 * Set by initMacAddress and kept for the life of the process; null until then.
	 */
	private static String MAC_ADDRESS;
	
	public static boolean isVerGteHoneyComb()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static boolean isVerGteJellyBean()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public static NotificationManager getNotificationManager(Context ctx)
	{
		return getService(Context.NOTIFICATION_SERVICE, ctx, NotificationManager.class);
	}
	
	public static AlarmManager getAlarmManager(Context ctx)
	{
		return getService(Context.ALARM_SERVICE, ctx, AlarmManager.class);
	}
	
	public static LayoutInflater getLayoutInflater(Context ctx)
	{
		return getService(Context.LAYOUT_INFLATER_SERVICE, ctx, LayoutInflater.class);
	}
	
	public static DownloadManager getDownloadManager(Context ctx)
	{
		return getService(Context.DOWNLOAD_SERVICE, ctx, DownloadManager.class);
	}
	
	/**
	 * Looks the service up by name and casts it to clazz. A name that doesn't match the class
	 * throws ClassCastException, while a null service comes back as null.
	 */
	public static <T> T getService(String name, Context ctx, Class<T> clazz)
	{
		return clazz.cast(ctx.getSystemService(name));
	}
	
	public static InputMethodManager getInputMethodManager(Context ctx)
	{
		return getService(Context.INPUT_METHOD_SERVICE, ctx, InputMethodManager.class);
	}
	
	public static long getAvailableStorageSpace(){  
		long availableSpace = 0l;
		// Storage that is not mounted (removed, unmounted, shared, unmountable) has no space to query.
		if (!Environment.getExternalStorageState().equals(  
				Environment.MEDIA_MOUNTED)) {  
			availableSpace = 0;
		} else {  
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()  
					.getPath());  
			// Both factors are widened to long before multiplying, because the product can pass
			// the int range: 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000,
			// which is above Integer.MAX_VALUE.
			availableSpace = (long) stat.getBlockSize()  *  
					(long) stat.getAvailableBlocks();  
		}  
		return availableSpace;  
	}
	
	public static boolean isSdCardMounted()
	{
		// Unlike getAvailableStorageSpace, a card that is shared over USB (MEDIA_SHARED) also
		// counts as mounted here.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);
	}
	
	public static boolean isServiceRunning(Context context, Class<DownloadVideoService> clazz)
	{
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// Scans every running service, matches by fully qualified class name and stops at the
		// first hit.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (clazz.getName().equals(service.service.getClassName()))
			{
				isRunning = true;
				break;
			}
		}
		
		return isRunning;
	}
	
	public static boolean hasWifi(Context ctx)
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A debuggable build reports Wi-Fi even when none is connected; otherwise a Wi-Fi network
		// that is still connecting also counts.
		return isDebug(ctx) ||cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	}
	
	public static boolean isDebug(Context ctx)
	{
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	public static SearchableInfo getSearchableInfo(Context ctx, ComponentName componentName)
	{
		SearchManager mgr = getService(Context.SEARCH_SERVICE, ctx, SearchManager.class);
		return mgr.getSearchableInfo(componentName);
	}
	
	public static void exitApp(Activity act)
	{
		// The launcher is brought forward first so the user lands on the home screen; then the
		// activity finishes and the whole process is killed, which ends every component running in
		// it.
		Intent intent = new Intent(Intent.ACTION_MAIN);       
		intent.addCategory(Intent.CATEGORY_HOME);       
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);       
		act.startActivity(intent);  
		act.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static String getDownloadPath(Context context, String path)
	{
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// Without storage there is no folder; the path then names where it would be, so writing
		// there fails as I/O, which the download code reports as a failed download.
		String newPath = dir != null ? dir.getAbsolutePath() : new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + context.getPackageName() + "/files/" + Environment.DIRECTORY_DOWNLOADS).getPath();
		// Adds a separator only when the base lacks one, so base ".../files/Download" and path
		// "a.mp4" give ".../files/Download/a.mp4".
		return newPath + (newPath.endsWith(File.separator) ? "" : File.separator) + path;
	}
	
	public static WindowManager getWindowManager(Context context)
	{
		return getService(Context.WINDOW_SERVICE, context, WindowManager.class);
	}
	
	public static String getMacAddress()
	{
		return MAC_ADDRESS;
	}
	
	public static void initMacAddress(Context context)
	{
		// Wi-Fi is queried only while the cached value is empty according to
		// ValidationUtils.isEmpty, so later calls keep the first address read.
		if (ValidationUtils.isEmpty(MAC_ADDRESS))
		{
			WifiManager wifi = getService(Context.WIFI_SERVICE, context, WifiManager.class);
			WifiInfo info = wifi.getConnectionInfo();
			MAC_ADDRESS = info.getMacAddress();
		}
	}
}
