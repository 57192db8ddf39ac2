// Stand-in for the platform's two-way map: a value can be looked up by its key and a key by its
// value.
package com.aldavio.library.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TwoWayMap<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, V> byKey = new LinkedHashMap<K, V>();
	private final Map<V, K> byValue = new LinkedHashMap<V, K>();

	public void put(K key, V value) {
		byKey.put(key, value);
		byValue.put(value, key);
	}

	public K getKey(V value) {
		return byValue.get(value);
	}

	public Set<K> keySet() {
		return byKey.keySet();
	}

	public Set<V> values() {
		return byValue.keySet();
	}
}
