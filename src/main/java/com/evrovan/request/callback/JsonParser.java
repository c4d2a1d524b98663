/*
 * Converts JSON text into an instance of the requested class.
 */
package com.evrovan.request.callback;

public interface JsonParser {
    <T> T fromJson(String json, Class<T> clazz);
}
