/*
 * Passes location callbacks to the collector and supplies static helpers used across the package:
 * unpadded Base64 of request bytes, a character-shift text cipher for stored records, parameter
 * parsing into a client's coordinate mode, an HTTP send through a shared client, and line-based
 * file helpers on external storage. onLocation wraps each fix in a SaveTask and hands it to the
 * dispatcher's post instead of saving it inline. The file helpers are static synchronized, so
 * appends, reads, deletes and listings hold the class lock and never interleave. Each one first
 * checks the storage state and returns false or null when storage is not mounted.
 */
package com.evrovan.map.loc;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;

class HttpUtils implements LocationCallback {
    // Key used to shift the characters in encodeText/decodeText
    private static final String TEXT_KEY = "<TEXT_KEY>";

    /**
     * Collector that receives the posted SaveTasks; SaveTask reads this field back to pass it to
     * LocationCollector.onLocationUpdate.
     */
    final LocationCollector dispatcher;

    HttpUtils(LocationCollector collector) {
        this.dispatcher = collector;
    }

    @Override
    public final void onLocation(LocationFix fix) {
        // The fix is not saved on the caller's thread; it is wrapped and handed to the
        // dispatcher's post.
        SaveTask task = new SaveTask(this, fix);
        this.dispatcher.post(task);
    }

    public static String base64Encode(byte[] data, int offset, int length) {
        try {
            Base64Encoder encoder = new Base64Encoder((byte[])null);
            // Computes the unpadded Base64 length: four characters per full 3-byte group, plus 2
            // for one leftover byte or 3 for two leftover bytes. For example, length 10 gives 3
            // groups times 4 = 12, plus 2 = 14.
            int outputLength = length / 3 << 2;
            switch(length % 3) {
                case 1:
                    outputLength += 2;
                    break;
                case 2:
                    outputLength += 3;
            }

            // The buffer is sized here, and the result is read back from this same field after
            // encode.
            encoder.buffer = new byte[outputLength];
            encoder.encode(data, 0, length);
            byte[] output = encoder.buffer;
            return new String(output, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is a charset every Java platform must support, so this branch is not
            // expected to run.
            throw new AssertionError(e);
        }
    }

    public static String encodeText(String text) {
        byte start = 0;
        if (TEXT_KEY.length() == 0) {
            return text;
        } else {
            StringBuilder builder = new StringBuilder();
            if (text.equals((Object)null)) {
                return builder.toString();
            } else {
                int index = start;

                // Adds the key's code point at keyIndex to each character, wrapping keyIndex to
                // the key's start once it passes the end. Sums above 65535 are reduced modulo
                // 65535 before the cast to char. For example, 'A' (65) with a key character of 66
                // becomes 131.
                for(int keyIndex = start; index < text.length(); ++index) {
                    if (keyIndex > TEXT_KEY.length() - 1) {
                        keyIndex %= TEXT_KEY.length();
                    }

                    int shifted = text.codePointAt(index) + TEXT_KEY.codePointAt(keyIndex);
                    if (shifted > 65535) {
                        shifted %= '\uffff';
                    }

                    builder.append((char)shifted);
                    ++keyIndex;
                }

                return builder.toString();
            }
        }
    }

    public static String decodeText(String text) {
        byte start = 0;
        if (TEXT_KEY.length() == 0) {
            return text;
        } else {
            StringBuilder builder = new StringBuilder();
            if (text.equals(TEXT_KEY)) {
                return builder.toString();
            } else {
                int index = start;

                for(int keyIndex = start; index < text.length(); ++index) {
                    if (keyIndex > TEXT_KEY.length() - 1) {
                        keyIndex %= TEXT_KEY.length();
                    }

                    // Adds 0xFFFF before subtracting the key so the value stays nonnegative, then
                    // folds it back with the modulo. For example, an encoded 131 with key 66 gives
                    // 131 + 65535 - 66 = 65600, and 65600 mod 65535 = 65, which restores 'A'.
                    int shifted = text.codePointAt(index) + '\uffff' - TEXT_KEY.codePointAt(keyIndex);
                    if (shifted > 65535) {
                        shifted %= '\uffff';
                    }

                    builder.append((char)shifted);
                    ++keyIndex;
                }

                return builder.toString();
            }
        }
    }

    /**
     * Acts only when the trimmed name is go2map-coordinate; any other name leaves client.mode
     * unchanged. For that name, "latlon" and "gcj-02" (case-insensitive) both select GCJ02, and
     * any other or null value sets SG.
     */
    static void storeParam(SGLocClient client, String name, String value) {
        if (name != null && name.trim().equals("go2map-coordinate")) {
            CoordType coordType = CoordType.SG;
            if ("latlon".equalsIgnoreCase(value)) {
                coordType = CoordType.GCJ02;
            } else if ("gcj-02".equalsIgnoreCase(value)) {
                coordType = CoordType.GCJ02;
            }
            client.mode = coordType;
        }
    }

    public static HttpResult sendRequest(String url, HttpEntity entity) {
        // Returns null when NetworkHolder has no shared client; otherwise returns whatever that
        // client's sendRequest returns.
        return NetworkHolder.httpClient == null ?null:NetworkHolder.httpClient.sendRequest(url, entity);
    }

    /**
     * An empty lines argument returns true without touching storage. Otherwise the method creates
     * any missing parent directories and the file, then appends each line in UTF-8 followed by a
     * newline (char 10). Any failure is printed and reported as false, and the writer is closed in
     * finally either way.
     */
    public static synchronized boolean appendLines(File file, String... lines) {
        if (lines.length == 0) {
            return true;
        } else if (!isExternalStorageReady()) {
            return false;
        } else {
            BufferedWriter writer = null;
            try {
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    file.createNewFile();
                }

                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
                for (String line : lines) {
                    writer.write(line);
                    writer.write(10);
                }

                writer.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static synchronized boolean deleteFile(File file) {
        if (!isExternalStorageReady()) {
            return false;
        } else {
            try {
                // Returns false for a missing path or a directory; only a regular file is deleted,
                // and the result comes from File.delete.
                return !file.exists() ?false : (file.isFile() ?file.delete() : false);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns null, not an empty list, when storage is unmounted, the path is missing or is not a
     * regular file, or reading fails. An existing empty file yields an empty list.
     */
    public static synchronized List readLines(File file) {
        if (!isExternalStorageReady()) {
            return null;
        } else {
            try {
                if (!file.exists()) {
                    return null;
                }

                if (!file.isFile()) {
                    return null;
                }

                ArrayList lines = new ArrayList();
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

                String line;
                while((line = reader.readLine()) != null) {
                    lines.add(line);
                }

                reader.close();
                return lines;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static synchronized List listFiles(File dir) {
        if (!isExternalStorageReady()) {
            return null;
        } else {
            try {
                if (!dir.exists()) {
                    return null;
                } else if (!dir.isDirectory()) {
                    return null;
                } else {
                    // If listFiles returns null, Arrays.asList throws, and the catch turns that
                    // into a null result. Otherwise the result is a fixed-size view of the array.
                    File[] files = dir.listFiles();
                    return Arrays.asList(files);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private static boolean isExternalStorageReady() {
        // Compares against the MEDIA_MOUNTED state string, so a read-only mount counts as not
        // ready.
        return "mounted".equals(Environment.getExternalStorageState());
    }
}
