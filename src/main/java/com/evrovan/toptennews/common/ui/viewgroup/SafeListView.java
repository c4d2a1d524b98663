/*
 * Extends ListView so that index-out-of-range errors from accessibility item setup, and those plus
 * null pointer errors from touch dispatch and layout, are caught and dropped instead of
 * propagating to the caller. In every other respect the list behaves as a plain ListView.
 */
package com.evrovan.toptennews.common.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;

public class SafeListView extends ListView {

    public SafeListView(Context context) {
        super(context);
    }

    public SafeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onInitializeAccessibilityNodeInfoForItem(View view, int position, AccessibilityNodeInfo info) {
        try {
            super.onInitializeAccessibilityNodeInfoForItem(view, position, info);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the parent call throws, false is returned, so the event counts as not handled by
        // this list.
        boolean ret = false;
        try {
            ret = super.dispatchTouchEvent(event);
        }
        catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e) {
        }
        return ret;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        }
        catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e) {
        }
    }
}
