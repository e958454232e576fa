package com.cynedor;

/**
 * The record value checks of PythonImporter and ReportImporter (isBlank is TextUtil's).
 */
public class TextUtil2 extends TextUtil {

	/** whether a lookup column (or the number column) holds no entry yet, so an update may fill it */
	public static boolean isValidDate(String value) {
		return StringChecks.isUnset(value);
	}

	public static boolean isValidIsbn(String value) {
		return isValidDate(value);
	}

	public static boolean isPresent(String value) {
		return isValidDate(value);
	}

	/** an error as one line of text */
	public static String describe(Throwable e) {
		return e.toString();
	}
}
