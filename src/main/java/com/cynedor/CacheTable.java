/*
 * Manages a disc catalogue kept in an SQL database through the DatabaseTable base class. The DISCS
 * table has 55 standard columns plus four EXTRA columns, and lookup-name tables, a SEQUENCES id
 * counter, a DISCS_DATE modification stamp and a TRACKS table sit beside it. TRACKS rows hold 30
 * groups of four track fields each, under hyphenated sub keys such as "42-1". Every statement is
 * built by joining numbered SQL fragments from the static strings table with escaped values. The
 * count methods run a query first, and getField, setField, lookupFirst, findIds and
 * incrementCounter then read rows through currentRows or getResults. They rely on that order.
 * Inserts take their ids from nextSequence, and createComponent maps each column index to a Swing
 * editor.
 */
package com.cynedor;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The table id 21 passed to both base constructors must match the value getTableId returns.
 */
public class CacheTable extends DatabaseTable {

	/** no-arg constructor uses default database */
	public CacheTable() {
		// The database path is the configured directory followed by dbSuffix, and strings[2] names
		// the DISCS table. The schema is set up only when the base class reports the database as
		// open.
		super(AppConfig.getInstance().getDirectory() + dbSuffix, 21, true, strings[2]);
		if (isOpen())
			initTables();
	}

	/** constructor with given database name */
	public CacheTable(String dbPath) {
		// The third argument is the "discs.default.path" setting, which defaults to true when
		// unset.
		super(dbPath, 21, AppConfig.getInstance().getBoolean(strings[3], true), strings[2]);

		// When the default-path setting is off, the path from "discs.path" replaces the given one.
		// This happens before initTables, which builds the image folder name from getPath.
		if (!Util.settings.getBoolean(strings[3], true))
			setPath(Util.settings.getString(strings[4]));
		if (isOpen())
			initTables();
	}

	/** create tables and indexes */
	private void initTables() {

		// A read-only database skips table creation, the image folder and the CHECKPOINT alike.
		if (isReadOnly())
			return;
		try {
			// A missing DISCS table marks a fresh database, so the whole schema is created in this
			// order. The keys step creates SEQUENCES with its single starting row, which
			// nextSequence needs before any insert. Several of these arrays are set to empty
			// arrays in the static block.
			if (!metaData.getTables(null, null, strings[2], null).next()) {

				executeAll(nameTable);
				executeAll(dateSql);
				executeAll(indexSql);
				executeAll(groupTable);
				executeAll(mapTable);
				executeAll(labelTable);
				executeAll(keys);
				executeAll(edgeTable);
				executeAll(numberTable);
				executeAll(alterSql);
				executeAll(patchSql);
				executeAll(fieldTable);
				executeAll(hashTable);
				executeAll(cleanupSql);
			} else if (!statement.executeQuery(strings[11]).next()) {

				// DISCS exists but the system-table query found no TRACKS table, so only TRACKS
				// and its SUBKEY index are added. Existing DISCS data is left alone.
				executeAll(edgeTable);
				executeAll(new String[] { strings[15] });
			}

			// The image folder is the database path, a dot, the "discs.images.dir" setting and the
			// "discs.images.separator" setting. It is created if it does not exist yet.
			File cache = new File(getPath() + '.'
					+ Util.settings.getString(strings[14]) + Util.settings.getString(strings[13]));
			if (!cache.exists())
				cache.mkdir();
			// CHECKPOINT runs on every writable open, whether or not any tables were just created.
			executeAll(new String[] { strings[12] });
		} catch (SQLException s) {
			// SQL failures here are only logged, so the object is still built even if the schema
			// is incomplete.
			Log.logger.debug(s, s);
		}
	}

	/***************************************************
	 * Last modification date query
	 ***************************************************/

	/** return last modification date, retrying once after updating the table */
	public java.sql.Date lastModified() {
		// MODIFIED holds milliseconds, because dateSql inserts the value of
		// System.currentTimeMillis, so it converts straight into java.sql.Date.
		String stmt = strings[64];
		try {
			query(stmt);
			ResultSet r = statement.getResultSet();
			r.next();
			if (rowCount(r) > 0)
				return new java.sql.Date(r.getLong(1));

		} catch (SQLException s) {
		
			// On the first failure, dateSql is run to create, clear and refill DISCS_DATE with the
			// current time, and the query is tried exactly once more.
			try {
				executeAll(dateSql);
				query(stmt);
				ResultSet r = statement.getResultSet();
				r.next();
				if (rowCount(r) > 0)
					return new java.sql.Date(r.getLong(1));

			} catch (SQLException s2) { 
				Log.logger.debug(strings[63]);
				Log.logger.debug(s2, s2);
			}
		}
		// Null comes back when rowCount reports no row, or when both attempts throw.
		return null;
	}

	/***************************************************
	 * Scan/Count/Search
	 ***************************************************/

	/** table id */
	public int getTableId() {
		// This must match the id given to the base constructors.
		return 21;
	}

