package com.cynedor;

/**
 * Helpers for the keys of the library collection.
 */
public class UrlUtil {

	/** the key in the form it is stored and looked up in: trimmed and in lower case */
	public static String normalize(String key) {
		return key == null ? null : key.trim().toLowerCase();
	}

	/** the item number in an item text: its letters and digits, or null if it has none */
	public static String extractItemNumber(String text) {
		String number = text.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
		return number.length() == 0 ? null : number;
	}
}
