/*
 * Passes the text content and media type, together with the shared URL, tag, params, headers and
 * id, to PostRequest, whose buildCall yields the RequestCall for the given client.
 */
package com.evrovan.request.builder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import com.evrovan.request2.PostRequest;
import com.evrovan.request2.RequestCall;

public class PostBuilder extends RequestBuilder<PostBuilder> {
    private String content;
    private MediaType mediaType;

    public PostBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public PostBuilder setMediaType(MediaType type) {
        this.mediaType = type;
        return this;
    }

    public RequestCall build(OkHttpClient okHttpClient) {
        return new PostRequest(url, tag, params, headers, content, mediaType, id).buildCall(okHttpClient);
    }
}
