// Stand-in for Universal Image Loader (grouped variant), written for this project: loads can
// carry a group that stop(group, true) cancels and reload(group) starts again.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads images into the disc cache on a pool of threadPoolSize threads, decodes them and
 * shows them on the main thread. Listeners are called on the main thread; stop, reload and the
 * display calls are meant to be made there too.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    private static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageLoaderConfiguration config;
    private ExecutorService executor;

    /** Loads not finished yet. */
    private final List<LoadTask> tasks = new ArrayList<LoadTask>();
    /** The latest load asked for each view; older loads of a view end as cancelled. */
    private final Map<ImageView, LoadTask> viewTasks = new WeakHashMap<ImageView, LoadTask>();
    /** Loads stopped by stop(group, true), by group, for reload(group). */
    private final Map<Object, List<LoadTask>> stoppedTasks = new HashMap<Object, List<LoadTask>>();

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Each call in this stub replaces the configuration. The library instead rejects a null
     * configuration and, once initialised, ignores a second init with a warning.
     */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        config = configuration;
    }

    public void displayImage(String uri, ImageView view) {
        displayImage(uri, view, null, null);
    }

    public void displayImage(String uri, ImageView view, ImageLoadingListener listener) {
        displayImage(uri, view, listener, null);
    }

    public void displayImage(String uri, ImageView view, ImageLoadingListener listener, Object groupId) {
        start(new LoadTask(uri, view, listener, groupId));
    }

    /**
     * Loads without a view; the listener gets the bitmap.
     */
    public void loadImage(String uri, ImageLoadingListener listener) {
        start(new LoadTask(uri, null, listener, null));
    }

    /**
     * Cancels every load and stops the threads; later loads start new ones.
     */
    public void stop() {
        List<LoadTask> cancelled;
        synchronized (this) {
            cancelled = cancel(true, null, false);
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
        notifyCancelled(cancelled);
    }

    /**
     * Cancels the loads of a group; with keepForReload, reload(groupId) starts them again.
     */
    public void stop(Object groupId, boolean keepForReload) {
        List<LoadTask> cancelled;
        synchronized (this) {
            cancelled = cancel(false, groupId, keepForReload);
        }
        notifyCancelled(cancelled);
    }

    /**
     * Starts again the group's loads kept by stop, except for views given another image since.
     */
    public void reload(Object groupId) {
        List<LoadTask> again = new ArrayList<LoadTask>();
        synchronized (this) {
            List<LoadTask> stopped = stoppedTasks.remove(groupId);
            if (stopped != null) {
                for (LoadTask task : stopped) {
                    if (task.view == null || viewTasks.get(task.view) == task) {
                        again.add(task);
                    }
                }
            }
        }
        for (LoadTask task : again) {
            start(new LoadTask(task.uri, task.view, task.listener, task.group));
        }
    }

    /**
     * Nothing here checks that init has run, so a load before it fails with a NullPointerException
     * where config is first read. The library throws an IllegalStateException instead.
     */
    private void start(LoadTask task) {
        if (task.listener != null) {
            task.listener.onLoadingStarted(task.uri, task.view);
        }
        if (TextUtils.isEmpty(task.uri)) {
            synchronized (this) {
                viewTasks.remove(task.view);
            }
            if (task.view != null && config.defaultOptions.imageForEmptyUri != 0) {
                task.view.setImageResource(config.defaultOptions.imageForEmptyUri);
            }
            if (task.listener != null) {
                task.listener.onLoadingComplete(task.uri, task.view, null);
            }
            return;
        }
        synchronized (this) {
            if (task.view != null) {
                viewTasks.put(task.view, task);
            }
            tasks.add(task);
            if (executor == null) {
                executor = Executors.newFixedThreadPool(config.threadPoolSize, DAEMON_THREADS);
            }
            task.future = executor.submit(task);
        }
    }

    /**
     * Marks the matching loads cancelled and drops them; called holding the lock.
     */
    private List<LoadTask> cancel(boolean all, Object groupId, boolean keepForReload) {
        List<LoadTask> cancelled = new ArrayList<LoadTask>();
        for (Iterator<LoadTask> it = tasks.iterator(); it.hasNext();) {
            LoadTask task = it.next();
            if (all || (groupId == null ? task.group == null : groupId.equals(task.group))) {
                it.remove();
                task.cancelled = true;
                task.future.cancel(true);
                cancelled.add(task);
                if (keepForReload) {
                    List<LoadTask> stopped = stoppedTasks.get(groupId);
                    if (stopped == null) {
                        stopped = new ArrayList<LoadTask>();
                        stoppedTasks.put(groupId, stopped);
                    }
                    stopped.add(task);
                } else if (task.view != null && viewTasks.get(task.view) == task) {
                    viewTasks.remove(task.view);
                }
            }
        }
        return cancelled;
    }

    private void notifyCancelled(List<LoadTask> cancelled) {
        for (LoadTask task : cancelled) {
            if (task.listener != null) {
                task.listener.onLoadingCancelled(task.uri, task.view);
            }
        }
    }

    private synchronized boolean isCurrent(LoadTask task) {
        return !task.cancelled && (task.view == null || viewTasks.get(task.view) == task);
    }

    /**
     * On the main thread: shows the result unless the load was stopped or its view has been
     * given another image.
     */
    private void finish(LoadTask task, Bitmap bitmap, Throwable error) {
        boolean current;
        synchronized (this) {
            if (task.cancelled) {
                // stop() has already told the listener.
                return;
            }
            tasks.remove(task);
            current = task.view == null || viewTasks.get(task.view) == task;
        }
        if (!current) {
            if (task.listener != null) {
                task.listener.onLoadingCancelled(task.uri, task.view);
            }
            return;
        }
        if (bitmap != null) {
            if (task.view != null) {
                task.view.setImageBitmap(bitmap);
            }
            if (task.listener != null) {
                task.listener.onLoadingComplete(task.uri, task.view, bitmap);
            }
        } else {
            if (task.view != null && config.defaultOptions.imageOnFail != 0) {
                task.view.setImageResource(config.defaultOptions.imageOnFail);
            }
            if (task.listener != null) {
                task.listener.onLoadingFailed(task.uri, task.view, new FailReason(error));
            }
        }
        synchronized (this) {
            // A listener may have started another load for the view meanwhile.
            if (task.view != null && viewTasks.get(task.view) == task) {
                viewTasks.remove(task.view);
            }
        }
    }

    private class LoadTask implements Runnable {
        final String uri;
        final ImageView view;
        final ImageLoadingListener listener;
        final Object group;
        Future<?> future;
        boolean cancelled;

        LoadTask(String uri, ImageView view, ImageLoadingListener listener, Object group) {
            this.uri = uri;
            this.view = view;
            this.listener = listener;
            this.group = group;
        }

        @Override
        public void run() {
            // Only the configuration's default options are used. The library's displayImage also
            // accepts per-call options, and this stub has no such overload.
            DisplayImageOptions options = config.defaultOptions;
            Bitmap bitmap = null;
            Throwable error = null;
            try {
                if (options.delayBeforeLoading > 0) {
                    Thread.sleep(options.delayBeforeLoading);
                }
                if (isCurrent(this)) {
                    bitmap = load(options);
                }
            } catch (InterruptedException e) {
                // Stopped while waiting.
                return;
            } catch (Exception e) {
                error = e;
            } catch (OutOfMemoryError e) {
                error = e;
            }
            final Bitmap result = bitmap;
            final Throwable failure = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(LoadTask.this, result, failure);
                }
            });
        }

        /**
         * Takes the file from the disc cache or downloads it there, then decodes it.
         */
        private Bitmap load(DisplayImageOptions options) throws IOException {
            File file = config.discCache.get(config.fileNameGenerator.generate(uri));
            boolean temporary = false;
            if (!file.isFile() || file.length() == 0) {
                File temp = config.discCache.createTempFile(file.getName());
                try {
                    download(temp);
                } catch (IOException e) {
                    temp.delete();
                    throw e;
                }
                if (options.cacheOnDisc && temp.renameTo(file)) {
                    config.discCache.put(file);
                } else {
                    file = temp;
                    temporary = true;
                }
            }
            try {
                Bitmap bitmap = config.decoder.decode(file, config.maxImageWidth,
                        config.maxImageHeight, options.bitmapConfig);
                if (bitmap == null) {
                    throw new IOException("Image can't be decoded: " + uri);
                }
                return bitmap;
            } finally {
                if (temporary) {
                    file.delete();
                }
            }
        }

        private void download(File target) throws IOException {
            InputStream in = config.downloader.getStream(uri);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
