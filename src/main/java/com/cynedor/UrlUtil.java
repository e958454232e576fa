package com.cynedor;

/**
 * Helpers for the keys of the library collection.
 */
public class UrlUtil {

	/** the key in the form it is stored and looked up in: trimmed and in lower case */
	public static String normalize(String key) {
		return key == null ? null : key.trim().toLowerCase();
	}
}
