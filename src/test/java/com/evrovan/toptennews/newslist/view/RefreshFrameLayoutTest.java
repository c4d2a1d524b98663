package com.evrovan.toptennews.newslist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshFrameLayoutTest {
    private static final int HEADER_HEIGHT = 100;

    private RefreshFrameLayout layout;
    private View content;
    private int refreshes;

    @Before
    public void setUp() {
        content = new View(RuntimeEnvironment.getApplication());
        layout = new RefreshFrameLayout(RuntimeEnvironment.getApplication()) {
            {
                View header = new View(getContext());
                header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, HEADER_HEIGHT));
                setHeaderView(header);
                addView(content);
                onFinishInflate();
            }
        };
        layout.setHeaderMeasuredHeight(HEADER_HEIGHT);
        layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshes++;
            }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    /** A finger pulling 600 px down from y=10, in steps, then lifting. */
    private void pull() {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    @Test
    public void pullPastTheHeaderStartsARefresh() {
        pull();

        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
    }

    @Test
    public void disabledRefreshLetsNoPullMoveOrRefresh() {
        layout.setRefreshEnabled(false);

        pull();

        assertEquals(0, refreshes);
        assertEquals(0, content.getTop());
    }

    @Test
    public void movePosMovesTheContentByTheGivenPixels() {
        layout.movePos(40f);

        assertEquals(40, content.getTop());
    }

    @Test
    public void startAutoRefreshReportsOnlyTheRefreshItStarted() {
        assertTrue(layout.startAutoRefresh(true));
        assertFalse(layout.startAutoRefresh(true));
        assertEquals(1, refreshes);
    }
}
