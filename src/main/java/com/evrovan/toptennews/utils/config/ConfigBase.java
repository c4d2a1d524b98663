package com.evrovan.toptennews.utils.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.toptennews.main.SeNewsApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed wrapper over one SharedPreferences file. Subclasses supply the file name, the item table,
 * the mapping from index to table position and the string-set separator. Each value is cached in
 * its ConfigItem after the first read.
 */
public abstract class ConfigBase<ConfigIndex> {
    private SharedPreferences prefs;

    /**
     * Binds the preferences file only once; later calls keep the first binding. Returns this so
     * calls can be chained.
     */
    protected ConfigBase attach(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        }
        return this;
    }

    /**
     * Lazy binding for instances that were never attached. It uses the application context.
     */
    public void ensurePrefs() {
        if (prefs == null) {
            prefs = SeNewsApplication.getAppContext().getSharedPreferences(getPrefsName(),
                    Context.MODE_PRIVATE);
        }
    }

    public boolean hasValue(ConfigIndex index) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        return prefs.contains(item.getKey());
    }

    public boolean getBoolean(ConfigIndex index) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        // A null cached value means the value has not been read yet. After one read, the cache is
        // returned and later changes made by other instances are not seen. A String item whose
        // stored value and default are both null is looked up again on every call.
        if (item.getValue() == null) {
            // The default must be a Boolean or the cast throws. A null default throws
            // NullPointerException when it is unboxed.
            item.setValue(prefs.getBoolean(item.getKey(), (Boolean)item.getDefaultValue()));
        }
        return (Boolean)item.getValue();
    }

    public void setBoolean(ConfigIndex index, Boolean value) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(item.getKey(), value);
        // commit() blocks until the write is done, and the cache is updated only after that.
        editor.commit();
        item.setValue(value);
    }

    public long getLong(ConfigIndex index) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        if (item.getValue() == null) {
            item.setValue(prefs.getLong(item.getKey(), (Long)item.getDefaultValue()));
        }
        return (Long)item.getValue();
    }

    public void setLong(ConfigIndex index, long value) {
        setLong(index, value, true);
    }

    /**
     * With sync false, apply() writes in the background. The cache is updated at once in both
     * cases.
     */
    public void setLong(ConfigIndex index, long value, boolean sync) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(item.getKey(), value);
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
        item.setValue(value);
    }

    public int getInt(ConfigIndex index) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        if (item.getValue() == null) {
            item.setValue(prefs.getInt(item.getKey(), (Integer)item.getDefaultValue()));
        }
        return (Integer)item.getValue();
    }

    public void setInt(ConfigIndex index, int value) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(item.getKey(), value);
        editor.commit();
        item.setValue(value);
    }

    public String getString(ConfigIndex index) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        if (item.getValue() == null) {
            item.setValue(prefs.getString(item.getKey(), (String)item.getDefaultValue()));
        }
        return (String)item.getValue();
    }

    public void setString(ConfigIndex index, String value) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(item.getKey(), value);
        editor.commit();
        item.setValue(value);
    }

    public void setStringSet(ConfigIndex index, Set<String> value) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        SharedPreferences.Editor editor = prefs.edit();
        // Elements are joined with a trailing separator in set iteration order. For example,
        // {"a","b"} with ":" gives "a:b:". A null or empty set stores "". An element that contains
        // the separator comes back as several elements.
        String stringVal = "";
        if (value != null && !value.isEmpty()) {
            for (String s : value) {
                stringVal += s;
                stringVal += getSeparator();
            }
        }
        editor.putString(item.getKey(), stringVal);
        editor.commit();
        item.setValue(stringVal);
    }

    public Set<String> getStringSet(ConfigIndex index) {
        ensurePrefs();
        assert prefs != null;
        ConfigItem item = getItems()[indexOf(index)];
        if (item.getValue() == null) {
            item.setValue(prefs.getString(item.getKey(), (String)item.getDefaultValue()));
        }
        String str = (String)item.getValue();
        Set<String> stringSet = null;
        if (!TextUtils.isEmpty(str)) {
            // split takes a regular expression, so a separator with regex metacharacters must be
            // escaped. Empty pieces are dropped.
            String[] strArr = str.split(getSeparator());
            for (String s : strArr) {
                if (!s.isEmpty()) {
                    if (stringSet == null) {
                        stringSet = new HashSet<String>();
                    }
                    stringSet.add(s);
                }
            }
        }
        // Returns null, not an empty set, when nothing is stored or every piece is empty.
        return stringSet;
    }

    /**
     * Raw accessors bypass the item table and its cache.
     */
    public void setRawInt(String key, int value) {
        ensurePrefs();
        assert prefs != null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getRawInt(String key, int defVal) {
        ensurePrefs();
        assert prefs != null;
        return prefs.getInt(key, defVal);
    }

    protected abstract String getPrefsName();

    protected abstract ConfigItem[] getItems();

    protected abstract int indexOf(ConfigIndex index);

    protected abstract String getSeparator();

    public class ConfigItem<T> {
        private ConfigIndex index;
        private String key;
        private T defaultValue;
        private T value;

        public ConfigItem(ConfigIndex index, T defaultValue, String key) {
            this.index = index;
            this.key = key;
            this.defaultValue = defaultValue;
            value = null;
        }

        public String getKey() {
            return key;
        }

        public T getDefaultValue() {
            return defaultValue;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
