/*
 * Callback for reporting a failure as an int code and text.
 */
package com.evrovan.map.loc;

public interface ErrorListener {
    void onError(int n, String s);
}
