package com.evrovan.toptennews.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** What a user finds on a screen: a shown text, the bottom tab with a label. */
public class Screens {
    /** Taps the main screen's bottom tab with the given label and lets it show. */
    public static void tab(Activity main, String label) {
        ((View) shownText(main.getWindow().getDecorView(), label).getParent().getParent()).performClick();
        AppLauncher.settle(1000);
    }

    /**
     * Shows a started screen as Android would. Its setup runs the main looper until nothing is
     * due, which never happens while a view animates (a scroll re-posts itself at the same clock
     * time), so the frames run first until the looper is at rest.
     */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            AppLauncher.settle(100);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs the given number of frames of a window's view animations as a device's drawing does
     * (a dialog closes when its closing animation ends): each frame advances every running
     * animation to the clock time and drops a finished one, then the clock moves on.
     */
    public static void drawFrames(View root, int frames) {
        for (int i = 0; i < frames; i++) {
            animate(root, android.os.SystemClock.uptimeMillis());
            AppLauncher.settle(16);
        }
    }

    private static void animate(View view, long now) {
        android.view.animation.Animation animation = view.getAnimation();
        if (animation != null && !animation.getTransformation(now, new android.view.animation.Transformation())
                && !animation.getFillAfter()) {
            // As the drawing of a finished animation does.
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                animate(((ViewGroup) view).getChildAt(i), now);
            }
        }
    }

    /** The first shown view of the given type under a view. */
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

    public static TextView shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
