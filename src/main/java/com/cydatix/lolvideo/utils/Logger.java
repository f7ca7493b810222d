package com.cydatix.lolvideo.utils;

import android.content.Context;
import android.util.Log;

/**
 * Writes printf-style messages to android.util.Log. Debug messages are written only by a
 * debuggable build, as told by init.
 */
public final class Logger {

    private static boolean debugEnabled = true;

    private Logger() {
    }

    /**
     * Called once when the application starts.
     */
    public static void init(Context ctx) {
        debugEnabled = AndroidUtils.isDebug(ctx);
    }

    public static void debug(String tag, String format, Object... args) {
        if (debugEnabled) {
            Log.d(tag, format(format, args));
        }
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    /**
     * Without arguments the message is taken as it is, so a '%' in a prepared message is kept.
     */
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
