package com.evrovan.toptennews.cloudconfig;

// 用于云控的key-value存储
public interface KeyValueStore {
    // 取云控
    Object get(String key, Object defaultValue);

    // 设置云控
    void put(String key, Object val);
}
