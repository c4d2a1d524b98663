/*
 * Sends every request through a fixed gateway instead of its own URL. The original URL without its
 * query, the encoded query and any POST body go to ParamEncoder.buildQuery, and the result is
 * posted as a form-encoded body. The gateway's response body is passed through ParamEncoder.decode
 * and returned in place of the encoded body, keeping status, headers and content type.
 */
package com.evrovan.toptennews.common.network.interceptor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.evrovan.encryptwall.ParamEncoder;

import okio.Buffer;

import java.io.IOException;

/**
 * 将原请求加密后转发到统一网关，并解密网关返回的响应
 */
public class EncryptingInterceptor implements Interceptor {
    final ParamEncoder encryptor = new ParamEncoder();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        HttpUrl url = req.url();
        String partUrl = new HttpUrl.Builder()
                .scheme(url.scheme())
                .host(url.host())
                .port(url.port())
                .toString();
        String baseUrl;
        String encodedPath = url.encodedPath();
        if (encodedPath.startsWith("/")) {
            encodedPath = encodedPath.substring(1);
        }
        baseUrl = partUrl + encodedPath;

        // Stays null for every method other than POST, and the original method is lost because the
        // gateway request is always a POST.
        byte[] body = null;
        if ("POST".equals(req.method())) {
            final Buffer buffer = new Buffer();
            req.body().writeTo(buffer);
            body = buffer.readByteArray();
        }

        // Null when the URL has no query.
        String query = url.encodedQuery();
        query = encryptor.buildQuery(baseUrl, query, body);

        Request encryptedReq = req.newBuilder()
                .url("http://gateway.example/q")
                .post(RequestBody.create(
                        MediaType.parse("application/x-www-form-urlencoded"),
                        query)
                )
                .build();

        Response encryptedResp = chain.proceed(encryptedReq);

        byte[] encryptedBody = encryptedResp.body().bytes();
        byte[] decodedBody = encryptor.decode(encryptedBody);

        return encryptedResp.newBuilder()
                .body(ResponseBody.create(
                        encryptedResp.body().contentType(),
                        decodedBody)
                )
                .build();

    }

}
