/*
 * Checks that LoadRemoteDataTask serves a reply from the activity's main cache while its entry is
 * live, and fetches it from the stub server again once the entry has expired. load runs the task
 * with a listener whose onDataLoaded passes the JSON through unchanged, captures what updateUI
 * receives, and waits for it.
 */
package com.cydatix.lolvideo.task;

import android.app.Activity;
import android.support.v4.util.LruCache;

import com.cydatix.lolvideo.cache.LiveInTime;
import com.cydatix.lolvideo.listener.OnLoadRemoteDataListener;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.UrlUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Phone;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadRemoteDataTaskTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** A live cached reply is used as it is; an expired one is fetched again and replaced. */
    @Test
    public void liveEntryIsUsedAndExpiredOneFetchedAgain() throws Exception {
        LruCache<String, LiveInTime<JSONObject>> cache =
                CommonUtils.getMainCache(Robolectric.buildActivity(Activity.class).get());
        String url = UrlUtils.getMainVideosUrl(4, 4);
        JSONObject cached = new JSONObject().put("cached", true);

        // A lifetime of 60000 keeps the entry live, so the very same object comes back.
        cache.put(url, new LiveInTime<JSONObject>(cached, 60000));
        assertSame(cached, load(url, cache));

        cache.put(url, new LiveInTime<JSONObject>(cached, 0));
        // A lifetime of 0 plus 5 ms of sleep leaves the entry expired.
        Thread.sleep(5);
        JSONObject fetched = load(url, cache);
        // Only the server's reply has bulletins, so this one was fetched; the cache then holds
        // that same object.
        assertTrue(fetched.has("bulletins"));
        assertSame(fetched, cache.get(url).get());
    }

    private static JSONObject load(String url, LruCache<String, LiveInTime<JSONObject>> cache) {
        final JSONObject[] result = new JSONObject[1];
        new LoadRemoteDataTask<JSONObject>(new OnLoadRemoteDataListener<JSONObject>() {
            @Override
            public JSONObject onDataLoaded(JSONObject json) {
                return json;
            }

            // A failed load sets nothing, so it shows up only as the wait below timing out.
            @Override
            public void onDataLoadFailed() {
            }

            @Override
            public void updateUI(JSONObject json) {
                result[0] = json;
            }
        }, url, null, cache).execute();
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return result[0] != null;
            }
        }));
        return result[0];
    }
}
