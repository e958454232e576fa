/*
 * Holds the program's loggers: every field is one of two log4j loggers, the main one or its trace
 * child, under several names.
 */
package com.cynedor;

import org.apache.log4j.Logger;

/**
 * The program's loggers.
 */
public class Log {

	public static final Logger logger = Logger.getLogger("com.cynedor");
	public static final Logger main = logger;
	public static final Logger general = logger;
	public static final Logger trace = Logger.getLogger("com.cynedor.trace");
	public static final Logger detail = trace;
	public static final Logger errors = logger;
	public static final Logger debugLog = trace;
	public static final Logger errorLog = errors;

	/** whether debug output is on */
	public static boolean isDebug() {
		// Reads only the main logger's level, not the trace logger's.
		return logger.isDebugEnabled();
	}
}
