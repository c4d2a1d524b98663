package com.evrovan.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Each on* method sets state (0 start, 1 progress, 2 success, 3 retry, 4 error, 5 cancel) and
 * posts this same instance on the default EventBus, so the fields hold only the latest event.
 */
public abstract class ResultListener<T> implements Cloneable{

	/**
	 * Replaces the whole mask; by default only success and error are posted.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	public Request response;
	public Exception exception;
	public T mResult;
	public int mId;
	public float mProgress;
	public long totalBytes;
	public int state;
	// events that get posted: 0x01 start, 0x02 progress, 0x04 retry, 0x08 success, 0x10 error, 0x20 cancel
	private int flags=0x08|0x10;

	public abstract T parseResponse(Response response, Call call)
			throws Exception;

	public boolean validateResponse(Response response, int id) {
		return response.isSuccessful();
	}

	public void onStart2(Request response, int id) {
		if((flags&0x01)>0) {
			state = 0;
			this.response = response;
			this.mId = id;
			EventBus.getDefault().post(this);
		}
	}

	public void onProgress(float progress, long total, int id) {
		if((flags&0x02)>0) {
			state = 1;
			mProgress = progress;
			totalBytes = total;
			this.mId = id;
			EventBus.getDefault().post(this);
		}
	}

	public void onSuccess2(T response, int id) {
		if((flags&0x08)>0) {
			state = 2;
			this.mResult = response;
			this.mId = id;
			EventBus.getDefault().post(this);
		}
	}

	public void onError(Exception e, int id) {
		if((flags&0x10)>0) {
			state = 4;
			this.exception = e;
			this.mId = id;
			EventBus.getDefault().post(this);
		}
	}

	public void onRetry(int id) {
		if((flags&0x04)>0) {
			state = 3;
			this.mId = id;
			EventBus.getDefault().post(this);
		}
	}

	public void onCancel(int id) {
		if((flags&0x20)>0) {
			state = 5;
			this.mId = id;
			EventBus.getDefault().post(this);
		}
	}
}
