/*
 * Byte-level file helpers: write an array to a file, read a whole file or stream into an array,
 * and close an output stream while ignoring errors.
 */
package com.evrovan.plus.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        FileOutputStream fo = new FileOutputStream(file);
        try {
            fo.write(bytes);
            fo.flush();
        } finally {
            // Closing in finally releases the file even when write or flush throws, and any error
            // from the close itself is dropped.
            closeQuietly(fo);
        }
    }

    public static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                ;
            }
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        InputStream fi = new FileInputStream(file);
        byte[] bytes = readBytes(fi);
        fi.close();
        return bytes;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The stream is not closed here, so the
     * caller keeps ownership of it.
     */
    public static byte[] readBytes(InputStream fi) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while (-1 != (len = fi.read(buf))) {
            bo.write(buf, 0, len);
        }
        return bo.toByteArray();
    }
}
