/*
 * Replaces the inherited asynchronous send with a form request through BaseRequest that returns a
 * response. A null or unsuccessful response hands the URL and body to PingbackStore.
 */
package com.evrovan.toptennews.common.b.e.c;

import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.pingback.store.PingbackStore;

import okhttp3.Response;

class DirectDispatcher extends BuilderDispatcher{
	
	@Override
	public void send( String url, String jsonBody ){
		Response response = new BaseRequest(url, jsonBody).executeForm(3);
		// An unsent pingback is kept and sent again by PingbackUploader.
		if (response == null || !response.isSuccessful()) {
			PingbackStore.getInstance().add(url, jsonBody);
		}
		// The null check keeps close from failing when the request returned no response.
		if (response != null) {
			response.close();
		}
	}
	
}
