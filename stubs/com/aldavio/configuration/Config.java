// Stand-in for the platform's configuration node: a key, a value and child nodes.
package com.aldavio.configuration;

import com.aldavio.configuration.util.ConfigHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Config implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private Object value;
	private final List<Config> children = new ArrayList<Config>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void addChild(Config child) {
		children.add(child);
	}

	public List<Config> getChildren() {
		return children;
	}

	public Config getChild(String childKey) {
		for (Config child : children) {
			if (childKey.equals(child.getKey())) {
				return child;
			}
		}
		return null;
	}

	public String getStringValue() {
		return value == null ? null : value.toString();
	}

	public int getIntValue() {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(getStringValue().trim());
	}

	public boolean getBooleanValue() {
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getStringValue());
	}

	public String getObfuscatedString() {
		return ConfigHelper.decrypt(getStringValue());
	}
}
