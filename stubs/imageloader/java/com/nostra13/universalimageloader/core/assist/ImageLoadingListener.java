// Stand-in for Universal Image Loader (grouped variant), written for this project.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Hears one load, on the main thread: started, then complete, failed or cancelled. The view is
 * null for loads without one (ImageLoader.loadImage).
 */
public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
