package com.evrovan.toptennews.newslist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * PtrFrameLayout (ultra-ptr 1.0.11) with the members NewsRefreshLayout uses that the library keeps
 * private or lacks: a switch that stops pulls without disabling the view, a header height for the
 * refresh offsets that stays fixed while the header grows with the pull, moving or scrolling the
 * header to a position, and an auto refresh that tells whether it started. Moving and scrolling go
 * through the library's own private movePos and ScrollChecker, so its state stays consistent.
 */
public class RefreshFrameLayout extends PtrFrameLayout {
    private final PtrIndicator indicator = new PtrIndicator();
    private boolean refreshEnabled = true;
    /** The header height the refresh offsets are measured against; 0 until set. */
    protected int headerMeasuredHeight;

    public RefreshFrameLayout(Context context) {
        this(context, null);
    }

    public RefreshFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPtrIndicator(indicator);
    }

    /** While false, touches go to the children only, so no pull starts. */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setHeaderMeasuredHeight(int height) {
        headerMeasuredHeight = height;
        indicator.setHeaderHeight(height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The library takes the header's current height; a set height overrides it.
        if (headerMeasuredHeight > 0) {
            indicator.setHeaderHeight(headerMeasuredHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!refreshEnabled) {
            return dispatchTouchEventSupper(e);
        }
        return super.dispatchTouchEvent(e);
    }

    /** Moves header and content by deltaY pixels (down when positive), as a pull does. */
    public void movePos(float deltaY) {
        invoke(this, PtrFrameLayout.class, "movePos", new Class<?>[]{float.class}, deltaY);
    }

    /** Scrolls header and content to position to (0 is closed) over duration ms. */
    public void tryToScrollTo(int to, int duration) {
        try {
            Field field = PtrFrameLayout.class.getDeclaredField("mScrollChecker");
            field.setAccessible(true);
            Object scrollChecker = field.get(this);
            invoke(scrollChecker, scrollChecker.getClass(), "tryToScrollTo", new Class<?>[]{int.class, int.class}, to, duration);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("ultra-ptr has no scroll checker", e);
        }
    }

    /**
     * Marks a refresh as started now, as the library's performRefresh does for a pull. The
     * library's refreshComplete measures its minimum loading time from this mark, so without it a
     * refresh state entered otherwise (a tip) would be completed against a start time of 0, and
     * the int it casts that wait to is, on some dates, weeks long.
     */
    public void markRefreshStart() {
        try {
            Field field = PtrFrameLayout.class.getDeclaredField("mLoadingStartTime");
            field.setAccessible(true);
            field.setLong(this, System.currentTimeMillis());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("ultra-ptr has no loading start time", e);
        }
    }

    /** Starts an auto refresh when none is running; returns whether one started. */
    public boolean startAutoRefresh(boolean atOnce) {
        boolean wasAutoRefresh = isAutoRefresh();
        autoRefresh(atOnce);
        return !wasAutoRefresh && isAutoRefresh();
    }

    private static void invoke(Object target, Class<?> type, String name, Class<?>[] types, Object... args) {
        try {
            Method method = type.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ultra-ptr has no " + name, e);
        }
    }
}
