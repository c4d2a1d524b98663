/*
 * Exposes the root and child ids that identified feed items carry.
 */
package com.evrovan.toptennews.base.model.identified;

public interface TimedNewsEntry {
    public long getRootId();
    public long getChildId();
}
