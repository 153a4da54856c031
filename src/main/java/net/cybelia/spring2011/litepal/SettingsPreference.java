/*
 * Stores a string key and a string value as a LitePal row. Nothing here keeps keys unique, so
 * callers must update an existing row rather than save a second one with the same key.
 */
package net.cybelia.spring2011.litepal;

import org.litepal.crud.DataSupport;

/**
 * 应用内键值对
 */
public class SettingsPreference extends DataSupport {
	/**
	 * 键
	 */
	private String key;
	/**
	 * 值
	 */
	private String value;

	public SettingsPreference() {
	}

	public SettingsPreference(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
