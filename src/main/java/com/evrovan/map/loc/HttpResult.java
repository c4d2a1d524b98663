package com.evrovan.map.loc;

/**
 * Status and body text of one HTTP answer.
 */
final class HttpResult {
	private final int statusCode;
	private final String body;

	HttpResult(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	int getStatusCode() {
		return statusCode;
	}

	String getBody() {
		return body;
	}
}
