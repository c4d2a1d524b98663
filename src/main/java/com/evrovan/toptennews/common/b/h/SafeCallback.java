/*
 * Callback that holds its Activity only through a WeakReference, so a pending callback does not
 * keep the Activity alive; getActivity returns what ScreenUtils.getReference yields.
 */
package com.evrovan.toptennews.common.b.h;

import android.app.Activity;

import com.evrovan.toptennews.utils.ScreenUtils;

import java.lang.ref.WeakReference;

public class SafeCallback<Subscriber extends Activity> extends
		CallbackBase<Subscriber> {

	protected WeakReference<Subscriber> activityRef;

	public SafeCallback(Subscriber subscriber) {
		super();
		// A null subscriber leaves activityRef null and skips the inner-class check.
		if (subscriber != null) {
			if (ScreenUtils.isInnerClass(getClass())) {
				throw new RuntimeException("SafeCallBack不能是内部类");
			}
			activityRef = new WeakReference<Subscriber>(subscriber);
		}
	}

	protected Subscriber getActivity() {
		return ScreenUtils.getReference(activityRef);
	}

}
