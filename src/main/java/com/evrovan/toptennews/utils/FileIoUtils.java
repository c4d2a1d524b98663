package com.evrovan.toptennews.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Recursive delete and size of folders, and file copy.
 */
public final class FileIoUtils {
    private FileIoUtils() {
    }

    /** Deletes everything under path; the folder itself too when deleteRoot is set. */
    public static void deleteFiles(String path, boolean deleteRoot) {
        deleteTree(new File(path), deleteRoot);
    }

    private static void deleteTree(File file, boolean deleteSelf) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteTree(child, true);
                }
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    /** Total size in bytes of the files under path (0 when it does not exist). */
    public static long getFolderSize(String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
