/*
 * Checks that opening HomePageActivity checks for a newer version at most once a week. The time of
 * the last check is a single Preference row coded last_check_version that holds a formatted date.
 * The test rewinds that time by six days and then by eight, and counts the dialogs the home screen
 * shows; with the stub's reply, each check ends in the update dialog.
 */
package com.cydatix.lolvideo.task;

import android.app.AlertDialog;

import com.cydatix.lolvideo.LolVideoApplication;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.PreferenceDao;
import com.cydatix.lolvideo.model.Preference;
import com.cydatix.lolvideo.ui.activity.HomePageActivity;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionTaskTest {

    /**
     * One day in milliseconds, 86400000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private PreferenceDao prefs;

    @Before
    public void setUp() {
        Phone.setUp();
        prefs = ((LolVideoApplication) RuntimeEnvironment.getApplication()).daoSession.getPreferenceDao();
    }

    /** Opening home checks the version the first time, then not again within a week, then again after it. */
    @Test
    public void homeChecksTheVersionOnceAWeek() {
        long start = System.currentTimeMillis();
        openHomeAndWaitForDialogs(1);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.updateConfirm),
                shadowOf(update).getMessage().toString());
        Preference check = lastCheck();
        long checkedAt = ViewUtils.parseDateTime(check.getValue()).getTime();
        // The stored time falls between the test's start, less a second of slack, and now.
        assertTrue(checkedAt >= start - 1000 && checkedAt <= System.currentTimeMillis());

        // last checked six days ago: skipped
        check.setValue(ViewUtils.formatDateTime(checkedAt - 6 * DAY));
        prefs.update(check);
        Robolectric.buildActivity(HomePageActivity.class).setup();
        Phone.idle(3000);
        // Three seconds after opening there is still only the first dialog, and the stored time is
        // untouched.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(ViewUtils.formatDateTime(checkedAt - 6 * DAY), lastCheck().getValue());

        // last checked eight days ago: checked again, the time renewed
        check.setValue(ViewUtils.formatDateTime(checkedAt - 8 * DAY));
        prefs.update(check);
        // A second dialog means the check ran.
        openHomeAndWaitForDialogs(2);
        // The renewed time is no earlier than the first check, so it is not the rewound value.
        assertTrue(ViewUtils.parseDateTime(lastCheck().getValue()).getTime() >= checkedAt - 1000);
    }

    private Preference lastCheck() {
        List<Preference> rows = prefs.loadAll();
        // Exactly one row, so a check rewrites the time instead of adding a row.
        assertEquals(1, rows.size());
        assertEquals("last_check_version", rows.get(0).getCode());
        return rows.get(0);
    }

    private static void openHomeAndWaitForDialogs(final int count) {
        Robolectric.buildActivity(HomePageActivity.class).setup();
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                // The count covers every dialog shown in the test so far, not only those from this
                // opening.
                return ShadowDialog.getShownDialogs().size() == count;
            }
        }));
    }
}
