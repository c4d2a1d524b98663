package com.evrovan.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evrovan.callback.JsonCallback;
import com.evrovan.request.callback.StringCallback;
import com.evrovan.request2.WrappedRequestBody;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {
    private HttpServer server;
    private String base;
    private final OkHttpClient client = new OkHttpClient();
    private final CountDownLatch delivered = new CountDownLatch(1);
    private JsonCallback event;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject reply = new JSONObject();
            try {
                reply.put("method", exchange.getRequestMethod());
                reply.put("query", String.valueOf(exchange.getRequestURI().getQuery()));
                reply.put("body", body.toString("UTF-8"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            int status = exchange.getRequestURI().getPath().endsWith("/missing") ? 404 : 200;
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onResult(JsonCallback result) {
        event = result;
        delivered.countDown();
    }

    @Test
    public void getReachesTheResultListenerWithTheParsedBody() throws Exception {
        RequestManager.newGetBuilder().setUrl(base + "/echo").setParams(Collections.singletonMap("city", "hz"))
                .build(client).enqueue(null, new JsonCallback());

        assertTrue(delivered.await(10, TimeUnit.SECONDS));
        assertEquals(2, event.state);
        JSONObject reply = (JSONObject) event.mResult;
        assertEquals("GET", reply.getString("method"));
        assertEquals("city=hz", reply.getString("query"));
    }

    @Test
    public void anErrorStatusTakesTheErrorPath() throws Exception {
        RequestManager.newGetBuilder().setUrl(base + "/echo/missing").build(client).enqueue(null, new JsonCallback());

        assertTrue(delivered.await(10, TimeUnit.SECONDS));
        assertEquals(4, event.state);
        assertTrue(event.exception.getMessage().contains("404"));
    }

    @Test
    public void postReachesTheCallbackOnTheMainThread() throws Exception {
        final String[] result = new String[1];
        final long[] progress = new long[2];
        RequestManager.newPostBuilder().setUrl(base + "/echo").setContent("{\"id\":7}").build(client)
                .enqueue(new StringCallback() {
                    @Override
                    public void onProgress(long current, long total, int id) {
                        progress[0] = current;
                        progress[1] = total;
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        result[0] = (String) response;
                    }
                }, null);

        long until = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONObject reply = new JSONObject(result[0]);
        assertEquals("POST", reply.getString("method"));
        assertEquals("{\"id\":7}", reply.getString("body"));
        assertEquals(progress[1], progress[0]);
    }

    @Test
    public void uploadProgressReachesTheProgressListener() throws Exception {
        final long[] progress = new long[2];
        RequestBody content = RequestBody.create(MediaType.parse("text/plain"), "0123456789");
        WrappedRequestBody body = new WrappedRequestBody(content, (curr, total) -> {
            progress[0] = curr;
            progress[1] = total;
        });

        try (Response response = client.newCall(new Request.Builder().url(base + "/echo").post(body).build()).execute()) {
            assertEquals("0123456789", new JSONObject(response.body().string()).getString("body"));
        }
        assertEquals(10, progress[0]);
        assertEquals(10, progress[1]);
    }
}
