/*
 * Sets up process-wide services at application start: four in-memory JSON caches, a DAO session
 * over the "lolvideo" SQLite database, and the Universal Image Loader singleton with disc-cache
 * and display defaults. The public fields stay null until onCreate has run.
 */
package com.cydatix.lolvideo;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.util.LruCache;

import com.cydatix.lolvideo.cache.LiveInTime;
import com.cydatix.lolvideo.dao.DaoMaster;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.utils.Logger;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.json.JSONObject;

public class LolVideoApplication extends Application {
    /**
     * Without an overridden sizeOf each entry counts as one, so these caches hold up to 10240
     * entries (search 10480); LiveInTime lets an entry expire while still cached.
     */
    public final LruCache<String, LiveInTime<JSONObject>> mainCache = new LruCache<String, LiveInTime<JSONObject>>(10240);
    public final LruCache<String, LiveInTime<JSONObject>> videoCache = new LruCache<String, LiveInTime<JSONObject>>(10240);
    public final LruCache<String, LiveInTime<JSONObject>> searchCache = new LruCache<String, LiveInTime<JSONObject>>(10480);
    public final LruCache<String, LiveInTime<JSONObject>> commentsCache = new LruCache<String, LiveInTime<JSONObject>>(10240);

    public DaoSession daoSession;
    public DaoMaster.DevOpenHelper dbHelper;


    public File DEFAULT_IMAGE_CACHE_DIR;
    public ImageLoaderConfiguration DEFAULT_IMAGE_CONFIGS;
    public DisplayImageOptions DEFAULT_IMAGE_OPTIONS;

    private static final Point IMAGE_CACHE_SIZE = new Point(450, 225);

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.init(this);

        dbHelper = new DaoMaster.DevOpenHelper(this, "lolvideo", null);
        // getWritableDatabase opens or creates the database file on the calling thread, here the
        // main thread during startup.
        DaoMaster daoMaster = new DaoMaster(dbHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();

        // RGB_565 uses two bytes per pixel instead of four; nopic is shown for an empty URI or a
        // failed load.
        DEFAULT_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .delayBeforeLoading(100)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.nopic)
                .showImageOnFail(R.drawable.nopic)
                .build();

        DEFAULT_IMAGE_CACHE_DIR = StorageUtils.getCacheDirectory(getApplicationContext());

        // Disc-cached images are downscaled to fit 450x225 and re-encoded as JPEG at quality 75,
        // keeping at most 100 files named by URI hash code.
        DEFAULT_IMAGE_CONFIGS = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .discCacheExtraOptions(IMAGE_CACHE_SIZE.x, IMAGE_CACHE_SIZE.y, Bitmap.CompressFormat.JPEG, 75)
                .threadPoolSize(3)
                .discCache(new FileCountLimitedDiscCache( DEFAULT_IMAGE_CACHE_DIR, 100))
                .discCacheSize(1024 * 1024)
                .discCacheFileCount(100)
                .discCacheFileNameGenerator( new HashCodeFileNameGenerator() )
                .imageDownloader(new BaseImageDownloader(this.getApplicationContext()))
                .imageDecoder(new BaseImageDecoder())
                .defaultDisplayImageOptions(DEFAULT_IMAGE_OPTIONS)
                .build();

        // The loader singleton must be initialised before any image is displayed through it.
        ImageLoader.getInstance().init(DEFAULT_IMAGE_CONFIGS);
    }
}
