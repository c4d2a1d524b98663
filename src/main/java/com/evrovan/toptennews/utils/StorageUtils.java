package com.evrovan.toptennews.utils;

import android.content.Context;
import android.os.Environment;

import com.evrovan.toptennews.main.SeNewsApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's storage places (cache files, saved pictures, temp files) and small private-file IO.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    private static Context context() {
        return SeNewsApplication.getAppContext();
    }

    private static File ensureDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The app's cached files: the external files cache when mounted, else the internal one. */
    public static File getCacheFilesDir() {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context().getExternalFilesDir(null);
        }
        if (base == null) {
            base = context().getFilesDir();
        }
        return ensureDir(new File(base, "cache"));
    }

    /** Where saved pictures go: the shared Pictures folder, in a folder of the app. */
    public static File getPicsDir() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (pictures == null) {
            pictures = new File(context().getFilesDir(), "pictures");
        }
        return ensureDir(new File(pictures, context().getPackageName()));
    }

    public static File getTempDir() {
        return ensureDir(new File(context().getCacheDir(), "temp"));
    }

    /** The plain files directly in dir (no folders); empty when dir is missing. */
    public static Iterable<File> listRegularFiles(File dir) {
        List<File> result = new ArrayList<File>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    public static void saveToPrivateFile(Context context, String name, String content) throws IOException {
        OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** The content of a private file, or null when it does not exist. */
    public static String readPrivateFile(Context context, String name) throws IOException {
        File file = context.getFileStreamPath(name);
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static String computeMd5(File file) {
        return ScreenUtils.getFileMd5(file);
    }
}
