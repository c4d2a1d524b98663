/*
 * Adapts KeyValueStore to the CloudConfigStore singleton, so every get and put goes to that one
 * shared store.
 */
package com.evrovan.toptennews.cloudconfig;

public class CloudConfigBridge implements KeyValueStore {
    @Override
    public Object get(String key, Object defaultValue) {
        return CloudConfigStore.getInstance().getValue(key, defaultValue);
    }

    @Override
    public void put(String key, Object val) {
        CloudConfigStore.getInstance().putValue(key, val);
    }
}
