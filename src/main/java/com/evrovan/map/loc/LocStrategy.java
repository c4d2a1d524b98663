/*
 * Shares one result promise across many request ids. The first id added starts the strategy and
 * removing the last one stops it, all under the strategy's lock.
 */
package com.evrovan.map.loc;

import java.util.HashSet;
import java.util.Set;

/**
 * 定位策略，控制定位流程的启动和关闭。
 * 
 * 定位策略通过自己的结果管道为多次定位请求共用结果。
 */
abstract class LocStrategy {
	
	protected Promise currentResult;
	Set activeIds = new HashSet();
	private ResultCallback2 clearCallback = new ClearSetCallback(this);
	/**
	 * The same clearing callback is passed for both callback arguments of the pipeline.
	 */
	private Pipeline pipeline = new CachedPipeline(clearCallback, clearCallback, Config.CACHE_TIME);
	
	public LocStrategy(SGLocService parent) {
	}
	
	private void refresh() {
		currentResult = pipeline.getLocation();
	}
	
	public synchronized final Promise getResult() {
		this.refresh();
		return currentResult;
	}

	/**
	 * 登记一个请求，首个请求到来时启动策略
	 */
	public synchronized final void addRequest(long reqId) {
		// The promise is refreshed before startStrategy runs, so a subclass can hand the current
		// currentResult to its task.
		this.refresh();
		boolean isEmpty = activeIds.isEmpty();
		activeIds.add(reqId);
		if(isEmpty) {
			startStrategy();
		}
	}

	/**
	 * 移除一个请求，没有请求时停止策略
	 */
	public synchronized final void removeRequest(long reqId) {
		activeIds.remove(reqId);
		// A remove for an unknown id on an already empty set calls stopStrategy again.
		if(activeIds.size() == 0) {
			stopStrategy();
		}
	}
	
	protected abstract void startStrategy();
	protected abstract void stopStrategy();
}
