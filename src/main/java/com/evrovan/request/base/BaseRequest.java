package com.evrovan.request.base;

import com.evrovan.callback.FileCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A file request known by its key and URL: the body is saved as fileName in directory, and its
 * result is posted like any FileCallback's.
 */
public class BaseRequest extends FileCallback {
    protected String key;
    protected String url;
    protected String directory;

    public BaseRequest(String key, String url) {
        super(null, null);
        this.key = key;
        this.url = url;
    }

    @Override
    public File saveFile(Response response, Call call) throws IOException {
        filePath = directory;
        return super.saveFile(response, call);
    }
}
