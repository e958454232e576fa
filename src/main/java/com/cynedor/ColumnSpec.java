package com.cynedor;

/**
 * One column of a column layout (Workspace), with the names the collections use for the settings
 * and the SQL literal helpers.
 */
public class ColumnSpec {

	public static final AppConfig config = AppConfig.getInstance();
	public static final AppConfig Config = config;

	private final int width;

	/**
	 * @param name the column name
	 * @param width the column width, 0 to hide it
	 */
	public ColumnSpec(String name, int width, boolean editable, boolean sortable) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public static String escape(String value) {
		return Util.escape(value);
	}

	public static String quote(String value) {
		return Util.quote(value);
	}

	public static String formatValue(String value) {
		return Util.escape(value);
	}

	public static String toSqlLiteral(String value) {
		return Util.quote(value);
	}
}
