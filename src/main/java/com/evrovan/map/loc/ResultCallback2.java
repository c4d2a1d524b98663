package com.evrovan.map.loc;

/**
 * Single-method callback used as a Promise handler; it receives the settled value.
 */
interface ResultCallback2 {
    void onResult(Object object);
}
