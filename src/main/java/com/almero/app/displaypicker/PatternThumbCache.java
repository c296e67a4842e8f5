/*
 * Bounded cache that evicts the least recently used entry. Both methods lock the instance because
 * an access-ordered get also reorders the map.
 */
package com.almero.app.displaypicker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used map: once more than the given number of entries are held, the one used
 * longest ago is dropped.
 */
public class PatternThumbCache<K, V> {
	private final LinkedHashMap<K, V> mMap;

	public PatternThumbCache(final int capacity) {
		// Access order, so get moves an entry to the young end.
		mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// Checked after each put. With capacity 2: put a, put b, get a, put c drops b.
				return size() > capacity;
			}
		};
	}

	public synchronized V get(K key) {
		return mMap.get(key);
	}

	public synchronized void put(K key, V value) {
		mMap.put(key, value);
	}
}