	/** search database using where clause criteria */
	public String[][] search(Vector criteria, int[] selectColumns) {
		// Builds one SELECT on DISCS from the criteria, joined with AND, and runs it. An optional
		// ORDER BY comes from selectColumns. A HAS_IMAGE criterion also filters the rows against
		// files in the image folder.
		boolean unlabeledMediaSearch = false;
		boolean excludeMediaNames = false;
		// search stays null unless the single "*" criterion case below picked a whole-table query,
		// and it guards the criterion loop.
		String search = null;
		// The flag tells whether the open parenthesis after WHERE still needs closing. The RECENT
		// and HAS_IMAGE cases replace the whole statement, so they clear it.
		boolean closingParenthesis = true;
		// A single criterion whose trimmed value is "*" selects every row. The
		// discs.search.default setting chooses between two prefixes.
		if (criteria.size() == 1
				&& ((SearchCriterion) criteria.elementAt(0)).value.trim()
						.equals("*")
			) {
			if (Util.settings.getBoolean(strings[41], true))
				search = strings[42];
			else
				search = strings[55];
		}
		if (search == null) {
			if (Util.settings.getBoolean(strings[41], true))
				search = strings[59];
			else
				search = strings[34];

			for (int i = 0; i < criteria.size(); i++) {
				SearchCriterion s = (SearchCriterion) criteria.elementAt(i);
				// An escaped value of null rejects the whole search, and nothing is queried.
				String searchCriterion = Util.escape(s.value);
				if (searchCriterion == null)
					return null; // criterion value rejected
				// Criteria after the first are joined with AND.
				if (i > 0)
					search += strings[47];
				// A RECENT criterion replaces the whole statement, so any criteria before it are
				// dropped. Values other than "0" or "1" leave the statement as it was, but the
				// closing parenthesis is still suppressed.
				if (s.columns[0].equals(strings[60])) {
					// The value "0" selects the rows marked by markImported, where LAST_IMPORT is
					// 'Y'.
					if (searchCriterion.equals("0"))
						search = strings[30];
					else if (searchCriterion.equals("1")) {
						// The value "1" formats today's date with the "discs.date.format" pattern.
						// It then matches rows where any of LOG_1 to LOG_10 equals that date,
						// giving "((LOG_1 = 'd') OR (LOG_2 = 'd') ... OR (LOG_10 = 'd')) ".
						String date = new SimpleDateFormat(
										Util.settings.getString(strings[43]))
								.format(new java.sql.Date(System.currentTimeMillis()));
						search = strings[50] + date
								+ strings[49] + strings[27]
								+ date + strings[49] + strings[44]
								+ date + strings[49]
								+ strings[35]
								+ date + strings[49] + strings[61]
								+ date + strings[49]
								+ strings[51]
								+ date + strings[49]
								+ strings[58]
								+ date + strings[49] + strings[29]
								+ date + strings[49] + strings[54]
								+ date + strings[49] + strings[28]
								+ date + strings[7] + strings[38];
					}
					closingParenthesis = false;
				} else if (s.operator
						.equals(strings[48])) {
					boolean firstValue = true;
					// The IN operator splits the raw value at commas, trims and escapes each part,
					// and ORs equality tests. For example, ITEM_NR with "a, b" adds " ((ITEM_NR =
					// 'a') OR (ITEM_NR = 'b')) ".
					search += strings[56];
					// The loop ends when no comma is left. The remainder becomes the last value
					// and value is emptied.
					for (String value = s.value; !value.equals("");) {
						int fieldend = value.indexOf(",");
						String fieldValue = null;
						if (fieldend != -1) {
							fieldValue = value.substring(0,
									fieldend).trim();
							value = value.substring(fieldend + 1);
						} else {
							fieldValue = value.trim();
							value = "";
						}
						if (!firstValue)
							search += strings[32];
						firstValue = false;
						search += '('
								+ s.columns[0]
								+ strings[53]
								+ Util.escape(fieldValue) + strings[57];
					}
					search += strings[38];
				} else if (s.operator
						.equals(strings[39])) {
					// HAS_IMAGE queries every row and filters afterwards. The value "Y" keeps rows
					// that have an image file, and any other value keeps rows without one.
					unlabeledMediaSearch = true;
					excludeMediaNames = s.value.equals("Y");
					search = strings[42];
					closingParenthesis = false;
				} else {
	
					// For every other operator, the criterion's columns are ORed inside one group.
					search += strings[56];
					for (int k = 0; k < s.columns.length; k++) {
						if (k != 0)
							search += strings[40];
						// A column entry that starts with "(" is already a complete condition and
						// is appended unchanged.
						if (s.columns[k].startsWith("("))
							search += s.columns[k];
						else {
							search += "(" + s.columns[k];
							String operand = searchCriterion;
							// When the value holds * or %, each * becomes the SQL wildcard %.
							// Otherwise partialMatch wraps a non-blank value in %.
							if (operand.indexOf("*") != -1
									|| operand
											.indexOf("%") != -1) {
								int rw = -1;
								while ((rw = operand
										.indexOf("*")) != -1)
									operand = operand.substring(0, rw)
											+ "%"
											+ operand.substring(rw + 1);
							} else if (s.partialMatch && !TextUtil.isBlank(operand))
								operand = "%" + operand
										+ "%";
							// Any % turns the test into LIKE, and s.operator is then ignored. For
							// example, column TITLE with "sea*" gives "(TITLE LIKE 'sea%')". A
							// blank value compares with an empty literal, and anything else uses
							// s.operator with a quoted value.
							if (operand.indexOf("%") != -1)
								search += strings[37] + operand
										+ "'";
							else if (TextUtil.isBlank(operand))
								search += " " + s.operator + strings[33];
							else
								search += " " + s.operator + strings[36]
										+ operand + "'";
							search += ")";
						}
					}
					search += strings[38];

				}
			}
			// This closes the parenthesis opened by the WHERE prefix.
			if (closingParenthesis)
				search += ")";

		}

		// The selected column indexes become the ORDER BY list. Null adds no ordering.
		String list = columnList(selectColumns);
		if (list != null)
			search += strings[52] + list;

		String[][] results = null;

		try {
			// The query is stored in the inherited resultSet field, and the cursor is moved once
			// before readRows, as in getRecord and lastModified.
			resultSet = query(search);
			resultSet.next();
			results = readRows(resultSet);
			// The file-based filter runs only for a HAS_IMAGE search that returned rows.
			if (results != null && unlabeledMediaSearch) {
				Vector removeUs = new Vector();
				// Only the "discs.images.dir" part names the folder listed here, without the
				// separator setting that initTables appends.
				String[] entries = FileList.list(getPath()
						+ '.' + Util.settings.getString(strings[14]));
				for (int i = 0; i < results.length; i++) {
					// A row counts as having an image when a file name starts with its ID (column
					// 29) and a dot. For example, id 42 matches "42.jpg" but not "420.jpg".
					String prefix = results[i][29] + ".";
					for (int j = 0; j < entries.length; j++)
						if (entries[j].startsWith(prefix)) {
							removeUs.addElement(new Integer(i));
							break;
						}
				}

				String[][] returnValues;
				// The result array is sized to exactly the rows being kept. Null is returned
				// instead of an empty array when none remain.
				if (excludeMediaNames) {
					if (removeUs.size() == 0)
						return null;
					returnValues = new String[removeUs.size()][];
				} else {
					if (removeUs.size() == results.length)
						return null;
					returnValues = new String[(results.length - removeUs
							.size())][];
				}
				int count = 0;
				// One pass copies the kept rows in their original order. count is the next free
				// slot.
				for (int i = 0; i < results.length; i++)
					if (removeUs.contains(new Integer(i))) {
						if (excludeMediaNames) {
							returnValues[count] = results[i];
							count++;
						}
					} else if (!excludeMediaNames) {
						returnValues[count] = results[i];
						count++;
					}
				Log.logger
						.debug(strings[46]
								+ results.length);
				Log.logger
						.debug(strings[31]
								+ removeUs.size());
				Log.logger
						.debug(strings[45]
								+ returnValues.length);
				return returnValues;
			}
			return results;
		} catch (SQLException s) {
			Log.logger.debug(s, s);
		} catch (IOException i) {
			Log.logger.debug(i, i);
		}
		return null;
	}

	/** count rows where column matches value using operator */
	public int countWhere(String column, String value, String operator,
			int[] selectColumns) {
		int count = 0;
		// The whole value is escaped once here. A rejected value gives a count of zero without any
		// query.
		String operand = Util.escape(value);
		if (operand == null)
			return 0; // value rejected, as in search
		// The statement starts with "SELECT * FROM DISCS WHERE (" and is closed by the ")" after
		// either branch.
		String search = strings[71];
		// IN splits the already escaped value at commas, for example "((C = 'a') OR (C = 'b'))".
		// Unlike search, the parts are not escaped a second time.
		if (operator.equals(strings[48])) {
			boolean firstValue = true;
			for (String items = operand; !items.equals("");) {
				int fieldEnd = items.indexOf(",");
				String fieldValue = null;
				if (fieldEnd != -1) {
					fieldValue = items.substring(0, fieldEnd)
							.trim();
					items = items.substring(fieldEnd + 1);
				} else {
					fieldValue = items.trim();
					items = "";
				}
				if (!firstValue)
					search += strings[32];
				firstValue = false;
				search += '(' + column
						+ strings[53]
						+ fieldValue + strings[57];
			}
			search += ")";
		} else {
			// This branch turns * into % like search does, but it has no partialMatch or
			// blank-value handling. For example, ITEM_NR with operator "=" and value "AB*" gives
			// "(ITEM_NR LIKE 'AB%')".
			search += column;

			int rw = -1;
			while ((rw = operand.indexOf("*")) != -1)
				operand = operand.substring(0, rw)
						+ "%" + operand.substring(rw + 1);

			if (operand.indexOf("%") != -1)
				search += strings[37] + operand + "'";
			else
				search += " " + operator + strings[36]
						+ operand + "'";
			search += ")";
		}
		// An ORDER BY is appended exactly as in search.
		String list = columnList(selectColumns);
		if (list != null)
			search += strings[52] + list;
		try {
			resultSet = query(search);
			count = rowCount(resultSet);
		} catch (SQLException s) {
			Log.logger.debug(s, s);
		}
		// When rows matched, the inherited resultSet cursor is moved once more before callers read
		// the rows through currentRows or getResults.
		if (count > 0) {
			try {
				resultSet.next();
			} catch (SQLException s) {
				Log.logger.debug(s, s);
			}
		}
		return count;
	}

	/** count rows where column equals value */
	public int countEqual(String column, String value,
			int[] selectColumns) {
		String operator = "=";
		return countWhere(column, value, operator, selectColumns);
	}

