package com.cynedor;

import org.python.core.PyObject;

/**
 * The names PageImporter uses for the script value helpers.
 */
public class StringUtil {

	public static String asString(PyObject value) {
		return TextUtil.asString(value);
	}

	/** writes a fetched page to the trace log */
	public static void logPage(String page) {
		// Pages go to the trace log at debug level, apart from the main log.
		Log.trace.debug(page);
	}
}
