/*
 * Robolectric test of CommonUtils.convertVideoData on a JSON array holding one video record. It
 * checks how each field of the record lands in the resulting VideoUnit.
 */
package com.cydatix.lolvideo.utils;

import com.cydatix.lolvideo.model.VideoUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /** A video record: its image path goes onto the image host, empty and null texts become null. */
    @Test
    public void videoRecordsBecomeUnits() throws JSONException {
        // Only the first unit is read, from an array of one.
        VideoUnit video = CommonUtils.convertVideoData(new JSONArray("[{\"id\":12,\"title\":\"总决赛 第二场\","
                + "\"snapshot\":\"snapshot/v12.png\",\"snapshot1\":\"\",\"snapshot2\":null,"
                + "\"updated_at\":1380888000000,\"hits\":11020,\"comments\":2}]")).get(0);
        assertEquals(12, video.id);
        assertEquals("http://" + System.getProperty("lolvideo.host") + ":3888/snapshot/v12.png", video.snapshot);
        // In the record, snapshot1 is an empty string and snapshot2 is a JSON null. Both come out
        // null and neither is prefixed.
        assertNull(video.snapshot1);
        assertNull(video.snapshot2);
        // 1380888000000 is beyond the int range, so updatedAt must keep it as a long.
        assertEquals(1380888000000L, video.updatedAt);
        assertEquals(11020, video.hits);
        assertEquals(2, video.comments);
    }
}
