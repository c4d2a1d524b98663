/*
 * Contract for storing long values by key, with a caller-supplied default on read.
 */
package com.evrovan.toptennews.utils.defake.api;

public interface SettingStore {

	public long getLong(String key, long defaultValue);

	public void setLong(String key, long value);
}
