/*
 * Reads the whole body as text and converts it to the target class through a JsonParser, which is
 * Gson by default.
 */
package com.evrovan.request.callback;

import okhttp3.Call;
import okhttp3.Response;

public class GsonCallback<T> extends ResponseCallback<T> {
    private JsonParser parser;
    private final Class<T> clazz;

    public GsonCallback(Class<T> clazz) {
        this(clazz, new GsonParser());
    }

    public GsonCallback(Class<T> clazz, JsonParser parser) {
        this.clazz = clazz;
        this.parser = parser;
    }

    @Override
    public T parseNetworkResponse(Response response, Call request) throws Exception {
        String string = response.body().string();
        // A String target returns the raw text unparsed. Unlike the other subclasses, this parse
        // skips the base main-thread check.
        if (clazz == String.class) {
            return (T) string;
        }

        return parser.fromJson(string, clazz);
    }
}
