// Stand-in for Universal Image Loader (grouped variant), written for this project.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

/**
 * How loads are shown: placeholders, disc caching, a delay and the bitmap config to decode with.
 */
public final class DisplayImageOptions {

    final boolean cacheOnDisc;
    final int delayBeforeLoading;
    final Bitmap.Config bitmapConfig;
    final int imageForEmptyUri;
    final int imageOnFail;

    private DisplayImageOptions(Builder builder) {
        cacheOnDisc = builder.cacheOnDisc;
        delayBeforeLoading = builder.delayBeforeLoading;
        bitmapConfig = builder.bitmapConfig;
        imageForEmptyUri = builder.imageForEmptyUri;
        imageOnFail = builder.imageOnFail;
    }

    public static class Builder {
        private boolean cacheOnDisc = false;
        private int delayBeforeLoading = 0;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private int imageForEmptyUri = 0;
        private int imageOnFail = 0;

        /**
         * Keeps downloaded files in the disc cache; without it each download is deleted once
         * decoded.
         */
        public Builder cacheOnDisc() {
            cacheOnDisc = true;
            return this;
        }

        /**
         * Milliseconds a load waits on its worker thread before it starts.
         */
        public Builder delayBeforeLoading(int delayInMillis) {
            delayBeforeLoading = delayInMillis;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageOnFail = imageRes;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
