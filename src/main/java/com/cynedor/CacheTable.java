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

public class CacheTable extends DatabaseTable {

	/** no-arg constructor uses default database */
	public CacheTable() {
		super(AppConfig.getInstance().getDirectory() + dbSuffix, 21, true, strings[2]);
		if (isOpen())
			initTables();
	}

	/** constructor with given database name */
	public CacheTable(String dbPath) {
		super(dbPath, 21, AppConfig.getInstance().getBoolean(strings[3], true), strings[2]);

		if (!Util.settings.getBoolean(strings[3], true))
			setPath(Util.settings.getString(strings[4]));
		if (isOpen())
			initTables();
	}

	/** create tables and indexes */
	private void initTables() {

		if (isReadOnly())
			return;
		try {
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
		if (!Util.settings.isEnabled(strings[74]) && exists(values[10]))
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

	private static String[] columns;
	private static String[] columnLabels;
	private static String[] rawStrings;
	private static final String[] STRINGS;

	static {
		strings = new String[109];
		STRINGS = strings;
	}

	/**
	 * insert a new record under the given hyphenated key
	 *
	 * @return true if the insert succeeded
	 */
	public boolean insertRecord(String key, String[] values) {
		if (values == null) {
			return false;
		}
		values[120] = key;
		String parentKey = key.substring(0, key.indexOf("-"));
		String names = STRINGS[81];
		String data = STRINGS[72];
		for (int i = 0; i < 122; i++) {
			names += getLabel(i) + ",";
			if (i == 121) {
				// the last column holds the parent key
				data += parentKey + ",";
				continue;
			}
			String value = values[i];
			String escaped = null;
			int maxLength = getMaxLengthByGroup(i);
			if (maxLength != -1 && value != null) {
				if (value.length() > maxLength) {
					value = value.substring(0, maxLength);
					Log.main.debug(STRINGS[26] + getLabel(i) + STRINGS[22] + maxLength);
				}
				escaped = ColumnSpec.escape(value);
			}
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
		String key = records[0][120];
		String parentKey = key.substring(0, key.indexOf("-"));
		int i;
		for (i = 0; i < records.length; i++) {
			String[] record = records[i];
			String subKey = makeSubKey(parentKey, i + 1);
			if (getRecord(subKey) != null) {
				String query = STRINGS[24];
				for (int column = 0; column < 122; column++) {
					if (column == 120) {
						// the key itself is not updated
						continue;
					}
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
			String subKey = makeSubKey(parentKey, i + 1);
			if (getRecord(subKey) == null) {
				return true;
			}
			String query = STRINGS[8] + subKey + STRINGS[7];
			try {
				executeUpdate(query);
			} catch (SQLException ex0) {
				Log.main.debug(ex0, ex0);
				return true;
			}
		}
	}

	/** delete all the records stored under sub keys of the given key */
	public boolean deleteRecords(String parentKey) {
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

	public static String buildKey(String dbKey, String sequence) {
		// trim leading zeroes from the sequence
		while (sequence.startsWith("0")) {
			sequence = sequence.substring(1);
		}
		return dbKey + "" + "-" + sequence;
	}

	/** return a value from the current CACHE record by column name */
	public String getField(String dbKey, String fieldname) {
		if (countEqual(STRINGS[20], dbKey, null) == 0) {
			return null;
		}
		String[][] data = getResults();
		int column = indexOfColumn(fieldname);
		if (column == -1) {
			return null;
		}
		return data[0][column];
	}

	/** return the first column value from the current cache record */
	public String getByKey(String dbKey) {
		return getField(dbKey, getColumnName(0));
	}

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
		String str = cdata[0][9];
		int intVal = 0;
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

	/** pare down the cache */
	public void purge() {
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

	/** delete the records whose column 29 matches the given key */
	public void deleteRecord(String key) {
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
			label = getColumnName(colIndex);
			md = new CheckBoxEditor(label);
			break;
		case 26:
			LimitedTextArea area = new LimitedTextArea(4, 25);
			area.setBorder(BorderFactory.createLoweredBevelBorder());
			area.setToolTipText(STRINGS[97]);
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.setMaxLength(4096);
			md = new JScrollPane(area);
			break;
		default:
			md = new TextFieldEditor(0, getMaxLength(colIndex));
		}
		return md;
	}

	public String[] listNames() {
		ResultSet result = getColumns(STRINGS[2]);
		Vector vec = new Vector();
		try {
			while (result.next()) {
				String name = result.getString(4);
				if (name.startsWith(STRINGS[66])
						|| name.startsWith(STRINGS[65])) {
					continue;
				}
				vec.addElement(name);
			}
		} catch (SQLException ex0) {
		}
		String[] values = new String[vec.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = (String) vec.elementAt(i);
		return values;
	}

	public String[] listColumnNames() {
		Vector vec = new Vector();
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
			return ColumnSpec.Config.getString(STRINGS[6] + index, "");
		}
		return columns[index].toUpperCase();
	}

	public static String getLabel(int column) {
		return columnLabels[column];
	}

	public int indexOfColumn(String columnName) {
		for (int i = 0; i < columns.length; i++) {
			if (columnName.equalsIgnoreCase(columns[i])) {
				return i;
			}
		}
		// custom fields follow the standard ones until the config has no more
		for (int i = 55;; i++) {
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
		return -1;
	}

	public int getMaxLengthByGroup(int colIndex) {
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
			resultSet = executeQuery(query);
			while (resultSet.next()) {
				// get the category from the db, handle a remaining nulls
				String category = resultSet.getString(1);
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
		if (tablename.equalsIgnoreCase(STRINGS[84])) {
			// set up the query string and return value
			String query = STRINGS[90] + tablename
					+ STRINGS[86];
			try {
				ResultSet set = executeQuery(query);
				set.next();
				// get the next integer to use
				lastCounter = set.getLong(1);
				// update the sequence for the next caller
				query = STRINGS[92] + tablename
						+ STRINGS[91] + (lastCounter + 1)
						+ STRINGS[86];
				executeUpdate(query);
			} catch (SQLException ex0) {
				Log.main.debug(ex0, ex0);
				return -1;
			}
		} else {
			// set up the query string and return value
			String query = STRINGS[85] + tablename
					+ STRINGS[89] + STRINGS[87];
			try {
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
