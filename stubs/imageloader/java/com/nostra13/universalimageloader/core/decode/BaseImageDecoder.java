// Stand-in for Universal Image Loader (grouped variant), written for this project.
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes an image file with BitmapFactory, subsampled by powers of two until it fits the
 * maximum size.
 */
public class BaseImageDecoder {

    /**
     * A maximum of 0 leaves that side unbounded. Returns null when the file is no image.
     */
    public Bitmap decode(File file, int maxWidth, int maxHeight, Bitmap.Config config) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);

        int sampleSize = 1;
        while ((maxWidth > 0 && bounds.outWidth / sampleSize > maxWidth)
                || (maxHeight > 0 && bounds.outHeight / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
