/*
 * Pairs one setting's current value with its default, declared type, JSON key and optional backing
 * store. The value starts at the default, so reads work before loadFromStore. Every write also
 * goes to the store when one is present.
 */
package com.evrovan.toptennews.cloudconfig;

/**
 * 一项云控配置的描述。包括本配置项默认值，本配置项存储，相关读取，设置方法。
 */
public class CloudConfigItem {
    private final CloudConfigKey key;
    private final String storeKey;
    private final Object defaultValue;
    private final KeyValueStore store;
    private Object value;
    public final Class<?> valueType;
    public final String jsonKey;

    public CloudConfigItem(CloudConfigKey key, KeyValueStore store, String storeKey, Object defaultValue, Class<?> valueType, String jsonKey) {
        this.key = key;
        this.store = store;
        this.storeKey = storeKey;
        this.defaultValue = defaultValue;
        this.value = this.defaultValue;
        this.valueType = valueType;
        this.jsonKey = jsonKey;
        // Check api usage
        if (this.defaultValue.getClass() != this.valueType) {
            // The classes must be identical, so a default of a subclass also fails here, and a
            // null default fails with a NullPointerException on getClass.
            throw new RuntimeException("云控默认值类型和指定类型不匹配");
        }
    }

    public Object getValue() {
        return value;
    }

    public void loadFromStore() {
        if (store != null) {
            // The default is passed as the store's fallback; with a null store this method leaves
            // the value unchanged.
            this.value = store.get(storeKey, defaultValue);
        }
    }

    public void resetToDefault() {
        this.value = this.defaultValue;
        if (store != null) {
            store.put(storeKey, defaultValue);
        }
    }

    public void setValue(Object value) {
        this.value = value;
        if (store != null) {
            store.put(storeKey, this.value);
        }
    }
}
