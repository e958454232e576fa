package com.cynedor;

/**
 * The name ReportImporter uses for the item number helper.
 */
public class NameUtil {

	public static String normalize(String text) {
		return UrlUtil.extractItemNumber(text);
	}
}
