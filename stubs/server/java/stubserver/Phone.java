package stubserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.cydatix.lolvideo.ui.activity.HomePageActivity;
import com.cydatix.lolvideo.ui.activity.LauncherActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets up the Robolectric device the way a phone would be: the content server running, external
 * storage mounted with free space, and Wi-Fi connected. Used by the start and by the tests.
 */
public final class Phone {

    private Phone() {
    }

    public static void setUp() {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1,000,000 blocks of 4 KiB, half of them free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        setWifi(true);
    }

    public static void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        if (connected) {
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
    }

    /** Something to wait for while the main looper runs. */
    public interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper (its clock advancing with real time) until the condition is met or the
     * time is up, so that background loads can finish and post their results. Tells whether it was met.
     */
    public static boolean idleUntil(long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition != null && condition.met()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void idle(long millis) {
        idleUntil(millis, null);
    }

    /** Runs the main looper until the activity starts another one; null when it does not in time. */
    public static Intent waitForStart(final Activity activity, long millis) {
        final Intent[] next = new Intent[1];
        idleUntil(millis, new Condition() {
            @Override
            public boolean met() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the app at LauncherActivity and builds the HomePageActivity that it opens. */
    public static HomePageActivity startHome() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent home = waitForStart(launcher, 20000);
        if (home == null) {
            throw new IllegalStateException("HomePageActivity was not started");
        }
        return Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
    }
}
