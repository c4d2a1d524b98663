/*
 * Implements Dispatcher by packing the URL and JSON body into a RequestBuilder and sending it
 * asynchronously through BaseRequest; nothing here checks the outcome.
 */
package com.evrovan.toptennews.common.b.e.c;

import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.b.g.RequestBuilder;

class BuilderDispatcher implements Dispatcher {

	@Override
	public void send( String url, String jsonBody ){
		RequestBuilder<?> builder = new RequestBuilder<RequestBuilder<?>>();
		builder.setUrl(url);
		builder.setBody(jsonBody);   
		new BaseRequest(builder).sendAsyncWithTagAndPolicy(1); 
	}
	
}
