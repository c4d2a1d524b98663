package com.evrovan.toptennews.common.b.e.c;

import com.evrovan.toptennews.common.base.network.BaseRequest;

/**
 * Overrides send to skip the builder and pass url and body straight to BaseRequest.
 */
class DirectDispatcher extends BuilderDispatcher{
	
	@Override
	public void send( String url, String jsonBody ){
		new BaseRequest(url, jsonBody).executeForm(3);
	}
	
}
