package com.evrovan.toptennews.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Does the host's part of a start: launches an intent as Android would and follows each activity
 * that the started one starts in turn, running the main looper (with its delayed posts) and
 * giving the app's background threads time, until no further activity is started.
 */
public class AppLauncher {
    /** How long to wait for a screen to start the next one before it counts as reached. */
    private static final long SETTLE_MS = 6000;

    /** Called with each activity once it has started the next one or has settled. */
    public interface ScreenListener {
        void onScreen(Activity activity);
    }

    private final ScreenListener listener;

    public AppLauncher(ScreenListener listener) {
        this.listener = listener;
    }

    /** Starts the given intent and returns the last activity reached. */
    public Activity launch(Intent intent) {
        Activity activity = start(intent);
        while (true) {
            Intent next = awaitNextStarted(activity);
            if (listener != null) {
                listener.onScreen(activity);
            }
            if (next == null) {
                return activity;
            }
            activity = start(next);
        }
    }

    /**
     * Runs the main thread for the given wall time as a device would: the tasks due now (a
     * bounded number, since views re-post themselves while they scroll), then the clock moves on
     * by one frame; the app's background threads run meanwhile.
     */
    public static void settle(long millis) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs the main thread until no task is due now, moving the clock a frame at a time (at most
     * two seconds). Robolectric's activity lifecycle steps run the main looper without moving the
     * clock, so a view that re-posts itself until a time-based scroll ends (the pull-to-refresh
     * layout's ScrollChecker, while its header slides back) would keep them running for ever:
     * such scrolls are run to their end first.
     */
    public static void quiet() {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (looper.isIdle()) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        throw new IllegalStateException("the main looper keeps running tasks");
    }

    private Activity start(Intent intent) {
        quiet();
        Class<? extends Activity> cls = activityClass(intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Activity activity = controller.setup().get();
        return activity;
    }

    private Intent awaitNextStarted(Activity activity) {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(100);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setPackage("com.evrovan.todayread");
            android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
