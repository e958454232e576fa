package com.cynedor;

/**
 * The names RecordDatabase uses for the settings and the SQL literal helpers.
 */
public class AppUtil {

	public static final AppConfig properties = AppConfig.getInstance();

	public static String prepareSqlValue(String value) {
		return Util.escape(value);
	}

	public static String quoteSql(String value) {
		return Util.quote(value);
	}
}
