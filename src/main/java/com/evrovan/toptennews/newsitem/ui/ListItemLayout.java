/*
 * Base class for news list rows. On each ACTION_UP that reaches the row, it records the raw screen
 * coordinates in DisplayInfo before dispatching the event to children as usual. Subclasses
 * override measuring and touch filtering.
 */
package com.evrovan.toptennews.newsitem.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evrovan.toptennews.timing.DisplayInfo;

public class ListItemLayout extends LinearLayout {
	private final static String TAG = ListItemLayout.class.getSimpleName();

	public ListItemLayout(Context context) {
		super(context);
	}

	public ListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ListItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Coordinates are recorded before dispatch, so they are stored whether or not a child
		// consumes the event. Other actions fall through unchanged.
		case MotionEvent.ACTION_UP:
			DisplayInfo.setLast((int) event.getRawX(), (int) event.getRawY());
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		default:
		}

		boolean ret = super.dispatchTouchEvent(event);

		return ret;
	}
}
