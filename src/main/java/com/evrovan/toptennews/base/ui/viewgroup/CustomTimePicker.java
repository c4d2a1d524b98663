/*
 * Exposes hour and minute values through getters and setters that pass straight to the two
 * pickers. The upper limits are set to 23 and 59, and the lower limits are left at the picker
 * default. The pickers exist only after onFinishInflate, so an instance built in code without
 * inflation has null pickers and each getter or setter throws.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import android.widget.NumberPicker;

import com.evrovan.todayread.R;

/**
 * Wraps an hour and a minute NumberPicker, the hour_picker and minute_picker children of its
 * layout, which are looked up once inflated.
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

	public CustomTimePicker(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
		// NumberPicker's minimum defaults to 0, so hours run 0 to 23 and minutes run 0 to 59.
		hourPicker.setMaxValue(23);
		minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
		minutePicker.setMaxValue(59);
	}

	public interface OnTimeChangedListener {
	}

	/**
	 * Valid only after inflation. The value is handed to NumberPicker as is, with no checking
	 * here.
	 */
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