	/** return the first column of the first matching row, null if not found */
	public String lookupFirst(String value) {

		// The match is on ITEM_NR. The value returned is column 0, which is TITLE in the column
		// order.
		if (countEqual(strings[5], value, null) == 0)
			return null;
		String[][] rs = currentRows();
		String name = rs[0][0];
		return name;
	}

	/** return the ids of all matching rows, null if none are found */
	public String[] findIds(String value) {
		// The ids are read from column 29 of the first count rows that currentRows returns.
		int count = countEqual(strings[5], value, null);
		if (count == 0)
			return null;
		String[][] results = currentRows();
		String ids[] = new String[count];
		for (int i = 0; i < count; i++)
			ids[i] = results[i][29];
		return ids;
	}

	/** count rows */
	public int countRows() {
		// A failed query returns 0, the same as an empty table.
		String stmt = strings[108];
		int count = 0;
		try {
			statement.executeQuery(stmt);
			ResultSet r = statement.getResultSet();
			r.next();
			count = r.getInt(1);
			r.close();
		} catch (SQLException s) {
			Log.logger.debug(s, s);
		}
		return count;
	}

	/** check existence of row by key */
	public boolean exists(String key) {
		if (key == null)
			return false;
		// The key goes into the "?" placeholder of "SELECT * FROM DISCS WHERE (ITEM_NR = ?)"
		// through the base countRows overload. A null key returns false without any query.
		String stmt = strings[0] + ")";
		try {
			if (countRows(stmt, key) > 0)
				return true;
		} catch (SQLException s) {
			Log.logger.debug(s, s);
		}

		return false;
	}

	/** check existence of row by key and number */
	public boolean existsWith(String key, long number) {
		if (key == null)
			return false;
		// This adds " AND ID = " and the number as a literal, so it matches only the row with both
		// that item number and that id.
		String stmt = strings[0]
				+ strings[1] + number + ")";
		try {
			if (countRows(stmt, key) > 0)
				return true;
		} catch (SQLException s) {
			Log.logger.debug(s, s);
		}

		return false;
	}

	/** insert table row with given data, return its id or -1 */
	public long insert(String[] values) {
		// The sequence number is taken before the duplicate check, so a row rejected as a
		// duplicate still uses up an id.
		long id = nextSequence(strings[2]);
		// Unless "discs.allow.duplicates" is enabled, an existing ITEM_NR (values[10]) rejects the
		// insert with -1.
		if (!Util.settings.isEnabled(strings[74]) && exists(values[10]))
			return -1;
		String insertStmt = strings[73];
		String valueList = strings[72];
		// values must hold at least 55 entries. Each one is paired with its column name so the two
		// lists stay aligned.
		for (int i = 0; i < 55; i++) {
			insertStmt += getColumnName(i) + ",";
			switch (i) {
			// ADDED (column 27) always gets today's date as yyyy-mm-dd, whatever the caller
			// passed.
			case 27:
				valueList += "'"
						+ new java.sql.Date(
								new Date().getTime())
								.toString() + strings[75];
				continue;

			// ID (column 29) gets the new sequence number, unquoted.
			case 29:
				valueList += id + ",";
				break;

			default:
				String value = values[i];
				String newValue = null;
				int maxLength = getMaxLength(i);
				// A value longer than its column width is cut and logged. A column with no limit
				// (-1) or a null value passes null to quote.
				if (maxLength != -1 && value != null) {
					if (value.length() > maxLength) {
						value = value.substring(0, maxLength);
						Log.logger.debug(strings[26]
								+ getColumnName(i)
								+ strings[22]
								+ getMaxLength(i));
					}
					newValue = Util.escape(value);
				}
				value = newValue;
				valueList += Util.quote(value) + ",";
				break;
			}
		}

		// The trailing comma of each list is replaced by the closing parenthesis.
		insertStmt = insertStmt.substring(0, insertStmt.length() - 1) + ")";
		valueList = valueList.substring(0, valueList.length() - 1)
				+ ")";
		String stmt = insertStmt + valueList;
		try {
			// On failure -1 is returned, even though the id was already drawn from SEQUENCES.
			execute(stmt);
		} catch (SQLException s) {
			Log.logger.debug(s, s);
			return -1;
		}
		return id;
	}

	/** update table row with new data */
	public boolean update(String[] values) {
		// This rewrites all 55 columns from values, so the caller must pass the full current row.
		String updateStmt = strings[70];
		for (int i = 0; i < 55; i++) {
			// ADDED and ID are never changed by an update.
			if (i == 29 || i == 27)
				continue;
			updateStmt += getColumnName(i) + strings[23];
			String value = values[i];
			String newValue = null;
			int maxLength = getMaxLength(i);
			if (maxLength != -1 && value != null) {
				if (value.length() > maxLength) {
					value = value.substring(0, maxLength);
					Log.logger.debug(strings[83]);
				}
				newValue = Util.escape(value);
			}
			value = newValue;
			updateStmt += Util.quote(value) + ",";
		}

		updateStmt = updateStmt.substring(0, updateStmt.length() - 1);
		// The row is chosen by values[29], the ID, which is escaped and quoted.
		updateStmt += strings[82]
				+ Util.quote(Util.escape(values[29])) + ")";
		try {
			execute(updateStmt);
		} catch (SQLException s) {
			Log.logger.debug(s, s);
			return false;
		}
		return true;
	}
	public boolean isValid(String filePath) {
		// deleteSeries runs only when the base check passes, and both must succeed for the path to
		// be valid.
		if (!super.isValid(filePath))
			return false;
		return deleteSeries(filePath);

	}

	private static String dbSuffix;
	private static String nameTable[];
	private static String dateSql[];
	private static String indexSql[];
	private static String groupTable[];
	private static String labelTable[];
	private static String keys[];
	private static String edgeTable[];
	private static String numberTable[];
	private static String alterSql[];
	private static String patchSql[];
	private static String fieldTable[];
	private static String hashTable[];
	private static String mapTable[];
	private static String cleanupSql[];
	/**
	 * The SQL fragments, setting keys and log texts are referred to only by the index shown beside
	 * each entry, so inserting or reordering entries changes every statement built from them.
	 */
	private static final String[] strings;

	/**
	 * These are the 55 standard DISCS column names in schema order. An index here is the slot in
	 * every values array.
	 */
	private static String[] columns;
	/**
	 * These are the 122 TRACKS column names: 30 groups of TITLE, ANCHOR, FILE and PAGE at 0 to
	 * 119, then SUBKEY at 120 and DISC_ID at 121.
	 */
	private static String[] columnLabels;
	private static String[] rawStrings;
	private static final String[] STRINGS;

