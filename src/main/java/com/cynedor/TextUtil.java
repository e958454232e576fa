package com.cynedor;

/**
 * Text helpers.
 */
public class TextUtil {

	/** whether the text is null or only white space */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
