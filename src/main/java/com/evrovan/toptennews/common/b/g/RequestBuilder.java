/*
 * Collects the parts of an HTTP request: either a full url or a domain plus path, an optional
 * scheme, a body, typed params and headers. Each setter returns the builder typed as T, so a
 * subclass can chain its own methods after them. getUrl prefers the raw url over domain and path,
 * and resolveUrl adds a scheme when none is present. toHeaderMap turns params into a string map.
 */
package com.evrovan.toptennews.common.b.g;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evrovan.toptennews.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * T is the subclass type, so chained setters keep returning it; the unchecked casts rely on each
 * subclass passing itself as T.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class RequestBuilder<T extends RequestBuilder> {

	public String domain;
	public String path;
	private String scheme;
	public String body = null;
	public ContentValues params = new ContentValues();
	public Map<String, String> headers;

	public T setScheme(String scheme) {
		this.scheme = scheme;
		return (T) this;
	}

	public Map getHeaders() {
		return this.headers;
	}

	public T setPath(String path) {
		this.path = path;
		return (T) this;
	}

	public T setBody(String body) {
		this.body = body;
		return (T) this;
	}

	public T setDomain(String domain) {
		this.domain = domain;
		return (T) this;
	}

	public T setParams(ContentValues params) {
		// Replaces the map wholesale, so params added earlier are dropped; passing null makes
		// later add calls throw inside checkKeyUnused.
		this.params = params;
		return (T) this;
	}

	public T setUrl(String url) {
		this.url = url;
		return (T) this;
	}

	// The id travels as the "requestId" header, so it reaches both the GET and the body paths.
	public T setRequestId(String requestId) {
		// headers starts as null and is created on first use, so getHeaders returns null until a
		// request id has been set.
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}
		this.headers.put("requestId", requestId);
		return (T) this;
	}

	// Form-encodes the map as "k1=v1&k2=v2" (UTF-8), for a body posted as
	// application/x-www-form-urlencoded; a null value is sent as an empty one.
	public static String encodeParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair but the first, so a map holding a=1 and b=2
				// yields a=1&b=2, in the map's iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(StringUtils.urlEncode(entry.getKey(), "UTF-8")).append('=')
						.append(StringUtils.urlEncode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	public T addInt(String key, int value) {
		checkKeyUnused(key);
		this.params.put(key, value);
		return (T) this;
	}

	public T addLong(String key, long value) {
		checkKeyUnused(key);
		this.params.put(key, (long) value);
		return (T) this;
	}

	public T addString(String key, String value) {
		checkKeyUnused(key);
		this.params.put(key, value);
		return (T) this;
	}

	public ContentValues getParams() {
		return params;
	}

	public String url;

	protected void checkKeyUnused(String key) {
		// A key that already holds a non-null value is rejected, so each add call may set a key
		// only once.
		if (this.params.get(key) != null) {
			throw new RuntimeException("Builder param key is exsited");
		}
	}

	public Map toHeaderMap() {
		Map headers = new HashMap();
		if (params != null) {
			// Null values are skipped and the rest are stringified; for example, addInt("page", 2)
			// gives the entry page="2".
			for (Map.Entry<String, Object> entry : params.valueSet()) {
				String key = entry.getKey();
				if (entry.getValue() != null) {
					String value = entry.getValue().toString();
					headers.put(key, value);
				}
			}
		}
		return headers;
	}

	protected String getHost() {
		return this.domain;
	}

	public String getUrl() {
		String url = null;
		if (!TextUtils.isEmpty(getRawUrl())) {
			url = resolveUrl(getRawUrl());
		} else if (!TextUtils.isEmpty(getHost())) {
			url = resolveUrl(getHost());
			if (!TextUtils.isEmpty(getPath())) {
				url += "/" + getPath();
			}
		}
		// Null when both the raw url and the host are empty.
		return url;
	}

	protected String getPath() {
		return this.path;
	}

	private String resolveUrl(String url) {
		String up;
		String result;
		if (TextUtils.isEmpty(url)) {
			result = "";
		} else {
			up = url.toLowerCase();
			if (up.startsWith("http://")) {
				result = "http://" + url.substring("http://".length());
			} else if (up.startsWith("https://")) {
				result = "https://" + url.substring("https://".length());
			} else {
				result = (TextUtils.isEmpty(scheme) ? "http://" : scheme) + url;
			}
		}
		return result;
	}

	protected String getRawUrl() {
		return this.url;
	}

}
