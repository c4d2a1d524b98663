/*
 * Callback that receives the new index whenever an index changes.
 */
package com.evrovan.toptennews.main;

public interface IndexListener {
    void onIndexChanged(int index);
}
