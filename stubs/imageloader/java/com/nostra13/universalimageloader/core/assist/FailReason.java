// Stand-in for Universal Image Loader (grouped variant), written for this project.
package com.nostra13.universalimageloader.core.assist;

/**
 * Why a load failed: the error from downloading or decoding.
 */
public class FailReason {

    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
