package com.evrovan.callback;

import c.aa;
import c.e;

import com.evrovan.request.callback.JsonParser;

public class BeanCallback<T> extends ResultListener<T> implements org.greenrobot.eventbus.a.a_2{

	private JsonParser converter;

	private Class<T> clazz;

	@Override
	public T parseResponse(aa response, e call) throws Exception {
		// A String target gets the raw body text; any other class goes through converter.
		String data = response.OU().string();
		if (clazz == String.class) {
			//noinspection unchecked
			return (T) data;
		}

		T o = converter.fromJson(data, clazz);
		return o;

	}

	@Override
	public Class<?> op() {
		return clazz;
	}
}
