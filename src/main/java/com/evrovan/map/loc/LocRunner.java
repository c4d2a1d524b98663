/*
 * Base for one location attempt in the service. begin starts the attempt, arms a 30-second timeout
 * on the service handler and hooks StartCallback to both outcomes of resultSink. TimeoutTask,
 * RetryTask and the callbacks built in the constructor act on the runner through its four abstract
 * hooks.
 */
package com.evrovan.map.loc;

/**
 * 执行单元
 */
abstract class LocRunner {
	final SGLocService service;
	Runnable timeoutTask;
	Runnable retryTask;
	ResultCallback2 completionCallback;
	ResultCallback2 resultPoster;
	private ResultCallback2 finishCallback;
	protected final Promise resultSink;
	
	LocRunner(SGLocService parent, Promise resultSink) {
		this.service = parent;
		this.timeoutTask = new TimeoutTask(this);
		this.retryTask = new RetryTask(this);
		this.finishCallback = new StartCallback(this);
		this.resultPoster = new ResultPostCallback(this);
		this.completionCallback = new CompletionCallback(this);
		this.resultSink = resultSink;
	}
	
	// 启动定位并设置超时与完成后的处理
	public final void begin() {
		try {
			this.startAttempt();
			// 构建定位超时逻辑,timeout 30s
			service.mHandler.postDelayed(timeoutTask, 30000);
			
			// 定位完成后停止尝试并取消超时
			resultSink.then(finishCallback, finishCallback);
		} catch (Throwable e) {
		}
	}
	
	protected abstract void startAttempt();

	protected abstract void stopAttempt();
	
	protected abstract void fallback();
	
	protected abstract void deliverResult();
	
}
