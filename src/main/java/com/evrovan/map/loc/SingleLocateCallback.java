/*
 * After a fix, records the time, clears the requesting flag, posts the client's startTask and then
 * delivers the result.
 */
package com.evrovan.map.loc;

final class SingleLocateCallback implements ResultCallback2 {
	private SingleLocateTask owner;

	SingleLocateCallback(SingleLocateTask owner) {
		this.owner = owner;
	}

	/**
	 * 单次定位完成后记录时间、安排下一次定位并分发结果
	 */
	@Override
	public final void onResult(Object o) {
		LocResult result = (LocResult) o;

		owner.client.lastFixTime = LocationUtils.currentTime();
		// WatchRescheduler skips while requesting is true and computes its delay from lastFixTime,
		// so both are set before the post.
		owner.client.requesting = false;

		owner.client.mHandler.post(owner.client.startTask);

		owner.client.deliverResult(result);
	}
}
