/*
 * Callback that receives each delivered LocResult.
 */
package com.evrovan.map.loc;

public interface LocResultListener {
    void onLocation(LocResult locResult);
}
