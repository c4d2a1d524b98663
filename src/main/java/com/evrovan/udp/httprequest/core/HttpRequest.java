/*
 * Sends one HTTP call through Apache HttpClient. The constructor normalizes the URL, applies any
 * host override and builds a client with a pooled connection manager, a retry handler and default
 * headers. Callers then add headers and params, may wrap the callback with setStats, and call
 * execute. execute builds the request from requestType and runs it on a shared three-thread pool
 * when mode is 0, or on the calling thread otherwise. The override map and the pool are static and
 * shared by every instance and thread, while the client, context and params belong to one
 * instance.
 */
package com.evrovan.udp.httprequest.core;

import android.net.Uri;

import com.evrovan.udp.httprequest.handler.HttpRequestAsyncHandler;
import com.evrovan.udp.httprequest.handler.HttpRequestResendHandler;
import com.evrovan.udp.httprequest.handler.HttpRequestSyncHandler;
import com.evrovan.udp.httprequest.params.HttpRequestContentParams;
import com.evrovan.udp.httprequest.params.HttpRequestHeaderParams;
import com.evrovan.udp.httprequest.secure.HttpRequestSSLSocketFactory;
import com.evrovan.udp.push.prefs.NetFlowManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequest {


    /**
     * Charset used for the form body and for reading it back as a string in execute.
     */
    private static String ENCODING = "UTF-8";

    /** Hosts whose requests go to another "host" or "host:port" instead. */
    private static final Map<String, String> sHostOverrides = new ConcurrentHashMap<String, String>();

    /**
     * 0 sends through THREAD_POOL with the async handler; any other value runs the sync handler on
     * the caller's thread.
     */
    private int mode;
    /**
     * Read by execute: 10 and 12 send a GET, 11 sends a POST. Any other value sends nothing.
     */
    private int requestType;
    private String mUrl;
    private HttpRequestAsyncHandler asyncHandler;
    private HttpRequestSyncHandler syncHandler;


    private HttpRequestHeaderParams headerParams;
    private HttpRequestContentParams contentParams;
    /**
     * Query parameters that only a POST adds to its URL. Nothing in this class fills them, so
     * unless the URL already carries them the POST URL is unchanged.
     */
    private HttpRequestContentParams urlParams;
    private HttpRequestCallback callback;

    private AbstractHttpClient httpClient;
    private HttpContext httpContext;

    private int connectTimeout = 10000;
    private int maxConnectionsPerRoute = 5;
    private int socketBufferSize = 8192;

    /**
     * Names threads "HttpRequest #1", "#2" and so on, at one step below normal priority.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpRequest #" + mCount.getAndIncrement());
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    };
    /**
     * At most three requests from all instances run at once, and further ones wait in the pool's
     * queue.
     */
    private static final Executor THREAD_POOL = Executors.newFixedThreadPool(3, sThreadFactory);

    public HttpRequest(int mode, int requestType, String url, HttpRequestCallback callback) {
        this.requestType = requestType;
        this.mode = mode;
        this.mUrl = url;

        if (!this.mUrl.startsWith("http")) {
            this.mUrl = "http://" + this.mUrl;
        }
        Uri uri = Uri.parse(this.mUrl);
        // String.valueOf turns a null host into "null", so the lookup never passes a null key,
        // which ConcurrentHashMap would reject.
        String target = sHostOverrides.get(String.valueOf(uri.getHost()));
        if (target != null) {
            this.mUrl = uri.buildUpon().encodedAuthority(target).build().toString();
        }

        // A no-op default means execute and setStats always have a callback to pass on.
        if (callback == null) {
            this.callback = new HttpRequestCallbackImpl();
        } else {
            this.callback = callback;
        }

        // Must come last, after mUrl is final, and before any header, param or retry setter, since
        // it creates those objects.
        initClient();
    }

    /** Sends the later requests for host to target ("host" or "host:port"); null restores host. */
    public static void setHostOverride(String host, String target) {
        // ConcurrentHashMap accepts no null values, so a null target removes the entry instead.
        if (target == null) {
            sHostOverrides.remove(host);
        } else {
            sHostOverrides.put(host, target);
        }
    }

    public HttpRequestHeaderParams getHeaderParams() {
        return headerParams;
    }

    public HttpRequestContentParams getContentParams() {
        return contentParams;
    }

    private void initClient() {


        headerParams = new HttpRequestHeaderParams();
        contentParams = new HttpRequestContentParams();
        urlParams = new HttpRequestContentParams();

        BasicHttpParams params = new BasicHttpParams();

        // The same 10 s value is used for the pool wait, the connect and the read. The pool allows
        // 5 connections per route and 10 in total.
        ConnManagerParams.setTimeout(params, connectTimeout);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(maxConnectionsPerRoute));
        ConnManagerParams.setMaxTotalConnections(params, 10);

        HttpConnectionParams.setSoTimeout(params, connectTimeout);
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);


        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            // If building the SSL factory throws, the error is only printed and no https scheme is
            // registered, so this client then has no socket factory for https URLs.
            registry.register(new Scheme("https", HttpRequestSSLSocketFactory.getSocketFactory(), 443));
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        httpClient = new DefaultHttpClient(manager, params);
        httpClient.setHttpRequestRetryHandler(new HttpRequestResendHandler());
        // A synchronized context shared by every execute on this instance.
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());

        addDefaultHeaders();
    }


    private void addDefaultHeaders() {
        headerParams.put("accept-charset", "utf-8");
        headerParams.put("user-agent", "com.evrovan.upd.sdk");
    }

    private void applyHeaders(HttpRequestBase request) {
        for (String key : headerParams.getHeaders().keySet()) {
            String value = headerParams.getHeaders().get(key);
            // A null or empty value is skipped, so putting "" for a key keeps that default header
            // off the request.
            if (value != null && !value.equals("")) {
                request.addHeader(key, value);
            }
        }
    }

    public void addHeader(String key, String value) {
        headerParams.put(key, value);
    }

    public void addParams(HashMap<String, String> params) {
        // Only the content params are filled here; they go into the query for a GET and into the
        // body for a POST.
        contentParams.putAll(params);
    }

    public void addParam(String key, String value) {
        contentParams.put(key, value);
    }

    public void addFile(String key, File value) {
        contentParams.putFile(key, value);
    }

    /** Puts each header; the default headers stay unless a key replaces them. */
    public void setHeaders(Map<String, String> headers) {
        for (String key : headers.keySet()) {
            headerParams.put(key, headers.get(key));
        }
    }

    /** Replaces the content params (and any file put before) with these params. */
    public void setParams(Map<String, String> params) {
        // A new object is created, so a file added earlier is dropped.
        contentParams = new HttpRequestContentParams();
        contentParams.putAll(params);
    }

    /** How many times a failed send is retried. */
    public void setMaxRetry(int maxRetry) {
        // Replaces the handler set in initClient, so it must be called before execute to have any
        // effect.
        httpClient.setHttpRequestRetryHandler(new HttpRequestResendHandler(maxRetry));
    }

    /**
     * Fills stats for this request: host and start time now, end and cost time when the response
     * comes, and the response as error message when the status is not 200.
     */
    public HttpRequest setStats(final RequestStats stats) {
        // Wraps whatever callback is set now, so a later setStats wraps this wrapper in turn.
        final HttpRequestCallback target = callback;
        // Takes the host from mUrl after any override, so stats show the host actually called.
        stats.setHost(Uri.parse(mUrl).getHost());
        stats.setStartTime(System.currentTimeMillis());
        callback = new HttpRequestCallback() {
            public void onResponse(int status, String response) {
                stats.setEndTime(System.currentTimeMillis());
                stats.setCostTime(stats.getEndTime() - stats.getStartTime());
                // The first int is compared with 200 as an HTTP status, even though the interface
                // names it requestType.
                if (status != 200) {
                    stats.setErrorMessage(response);
                }
                target.onResponse(status, response);
            }
        };
        return this;
    }

    public void execute() {
        switch (requestType) {
            case 10:
                // mUrl is rewritten in place, so a second execute on the same instance would add
                // the params to the URL twice.
                mUrl = contentParams.appendToUrl(mUrl);
                HttpGet get = new HttpGet("" + mUrl);
                applyHeaders(get);
                if (mode == 0) {
                    // Only async GETs and POSTs are passed to NetFlowManager, with a null body for
                    // the GET. Sync requests and type 12 are not recorded.
                    NetFlowManager.getInstance(null).recordUpload(get.getRequestLine().toString(),
                            get.getAllHeaders(), null);
                    asyncHandler = new HttpRequestAsyncHandler(httpClient, httpContext, callback, get, requestType);
                    asyncHandler.executeOn(THREAD_POOL, get);
                } else {
                    syncHandler = new HttpRequestSyncHandler(httpClient, httpContext, callback, get, requestType);
                    syncHandler.execute();
                }
                break;

            case 11:
                mUrl = urlParams.appendToUrl(mUrl);
                HttpPost post = new HttpPost("" + mUrl);
                applyHeaders(post);
                HttpEntity entity = buildEntity(contentParams);
                // A second entity from the same params is read into a string for the record, while
                // the first one is sent.
                HttpEntity ssEntity = buildEntity(contentParams);
                post.setEntity(entity);
                if (mode == 0) {

                    try {
                        NetFlowManager.getInstance(null).recordUpload(post
                                .getRequestLine().toString(), post.getAllHeaders(), EntityUtils.toString(ssEntity, ENCODING));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    asyncHandler = new HttpRequestAsyncHandler(httpClient, httpContext, callback, post, requestType);
                    asyncHandler.executeOn(THREAD_POOL, post);


                } else {
                    syncHandler = new HttpRequestSyncHandler(httpClient, httpContext, callback, post, requestType);
                    syncHandler.execute();
                }
                break;

            case 12:
                // Same path as type 10 but without the upload record.
                mUrl = contentParams.appendToUrl(mUrl);

                HttpGet put = new HttpGet("" + mUrl);
                applyHeaders(put);

                if (mode == 0) {
                    asyncHandler = new HttpRequestAsyncHandler(httpClient, httpContext, callback, put, requestType);
                    asyncHandler.executeOn(THREAD_POOL, put);
                } else {
                    syncHandler = new HttpRequestSyncHandler(httpClient, httpContext, callback, put, requestType);
                    syncHandler.execute();
                }
                break;
        }
    }

    public HttpEntity buildEntity(HttpRequestContentParams contentParams) {
        // Without files, the params become a UTF-8 url-encoded form body. With files, the params
        // object builds its own multipart entity.
        if (!contentParams.isMultipart()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (String key : contentParams.getParams().keySet()) {
                params.add(new BasicNameValuePair(key, contentParams.getParams().get(key)));
            }
            try {
                return new UrlEncodedFormEntity(params, ENCODING);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            return contentParams.getEntity();
        }

        // Reached only if UTF-8 is reported unsupported, in which case the POST gets a null body.
        return null;
    }
}
