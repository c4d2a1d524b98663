/*
 * Tracks open Activities in one static stack shared by the singleton. pushActivity adds to the top
 * and creates the stack on first use. popActivity removes an Activity and optionally finishes it,
 * and getTopActivity returns the one pushed most recently.
 */
package com.evrovan.toptennews.common.ui.a;

import android.app.Activity;

import com.evrovan.toptennews.common.log.Logger2;

import java.util.Stack;

public class EventRegistry {
	private static Stack<Activity> activities;
	private static EventRegistry instance = null;
	private EventRegistry(){}
	public static EventRegistry getInstance(){
		if(instance==null) {
			instance = new EventRegistry();
		}
		return instance;
	}
	
	/**
	 * 销毁一个Activity
	 */
	public void popActivity(Activity activity,boolean isToRun) {
		if (activity != null) {
			Logger2.i("pop", "j.doe pop:" + activity.getClass().toString());
			try {
				// finish runs only when isToRun is set; the removal happens either way.
				if (isToRun)
					activity.finish();
				// Removes the first equal entry, so an Activity pushed twice keeps its other
				// entry.
				activities.remove(activity);
			} catch (Exception e) {
			}
		}
	}
	
	public Activity getTopActivity() {
		Activity activity = null;
		try {
			// Before the first push the stack is null; the catch turns that case into a null
			// result instead of an exception, as in containsActivity, which returns false.
			activity =!activities.empty()?activities.lastElement():null;
		} catch (Exception e) {
		}
		return activity;
	}
	
	public boolean containsActivity(Activity activity){
		boolean is = false;
		try {
			is = activities.contains(activity);
		} catch (Exception e) {
		}
		return is;
	}
	
	public void pushActivity(Activity activity) {
	    if (activities == null) {
	    	activities = new Stack<Activity>();
	    }
	    Logger2.i("push", "j.doe push:" + activity.getClass().toString());
	    activities.add(activity);
	}
}
