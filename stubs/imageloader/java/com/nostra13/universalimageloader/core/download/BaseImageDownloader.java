// Stand-in for Universal Image Loader (grouped variant), written for this project.
package com.nostra13.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens http(s) uris with HttpURLConnection and file:// uris from the file system.
 */
public class BaseImageDownloader implements ImageDownloader {

    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    /**
     * Characters left as they are when the uri is encoded; spaces and non-ASCII are escaped.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    public BaseImageDownloader(Context context) {
    }

    @Override
    public InputStream getStream(String imageUri) throws IOException {
        switch (Scheme.ofUri(imageUri)) {
        case HTTP:
        case HTTPS:
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    Uri.encode(imageUri, ALLOWED_URI_CHARS)).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int code = conn.getResponseCode();
            if (code >= 400) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + imageUri);
            }
            return conn.getInputStream();
        case FILE:
            return new FileInputStream(Scheme.FILE.crop(imageUri));
        default:
            throw new IOException("Unsupported image uri: " + imageUri);
        }
    }
}
