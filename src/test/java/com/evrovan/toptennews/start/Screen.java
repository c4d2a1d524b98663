package com.evrovan.toptennews.start;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** What a user sees and does on a screen of the launched app: shown views, texts, taps, pulls. */
public final class Screen {
    private Screen() {
    }

    /** Starts the screen for the intent, as Android does once the current one has drawn. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        AppLauncher.quiet();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen started with the intent closes, its result reaching the one that started it. */
    public static void returnResult(Activity caller, Activity closed) {
        AppLauncher.quiet();
        Shadows.shadowOf(caller).receiveResult(closed.getIntent(), Shadows.shadowOf(closed).getResultCode(),
                Shadows.shadowOf(closed).getResultIntent());
        AppLauncher.settle(500);
    }

    /** The first shown view of the type in the tree, or null. */
    public static <T extends View> T shown(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view with exactly this text, or null. */
    public static TextView shownText(View view, String text) {
        for (TextView shown : textViews(view, new ArrayList<TextView>())) {
            if (text.equals(shown.getText().toString())) {
                return shown;
            }
        }
        return null;
    }

    /** The texts shown in the tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView shown : textViews(view, new ArrayList<TextView>())) {
            out.add(shown.getText().toString());
        }
        return out;
    }

    private static List<TextView> textViews(View view, List<TextView> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the view, or the nearest ancestor that takes taps, as a finger on it would. */
    public static void tap(View view) {
        View target = view;
        while (target != null && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) {
            throw new AssertionError("nothing takes a tap on " + view);
        }
        target.performClick();
    }

    /** Taps the shown category tab with this name and runs the pager's scroll to its page. */
    public static void selectCategory(Activity activity, String name) {
        tap(shownText(activity.getWindow().getDecorView(), name));
        runPagerScroll(activity);
    }

    /** Runs the frames of the shown pager's scroll, which a device's drawing of each frame runs. */
    public static void runPagerScroll(Activity activity) {
        View pager = shown(activity.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            AppLauncher.settle(16);
        }
    }

    /** A finger pulling the view down from its top. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 600; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Runs the app (see AppLauncher.settle) until the condition holds or the time is up. */
    public static boolean settleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            AppLauncher.settle(100);
        }
        return true;
    }
}
