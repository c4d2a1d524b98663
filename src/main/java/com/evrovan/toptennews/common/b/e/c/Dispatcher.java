/*
 * A single-method contract for sending a body to a URL; Dispatchers supplies its two
 * implementations.
 */
package com.evrovan.toptennews.common.b.e.c;

public interface Dispatcher {

	void send(String url, String body);
	
}
