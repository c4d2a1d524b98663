/*
 * Gives each installation a stable identifier: the first call writes a random UUID string to a
 * file named INSTALLATION in the app's private files directory, then reads it back and caches it
 * in a static field. Later calls return the cached value. The file keeps the value across process
 * restarts.
 */
package com.evrovan.toptennews.common.base;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 应用程序安装ID
 */
public class InstallationId {

    private static String installationId = null;

    /**
     * Synchronized so that two first callers cannot both create the file. Any I/O failure is
     * rethrown unchecked and leaves the cache null, so the next call tries again.
     */
    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists())
                    writeUuid(installation);
                installationId = readFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // Reads the whole file into one array sized by its length and decodes it with the platform
        // default charset; a UUID string is 36 ASCII characters, so this is 36 bytes.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeUuid(File uuid) throws IOException {
        FileOutputStream out = new FileOutputStream(uuid);
        out.write(UUID.randomUUID().toString().getBytes());
        out.close();
    }

}
