/*
 * Binds the client to the service, where one serviceFuture is shared by every caller until the
 * binding fails or is lost.
 */
package com.evrovan.map.loc;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

final class ServiceBinder {

	private Context context;
	
	/**
	 * Service绑定的Promise中的服务对象，如果此对象失效，则表示服务当前没有绑定
	 */
	Promise serviceFuture = null;
	
	/**
	 * Service是否已经绑定
	 */
	boolean bound = false;

	private ServiceConnection connection = new ServiceConnectionImpl(this);

	ServiceBinder(Context context) {
		this.context = context;
	}

	/**
	 * 启动Service连接，如果服务未启动则启动服务。
	 * @return 服务连接成功后（返回值不为空）所持有的服务成员
	 */
	public final synchronized Promise connect() {
		// A pending or resolved future is reused. A rejected one, or the null left after a
		// disconnect, triggers a new bind.
		if (null == serviceFuture || serviceFuture.isRejected()) {
			serviceFuture = new Promise();
			boolean succ = context.bindService(new Intent(context, SGLocService.class), connection, Context.BIND_AUTO_CREATE);
			if (!succ) {
				// 绑定失败时立即拒绝
				LocLog.log(Log.ERROR, "locate", "Failed to bindService(" + SGLocService.class.getCanonicalName() + "), check configs in AndroidManifest.xml");
				// Rejecting with null reaches ServiceBindCallback as a null service.
				serviceFuture.reject(null);
			}
		}
		return serviceFuture;
	}
}
