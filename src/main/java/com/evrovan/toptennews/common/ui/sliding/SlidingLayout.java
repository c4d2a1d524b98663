/*
 * Wraps an Activity's window content in a SlidingView so the whole screen can be dragged to the
 * right to close it. Construction takes the decor view's first child, gives it to the SlidingView
 * as its content and puts this layout in its place. Scroll reports come back through the inner
 * page listener, which finishes the activity, or calls the finish listener instead, when a report
 * says page 1. Every report is also passed to the animation listener.
 */
package com.evrovan.toptennews.common.ui.sliding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingLayout extends FrameLayout {

	public interface SlidingFinishListener {
		public void onFinish(Activity activity);
	}
	
	private final int slideMode = 1;
	
	public interface OnAnimListener {
		public void onAnim(View view, float positionOffsets, int offsetsPixels);
	}
	
	private class InnerPageListener implements SlidingView.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Page 1 is only reported once the content has scrolled a full width while not being
			// dragged, that is, at the end of a release animation. A custom finish listener
			// replaces the default finish-without-transition.
			if (position == 1) {
				if (finishListener != null) {
					finishListener.onFinish(mActivity);
				} else {
					mActivity.finish();
					mActivity.overridePendingTransition(0, 0);
				}
			}
			if (animListener != null){
				animListener.onAnim(mContextView, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			
		}
		
	}
	
	private SlidingFinishListener finishListener;
	private OnAnimListener animListener;
	private SlidingView slidingView;
	private Activity mActivity;
	private SlidingView.OnPageChangeListener pageListener;
	private View mContextView;
	
	public SlidingLayout(Context context) {
		this(context, null);
	}
	
	public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		slidingView = new SlidingView(context);
		addView(slidingView);
		pageListener = new InnerPageListener();
		slidingView.setOnPageChangeListener(pageListener);
		// The cast fails for any context that is not an Activity. The activity is needed to reach
		// its window here and to finish it later.
		mActivity = (Activity) context;
		attachToDecor(mActivity);
	}
	
	public SlidingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setSlideEnable(boolean enable) {
		if (slidingView != null) {
			slidingView.setEnable(enable);
		}
	}
	
	public void setFreeDrag(boolean freeDrag) {
		if(slidingView != null) {
			slidingView.setFreeDrag(freeDrag);
		}
	}
	
	public void setOnFinishListener(SlidingFinishListener listener) {
		this.finishListener = listener;
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	// Moves the window's content into this layout and puts this layout into the decor view.
	private void attachToDecor(Activity a) {
		ViewGroup contentView = (ViewGroup) a.getWindow().getDecorView();
		ViewGroup context = (ViewGroup) contentView.getChildAt(0);
		contentView.removeView(context);
		setContentView(context);
		contentView.addView(this);
	}
	
	private void setContentView(View view) {
		mContextView = view;
		slidingView.setContent(view);
	}
	
	public void setOnAnimListener(OnAnimListener listener) {
		this.animListener = listener;
		// With a custom animation listener, the built-in shade and edge shadow are switched off.
		slidingView.setShouldDraw(false);
	}
	
	public void setDraggingArea(Rect r) {
		slidingView.setDraggingArea(r);
	}
	
}
