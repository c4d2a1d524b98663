/*
 * Builds a BaseRequest for a GET URL assembled from the host, the common parameters, the data
 * version, the group count, a fixed sys value and the URL-encoded package name. Call setHost and
 * prepareParams before building; otherwise the URL holds the text "null" in their place. The
 * fields are package-private, so same-package code sets task and the two counts directly.
 */
package com.evrovan.toptennews.net.newslist;

import com.evrovan.encryptwall.ParamEncoder;
import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.toptennews.base.analytics.PingbackIndex;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.StringUtils;

public class NewsListDownloadFactory {
    public NewsListDownloadFactory() {

    }

    public NewsListDownloadFactory setHost(String host) {
        this.host = host;
        return this;
    }

    public NewsListDownloadFactory prepareParams() {
        params = PingbackIndex.buildCommonParams();
        return this;
    }

    /**
     * Always passes true; buildDownloader(false) builds the URL but returns null.
     */
    public BaseRequest createDownloader() {
        return buildDownloader(true);
    }

    public BaseRequest buildDownloader(boolean hasTask) {
        BaseRequest downloader = null;
        final String url = "http://"+ host + "?" +
                            params + "&dataversion=" + Integer.valueOf(dataVersion).toString() +
                            "&groupcount=" + Integer.valueOf(groupCount).toString() +
                            "&sys=android" + "&pkg=" + StringUtils.urlEncode(SeNewsApplication.getCachedPackageName(), "UTF-8");

        if (hasTask) {
            if (encryptor == null) {
                encryptor = new ParamEncoder();
            }

            // Without a task callback the request is built from the URL alone.
            if (task == null) {
                downloader = new BaseRequest(url);
            } else {
                downloader = new BaseRequest(url, task);
            }
        }

        return downloader;
    }

    ParamEncoder encryptor;
    ResponseCallback task;
    String params;
    String host;
    int dataVersion = 4;
    int groupCount = 4;
}
