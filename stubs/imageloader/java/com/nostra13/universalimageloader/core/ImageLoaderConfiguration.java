// Stand-in for Universal Image Loader (grouped variant), written for this project.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * What the loader works with: threads, disc cache, downloader, decoder and default options.
 */
public final class ImageLoaderConfiguration {

    final int maxImageWidth;
    final int maxImageHeight;
    final int threadPoolSize;
    final FileCountLimitedDiscCache discCache;
    final HashCodeFileNameGenerator fileNameGenerator;
    final ImageDownloader downloader;
    final BaseImageDecoder decoder;
    final DisplayImageOptions defaultOptions;

    private ImageLoaderConfiguration(Builder builder) {
        maxImageWidth = builder.maxImageWidth;
        maxImageHeight = builder.maxImageHeight;
        threadPoolSize = builder.threadPoolSize;
        // With no disc cache given, this stub builds one limited to discCacheFileCount files, 100
        // by default. Universal Image Loader instead builds an unlimited disc cache unless a size
        // or a file count was set, and its file count defaults to 0.
        discCache = builder.discCache != null ? builder.discCache : new FileCountLimitedDiscCache(
                StorageUtils.getCacheDirectory(builder.context), builder.discCacheFileCount);
        fileNameGenerator = builder.fileNameGenerator != null
                ? builder.fileNameGenerator : new HashCodeFileNameGenerator();
        downloader = builder.downloader != null
                ? builder.downloader : new BaseImageDownloader(builder.context);
        decoder = builder.decoder != null ? builder.decoder : new BaseImageDecoder();
        defaultOptions = builder.defaultOptions != null
                ? builder.defaultOptions : new DisplayImageOptions.Builder().build();
    }

    public static class Builder {
        private final Context context;
        /**
         * Left at 0, the stub's decoder does not bound that side. Universal Image Loader instead
         * scales decoded images to the target view or the screen size.
         */
        private int maxImageWidth = 0;
        private int maxImageHeight = 0;
        private int threadPoolSize = 3;
        private FileCountLimitedDiscCache discCache;
        private int discCacheFileCount = 100;
        private HashCodeFileNameGenerator fileNameGenerator;
        private ImageDownloader downloader;
        private BaseImageDecoder decoder;
        private DisplayImageOptions defaultOptions;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Images are decoded to at most this size. Downloads are kept on disc as they came, so
         * the format and quality are not used.
         */
        public Builder discCacheExtraOptions(int maxImageWidthForDiscCache, int maxImageHeightForDiscCache,
                Bitmap.CompressFormat compressFormat, int compressQuality) {
            maxImageWidth = maxImageWidthForDiscCache;
            maxImageHeight = maxImageHeightForDiscCache;
            return this;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public Builder discCache(FileCountLimitedDiscCache cache) {
            discCache = cache;
            return this;
        }

        /**
         * Only a file count limits the cache here; the byte size is not kept.
         */
        public Builder discCacheSize(int maxCacheSize) {
            return this;
        }

        /**
         * The limit of the cache built when no discCache is given.
         */
        public Builder discCacheFileCount(int maxFileCount) {
            discCacheFileCount = maxFileCount;
            return this;
        }

        public Builder discCacheFileNameGenerator(HashCodeFileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder imageDownloader(ImageDownloader imageDownloader) {
            downloader = imageDownloader;
            return this;
        }

        public Builder imageDecoder(BaseImageDecoder imageDecoder) {
            decoder = imageDecoder;
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            defaultOptions = options;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
