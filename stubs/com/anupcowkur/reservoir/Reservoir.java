package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the Reservoir object cache: each object is stored as Gson JSON in its own file under
 * the app's cache dir ("Reservoir/"); when the files exceed the size given to init, the least
 * recently written ones are dropped. get throws when the key is absent or init was not called;
 * getAsync reads on a background thread and answers on the main thread.
 */
public final class Reservoir {

    private static final Gson GSON = new Gson();
    private static File dir;
    private static long maxSize;

    private Reservoir() {
    }

    public static synchronized void init(Context context, long size) throws IOException {
        File d = new File(context.getCacheDir(), "Reservoir");
        if (!d.isDirectory() && !d.mkdirs()) {
            throw new IOException("can't create " + d);
        }
        dir = d;
        maxSize = size;
    }

    public static synchronized void put(String key, Object object) throws IOException {
        Files.write(file(key).toPath(), GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
        trim();
    }

    public static synchronized <T> T get(String key, Class<T> classOfT) throws IOException {
        File f = file(key);
        if (!f.isFile()) {
            throw new FileNotFoundException("no object cached under " + key);
        }
        return GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), classOfT);
    }

    public static synchronized void delete(String key) throws IOException {
        File f = file(key);
        if (f.exists() && !f.delete()) {
            throw new IOException("can't delete " + key);
        }
    }

    public static <T> void getAsync(final String key, final Class<T> classOfT, final ReservoirGetCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final T value = get(key, classOfT);
                main.post(() -> callback.onSuccess(value));
            } catch (final Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }, "Reservoir").start();
    }

    private static File file(String key) throws IOException {
        if (dir == null) {
            throw new IOException("Reservoir.init was not called");
        }
        return new File(dir, URLEncoder.encode(key, "UTF-8"));
    }

    /** Drops the oldest files until the total fits in maxSize. */
    private static void trim() {
        File[] files = dir.listFiles();
        if (files == null || maxSize <= 0) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - 1 && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
