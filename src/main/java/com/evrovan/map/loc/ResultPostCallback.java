/*
 * Moves result handling onto the service handler's thread by posting a PostResultTask.
 */
package com.evrovan.map.loc;

final class ResultPostCallback implements ResultCallback2 {
	final LocRunner owner;
	ResultPostCallback(LocRunner owner) {
		this.owner = owner;
	}
		
	@Override
	public final void onResult(Object value) {
		LocResult result = (LocResult)value;
		
		// 通过Handler投递结果处理
		owner.service.mHandler.post(new PostResultTask(this, result));
	}
}
