// Stand-in for Universal Image Loader (grouped variant), written for this project.
package com.nostra13.universalimageloader.cache.disc.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A folder of cached image files that keeps at most maxFileCount of them: each put deletes the
 * oldest others beyond the limit. Files still being written (".tmp") are not counted.
 */
public class FileCountLimitedDiscCache {

    private static final String TEMP_SUFFIX = ".tmp";

    private final File cacheDir;
    private final int maxFileCount;

    public FileCountLimitedDiscCache(File cacheDir, int maxFileCount) {
        this.cacheDir = cacheDir;
        this.maxFileCount = maxFileCount;
    }

    public File get(String fileName) {
        return new File(cacheDir, fileName);
    }

    /**
     * A file to download into before it is renamed to its cache name.
     */
    public File createTempFile(String fileName) throws IOException {
        cacheDir.mkdirs();
        return File.createTempFile(fileName + "-", TEMP_SUFFIX, cacheDir);
    }

    /**
     * Counts a file just written into the folder and trims the folder to the limit.
     */
    public synchronized void put(File file) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        List<File> others = new ArrayList<File>();
        for (File f : files) {
            if (f.isFile() && !f.getName().endsWith(TEMP_SUFFIX) && !f.equals(file)) {
                others.add(f);
            }
        }
        int excess = others.size() + 1 - maxFileCount;
        if (excess <= 0) {
            return;
        }
        Collections.sort(others, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = a.lastModified() - b.lastModified();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        for (int i = 0; i < excess && i < others.size(); i++) {
            others.get(i).delete();
        }
    }
}
