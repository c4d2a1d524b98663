/*
 * Decorates a RequestBody so that writing it reports progress. writeTo routes the delegate's
 * output through a counting sink, which calls the listener with the cumulative byte count and the
 * content length after each write.
 */
package com.evrovan.request2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

public class WrappedRequestBody extends RequestBody{

    public interface ProgressListener{
        void onProgress(long curr,long total);
    }

    protected RequestBody requestBody;

    protected ProgressListener listener;

    protected ProgressCountingSink countingSink;

    public WrappedRequestBody(RequestBody requestBody,ProgressListener listener)
    {
        this.requestBody=requestBody;
        this.listener=listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() {
        // Falls back to -1, OkHttp's value for an unknown length, if the delegate throws.
        long contentLength=-1;
        try {
            contentLength= requestBody.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // A fresh counting sink for each writeTo call restarts the count at zero when the body is
        // written again.
        countingSink=new ProgressCountingSink(sink);
        BufferedSink bufferedSink= Okio.buffer(countingSink);

        requestBody.writeTo(bufferedSink);
        // Without this flush, bytes still held in the buffer would never reach the counting sink
        // or the real sink.
        bufferedSink.flush();

    }


    protected final class ProgressCountingSink extends ForwardingSink {

        private long bytesWritten=0;

        public ProgressCountingSink(Sink sink) {
            super(sink);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Bytes are counted only after the delegate write succeeds. For example, two 2048-byte
            // writes of a 4096-byte body report 2048 of 4096, then 4096 of 4096.
            bytesWritten+=byteCount;
            listener.onProgress(bytesWritten,contentLength());

        }
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public ProgressListener getListener() {
        return listener;
    }
}
