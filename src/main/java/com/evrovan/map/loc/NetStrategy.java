/*
 * Starts a fresh NetLocateTask on the executor whenever the strategy starts. It can only cancel
 * cooperatively through abort.
 */
package com.evrovan.map.loc;

import java.util.Objects;

/**
 * 网络定位策略，启动时提交网络定位任务，停止时以协作方式取消任务。
 */
final class NetStrategy extends LocStrategy {
	private SGLocService service;
	private NetLocateTask netTask = null;
	public NetStrategy(SGLocService parent) {
		super(parent);
		this.service = parent;
	}
	@Override
	protected final void startStrategy() {
		try {
			LocLog.info("\u5f00\u59cbNet\u5b9a\u4f4d");
			// If sensorHub is null, requireNonNull throws, the catch swallows it, and no task runs
			// for this start.
			netTask = new NetLocateTask(Objects.requireNonNull(service.sensorHub), currentResult);
			service.appEnv.getExecutor().execute(netTask);
		} catch (Throwable e) {
		}
	}
	
	@Override
	protected final void stopStrategy() {
		try {
			LocLog.info("\u53d6\u6d88Net\u5b9a\u4f4d");
			if(netTask!=null) 
				netTask.abort();
		} catch (Throwable e) {
		}
	}
}
