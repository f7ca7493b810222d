/*
 * Checks which addresses LoadVideoTask hands to its listener for videos read the way the detail
 * screen reads them from the stub server. A source with its own handler and params its play API
 * knows plays the address that API returns. A failing play API, missing params or a source without
 * a handler falls back to the video's target address. load runs the task and waits for
 * onVideoLoaded, and onVideoLoadFailed fails the test.
 */
package com.cydatix.lolvideo.task;

import com.cydatix.lolvideo.utils.IOUtils;
import com.cydatix.lolvideo.utils.UrlUtils;
import com.cydatix.lolvideo.video.VideoUrls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LoadVideoTaskTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void youkuVideoPlaysTheAddressFromThePlayApi() throws Exception {
        JSONObject video = video(1);
        VideoUrls urls = load(video.getString("target_url"), video.getString("source"), video.getString("convert_params"));
        // Only the normal quality is filled; the address itself is the failure message.
        assertTrue(urls.normalQa, urls.normalQa.endsWith("/playlist/XNjQ1MDAwMDAx.m3u8"));
        assertNull(urls.highQa);
    }

    @Test
    public void otherwiseTheRedirectTargetPlays() throws Exception {
        // Youku does not know video 13: its play API answers a failure
        JSONObject video = video(13);
        // The fallback is the target address, which ends at the stub's media path for the id.
        assertTrue(load(video.getString("target_url"), video.getString("source"), video.getString("convert_params"))
                .normalQa.endsWith(":8087/media/13"));
        // a video without params
        video = video(1);
        assertTrue(load(video.getString("target_url"), video.getString("source"), null).normalQa.endsWith(":8087/media/1"));
        // a source without a handler of its own
        video = video(10);
        // For this source the fallback lands in highQa, not normalQa.
        assertEquals("1006tv", video.getString("source"));
        assertTrue(load(video.getString("target_url"), video.getString("source"), video.getString("convert_params"))
                .highQa.endsWith(":8087/media/10"));
    }

    /** The video as the detail screen reads it. */
    private static JSONObject video(long id) throws Exception {
        // The detail reply wraps the video in a video object, whose target_url, source and
        // convert_params feed the task.
        return IOUtils.getJson(UrlUtils.getVideoUrl(id)).getJSONObject("video");
    }

    private static VideoUrls load(String url, String source, String params) {
        // The array slot lets the anonymous listener hand its result back.
        final VideoUrls[] loaded = new VideoUrls[1];
        new LoadVideoTask(url, source, params, new LoadVideoTask.OnVideoLoadingListener() {
            @Override
            public void onVideoLoaded(VideoUrls urls) {
                loaded[0] = urls;
            }

            @Override
            public void onVideoLoadFailed() {
                fail("no video urls");
            }
        }).execute();
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return loaded[0] != null;
            }
        }));
        return loaded[0];
    }
}