	static {
		strings = new String[] {
				"SELECT * FROM DISCS WHERE (ITEM_NR = ?", // 0
				" AND ID = ", // 1
				"DISCS", // 2
				"discs.default.path", // 3
				"discs.path", // 4
				"ITEM_NR", // 5
				"discs.custom.", // 6
				"')", // 7
				"DELETE FROM TRACKS WHERE (SUBKEY = '", // 8
				"SELECT DISTINCT CATEGORY FROM DISCS ORDER BY CATEGORY", // 9
				"(none)", // 10
				"SELECT * FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME = 'TRACKS'", // 11
				"CHECKPOINT", // 12
				"discs.images.separator", // 13
				"discs.images.dir", // 14
				"CREATE INDEX TRACKS_SUBKEY ON TRACKS (SUBKEY)", // 15
				"incrementCounter: no record with item number ", // 16
				"incrementCounter: could not store ", // 17
				"incrementCounter: stored ", // 18
				"incrementCounter: ", // 19
				"ID", // 20
				"SELECT * FROM TRACKS WHERE (SUBKEY = '", // 21
				" cut to length ", // 22
				" = ", // 23
				"UPDATE TRACKS SET ", // 24
				" WHERE (SUBKEY = '", // 25
				"value too long for column ", // 26
				"LOG_2 = '", // 27
				"LOG_10 = '", // 28
				"LOG_8 = '", // 29
				"SELECT * FROM DISCS WHERE (LAST_IMPORT = 'Y')", // 30
				"search: rows with an image: ", // 31
				" OR ", // 32
				" ''", // 33
				"SELECT * FROM DISCS WHERE (", // 34
				"LOG_4 = '", // 35
				" '", // 36
				" LIKE '", // 37
				") ", // 38
				"HAS_IMAGE", // 39
				" OR ", // 40
				"discs.search.default", // 41
				"SELECT * FROM DISCS", // 42
				"discs.date.format", // 43
				"LOG_3 = '", // 44
				"search: rows returned: ", // 45
				"search: rows found: ", // 46
				" AND ", // 47
				"IN", // 48
				"') OR (", // 49
				"SELECT * FROM DISCS WHERE ((LOG_1 = '", // 50
				"LOG_6 = '", // 51
				" ORDER BY ", // 52
				" = '", // 53
				"LOG_9 = '", // 54
				"SELECT * FROM DISCS", // 55
				" (", // 56
				"')", // 57
				"LOG_7 = '", // 58
				"SELECT * FROM DISCS WHERE (", // 59
				"RECENT", // 60
				"LOG_5 = '", // 61
				"SELECT TITLE FROM DISCS ORDER BY TITLE", // 62
				"cannot read the last modification date", // 63
				"SELECT MODIFIED FROM DISCS_DATE", // 64
				"SPARE_", // 65
				"EXTRA_", // 66
				" WHERE (", // 67
				" = 'N'", // 68
				" = 'Y')", // 69
				"UPDATE DISCS SET ", // 70
				"SELECT * FROM DISCS WHERE (", // 71
				" VALUES (", // 72
				"INSERT INTO DISCS (", // 73
				"discs.allow.duplicates", // 74
				"',", // 75
				" = 'Y'", // 76
				"setField: could not store ", // 77
				"setField: stored ", // 78
				"setField: ", // 79
				"setField: no record with id ", // 80
				"INSERT INTO TRACKS (", // 81
				" WHERE (ID = ", // 82
				"update: value cut to its column length", // 83
				"DISC_COUNTER", // 84
				"SELECT ", // 85
				"", // 86
				"", // 87
				"UPDATE SEQUENCES SET ", // 88
				" FROM SEQUENCES", // 89
				"SELECT NEXT_ID FROM ", // 90
				" SET NEXT_ID = ", // 91
				"UPDATE ", // 92
				"Remark", // 93
				"GENRES", // 94
				"REMARKS", // 95
				"FORMATS", // 96
				"Notes, up to 4096 characters", // 97
				"Occasion", // 98
				"Location", // 99
				"Artist", // 100
				"Genre", // 101
				"ARTISTS", // 102
				"Format", // 103
				"OCCASIONS", // 104
				"SERIES", // 105
				"LOCATIONS", // 106
				"Series", // 107
				"SELECT COUNT(*) FROM DISCS", // 108
		};
		// STRINGS is the same array as strings, not a copy.
		STRINGS = strings;
		dbSuffix = "discs";
		nameTable = new String[0];
		// DISCS_DATE holds a single stamp row. The three statements create the table, clear it and
		// insert the current time, called as an SQL function.
		dateSql = new String[] { "CREATE TABLE DISCS_DATE (MODIFIED BIGINT)", "DELETE FROM DISCS_DATE",
				"INSERT INTO DISCS_DATE VALUES (\"java.lang.System.currentTimeMillis\"())" };
		// The first 55 DISCS columns follow the order of the columns array, and their widths must
		// match getMaxLength. The ITEM_NR index serves exists and lookupFirst.
		indexSql = new String[] { "CREATE CACHED TABLE DISCS ("
				+ "TITLE VARCHAR(256), SUBTITLE VARCHAR(128), COMPOSER VARCHAR(75), ORIGINAL_TITLE VARCHAR(128), EDITION VARCHAR(32), "
				+ "RELEASED VARCHAR(32), LANGUAGE VARCHAR(32), PRICE VARCHAR(12), PURCHASED VARCHAR(12), COPIES VARCHAR(6), "
				+ "ITEM_NR VARCHAR(25), EAN VARCHAR(13), PLAYING_TIME VARCHAR(16), CATEGORY VARCHAR(32), KEYWORDS VARCHAR(256), "
				+ "SERIES VARCHAR(6), ARTIST VARCHAR(6), GENRE VARCHAR(6), REMARK VARCHAR(6), OCCASION VARCHAR(6), "
				+ "FORMAT VARCHAR(6), LOCATION VARCHAR(6), CONTENTS VARCHAR(256), LENT_OUT VARCHAR(1), FAVOURITE VARCHAR(1), "
				+ "DIGITIZED VARCHAR(1), NOTES VARCHAR(4096), ADDED DATE, SOURCE VARCHAR(64), ID BIGINT PRIMARY KEY, "
				+ "SIGNED VARCHAR(1), SEALED VARCHAR(1), DISC_COUNT VARCHAR(6), WEB_PAGE VARCHAR(128), DESCRIPTION VARCHAR(256), "
				+ "PRODUCER VARCHAR(128), LOG_1 VARCHAR(256), LOG_2 VARCHAR(256), LOG_3 VARCHAR(256), LOG_4 VARCHAR(256), "
				+ "LOG_5 VARCHAR(256), LOG_6 VARCHAR(256), LOG_7 VARCHAR(256), LOG_8 VARCHAR(256), LOG_9 VARCHAR(256), "
				+ "LOG_10 VARCHAR(256), SPARE_46 VARCHAR(256), LAST_IMPORT VARCHAR(1), SPARE_48 VARCHAR(256), SPARE_49 VARCHAR(256), "
				+ "SPARE_50 VARCHAR(256), SPARE_51 VARCHAR(256), SPARE_52 VARCHAR(256), SPARE_53 VARCHAR(256), SPARE_54 VARCHAR(256), "
				+ "EXTRA_1 VARCHAR(256), EXTRA_2 VARCHAR(256), EXTRA_3 VARCHAR(256), EXTRA_4 VARCHAR(256))",
				"CREATE INDEX DISCS_ITEM_NR ON DISCS (ITEM_NR)" };
		groupTable = new String[0];
		mapTable = new String[0];
		labelTable = new String[] {
				"CREATE TABLE SERIES (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))",
				"CREATE TABLE ARTISTS (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))",
				"CREATE TABLE GENRES (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))",
				"CREATE TABLE REMARKS (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))",
				"CREATE TABLE OCCASIONS (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))",
				"CREATE TABLE FORMATS (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))",
				"CREATE TABLE LOCATIONS (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))" };
		// SEQUENCES has one column per id-using table and a single row starting at 1, so the first
		// disc gets id 1.
		keys = new String[] { "CREATE TABLE SEQUENCES (DISCS BIGINT, SERIES BIGINT, ARTISTS BIGINT, GENRES BIGINT, "
				+ "REMARKS BIGINT, OCCASIONS BIGINT, FORMATS BIGINT, LOCATIONS BIGINT)",
				"INSERT INTO SEQUENCES VALUES (1, 1, 1, 1, 1, 1, 1, 1)" };
		// The TRACKS column order must match columnLabels, and the group widths must match
		// getMaxLengthByGroup.
		edgeTable = new String[] { "CREATE CACHED TABLE TRACKS ("
				+ "TITLE_1 VARCHAR(256), ANCHOR_1 VARCHAR(128), FILE_1 VARCHAR(32), PAGE_1 VARCHAR(75), "
				+ "TITLE_2 VARCHAR(256), ANCHOR_2 VARCHAR(128), FILE_2 VARCHAR(32), PAGE_2 VARCHAR(75), "
				+ "TITLE_3 VARCHAR(256), ANCHOR_3 VARCHAR(128), FILE_3 VARCHAR(32), PAGE_3 VARCHAR(75), "
				+ "TITLE_4 VARCHAR(256), ANCHOR_4 VARCHAR(128), FILE_4 VARCHAR(32), PAGE_4 VARCHAR(75), "
				+ "TITLE_5 VARCHAR(256), ANCHOR_5 VARCHAR(128), FILE_5 VARCHAR(32), PAGE_5 VARCHAR(75), "
				+ "TITLE_6 VARCHAR(256), ANCHOR_6 VARCHAR(128), FILE_6 VARCHAR(32), PAGE_6 VARCHAR(75), "
				+ "TITLE_7 VARCHAR(256), ANCHOR_7 VARCHAR(128), FILE_7 VARCHAR(32), PAGE_7 VARCHAR(75), "
				+ "TITLE_8 VARCHAR(256), ANCHOR_8 VARCHAR(128), FILE_8 VARCHAR(32), PAGE_8 VARCHAR(75), "
				+ "TITLE_9 VARCHAR(256), ANCHOR_9 VARCHAR(128), FILE_9 VARCHAR(32), PAGE_9 VARCHAR(75), "
				+ "TITLE_10 VARCHAR(256), ANCHOR_10 VARCHAR(128), FILE_10 VARCHAR(32), PAGE_10 VARCHAR(75), "
				+ "TITLE_11 VARCHAR(256), ANCHOR_11 VARCHAR(128), FILE_11 VARCHAR(32), PAGE_11 VARCHAR(75), "
				+ "TITLE_12 VARCHAR(256), ANCHOR_12 VARCHAR(128), FILE_12 VARCHAR(32), PAGE_12 VARCHAR(75), "
				+ "TITLE_13 VARCHAR(256), ANCHOR_13 VARCHAR(128), FILE_13 VARCHAR(32), PAGE_13 VARCHAR(75), "
				+ "TITLE_14 VARCHAR(256), ANCHOR_14 VARCHAR(128), FILE_14 VARCHAR(32), PAGE_14 VARCHAR(75), "
				+ "TITLE_15 VARCHAR(256), ANCHOR_15 VARCHAR(128), FILE_15 VARCHAR(32), PAGE_15 VARCHAR(75), "
				+ "TITLE_16 VARCHAR(256), ANCHOR_16 VARCHAR(128), FILE_16 VARCHAR(32), PAGE_16 VARCHAR(75), "
				+ "TITLE_17 VARCHAR(256), ANCHOR_17 VARCHAR(128), FILE_17 VARCHAR(32), PAGE_17 VARCHAR(75), "
				+ "TITLE_18 VARCHAR(256), ANCHOR_18 VARCHAR(128), FILE_18 VARCHAR(32), PAGE_18 VARCHAR(75), "
				+ "TITLE_19 VARCHAR(256), ANCHOR_19 VARCHAR(128), FILE_19 VARCHAR(32), PAGE_19 VARCHAR(75), "
				+ "TITLE_20 VARCHAR(256), ANCHOR_20 VARCHAR(128), FILE_20 VARCHAR(32), PAGE_20 VARCHAR(75), "
				+ "TITLE_21 VARCHAR(256), ANCHOR_21 VARCHAR(128), FILE_21 VARCHAR(32), PAGE_21 VARCHAR(75), "
				+ "TITLE_22 VARCHAR(256), ANCHOR_22 VARCHAR(128), FILE_22 VARCHAR(32), PAGE_22 VARCHAR(75), "
				+ "TITLE_23 VARCHAR(256), ANCHOR_23 VARCHAR(128), FILE_23 VARCHAR(32), PAGE_23 VARCHAR(75), "
				+ "TITLE_24 VARCHAR(256), ANCHOR_24 VARCHAR(128), FILE_24 VARCHAR(32), PAGE_24 VARCHAR(75), "
				+ "TITLE_25 VARCHAR(256), ANCHOR_25 VARCHAR(128), FILE_25 VARCHAR(32), PAGE_25 VARCHAR(75), "
				+ "TITLE_26 VARCHAR(256), ANCHOR_26 VARCHAR(128), FILE_26 VARCHAR(32), PAGE_26 VARCHAR(75), "
				+ "TITLE_27 VARCHAR(256), ANCHOR_27 VARCHAR(128), FILE_27 VARCHAR(32), PAGE_27 VARCHAR(75), "
				+ "TITLE_28 VARCHAR(256), ANCHOR_28 VARCHAR(128), FILE_28 VARCHAR(32), PAGE_28 VARCHAR(75), "
				+ "TITLE_29 VARCHAR(256), ANCHOR_29 VARCHAR(128), FILE_29 VARCHAR(32), PAGE_29 VARCHAR(75), "
				+ "TITLE_30 VARCHAR(256), ANCHOR_30 VARCHAR(128), FILE_30 VARCHAR(32), PAGE_30 VARCHAR(75), "
				+ "SUBKEY VARCHAR(256), DISC_ID BIGINT)" };
		numberTable = new String[0];
		alterSql = new String[0];
		patchSql = new String[0];
		fieldTable = new String[0];
		// This is the same index statement as strings[15], which is used when TRACKS is added to
		// an existing database.
		hashTable = new String[] { "CREATE INDEX TRACKS_SUBKEY ON TRACKS (SUBKEY)" };
		cleanupSql = new String[0];
		columns = new String[] {
				"TITLE", "SUBTITLE", "COMPOSER", "ORIGINAL_TITLE", "EDITION",
				"RELEASED", "LANGUAGE", "PRICE", "PURCHASED", "COPIES",
				"ITEM_NR", "EAN", "PLAYING_TIME", "CATEGORY", "KEYWORDS",
				"SERIES", "ARTIST", "GENRE", "REMARK", "OCCASION",
				"FORMAT", "LOCATION", "CONTENTS", "LENT_OUT", "FAVOURITE",
				"DIGITIZED", "NOTES", "ADDED", "SOURCE", "ID",
				"SIGNED", "SEALED", "DISC_COUNT", "WEB_PAGE", "DESCRIPTION",
				"PRODUCER", "LOG_1", "LOG_2", "LOG_3", "LOG_4",
				"LOG_5", "LOG_6", "LOG_7", "LOG_8", "LOG_9",
				"LOG_10", "SPARE_46", "LAST_IMPORT", "SPARE_48", "SPARE_49",
				"SPARE_50", "SPARE_51", "SPARE_52", "SPARE_53", "SPARE_54",
		};
		columnLabels = new String[] {
				"TITLE_1", "ANCHOR_1", "FILE_1", "PAGE_1",
				"TITLE_2", "ANCHOR_2", "FILE_2", "PAGE_2",
				"TITLE_3", "ANCHOR_3", "FILE_3", "PAGE_3",
				"TITLE_4", "ANCHOR_4", "FILE_4", "PAGE_4",
				"TITLE_5", "ANCHOR_5", "FILE_5", "PAGE_5",
				"TITLE_6", "ANCHOR_6", "FILE_6", "PAGE_6",
				"TITLE_7", "ANCHOR_7", "FILE_7", "PAGE_7",
				"TITLE_8", "ANCHOR_8", "FILE_8", "PAGE_8",
				"TITLE_9", "ANCHOR_9", "FILE_9", "PAGE_9",
				"TITLE_10", "ANCHOR_10", "FILE_10", "PAGE_10",
				"TITLE_11", "ANCHOR_11", "FILE_11", "PAGE_11",
				"TITLE_12", "ANCHOR_12", "FILE_12", "PAGE_12",
				"TITLE_13", "ANCHOR_13", "FILE_13", "PAGE_13",
				"TITLE_14", "ANCHOR_14", "FILE_14", "PAGE_14",
				"TITLE_15", "ANCHOR_15", "FILE_15", "PAGE_15",
				"TITLE_16", "ANCHOR_16", "FILE_16", "PAGE_16",
				"TITLE_17", "ANCHOR_17", "FILE_17", "PAGE_17",
				"TITLE_18", "ANCHOR_18", "FILE_18", "PAGE_18",
				"TITLE_19", "ANCHOR_19", "FILE_19", "PAGE_19",
				"TITLE_20", "ANCHOR_20", "FILE_20", "PAGE_20",
				"TITLE_21", "ANCHOR_21", "FILE_21", "PAGE_21",
				"TITLE_22", "ANCHOR_22", "FILE_22", "PAGE_22",
				"TITLE_23", "ANCHOR_23", "FILE_23", "PAGE_23",
				"TITLE_24", "ANCHOR_24", "FILE_24", "PAGE_24",
				"TITLE_25", "ANCHOR_25", "FILE_25", "PAGE_25",
				"TITLE_26", "ANCHOR_26", "FILE_26", "PAGE_26",
				"TITLE_27", "ANCHOR_27", "FILE_27", "PAGE_27",
				"TITLE_28", "ANCHOR_28", "FILE_28", "PAGE_28",
				"TITLE_29", "ANCHOR_29", "FILE_29", "PAGE_29",
				"TITLE_30", "ANCHOR_30", "FILE_30", "PAGE_30",
				"SUBKEY", "DISC_ID" };
	}

