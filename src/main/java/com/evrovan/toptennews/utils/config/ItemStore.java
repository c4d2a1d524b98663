/*
 * In-memory settings that last only while the process runs, keyed by ItemKey. A static array of
 * typed Items is indexed by key ordinal, and each Item returns its default until it is set.
 * Nothing is persisted. The getters cast to the requested type, so callers must use the getter
 * that matches each item's declared type.
 */
package com.evrovan.toptennews.utils.config;

import com.evrovan.toptennews.push.PushStatistics;

import java.net.Proxy;

public class ItemStore {
    /**
     * The constructor stores its argument as defaultValue and leaves value null, so getValue
     * returns the default until setValue is called.
     */
    static private class Item<T> {
        private ItemKey key;
        private T value;
        private T defaultValue;

        Item(ItemKey key, T value) {
            this.key = key;
            this.defaultValue = value;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public T getValue() {
            return this.value == null ? defaultValue : value;
        }
    }

    /**
     * There are eight keys, matching the eight items in order. A new key needs its item in the
     * same position.
     */
    static public enum ItemKey {
        PushChannel,
        ToutiaoViaProxy,
        ToutiaoProxyAddr,
        ToutiaoProxyPort,
        ToutiaoProxyType,

        ContentExpChannel,

        DuringFirstStart,
        
        PlayOnMobileNetwork,
    }

    /**
     * items is static, so every ItemStore instance shares the same values.
     */
    private static ItemStore instance = null;

    private static Item[] items = new Item[] {
            new Item<Integer>(ItemKey.PushChannel, PushStatistics.PushChannel.Unknown.ordinal()),
            new Item<Boolean>(ItemKey.ToutiaoViaProxy, false),
            new Item<String>(ItemKey.ToutiaoProxyAddr, "203.0.113.10"),
            new Item<Integer>(ItemKey.ToutiaoProxyPort, 9999),
            new Item<Integer>(ItemKey.ToutiaoProxyType, Proxy.Type.HTTP.ordinal()),

            new Item<Integer>(ItemKey.ContentExpChannel, 1000),
            new Item<Boolean>(ItemKey.DuringFirstStart, false),

            new Item<Boolean>(ItemKey.PlayOnMobileNetwork, false)
    };

    public static ItemStore getInstance() {
        if (instance == null) {
            instance = new ItemStore();
        }
        return instance;
    }

    public void setString(ItemKey key, String value) {
        // The assert only runs when assertions are enabled. Otherwise an out-of-range ordinal
        // throws ArrayIndexOutOfBoundsException on the next line.
        assert items.length > key.ordinal();
        // The raw array accepts any type, so setting a String on a non-String item succeeds, and
        // the later typed getter throws ClassCastException.
        items[key.ordinal()].setValue(value);
    }

    public String getString(ItemKey key) {
        return (String) items[key.ordinal()].getValue();
    }

    public void setInt(ItemKey key, int value) {
        assert items.length > key.ordinal();
        items[key.ordinal()].setValue(value);
    }

    public int getInt(ItemKey key) {
        // The Object is cast to Integer and then unboxed. A Boolean or String item throws
        // ClassCastException here.
        return (int) items[key.ordinal()].getValue();
    }

    public void setBoolean(ItemKey key, boolean value) {
        assert items.length > key.ordinal();
        items[key.ordinal()].setValue(value);
    }

    public boolean getBoolean(ItemKey key) {
        return (boolean) items[key.ordinal()].getValue();
    }
}
