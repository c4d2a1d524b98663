/*
 * Saves an image that the Fresco pipeline has already downloaded into the app's pictures directory
 * and registers it with the media store. saveImage runs resolveImageFile and a MediaStore lookup
 * on a background AsyncTask. Back on the main thread it either shows a toast, when nothing was
 * resolved or the file is already indexed, or hands the copy to MediaScanner. The copy is named
 * after the MD5 of its bytes, so saving identical content twice reuses one file. Success is
 * reported later, through an EventBus event posted when the scan completes.
 */
package com.evrovan.toptennews.media;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.cache.common.CacheKey;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.FileIoUtils;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageSaver {
    private static final String TAG = ImageSaver.class.getSimpleName();

    /**
     * Carries the background result to the main thread. file is null when nothing could be copied,
     * and alreadyExists is set only by resolveResult after the MediaStore check.
     */
    private static class SaveResult {
        File file;
        String mimeType;
        boolean alreadyExists;

        SaveResult(File file, String mimeType) {
            this.file = file;
            this.mimeType = mimeType;
            this.alreadyExists = false;
        }
    }


    /**
     * Finds the cached bytes for imageUrl, sniffs their format from the file header and copies
     * them to <md5>.<ext> in the pictures directory. The result's file is null when the format is
     * not GIF, JPEG, PNG or WebP, or when reading, hashing or copying throws IOException or
     * NullPointerException.
     */
    private static SaveResult resolveImageFile(String imageUrl, Context context) {
        com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequest.fromUri(imageUrl);
        // The encoded cache key is the one Fresco uses for its disk cache, so the lookup finds the
        // downloaded original bytes rather than a decoded bitmap.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
        File file = null;

        if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            com.facebook.binaryresource.BinaryResource resource = com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            // Only a file-backed resource has a path that can be copied; anything else falls
            // through to the ScreenUtils lookup below.
            if (resource != null && resource instanceof com.facebook.binaryresource.FileBinaryResource) {
                file = ((com.facebook.binaryresource.FileBinaryResource) resource).getFile();
            }
        }

        if (file == null) {
            file = ScreenUtils.getDiskCacheFile(imageUrl);
        }

        String mimeType = null, ext = null;
        try {
            FileInputStream fin = new FileInputStream(file);
            // The format comes from the content, not the URL, so a URL ending in .jpg that serves
            // WebP bytes is saved as .webp.
            ImageFormat fileType = com.facebook.imageformat.ImageFormatChecker.getImageFormat(fin);
            fin.close();

            switch (fileType.getName())
            {
                case "GIF":
                    mimeType = "image/gif";
                    ext = "gif";
                    break;
                case "JPEG":
                    mimeType = "image/jpeg";
                    ext = "jpeg";
                    break;
                case "PNG":
                    mimeType = "image/png";
                    ext = "png";
                    break;
                // All WebP variants, animated or not, share one MIME type and extension.
                case "WEBP_ANIMATED":
                case "WEBP_EXTENDED":
                case "WEBP_EXTENDED_WITH_ALPHA":
                case "WEBP_LOSSLESS":
                case "WEBP_SIMPLE":
                    mimeType = "image/webp";
                    ext = "webp";
                    break;
                // Unknown formats leave mimeType null, which skips the copy and makes the result's
                // file null.
                default:
                    break;
            }

            String md5 = StorageUtils.computeMd5(file);

            File newFile = null;
            if (mimeType != null) {
                File dir = StorageUtils.getPicsDir();
                // Example: a PNG whose hash is abc123 becomes abc123.png. An existing file of that
                // name is left in place, since identical bytes give the same name.
                newFile = new File(dir, String.format("%s.%s", md5, ext));
                if (!newFile.exists()) {
                    FileIoUtils.copyFile(file, newFile);
                }
            }
            file = newFile;
        } catch (IOException | NullPointerException ex) {
            // A missing cache file arrives here as FileNotFoundException, an IOException, and
            // yields a null file.
            file = null;
        }

        return new SaveResult(file, mimeType);
    }

    private static void scanImageFile(File file, String mimeType, Context context) {
        new MediaScanner(file, mimeType).startScan(context);
    }

    /**
     * Returns true only when a row in the external images table has exactly this absolute path; a
     * null cursor counts as not found.
     */
    public static boolean existsInMediaStore(Context context, File file) {
        boolean existing = false;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String savedPath = cursor.getString(0);
                // TextUtils.equals accepts a null DATA value, which simply doesn't match.
                if (TextUtils.equals(file.getAbsolutePath(), savedPath)) {
                    existing = true;
                    break;
                }
            }

            cursor.close();
        }

        return existing;
    }

    /**
     * Records the save in stats before any work, so failed saves are counted too, then starts the
     * task with url as its only parameter.
     */
    public static void saveImage(String url, Context context) {
        PbiReporter.pingSavePicture();
        AsyncTask<String, Void, SaveResult> task = new AsyncTask<String, Void, SaveResult>() {
            @Override
            protected SaveResult doInBackground(String... strings) {
                // Runs off the main thread because it does disk copying, MD5 hashing and a
                // content-provider query.
                return resolveResult(strings);
            }

            @Override
            protected void onPostExecute(SaveResult result) {
                publishResult(result);
            }

            protected SaveResult resolveResult(String... strings) {
                String url = strings[0];
                Context context = SeNewsApplication.getAppContext();
                SaveResult result = resolveImageFile(url, context);
                if (result.file != null) {
                    if (existsInMediaStore(context, result.file)) {
                        result.alreadyExists = true;
                    }
                }
                else {
                    // A null result tells publishResult that no file was produced.
                    result = null;
                }

                return result;
            }

            // Runs on the main thread via onPostExecute. A null result and an already-indexed file
            // each end in a toast, and only a new file is scanned.
            protected void publishResult(SaveResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.alreadyExists) {
                        ToastCustom.makeText(SeNewsApplication.getAppContext(), "图片已存在", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The scan makes the copy visible to gallery apps; the success toast comes
                        // from MediaReceiver once MediaScanner posts its event.
                        scanImageFile(result.file, result.mimeType, SeNewsApplication.getAppContext());
                    }
                } else {
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "图片已被删除", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // From Honeycomb on, plain execute runs AsyncTasks one at a time, while the thread pool
        // lets this save run alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
        else {
            task.execute(url);
        }
    }
}
