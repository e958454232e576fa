package com.cynedor;

/**
 * Helpers for the item names of the library's import list.
 */
public class NameUtil {

	/** the item name as the library stores its key */
	public static String normalizeName(String name) {
		return UrlUtil.normalize(name);
	}

	/** the item name as the log and the list show it */
	public static String formatAuthor(String name) {
		return name;
	}

	public static String formatOther(String name) {
		return formatAuthor(name);
	}
}
