package com.cynedor;

/**
 * Helpers for the item names of the import lists.
 */
public class NameUtil {

	/** the item name as the library stores its key */
	public static String normalizeName(String name) {
		return UrlUtil.normalize(name);
	}

	/** the name ReportImporter uses for the item number helper */
	public static String normalize(String text) {
		return UrlUtil.extractItemNumber(text);
	}

	/** the item name as the log and the list show it */
	public static String formatAuthor(String name) {
		return name;
	}

	public static String formatOther(String name) {
		return formatAuthor(name);
	}
}
