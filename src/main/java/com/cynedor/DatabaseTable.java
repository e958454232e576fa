package com.cynedor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One collection kept in its own embedded HSQLDB file database.
 */
public abstract class DatabaseTable {

	private Connection connection;
	protected DatabaseMetaData metaData;
	protected Statement statement;
	protected ResultSet resultSet;
	private String path;

	/**
	 * @param path the database file prefix
	 * @param tableId the table id of the collection
	 * @param open whether to open the database at the given path now
	 * @param tableName the main table of the collection
	 */
	protected DatabaseTable(String path, int tableId, boolean open, String tableName) {
		// Without open, the path is only kept until setPath opens it.
		this.path = path;
		if (open)
			setPath(path);
	}

	/** opens the database at the given path */
	public void setPath(String path) {
		// Closing first releases the connection to any earlier path before the new one opens.
		close();
		this.path = path;
		try {
			Class.forName("org.hsqldb.jdbcDriver");
			// With shutdown=true, HSQLDB shuts the database down when its last connection closes.
			connection = DriverManager.getConnection("jdbc:hsqldb:file:" + path + ";shutdown=true", "sa", "");
			metaData = connection.getMetaData();
			// The statement must be scrollable, because countRows and readRows call last, absolute
			// and first on its results.
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// the last close shuts the database down, writing all it holds
			Runtime.getRuntime().addShutdownHook(new Thread(this::close));
		} catch (Exception e) {
			// On any failure the table reads as closed, and the error is only logged.
			Log.logger.debug(e, e);
			connection = null;
		}
	}

	/** closes the database */
	public void close() {
		try {
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
			Log.logger.debug(e, e);
		}
		connection = null;
	}

	public boolean isOpen() {
		return connection != null;
	}

	public boolean needsInit() {
		return isOpen();
	}

	public boolean isReadOnly() {
		try {
			return connection.isReadOnly();
		} catch (SQLException e) {
			// A failing check counts as read-only.
			return true;
		}
	}

	public String getPath() {
		return path;
	}

	public String getDirectory() {
		return getPath();
	}

	public String dataDirectory() {
		return getPath();
	}

	public String getDataPath() {
		return getPath();
	}

	public String getBasePath() {
		return dataDirectory();
	}

	public String getRootDir() {
		return getPath();
	}

	public ResultSet query(String sql) throws SQLException {
		return statement.executeQuery(sql);
	}

	public ResultSet runQuery(String sql) throws SQLException {
		return query(sql);
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return query(sql);
	}

	public int executeUpdate(String sql) throws SQLException {
		return statement.executeUpdate(sql);
	}

	public int execute(String sql) throws SQLException {
		return executeUpdate(sql);
	}

	public int setFieldValueSql(String sql) throws SQLException {
		return executeUpdate(sql);
	}

	/** runs each statement, logging the ones that fail */
	public void executeAll(String[] sql) {
		// A null array runs nothing, and a failing statement does not stop the ones after it.
		for (int i = 0; sql != null && i < sql.length; i++) {
			try {
				statement.execute(sql[i]);
			} catch (SQLException e) {
				Log.logger.debug(sql[i], e);
			}
		}
	}

	public void executeStatements(String[] sql) {
		executeAll(sql);
	}

	/** the number of rows in the result, leaving its cursor where it was */
	public int countRows(ResultSet set) throws SQLException {
		// Row 0 means no current row, and the cursor is then put before the first row. For
		// example, on row 2 of 5, last gives 5 and absolute(2) goes back. An empty result gives 0.
		int row = set.getRow();
		int count = set.last() ? set.getRow() : 0;
		if (row == 0)
			set.beforeFirst();
		else
			set.absolute(row);
		return count;
	}

	/** the number of rows a query finds, its ? marks taking the given values */
	public int countRows(String sql, String... values) throws SQLException {
		// This must be scrollable for countRows; try-with-resources closes the statement once the
		// count is read.
		try (PreparedStatement prepared = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY)) {
			// Values bind in order to ?1, ?2 and so on, so their number must match the ? marks.
			for (int i = 0; i < values.length; i++)
				prepared.setString(i + 1, values[i]);
			return countRows(prepared.executeQuery());
		}
	}

	public int rowCount(ResultSet set) throws SQLException {
		return countRows(set);
	}

	public int getRowCount(ResultSet set) throws SQLException {
		return countRows(set);
	}

	/** all rows of the result as strings (SQL NULL as ""), or null if there are none */
	public String[][] readRows(ResultSet set) throws SQLException {
		if (!set.first())
			return null;
		int columns = set.getMetaData().getColumnCount();
		// countRows leaves the cursor on the first row, so the loop starts there.
		String[][] rows = new String[countRows(set)][columns];
		int i = 0;
		do {
			for (int j = 0; j < columns; j++) {
				String value = set.getString(j + 1);
				rows[i][j] = value == null ? "" : value;
			}
			i++;
		} while (set.next());
		return rows;
	}

	public String[][] getRows(ResultSet set) throws SQLException {
		return readRows(set);
	}

	public String[][] fetchRows(ResultSet set) throws SQLException {
		return readRows(set);
	}

	/** the rows of the last query */
	public String[][] getResults() {
		try {
			return readRows(resultSet);
		} catch (SQLException e) {
			Log.logger.debug(e, e);
			return null;
		}
	}

	public String[][] currentRows() {
		return getResults();
	}

	public String[][] getLastRows() {
		return getResults();
	}

	public String[][] getRows() {
		return getResults();
	}

	public String[][] getRecords() {
		return getRows();
	}

	/** the column descriptions of a table */
	public ResultSet getColumns(String table) {
		try {
			return metaData.getColumns(null, null, table, null);
		} catch (SQLException e) {
			Log.logger.debug(e, e);
			return null;
		}
	}

	public boolean isValid(String filePath) {
		return true;
	}

	protected boolean deleteSeries(String filePath) {
		return true;
	}

	/** the next number of the named sequence */
	public abstract long nextSequence(String name);
}
