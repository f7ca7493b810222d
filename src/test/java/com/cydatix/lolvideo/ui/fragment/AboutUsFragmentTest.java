/*
 * Robolectric tests of the about tab on the home screen. They cover its accordion rows, the usage
 * page it opens in a web screen, and the manual update check, both with and without a newer
 * version. Neither test sleeps for a fixed time: each polls dialog or toast counts through
 * Phone.idleUntil with a limit of 20000. The first test starts the full home screen through
 * Phone.startHome. The second builds the home screen from an intent that holds only the about
 * catalog, after raising the installed version code.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.VideoCatalog;
import com.cydatix.lolvideo.ui.activity.HomePageActivity;
import com.cydatix.lolvideo.ui.activity.WebViewActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** The accordion rows, the usage page, and "check update" even right after the weekly check. */
    @Test
    public void aboutUsRowsUsagePageAndUpdate() {
        HomePageActivity home = Phone.startHome();
        // Starting the home screen shows one dialog, which the test's doc takes as the weekly
        // update check. Waiting for it first means it is counted before the update confirm is
        // looked for later. Child 7 of the category bar is the eighth tab.
        waitForDialogs(1);
        ((LinearLayout) home.findViewById(R.id.catsBar)).getChildAt(7).performClick();

        home.findViewById(R.id.productIntdRow).performClick();
        View content = home.findViewById(R.id.prodIntdContent);
        assertEquals(View.VISIBLE, content.getVisibility());
        // the row grows to its text's height, a few lines on this screen
        int height = content.getMeasuredHeight();
        // The height is bounded on both sides: 0 would mean the content was never measured, and at
        // least a screen's height means it did not stay at its text's size. The message carries
        // the measured height so a failure shows it.
        assertTrue(String.valueOf(height), height > 0 && height < home.getResources().getDisplayMetrics().heightPixels);
        // Opening the contact row collapses the product row, so the two rows behave as an
        // accordion.
        home.findViewById(R.id.contactUsRow).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.prodIntdContent).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.contactUsContent).getVisibility());

        home.findViewById(R.id.usageProtoRow).performClick();
        Intent usage = shadowOf(home).getNextStartedActivity();
        // Robolectric only records a started intent, so the test builds the web activity from it
        // to see which page loads. getNextStartedActivity also takes the intent off the queue, so
        // the later read sees only the download intent.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, usage).setup().get();
        assertEquals("file:///android_asset/html/about_us.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        home.findViewById(R.id.checkUpdateBtn).performClick();
        // The count is two, not one, because ShadowDialog keeps every dialog shown during the
        // test. The weekly check's dialog is still counted, and the update confirm is the latest.
        waitForDialogs(2);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.updateConfirm), shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the button's handler run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Any host is accepted, but the path must name the 1.2.0 apk. The dots in the version are
        // escaped so they match only dots.
        assertTrue(download.getDataString(), download.getDataString().matches("http://.+/app/update-1\\.2\\.0\\.apk"));
    }

    /** A forced check without a newer version says so; the weekly one stays silent. */
    @Test
    public void checkUpdateSaysLatestWhenNoNewerVersion() throws Exception {
        // This raises the installed version code to 2 through the shadow package manager, so the
        // app reads 2 as its own version. The test expects the reply to offer nothing newer than
        // that.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.versionCode = 2;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ArrayList<VideoCatalog> catalogs = new ArrayList<VideoCatalog>();
        // The home screen is built from a single catalog with code aboutUs instead of through
        // Phone.startHome. The check button is then found without tapping a tab.
        VideoCatalog about = new VideoCatalog(8, "关于");
        about.code = "aboutUs";
        catalogs.add(about);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)
                .putParcelableArrayListExtra(HomePageActivity.EXTRA_CATALOGS, catalogs);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();

        home.findViewById(R.id.checkUpdateBtn).performClick();
        // This polls until any toast appears and fails if the limit of 20000 passes first.
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.shownToastCount() > 0;
            }
        }));
        assertEquals(home.getString(R.string.versionIsLatest), ShadowToast.getTextOfLatestToast());
        // A further 1000 of idling gives a late toast or dialog time to show. Exactly one toast
        // and no dialog means the weekly check stayed silent.
        Phone.idle(1000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    /**
     * The condition is equality, not "at least": a count that overshoots keeps polling until the
     * limit and then fails.
     */
    private static void waitForDialogs(final int count) {
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getShownDialogs().size() == count;
            }
        }));
    }
}
