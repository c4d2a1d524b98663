/*
 * Receives a list request's outcome from NewsRequestTask: fetchList parses the raw body into a
 * NewsResult, then onFetchResult or onFetchError, with code -1 or -3, reports it.
 */
package com.evrovan.toptennews.net.newslist;

import java.util.Date;

public interface NewsCallback {
    void onFetchResult(String category, NewsRequestTask.LoadMode mode, Date startTime,
                       boolean cacheable, NewsResult result, String uuid);

    void onFetchError(String category, NewsRequestTask.LoadMode mode, int errorCode, String uuid);

    NewsResult fetchList(String category, NewsRequestTask.LoadMode mode, Date startTime,
                         boolean cacheable, String response, String uuid);
}