	/**
	 * insert a new record under the given hyphenated key
	 *
	 * @return true if the insert succeeded
	 */
	public boolean insertRecord(String key, String[] values) {
		// values must hold at least 122 entries. The key must contain a hyphen, otherwise
		// substring is passed -1 and throws.
		if (values == null) {
			return false;
		}
		// This writes the key into the caller's array as SUBKEY.
		values[120] = key;
		// The parent key is the text before the first hyphen. For example, "42-3" gives "42".
		String parentKey = key.substring(0, key.indexOf("-"));
		String names = STRINGS[81];
		String data = STRINGS[72];
		for (int i = 0; i < 122; i++) {
			names += getLabel(i) + ",";
			// DISC_ID (column 121) takes the parent key as an unquoted literal.
			if (i == 121) {
				// the last column holds the parent key
				data += parentKey + ",";
				continue;
			}
			String value = values[i];
			String escaped = null;
			// Limits repeat every four columns, following the TITLE, ANCHOR, FILE, PAGE pattern.
			int maxLength = getMaxLengthByGroup(i);
			if (maxLength != -1 && value != null) {
				if (value.length() > maxLength) {
					value = value.substring(0, maxLength);
					Log.main.debug(STRINGS[26] + getLabel(i) + STRINGS[22] + maxLength);
				}
				escaped = ColumnSpec.escape(value);
			}
			// A value with no limit or a null value passes null to quote, as in insert.
			data += ColumnSpec.quote(escaped) + ",";
		}
		String namesPart = names.substring(0, names.length() - 1) + ")";
		String dataPart = data.substring(0, data.length() - 1) + ")";
		try {
			executeUpdate(namesPart + dataPart);
			return true;
		} catch (SQLException ex0) {
			Log.main.debug(ex0, ex0);
			return false;
		}
	}

