package com.cynedor;

/**
 * The text helpers of PythonImporter and ReportImporter (isBlank is TextUtil's).
 */
public class TextUtil2 extends TextUtil {

	/** an error as one line of text */
	public static String describe(Throwable e) {
		// Throwable.toString gives the class name, followed by the message when there is one.
		return e.toString();
	}
}
