/*
 * Callback that reports an operation's outcome as success or failure, each with a message string.
 */
package com.evrovan.toptennews.main;

public interface ResultListener {
    void onSuccess(String msg);
    void onFailure(String msg);
}
