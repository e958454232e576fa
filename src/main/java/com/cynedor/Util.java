package com.cynedor;

/**
 * SQL literal helpers and the settings.
 */
public class Util {

	public static final AppConfig settings = AppConfig.getInstance();

	/** the value with its quotes doubled for an SQL string literal; null stays null */
	public static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/** the value as an SQL string literal, or NULL */
	public static String quote(String value) {
		return value == null ? "NULL" : "'" + value + "'";
	}
}
