/*
 * Builds a POST whose body is the content string encoded with the given media type. When no media
 * type is supplied, it falls back to application/json.
 */
package com.evrovan.request2;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.evrovan.util.Assertions;

import java.util.Map;

public class PostRequest extends BaseRequest{
    private static MediaType jsonMediaType = MediaType.parse("application/json");

    private String content;
    private MediaType mediaType;

    public PostRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, String content, MediaType mediaType, int id) {
        // content and mediaType are assigned only after super() has already put the url, tag and
        // headers on the builder; they are first used later, in buildRequestBody.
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
    protected RequestBody buildRequestBody() {
        return RequestBody.create(mediaType, content);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return requestBuilder.post(requestBody).build();
    }
}
