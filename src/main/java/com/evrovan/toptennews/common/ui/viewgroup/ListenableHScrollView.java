package com.evrovan.toptennews.common.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * HorizontalScrollView that tells its listeners every scroll position change.
 */
public class ListenableHScrollView extends HorizontalScrollView {
    public interface ScrollListener {
        void onScrollPositionChanged(int l, int t, int oldl, int oldt);
    }

    private final List<ScrollListener> listeners = new ArrayList<ScrollListener>();

    public ListenableHScrollView(Context context) {
        super(context);
    }

    public ListenableHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollListener(ScrollListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeScrollListener(ScrollListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollListener listener : new ArrayList<ScrollListener>(listeners)) {
            listener.onScrollPositionChanged(l, t, oldl, oldt);
        }
    }
}
