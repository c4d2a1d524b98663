/*
 * Single-method interface; each implementer decides what recycle() releases.
 */
package com.evrovan.toptennews.presenter;

public interface Recyclable {
    void recycle();
}
