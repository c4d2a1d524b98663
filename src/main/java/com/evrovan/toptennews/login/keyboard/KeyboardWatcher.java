/*
 * Detects the soft keyboard opening or closing by checking the window's visible display frame on
 * every global layout pass and comparing its height with the last recorded height. A shrink or
 * growth of more than 200 pixels goes to the listener as shown or hidden, with the difference as
 * the height. Smaller changes are ignored and leave the baseline as it was. attach builds a
 * watcher for an activity and sets its listener in one step.
 */
package com.evrovan.toptennews.login.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardWatcher {
    private View decorView;
    /**
     * Visible frame height at the last reported change. 0 means nothing has been measured yet, so
     * the first layout pass only records a baseline.
     */
    int lastHeight;
    private KeyboardListener listener;

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    public KeyboardWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                int height = r.height();
                System.out.println(height + "");
                if (lastHeight == 0) {
                    lastHeight = height;
                } else {
                    if (lastHeight != height) {
                        // Example: a baseline of 1800 and a new height of 1000 differ by 800,
                        // which exceeds 200, so onKeyboardShown(800) fires and 1000 becomes the
                        // baseline. A later height of 1800 then gives onKeyboardHidden(800).
                        if (lastHeight - height > 200) {
                            if (listener != null)
                                listener.onKeyboardShown(lastHeight - height);
                            lastHeight = height;
                        } else if (height - lastHeight > 200) {
                            if (listener != null)
                                listener.onKeyboardHidden(height - lastHeight);
                            lastHeight = height;
                        }
                    }
                }
            }
        });
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public static void attach(Activity activity, KeyboardListener listener) {
        new KeyboardWatcher(activity).setListener(listener);
    }
}
