package com.cydatix.lolvideo.utils;

import android.net.Uri;

import com.cydatix.lolvideo.model.RecordFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    /**
     * The first page leaves the offset out and sends the keyword whole, spaces and '&' included;
     * later pages carry the offset, and the filter comes last.
     */
    @Test
    public void pageUrlsCarryKeywordOffsetAndFilter() {
        Uri first = Uri.parse(UrlUtils.buildQueryString(new String[]{"ADC & 辅助"}, 0, 10));
        assertEquals("ADC & 辅助", first.getQueryParameter("k"));
        assertNull(first.getQueryParameter("i"));
        assertEquals("10", first.getQueryParameter("lo"));

        String next = UrlUtils.buildQueryString(4, 20, 10, new RecordFilter(11, "video", "上单"));
        assertTrue(next, next.endsWith("/videos/q?mac=" + AndroidUtils.getMacAddress() + "&v=1.1.2&c=4&i=20&lo=10&t=11"));
    }
}
