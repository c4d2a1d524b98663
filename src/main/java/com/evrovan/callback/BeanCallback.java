/*
 * Turns a response body into a T for ResultListener. The body is read once as text and returned as
 * is when clazz is String; otherwise the JsonParser converts it into an instance of clazz.
 */
package com.evrovan.callback;

import okhttp3.Call;
import okhttp3.Response;

import com.evrovan.request.callback.GsonParser;
import com.evrovan.request.callback.JsonParser;

public class BeanCallback<T> extends ResultListener<T> {

	private JsonParser converter;

	private Class<T> clazz;

	public BeanCallback(Class<T> clazz) {
		this.clazz = clazz;
		this.converter = new GsonParser();
	}

	@Override
	public T parseResponse(Response response, Call call) throws Exception {
		String data = response.body().string();
		if (clazz == String.class) {
			//noinspection unchecked
			return (T) data;
		}

		T o = converter.fromJson(data, clazz);
		return o;

	}

	public Class<?> op() {
		return clazz;
	}
}
