// Plain stand-in for Vitamio's LibsChecker, written for this project: no decoding or rendering.
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {

    private LibsChecker() {
    }

    /**
     * There are no native codec libraries to check or unpack, so the player is always usable.
     */
    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
