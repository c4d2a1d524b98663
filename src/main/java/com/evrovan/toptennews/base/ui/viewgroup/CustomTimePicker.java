package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import android.widget.NumberPicker;

/**
 * Wraps an hour and a minute NumberPicker. Both pickers must be assigned before any getter or
 * setter runs, because none of the constructors sets them.
 */
public class CustomTimePicker extends LinearLayout {

	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private OnTimeChangedListener timeChangedListener;

	public CustomTimePicker(Context context) {
		super(context);
	}

	public CustomTimePicker(Context context, AttributeSet set) {
		super(context, set);
	}

	public CustomTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This four-argument LinearLayout constructor exists only from API level 21.
	 */
	public CustomTimePicker(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Declares no callbacks; the listener is only stored.
	 */
	public interface OnTimeChangedListener {
	}

	public void setCurrentHour(int hour) {
		hourPicker.setValue(hour);
	}

	public void setCurrentMinute(int minute) {
		minutePicker.setValue(minute);
	}

	public int getCurrentHour() {
		return hourPicker.getValue();
	}

	public int getCurrentMinute() {
		return minutePicker.getValue();

	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		timeChangedListener = listener;
	}
}
