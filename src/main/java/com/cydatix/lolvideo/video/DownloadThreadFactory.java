package com.cydatix.lolvideo.video;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the download executor's threads: numbered names and the priority given.
 */
public class DownloadThreadFactory implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger(1);

    private final int priority;

    public DownloadThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "download-" + count.getAndIncrement());
        thread.setPriority(priority);
        // Workers may still run after the service is destroyed; they must not hold the process.
        thread.setDaemon(true);
        return thread;
    }
}
