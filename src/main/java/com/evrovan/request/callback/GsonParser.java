/*
 * Converts JSON text to objects with one default-configured Gson instance per parser.
 */
package com.evrovan.request.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonParser implements JsonParser {
    private Gson gson = new GsonBuilder().create();

    @Override
    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
