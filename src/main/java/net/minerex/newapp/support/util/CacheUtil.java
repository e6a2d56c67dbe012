package net.minerex.newapp.support.util;

import java.io.File;

/**
 * Clearing of cache folders.
 */
public class CacheUtil {

    /**
     * Deletes, under dir and its subfolders, every file last modified before time (ms), and the
     * subfolders left empty. Returns the number of files deleted.
     */
    public static int clearCacheFolder(File dir, long time) {
        int deleted = 0;
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return 0;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleted += clearCacheFolder(child, time);
                String[] left = child.list();
                if (left != null && left.length == 0) {
                    child.delete();
                }
            } else if (child.lastModified() < time && child.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}
