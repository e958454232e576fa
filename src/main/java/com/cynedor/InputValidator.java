package com.cynedor;

/**
 * Checks of the numbers a site script gives.
 */
public class InputValidator {

	/** whether the text is a whole number */
	public static boolean isValid(String value) {
		return value.trim().matches("[0-9]+");
	}
}
