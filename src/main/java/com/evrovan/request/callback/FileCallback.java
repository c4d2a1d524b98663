/*
 * Streams the response body into directory/fileName, replacing any file already there, and deletes
 * that file again when the request is canceled or fails. The written File becomes the parsed
 * result.
 */
package com.evrovan.request.callback;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCallback extends ResponseCallback {
    /**
     * Must be set by a subclass before any response, cancel or error arrives, since every path
     * here is built from them.
     */
    protected String directory;
    protected String fileName;

    @Override
    public Object parseNetworkResponse(Response response, Call request) throws Exception {
        return parseFile(response, request);
    }

    public File parseFile(Response response, Call request) throws Exception {
        super.parseNetworkResponse(response, request);
        return writeToFile(response, request);
    }

    public File writeToFile(Response response, Call request) throws IOException {
        InputStream is = null;
        // Copies in 2048-byte chunks rather than holding the whole body in memory.
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();

            File dir = new File(directory);

            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            if (file.exists()) file.delete();
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return file;

        } finally {
            // Close errors are swallowed, so they never replace the returned file or an exception
            // thrown during the copy.
            try {
                response.body().close();
                if (is != null) is.close();
            } catch (IOException e) {
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }

        }
    }

    @Override
    public void onCancel(int id) {
        super.onCancel(id);
        deleteFile();
    }

    @Override
    public void onError(Call request, Exception e) {
        super.onError(request, e);
        deleteFile();
    }

    /**
     * Deletes whatever sits at the path, even when validation failed before anything was written.
     */
    private void deleteFile() {
        File file = new File(directory, fileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