	/**
	 * store a list of records under sub keys of the first record's parent key,
	 * updating existing rows, inserting new ones and deleting the rows left
	 * over beyond the end of the list
	 */
	public boolean storeRecords(String[][] records) {
		// There must be at least one record, and records[0][120] must hold a hyphenated key. Only
		// its parent part is used.
		String key = records[0][120];
		String parentKey = key.substring(0, key.indexOf("-"));
		int i;
		for (i = 0; i < records.length; i++) {
			String[] record = records[i];
			// Record i is stored under the sub key numbered i + 1, so the list order becomes the
			// numbering. For example, the first record of "42" goes to "42-1".
			String subKey = makeSubKey(parentKey, i + 1);
			// An existing sub key is updated in place, and a missing one is inserted through
			// insertRecord.
			if (getRecord(subKey) != null) {
				String query = STRINGS[24];
				for (int column = 0; column < 122; column++) {
					// The key column is skipped because it is already the WHERE condition.
					if (column == 120) {
						// the key itself is not updated
						continue;
					}
					// In an update, DISC_ID is written quoted, while insertRecord writes it
					// unquoted.
					if (column == 121) {
						query += getLabel(column) + STRINGS[23] + ColumnSpec.quote(parentKey) + ",";
						continue;
					}
					String value = record[column];
					String escaped = null;
					int maxLength = getMaxLengthByGroup(column);
					if (maxLength != -1 && value != null) {
						if (value.length() > maxLength) {
							value = value.substring(0, maxLength);
							Log.main.debug(STRINGS[26] + getLabel(column) + STRINGS[22] + maxLength);
						}
						escaped = ColumnSpec.escape(value);
					}
					query += getLabel(column) + STRINGS[23] + ColumnSpec.quote(escaped) + ",";
				}
				// The WHERE clause matches this sub key.
				query = query.substring(0, query.length() - 1) + STRINGS[25] + subKey + STRINGS[7];
				try {
					executeUpdate(query);
				} catch (SQLException ex0) {
					Log.main.debug(ex0, ex0);
					return false;
				}
			} else if (!insertRecord(subKey, record)) {
				return false;
			}
		}
		// remove the rows left over beyond the end of the list
		for (;; i++) {
			// Leftover rows are deleted from records.length + 1 upward until the first missing sub
			// key. For example, if "42-1" to "42-5" exist and three records are stored, "42-4" and
			// "42-5" are deleted and the loop stops at "42-6".
			String subKey = makeSubKey(parentKey, i + 1);
			if (getRecord(subKey) == null) {
				return true;
			}
			String query = STRINGS[8] + subKey + STRINGS[7];
			try {
				executeUpdate(query);
			} catch (SQLException ex0) {
				Log.main.debug(ex0, ex0);
				return false;
			}
		}
	}

	/** delete all the records stored under sub keys of the given key */
	public boolean deleteRecords(String parentKey) {
		// Deletion starts at sub key 1 and stops at the first gap, so rows numbered after a gap
		// remain.
		for (int i = 1;; i++) {
			String subKey = makeSubKey(parentKey, i);
			if (getRecord(subKey) == null) {
				return true;
			}
			String query = STRINGS[8] + subKey + STRINGS[7];
			try {
				executeUpdate(query);
			} catch (SQLException ex0) {
				Log.main.debug(ex0, ex0);
				return false;
			}
		}
	}

	/** return the record stored under the given key, or null if there is none */
	public String[] getRecord(String key) {
		// Only the first matching TRACKS row is returned. Null covers both "no row" and a failed
		// query.
		String query = STRINGS[21] + key + STRINGS[7];
		try {
			ResultSet set = executeQuery(query);
			set.next();
			if (countRows(set) > 0) {
				return readRows(set)[0];
			}
		} catch (SQLException ex0) {
			Log.main.debug(ex0, ex0);
		}
		return null;
	}

	/**
	 * build a hyphenated key from a database key and a field
	 *
	 * @param dbKey
	 * @return the formatted key
	 */
	public static String formatKey(long dbKey, String field) {
		return buildKey(dbKey + "", field);
	}

	/** like above but with an int field */
	public static String formatKeyNumber(long dbKey, int sequence) {
		return buildKey(dbKey + "", sequence + "");
	}

	/** format of a hyphenated sub key */
	public static String makeSubKey(String parentKey, int sequence) {
		return buildKey(parentKey, sequence + "");
	}

	/**
	 * Leading zeroes are stripped from the sequence. For example, ("42", "03") gives "42-3", and a
	 * sequence of only zeroes such as "0" gives "42-".
	 */
	public static String buildKey(String dbKey, String sequence) {
		// trim leading zeroes from the sequence
		while (sequence.startsWith("0")) {
			sequence = sequence.substring(1);
		}
		return dbKey + "" + "-" + sequence;
	}

