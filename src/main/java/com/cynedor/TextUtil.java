package com.cynedor;

import org.python.core.Py;
import org.python.core.PyObject;

/**
 * Text helpers.
 */
public class TextUtil {

	/** whether the text is null or only white space */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** a script variable's value as text: "" when it is not set or None */
	public static String asString(PyObject value) {
		// Py.None is compared by identity; a None value gives "", not "None".
		return value == null || value == Py.None ? "" : value.toString();
	}

	public static String toText(PyObject value) { return asString(value); }
}
