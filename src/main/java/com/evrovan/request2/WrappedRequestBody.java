package com.evrovan.request2;

import c.u;
import c.z;

import d.l;
import d.r;

import java.io.IOException;

public class WrappedRequestBody extends z{

    public interface ProgressListener{
        void onProgress(long curr,long total);
    }

    protected z requestBody;

    protected ProgressListener listener;

    protected ProgressCountingSink countingSink;

    public WrappedRequestBody(z requestBody,ProgressListener listener)
    {
        this.requestBody=requestBody;
        this.listener=listener;
    }

    @Override
    public u oq() {
        return requestBody.oq();
    }

    @Override
    public long contentLength() {
        // -1 means unknown length and is also returned when the wrapped body throws.
        long contentLength=-1;
        try {
            contentLength= requestBody.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    @Override
    public void a(d.d_2 sink) throws IOException {

        // A fresh counting sink is made per write, so bytesWritten restarts at zero if the body is
        // written again.
        countingSink=new ProgressCountingSink(sink);
        d.d_2 bufferedSink= l.b(countingSink);

        requestBody.a(bufferedSink);
        // Pushes the buffered tail through the counting sink; without it the last bytes could stay
        // buffered and uncounted.
        bufferedSink.flush();

    }


    protected final class ProgressCountingSink extends d.g {

        private long bytesWritten=0;

        public ProgressCountingSink(r sink) {
            super(sink);
        }

        @Override
        public void a(d.c_2 source, long byteCount) throws IOException {
            super.a(source, byteCount);
            bytesWritten+=byteCount;
            listener.onProgress(bytesWritten,contentLength());

        }
    }

    public z getRequestBody() {
        return requestBody;
    }

    public ProgressListener getListener() {
        return listener;
    }
}