	/** return a value from the current CACHE record by column name */
	public String getField(String dbKey, String fieldname) {
		// The record is found by the ID column, and its rows are read through getResults after
		// countEqual.
		if (countEqual(STRINGS[20], dbKey, null) == 0) {
			return null;
		}
		String[][] data = getResults();
		// indexOfColumn also resolves the custom field names, which map to indexes from 55 up.
		int column = indexOfColumn(fieldname);
		if (column == -1) {
			return null;
		}
		return data[0][column];
	}

	/** return the first column value from the current cache record */
	public String getByKey(String dbKey) {
		// Column 0 is TITLE.
		return getField(dbKey, getColumnName(0));
	}

	/**
	 * Returns 1 when the value was stored, 0 when it already matched, and -1 when the record or
	 * column is unknown or the update failed.
	 */
	public int setField(String dbKey, String fieldname, String value) {
		// check to see if it's in the cache already
		if (countEqual(STRINGS[20], dbKey, null) == 0) {
			Log.trace.debug(STRINGS[80] + dbKey);
			return -1;
		}
		// load up the cached data
		String[][] data = getResults();
		Log.trace.debug(STRINGS[79] + dbKey + "-" + data[0][0]);

		int column = indexOfColumn(fieldname);
		if (column == -1) {
			return -1;
		}
		Log.trace.debug(STRINGS[79] + fieldname);
		// The whole row read above is written back through update, with only this one column
		// changed.
		if (!data[0][column].equals(value)) {
			data[0][column] = value;
			if (update(data[0])) {
				Log.trace.debug(STRINGS[78] + fieldname + "=" + value);
				return 1;
			} else {
				Log.trace.debug(STRINGS[77] + fieldname + "=" + value);
				return -1;
			}
		} else {
			return 0;
		}
	}

	public boolean incrementCounter(String dbkey) {
		// check to see if it's in the cache already
		if (countEqual(STRINGS[5], dbkey, null) == 0) {
			Log.trace.debug(STRINGS[16] + dbkey);
			return false;
		}
		// load up the cached data
		String[][] cdata = getResults();
		// The record is found by ITEM_NR, and column 9 (COPIES) is the counter. Only the first
		// matching row is changed.
		String str = cdata[0][9];
		int intVal = 0;
		// A missing or non-numeric counter counts as 0, so it becomes "1". For example, "4"
		// becomes "5".
		try {
			intVal = Integer.parseInt(str);
		} catch (Exception e) {
		}
		intVal++;
		str = intVal + "";
		Log.trace.debug(STRINGS[19] + dbkey + "-" + str);
		cdata[0][9] = str;
		if (update(cdata[0])) {
			Log.trace.debug(STRINGS[18] + str);
			return true;
		} else {
			Log.trace.debug(STRINGS[17] + str);
			return false;
		}
	}

	/** clear the "last import" mark (column 47) of every record */
	public void clearImportMarks() {
		// This builds "UPDATE DISCS SET LAST_IMPORT = 'N' WHERE (LAST_IMPORT = 'Y')", which clears
		// the rows that a RECENT "0" search selects.
		String query = STRINGS[70]
				+ getColumnName(47)
				+ STRINGS[68]
				+ STRINGS[67]
				+ getColumnName(47)
				+ STRINGS[69];
		try {
			executeUpdate(query);
		} catch (SQLException ex0) {
			Log.main.debug(ex0, ex0);
		}
	}

	/** mark the record whose id (column 29) is the given key as added by the last import */
	public void markImported(String key) {
		// This builds "UPDATE DISCS SET LAST_IMPORT = 'Y' WHERE (ID = key)". The key goes in
		// unquoted, so it must be numeric text.
		String query = STRINGS[70]
				+ getColumnName(47)
				+ STRINGS[76]
				+ STRINGS[67]
				+ getColumnName(29) + STRINGS[23] + key
				+ ")";
		try {
			executeUpdate(query);
		} catch (SQLException ex0) {
			Log.main.debug(ex0, ex0);
		}
	}

	public JComponent createComponent(int colIndex) {
		JComponent md;
		String label;
		AutoCompleteCombo combo;
		// The column index picks the editor, so these cases must follow the column order of the
		// columns array.
		switch (colIndex) {
		case 0:
			md = new TitleEditor();
			break;
		case 7:
			md = new RatingEditor();
			break;
		case 9:
			md = new StatusEditor();
			break;
		case 14:
			md = new KeywordsEditor();
			break;
		case 15:
			// Each lookup combo names its table and passes the width of that table's NAME column:
			// 128 for SERIES, ARTISTS, FORMATS and LOCATIONS, and 32 for GENRES, REMARKS and
			// OCCASIONS. The combo starts with no selection.
			combo = new AutoCompleteCombo(this,
					STRINGS[105], TitleItems.getItems(), 128);
			combo.setToolTipText(STRINGS[107]);
			combo.setSelectedIndex(-1);
			combo.processAddRemoveEvents(false);
			md = combo;
			break;
		case 16:
			combo = new AutoCompleteCombo(this, STRINGS[102], AuthorItems.getItems(),
					128);
			combo.setToolTipText(STRINGS[100]);
			combo.setSelectedIndex(-1);
			combo.processAddRemoveEvents(false);
			md = combo;
			break;
		case 17:
			combo = new AutoCompleteCombo(this, STRINGS[94],
					SubjectItems.getItems(), 32);
			combo.setToolTipText(STRINGS[101]);
			combo.setSelectedIndex(-1);
			combo.processAddRemoveEvents(false);
			md = combo;
			break;
		case 18:
			combo = new AutoCompleteCombo(this, STRINGS[95], NoteItems.getItems(),
					32);
			combo.setToolTipText(STRINGS[93]);
			combo.setSelectedIndex(-1);
			combo.processAddRemoveEvents(false);
			md = combo;
			break;
		case 19:
			combo = new AutoCompleteCombo(this, STRINGS[104],
					TitleItems.getItems(), 32);
			combo.setToolTipText(STRINGS[98]);
			combo.setSelectedIndex(-1);
			combo.processAddRemoveEvents(false);
			md = combo;
			break;
		case 20:
			combo = new AutoCompleteCombo(this, STRINGS[96],
					TitleItems.getItems(), 128);
			combo.setToolTipText(STRINGS[103]);
			combo.setSelectedIndex(-1);
			combo.processAddRemoveEvents(false);
			md = combo;
			break;
		case 21:
			combo = new AutoCompleteCombo(this, STRINGS[106],
					TitleItems.getItems(), 128);
			combo.setToolTipText(STRINGS[99]);
			combo.setSelectedIndex(-1);
			combo.processAddRemoveEvents(false);
			md = combo;
			break;
		case 23:
		case 24:
		case 25:
		case 30:
		case 31:
			// The one-character flag columns (23 to 25, 30 and 31) get check boxes labelled with
			// their column name.
			label = getColumnName(colIndex);
			md = new CheckBoxEditor(label);
			break;
		case 26:
			// NOTES (column 26) gets a wrapping text area capped at 4096 characters, the column
			// width, inside a scroll pane.
			LimitedTextArea area = new LimitedTextArea(4, 25);
			area.setBorder(BorderFactory.createLoweredBevelBorder());
			area.setToolTipText(STRINGS[97]);
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.setMaxLength(4096);
			md = new JScrollPane(area);
			break;
		default:
			// Every other column gets a text field limited by getMaxLength, which is -1 for
			// columns with no limit.
			md = new TextFieldEditor(0, getMaxLength(colIndex));
		}
		return md;
	}

