package com.evrovan.request2;

import c.u;
import c.y;
import c.z;

import com.evrovan.util.Assertions;

import java.util.Map;

public class PostRequest extends BaseRequest{
    private static u jsonMediaType = u.gK("application/json");

    private String content;
    private u mediaType;

    /**
     * content must be non-null, but it is checked only after the base constructor has prepared the
     * builder; a null mediaType falls back to application/json.
     */
    public PostRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, String content, u mediaType, int id) {
        super(url, tag, params, headers, id);
        this.content = content;
        this.mediaType = mediaType;

        if (this.content == null) {
            Assertions.fail("the content can not be null !");
        }
        if (this.mediaType == null) {
            this.mediaType = jsonMediaType;
        }
    }

    @Override
    protected z buildRequestBody() {
        return z.a(mediaType, content);
    }

    @Override
    protected y buildRequest(z requestBody) {
        return requestBuilder.b(requestBody).OR();
    }
}
