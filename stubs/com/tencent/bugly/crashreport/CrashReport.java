// Stand-in for Tencent Bugly's CrashReport (the SDK and its servers are not available here). Once
// initialised, an uncaught exception is written as a report (app id, user id, thread, stack trace)
// to files/bugly/ when the strategy lets this process upload, and then goes on to the handler that
// was installed before.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashReport {

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    private static volatile String userId;

    public static void initCrashReport(Context context, final String appId, boolean debug, UserStrategy strategy) {
        if (!strategy.uploadProcess) {
            return;
        }
        final File dir = new File(context.getFilesDir(), "bugly");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                dir.mkdirs();
                File report = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
                try (PrintWriter out = new PrintWriter(new FileWriter(report))) {
                    out.println("app: " + appId);
                    out.println("user: " + userId);
                    out.println("thread: " + thread.getName());
                    error.printStackTrace(out);
                } catch (IOException e) {
                    // The crash still goes on to the previous handler.
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
