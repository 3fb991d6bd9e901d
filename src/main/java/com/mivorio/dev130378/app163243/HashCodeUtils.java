/*
 * Folds a value into a running hash with multiplier 37, walking arrays element by element.
 */
package com.mivorio.dev130378.app163243;

import java.lang.reflect.Array;

public final class HashCodeUtils {
	public static int combineHash(int hash, Object value) {
		if(value == null) {
			// Null adds nothing but still shifts the hash: 17 becomes 629.
			hash = hash * 37 + 0;
		}
		else if(!value.getClass().isArray()) {
			// Int overflow wraps silently; with hash 1 and "a" the result is 97 + 37 = 134.
			hash = value.hashCode() + 37 * hash;
		}
		else {
			// Arrays of any component type, including primitives and nested arrays, are read
			// reflectively and folded recursively; an empty array leaves hash unchanged.
			int length = Array.getLength(value);
			int i;
			for(i = 0; i < length; ++i) {
				hash = HashCodeUtils.combineHash(hash, Array.get(value, i));
			}
		}

		return hash;
	}
}
