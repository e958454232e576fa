package com.cynedor;

/**
 * Checks of record values.
 */
public class StringChecks {

	public static boolean isEmpty(String value) {
		return TextUtil.isBlank(value);
	}

	/** whether a lookup column holds no entry: empty, or the id -1 of the empty entry */
	public static boolean isUnset(String value) {
		return TextUtil.isBlank(value) || value.trim().equals("-1");
	}
}
