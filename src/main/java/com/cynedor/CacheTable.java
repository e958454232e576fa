package com.cynedor;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class CacheTable extends DatabaseTable {

	/** no-arg constructor uses default database */
	public CacheTable() {
		super(AppContext.getInstance().getDataPath() + dbSuffix, 21, true, strings[2]);
		if (isOpen())
			initTables();
	}

	/** constructor with given database name */
	public CacheTable(String dbPath) {
		super(dbPath, 21, AppContext.getInstance().getBoolean(strings[3], true), strings[2]);

		if (!Util.settings.getBoolean(strings[3], true))
			applySetting(Util.settings.getString(strings[4]));
		if (isOpen())
			initTables();
	}

	/** create tables and indexes */
	private void initTables() {

		if (isReadOnly())
			return;
		try {
			if (!connection.getTables(null, null, strings[2], null).next()) {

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

				executeAll(edgeTable);
				executeAll(new String[] { strings[15] });
			}

			File cache = new File(getPath() + '.'
					+ Util.settings.getString(strings[14]) + Util.settings.getString(strings[13]));
			if (!cache.exists())
				cache.mkdir();
			executeAll(new String[] { strings[12] });
		} catch (SQLException s) {
			Log.logger.debug(s, s);
		}
	}

	/***************************************************
	 * Last modification date query
	 ***************************************************/

	/** return last modification date, retrying once after updating the table */
	public java.sql.Date lastModified() {
		String stmt = strings[64];
		try {
			query(stmt);
			ResultSet r = statement.getResultSet();
			r.next();
			if (rowCount(r) > 0)
				return new java.sql.Date(r.getLong(1));

		} catch (SQLException s) {
		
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
		return null;
	}

	/***************************************************
	 * Scan/Count/Search
	 ***************************************************/

	/** table id */
	public int getTableId() {
		return 21;
	}

	/** search database using where clause criteria */
	public String[][] search(Vector criteria, int[] selectColumns) {
		boolean unlabeledMediaSearch = false;
		boolean excludeMediaNames = false;
		String search = null;
		boolean closingParenthesis = true;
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
				String searchCriterion = Util.escape(s.value);
				if (searchCriterion == null)
					return null; // criterion value rejected
				if (i > 0)
					search += strings[47];
				if (s.columns[0].equals(strings[60])) {
					if (searchCriterion.equals("0"))
						search = strings[30];
					else if (searchCriterion.equals("1")) {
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
					for (String value = s.value; !value.equals("");) {
						int fieldend = value.indexOf(",");
						String fieldValue = null;
						if (fieldend != -1) {
							fieldValue = value.substring(0,
									fieldend).trim();
							value = value.substring(fieldend + 1);
						} else {
							fieldValue = value;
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
				} else if (s.operator
						.equals(strings[39])) {
					unlabeledMediaSearch = true;
					excludeMediaNames = s.value.equals("Y");
					search = strings[42];
					closingParenthesis = false;
				} else {
	
					search += strings[56];
					for (int k = 0; k < s.columns.length; k++) {
						if (k != 0)
							search += strings[40];
						if (s.columns[k].startsWith("("))
							search += s.columns[k];
						else {
							search += "(" + s.columns[k];
							String operand = searchCriterion;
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
			if (closingParenthesis)
				search += ")";

		}

		String list = columnList(selectColumns);
		if (list != null)
			search += strings[52] + list;

		String[][] results = null;

		try {
			resultSet = query(search);
			resultSet.next();
			results = readRows(resultSet);
			if (results != null && unlabeledMediaSearch) {
				Vector removeUs = new Vector();
				String[] entries = FileList.list(getPath()
						+ '.' + Util.settings.getString(strings[14]));
				for (int i = 0; i < results.length; i++) {
					String prefix = results[i][29] + ".";
					for (int j = 0; j < entries.length; j++)
						if (entries[j].startsWith(prefix)) {
							removeUs.addElement(new Integer(i));
							break;
						}
				}

				String[][] returnValues;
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
		String operand = Util.escape(value);
		String search = strings[71];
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
					fieldValue = items;
					items = "";
				}
				if (!firstValue)
					search += strings[32];
				firstValue = false;
				search += '(' + column
						+ strings[53]
						+ Util.escape(fieldValue) + strings[57];
			}
		} else {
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
		String list = columnList(selectColumns);
		if (list != null)
			search += strings[52] + list;
		try {
			resultSet = query(search);
			count = rowCount(resultSet);
		} catch (SQLException s) {
			Log.logger.debug(s, s);
		}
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

		if (countEqual(strings[5], value, null) == 0)
			return null;
		String[][] rs = currentRows();
		String name = rs[0][0];
		return name;
	}

	/** return the ids of all matching rows, null if none are found */
	public String[] findIds(String value) {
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
		String stmt = strings[0]
				+ key + strings[7];
		try {
			query(stmt);
			ResultSet r = statement.getResultSet();
			if (rowCount(r) > 0)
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
		String stmt = strings[0]
				+ key + "'"
				+ strings[1] + number + ")";
		try {
			query(stmt);
			ResultSet r = statement.getResultSet();
			if (rowCount(r) > 0)
				return true;
		} catch (SQLException s) {
			Log.logger.debug(s, s);
		}

		return false;
	}

	/** insert table row with given data, return its id or -1 */
	public long insert(String[] values) {
		long id = nextSequence(strings[2]);
		if (!Util.settings.isSet(strings[74]) && exists(values[10]))
			return -1;
		String insertStmt = strings[73];
		String valueList = strings[72];
		for (int i = 0; i < 55; i++) {
			insertStmt += getColumnName(i) + ",";
			switch (i) {
			case 27:
				valueList += "'"
						+ new java.sql.Date(
								new Date().getTime())
								.toString() + strings[75];
				continue;

			case 29:
				valueList += id + ",";
				break;

			default:
				String value = values[i];
				String newValue = null;
				int maxLength = getMaxLength(i);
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

		insertStmt = insertStmt.substring(0, insertStmt.length() - 1) + ")";
		valueList = valueList.substring(0, valueList.length() - 1)
				+ ")";
		String stmt = insertStmt + valueList;
		try {
			execute(stmt);
		} catch (SQLException s) {
			Log.logger.debug(s, s);
			return -1;
		}
		return id;
	}

	/** update table row with new data */
	public boolean update(String[] values) {
		String updateStmt = strings[70];
		for (int i = 0; i < 55; i++) {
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
	private static final String[] strings;
}
