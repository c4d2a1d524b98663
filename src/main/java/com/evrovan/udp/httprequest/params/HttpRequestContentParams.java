package com.evrovan.udp.httprequest.params;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The request params. Plain params go in the url (GET) or a form body (POST); once a file is put
 * the body becomes multipart/form-data holding the params and the files.
 */
public class HttpRequestContentParams {

    private static final String ENCODING = "UTF-8";

    private Map<String, String> params = new LinkedHashMap<String, String>();
    private Map<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void putAll(Map<String, String> values) {
        params.putAll(values);
    }

    public void putFile(String key, File file) {
        files.put(key, file);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public boolean isMultipart() {
        return !files.isEmpty();
    }

    /** Appends the params as an encoded query, after '?' or '&' as the url already has a query. */
    public String appendToUrl(String url) {
        if (params.isEmpty()) {
            return url;
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            pairs.add(new BasicNameValuePair(key, params.get(key)));
        }
        return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, ENCODING);
    }

    /** The multipart body; null if a file cannot be read. */
    public HttpEntity getEntity() {
        String boundary = "----upd" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (String key : params.keySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n"
                        + "Content-Type: text/plain; charset=" + ENCODING + "\r\n\r\n" + params.get(key) + "\r\n");
            }
            for (String key : files.keySet()) {
                File file = files.get(key);
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(ENCODING));
    }
}
