package com.cynedor;

/**
 * The names ReportImporter uses for the text checks.
 */
public class TextUtil2 {

	public static boolean isBlank(String text) {
		return TextUtil.isBlank(text);
	}

	/** whether a lookup column holds no entry */
	public static boolean isPresent(String value) {
		return StringChecks.isUnset(value);
	}

	/** a short description of an error */
	public static String describe(Throwable e) {
		return e.toString();
	}
}