	public String[] listNames() {
		// This reads the DISCS column names from the database itself, so they include the EXTRA
		// columns, which are then filtered out.
		ResultSet result = getColumns(STRINGS[2]);
		Vector vec = new Vector();
		try {
			while (result.next()) {
				String name = result.getString(4);
				// Names starting with EXTRA_ or SPARE_ are left out. Against the created schema,
				// 47 names remain.
				if (name.startsWith(STRINGS[66])
						|| name.startsWith(STRINGS[65])) {
					continue;
				}
				vec.addElement(name);
			}
		} catch (SQLException ex0) {
			Log.main.debug(ex0, ex0);
		}
		String[] values = new String[vec.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = (String) vec.elementAt(i);
		return values;
	}

	public String[] listColumnNames() {
		Vector vec = new Vector();
		// This applies the same EXTRA_ and SPARE_ filter to the fixed list, leaving 47 names.
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i].toUpperCase();
			if (column.startsWith(STRINGS[66])
					|| column.startsWith(STRINGS[65])) {
				continue;
			}
			vec.addElement(column);
		}
		// add custom field names here
		for (int i = 55; i < 59; i++) {
			// Four custom names follow, taken from "discs.custom.55" to "discs.custom.58". An
			// unset name becomes an empty string, so the result always has 51 entries.
			vec.addElement(ColumnSpec.Config.getString(STRINGS[6] + i, ""));
		}
		String[] values = new String[vec.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = (String) vec.elementAt(i);
		return values;
	}

	public String getColumnName(int index) {
		// beyond the standard fields, use the custom names driven by config
		if (index >= 55) {
			// Index 55 and above reads the custom name from the config key "discs.custom." plus
			// the index, for example "discs.custom.55".
			return ColumnSpec.Config.getString(STRINGS[6] + index, "");
		}
		return columns[index].toUpperCase();
	}

	public static String getLabel(int column) {
		// This is static, so it serves TRACKS columns 0 to 121 without an instance.
		return columnLabels[column];
	}

	public int indexOfColumn(String columnName) {
		for (int i = 0; i < columns.length; i++) {
			// Standard names match case-insensitively.
			if (columnName.equalsIgnoreCase(columns[i])) {
				return i;
			}
		}
		// custom fields follow the standard ones until the config has no more
		for (int i = 55;; i++) {
			// Custom names match exactly. The scan walks up from 55 until a config key is missing,
			// so a gap in the numbering hides every custom field after it.
			String fieldLabel = ColumnSpec.Config.getString(STRINGS[6]
					+ i, null);
			if (fieldLabel == null) {
				return -1;
			}
			if (fieldLabel.equals(columnName)) {
				return i;
			}
		}
	}

	public int getMaxLength(int column) {
		// These widths mirror the VARCHAR sizes in the DISCS schema and must change together with
		// it.
		switch (column) {
		case 0:
			return 256;
		case 1:
			return 128;
		case 2:
			return 75;
		case 3:
			return 128;
		case 4:
		case 5:
		case 6:
			return 32;
		case 7:
		case 8:
			return 12;
		case 9:
			return 6;
		case 10:
			return 25;
		case 11:
			return 13;
		case 12:
			return 16;
		case 13:
			return 32;
		case 14:
			return 256;
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			return 6;
		case 22:
			return 256;
		case 23:
		case 24:
		case 25:
			return 1;
		case 26:
			return 4096;
		case 28:
			return 64;
		case 30:
		case 31:
			return 1;
		case 32:
			return 6;
		case 33:
			return 128;
		case 34:
			return 256;
		case 35:
			return 128;
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
			return 256;
		case 47:
			return 1;
		}
		// ADDED, ID, SPARE_46 and SPARE_48 to 54 have no limit, so insert and update write null
		// for them.
		return -1;
	}

	public int getMaxLengthByGroup(int colIndex) {
		// The cycle 256, 128, 32, 75 matches the TITLE, ANCHOR, FILE and PAGE widths. SUBKEY (120)
		// falls on 256, which matches its column.
		switch (colIndex % 4) {
		case 0:
			return 256;
		case 1:
			return 128;
		case 2:
			return 32;
		case 3:
			return 75;
		}
		return -1;
	}

	/**
	 * return a Vector of the first column of the query results, with nulls
	 * replaced by a default value
	 */
	public Vector listCategories() {
		Vector vec = new Vector();
		String query = STRINGS[9];
		try {
			// The distinct categories come back in sorted order, and the shared resultSet field is
			// overwritten.
			resultSet = executeQuery(query);
			while (resultSet.next()) {
				// get the category from the db, handle a remaining nulls
				String category = resultSet.getString(1);
				// A null category appears as "(none)".
				if (category == null) {
					category = STRINGS[10];
				}
				vec.addElement(category);
			}
		} catch (SQLException ex0) {
			Log.main.debug(ex0, ex0);
		}
		return vec;
	}

	/** return a Vector of the first column of the query results */
	public Vector listValues() {
		Vector vec = new Vector();
		// Every TITLE is returned in sorted order, including duplicates and nulls.
		String query = STRINGS[62];
		try {
			resultSet = executeQuery(query);
			while (resultSet.next()) {
				vec.addElement(resultSet.getString(1));
			}
		} catch (SQLException ex0) {
			Log.main.debug(ex0, ex0);
		}
		return vec;
	}

	public String getTableName() {
		return STRINGS[2];
	}

	// return a DSV string of column names
	private String columnList(int[] columnsToUpdate) {
		// Column indexes are joined with commas. For example, {0, 10} gives "TITLE,ITEM_NR". A
		// null array gives null, and an empty array gives an empty string rather than null.
		String list = null;
		if (columnsToUpdate != null) {
			list = "";
			for (int i = 0; i < columnsToUpdate.length; i++) {
				if (i != 0) {
					list += ",";
				}
				list += getColumnName(columnsToUpdate[i]);
			}
		}
		return list;
	}

	public synchronized long nextSequence(String tablename) {
		long lastCounter;
		// This is synchronized so two callers on this instance cannot read the same counter before
		// it is written back. The returned value is the one read, and the stored counter becomes
		// that plus one. For example, a SEQUENCES.DISCS of 1 returns 1 and stores 2.
		if (tablename.equalsIgnoreCase(STRINGS[84])) {
			// set up the query string and return value
			String query = STRINGS[90] + tablename
					+ STRINGS[86];
			try {
				// For DISC_COUNTER, the NEXT_ID column of the table with that name is used.
				ResultSet set = executeQuery(query);
				set.next();
				// get the next integer to use
				lastCounter = set.getLong(1);
				// update the sequence for the next caller
				query = STRINGS[92] + tablename
						+ STRINGS[91] + (lastCounter + 1)
						+ STRINGS[86];
				// The increment is a separate statement after the read, so the returned value
				// counts only if this update succeeds.
				executeUpdate(query);
			} catch (SQLException ex0) {
				Log.main.debug(ex0, ex0);
				// Returns -1 when either the read or the write fails.
				return -1;
			}
		} else {
			// set up the query string and return value
			String query = STRINGS[85] + tablename
					+ STRINGS[89] + STRINGS[87];
			try {
				// For every other name, the column of SEQUENCES named after the table holds the
				// counter.
				ResultSet set = executeQuery(query);
				set.next();
				// get the next integer to use
				lastCounter = set.getLong(1);
				// update the sequence for the next caller
				query = STRINGS[88] + tablename
						+ STRINGS[23] + (lastCounter + 1)
						+ STRINGS[87];
				executeUpdate(query);
			} catch (SQLException ex0) {
				Log.main.debug(ex0, ex0);
				return -1;
			}
		}
		return lastCounter;
	}

	public void handleChange(String table, String column) {
	}

	private static char[] unmask(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x76;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		do {
			int key;
			// Each char is XORed in place with a key that cycles over five values by position. The
			// result is interned.
			switch (i % 5) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 27;
				break;
			case 3:
				key = 27;
				break;
			default:
				key = 118;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
