// Stand-in for Universal Image Loader (grouped variant), written for this project.
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Opens the stream of an image uri.
 */
public interface ImageDownloader {

    InputStream getStream(String imageUri) throws IOException;

    /**
     * The uri schemes a downloader knows; anything else (a bare path, null) is UNKNOWN.
     */
    public enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), UNKNOWN("");

        private final String prefix;

        Scheme(String scheme) {
            prefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                String lower = uri.toLowerCase(Locale.US);
                for (Scheme scheme : values()) {
                    if (scheme != UNKNOWN && lower.startsWith(scheme.prefix)) {
                        return scheme;
                    }
                }
            }
            return UNKNOWN;
        }

        /**
         * The uri without its "scheme://" prefix.
         */
        public String crop(String uri) {
            return uri.substring(prefix.length());
        }
    }
}
