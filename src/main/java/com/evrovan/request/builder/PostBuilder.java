package com.evrovan.request.builder;

import c.u;
import c.v;

import com.evrovan.request.call.PostRequest;
import com.evrovan.request.call.RequestCall;

public class PostBuilder extends RequestBuilder<PostBuilder> {
    private String content;
    private u mediaType;

    public PostBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public PostBuilder setMediaType(u type) {
        this.mediaType = type;
        return this;
    }

    /**
     * params is passed through, but PostBuilder has no setter for it, so it is null unless a
     * subclass sets it.
     */
    public RequestCall build(v okHttpClient) {
        return new PostRequest(url, tag, params, headers, content, mediaType, id).build(okHttpClient);
    }
}
