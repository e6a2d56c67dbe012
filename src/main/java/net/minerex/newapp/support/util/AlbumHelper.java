package net.minerex.newapp.support.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.ImageBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's JPEG and PNG pictures from MediaStore, grouped by album (bucket).
 */
public class AlbumHelper {

    private static AlbumHelper instance;
    private ContentResolver resolver;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * The albums, newest pictures first in each, in the order of their newest picture; each item
     * has originalUri set to the file path. The lists are new on every call and the callers may
     * change them; refresh is accepted for the callers, which always ask for a fresh read.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        if (resolver == null) {
            return new ArrayList<>();
        }
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                String id = cursor.getString(1);
                String name = cursor.getString(2);
                if (id == null) {
                    id = new File(path).getParent();
                }
                ImageBucket bucket = buckets.get(id);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    File parent = new File(path).getParentFile();
                    bucket.bucketName = name != null ? name : parent != null ? parent.getName() : "";
                    bucket.imageList = new ArrayList<>();
                    buckets.put(id, bucket);
                }
                AddMediaItem item = new AddMediaItem();
                item.originalUri = path;
                bucket.imageList.add(item);
                bucket.count = bucket.imageList.size();
            }
        }
        return new ArrayList<>(buckets.values());
    }
}
