/*
 * Small null-tolerant checks and defaults for values, strings and collections.
 */
package com.cydatix.lolvideo.utils;

import java.util.Collection;

public final class ValidationUtils {

    private static final String NULL_STR = "null";

    /**
     * A null value or an empty list never matches, even when values holds a null.
     */
    public static boolean in(Object value, Object... values) {
        if (value == null || values == null || values.length < 1) {
            return false;
        }

        for (Object cmpVal : values) {
            if (value.equals(cmpVal)) {
                return true;
            }
        }
        return false;
    }

    public static boolean notIn(Object value, Object... values) {
        return !in(value, values);
    }

    /**
     * Clamps val into [min, max]: (15, 0, 10) gives 10 and (-3, 0, 10) gives 0. If min exceeds
     * max, the result is max.
     */
    public static long ensureInRange(long val, long min, long max) {
        return Math.min(max, Math.max(min, val));
    }

    /**
     * Whitespace-only text and the word "null" after trimming also count as empty, so withDefault
     * replaces them too.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().equals("") || str.trim().equals(NULL_STR);
    }

    public static boolean isEmpty(Collection<?> cols) {
        return cols == null || cols.isEmpty();
    }

    public static long withDefault(Long val, long defaultVal) {
        return val != null ? val : defaultVal;
    }

    public static int withDefault(Integer val, int defaultVal) {
        return val != null ? val : defaultVal;
    }

    public static String withDefault(String string, String defaultStr) {
        return !isEmpty(string) ? string : defaultStr;
    }

}
