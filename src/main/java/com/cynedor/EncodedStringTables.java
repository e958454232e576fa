package com.cynedor;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Data access for the LIBRARY table and the SEQUENCES and lookup tables that are created with it.
 * Every SQL text and key it uses comes from the static arrays below.
 */
public class EncodedStringTables extends DatabaseTable {

	private static String dbFileName;
	private static String[] createTableSql;
	private static String[] createIndexSql;
	private static String[] createViewSql;
	private static String[] createTriggerSql;
	private static String[] encodedStrings;
	private static String[] indexNames;
	private static String[] codeStrings;
	private static String[] auxiliarySql;
	private static String[] labelStrings;
	private static String[] delimiters;
	private static String[] repairSql;
	private static String[] extraValues;
	private static final String[] encodedPool;
	private static String[] columnNames;

	static {
		dbFileName = "library";
		createTableSql = new String[] { "CREATE CACHED TABLE LIBRARY (TITLE VARCHAR(256), AUTHOR VARCHAR(256), ITEM_KEY VARCHAR(256), "
				+ "C03 VARCHAR(256), TITLE_ID VARCHAR(6), FLAG_05 VARCHAR(256), FLAG_06 VARCHAR(256), "
				+ "C07 VARCHAR(256), C08 VARCHAR(256), COPIES VARCHAR(256), YEAR_ID VARCHAR(6), SUBJECT_ID VARCHAR(6), "
				+ "PUBLISHER_ID VARCHAR(6), FLAG_13 VARCHAR(256), C14 VARCHAR(256), C15 VARCHAR(256), "
				+ "C16 VARCHAR(256), C17 VARCHAR(256), DATE_ADDED DATE, SOURCE VARCHAR(256), ID BIGINT PRIMARY KEY, "
				+ "X_LAST_IMPORT VARCHAR(256), C22 VARCHAR(256), C23 VARCHAR(256), ITEM_NR VARCHAR(256), "
				+ "C25 VARCHAR(256), C26 VARCHAR(256), C27 VARCHAR(256), C28 VARCHAR(256), NOTE_ID VARCHAR(6), "
				+ "AUTHOR_ID VARCHAR(6), C31 VARCHAR(256), C32 VARCHAR(256), C33 VARCHAR(256), C34 VARCHAR(256), "
				+ "C35 VARCHAR(256), C36 VARCHAR(256), C37 VARCHAR(256), C38 VARCHAR(256), C39 VARCHAR(256), "
				+ "C40 VARCHAR(256), C41 VARCHAR(256), C42 VARCHAR(256), C43 VARCHAR(256), DATE_1 VARCHAR(256), "
				+ "DATE_2 VARCHAR(256), DATE_3 VARCHAR(256), DATE_4 VARCHAR(256), DATE_5 VARCHAR(256), "
				+ "DATE_6 VARCHAR(256), DATE_7 VARCHAR(256), DATE_8 VARCHAR(256), DATE_9 VARCHAR(256), "
				+ "DATE_10 VARCHAR(256), C54 VARCHAR(256), C55 VARCHAR(256), C56 VARCHAR(256), C57 VARCHAR(256), "
				+ "C58 VARCHAR(256))" };
		// the day of the latest record added, as the time at noon of that day (no triggers keep a date)
		repairSql = new String[] { "CREATE VIEW LIBRARY_DATE (MODIFIED) AS SELECT \"java.lang.System.currentTimeMillis\"()"
				+ " + DATEDIFF('ms', NOW(), MAX(DATE_ADDED)) + 43200000 FROM LIBRARY HAVING MAX(DATE_ADDED) IS NOT NULL" };
		createIndexSql = new String[] { "CREATE INDEX LIBRARY_ITEM_KEY ON LIBRARY (ITEM_KEY)" };
		// SEQUENCES has one counter column per table. nextSequence reads the column that has the
		// table's name.
		delimiters = new String[] { "CREATE TABLE SEQUENCES (LIBRARY BIGINT, TITLES BIGINT, AUTHORS BIGINT, SUBJECTS BIGINT,"
				+ " PUBLISHERS BIGINT, YEARS BIGINT, NOTES BIGINT)" };
		// the lookup lists
		createViewSql = new String[] { "CREATE TABLE TITLES (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))" };
		createTriggerSql = new String[] { "CREATE TABLE AUTHORS (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))" };
		encodedStrings = new String[] { "CREATE TABLE SUBJECTS (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))" };
		indexNames = new String[] { "CREATE TABLE PUBLISHERS (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))" };
		codeStrings = new String[] { "CREATE TABLE YEARS (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))" };
		auxiliarySql = new String[] { "CREATE TABLE NOTES (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))" };
		labelStrings = new String[] { "CREATE INDEX LIBRARY_ITEM_NR ON LIBRARY (ITEM_NR)" };
		extraValues = new String[] { "CHECKPOINT" };
		// Entries are only ever used by position, such as encodedPool[1] or encodedPool[79].
		// Inserting or removing an entry shifts every later index, so the filler entries hold the
		// positions. Change an entry's text in place instead.
		encodedPool = new String[] {
			"ITEM_KEY", // 0
			"LIBRARY", // 1
			"no library record with key ", // 2
			"copies of ", // 3
			"HASMEDIA", // 4
			"DATE_5 = '", // 5
			" '", // 6
			" LIKE '", // 7
			"DATE_3 = '", // 8
			"SELECT * FROM LIBRARY WHERE ((DATE_1 = '", // 9
			"library.date.format", // 10
			"DATE_7 = '", // 11
			"SELECT * FROM LIBRARY", // 12
			"SELECT * FROM LIBRARY WHERE ", // 13
			"SELECT * FROM LIBRARY WHERE ", // 14
			"DATE_10 = '", // 15
			"') OR (", // 16
			"library.search.option", // 17
			"DATE_2 = '", // 18
			"DATE_9 = '", // 19
			" (", // 20
			"')", // 21
			" OR ", // 22
			" OR ", // 23
			"SELECT * FROM LIBRARY WHERE (X_LAST_IMPORT = 'Y')", // 24
			"SELECT * FROM LIBRARY", // 25
			") ", // 26
			"library.media.dir", // 27
			" ORDER BY ", // 28
			"SPECIAL", // 29
			"')", // 30
			" ''", // 31
			"IN", // 32
			"DATE_4 = '", // 33
			"DATE_6 = '", // 34
			" AND ", // 35
			"DATE_8 = '", // 36
			" = '", // 37
			"(1 = 1)", // 38
			"copies now ", // 39
			"could not update the copies to ", // 40
			" = 'N'", // 41
			" WHERE (", // 42
			" = 'Y')", // 43
			"SELECT * FROM LIBRARY WHERE (", // 44
			" = 'Y'", // 45
			"unused", "unused", "unused", "unused", "unused", "unused", "unused", "unused", "unused", "unused", "unused", "unused", "unused", // 46-58
			"SELECT * FROM LIBRARY WHERE (ITEM_NR = '", // 59
			"unused", // 60
			" AND ID = ", // 61
			"SELECT * FROM LIBRARY WHERE (ITEM_KEY = '", // 62
			"could not read the last modification date", // 63
			"SELECT MODIFIED FROM LIBRARY_DATE", // 64
			"X_", // 65
			"RESERVED_", // 66
			"SELECT COUNT(*) FROM LIBRARY", // 67
			"SELECT * FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME = 'SUBJECTS'", // 68
			"SELECT MAX(ID) FROM SUBJECTS", // 69
			"INSERT INTO SEQUENCES VALUES (", // 70
			"SELECT MAX(ID) FROM AUTHORS", // 71
			"filling the sequences", // 72
			"ALTER TABLE SEQUENCES ADD COLUMN SUBJECTS BIGINT DEFAULT 1", // 73
			"SELECT MAX(ID) FROM TITLES", // 74
			"SELECT * FROM SEQUENCES", // 75
			"library.media.separator", // 76
			"SELECT MAX(ID) FROM LIBRARY", // 77
			"SELECT MAX(ID) FROM YEARS", // 78
			"SELECT * FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME = 'SEQUENCES'", // 79
			"SELECT MAX(ID) FROM NOTES", // 80
			"SELECT MAX(ID) FROM PUBLISHERS", // 81
			"value cut to the column size", // 82
			"UPDATE LIBRARY SET ", // 83
			" = ", // 84
			" WHERE (ID = ", // 85
			"SELECT ", // 86
			" FROM SEQUENCES", // 87
			"UPDATE SEQUENCES SET ", // 88
			"ITEM_NR", // 89
			"unused", "unused", "unused", "unused", "unused", "unused", "unused", "unused", "unused", // 90-98
			"library.use.default.path", // 99
			"library.path", // 100
			"unused", "unused", // 101-102
			"',", // 103
			" cut to ", // 104
			" VALUES (", // 105
			"INSERT INTO LIBRARY (", // 106
			"library.allow.duplicates", // 107
			"value too long for column ", // 108
		};
		// This order must match the column order in createTableSql. The code addresses columns by
		// position: 2 ITEM_KEY, 9 COPIES, 18 DATE_ADDED, 20 ID, 21 X_LAST_IMPORT and 24 ITEM_NR.
		// The loops in insertRecord and updateRecord assume exactly 59 entries.
		columnNames = new String[] {
			"TITLE", "AUTHOR", "ITEM_KEY", "C03", "TITLE_ID", "FLAG_05", "FLAG_06", "C07",
			"C08", "COPIES", "YEAR_ID", "SUBJECT_ID", "PUBLISHER_ID", "FLAG_13", "C14", "C15",
			"C16", "C17", "DATE_ADDED", "SOURCE", "ID", "X_LAST_IMPORT", "C22", "C23",
			"ITEM_NR", "C25", "C26", "C27", "C28", "NOTE_ID", "AUTHOR_ID", "C31",
			"C32", "C33", "C34", "C35", "C36", "C37", "C38", "C39",
			"C40", "C41", "C42", "C43", "DATE_1", "DATE_2", "DATE_3", "DATE_4",
			"DATE_5", "DATE_6", "DATE_7", "DATE_8", "DATE_9", "DATE_10", "C54", "C55",
			"C56", "C57", "C58"
		};
	}
	
	public EncodedStringTables() {
		super(AppConfig.getInstance().getDirectory() + dbFileName, 1,
			true, EncodedStringTables.encodedPool[1]);
		
		if ( needsInit()) {
			initSchema();
		}
		
	}
	
	public EncodedStringTables(String fileName) {
		super(fileName, 1, AppConfig.getInstance().getBoolean(EncodedStringTables.encodedPool[99], true), EncodedStringTables.encodedPool[1]);
		// When the default path is turned off, library.path overrides the location given by the
		// file name.
		if ( !ColumnSpec.config.getBoolean(EncodedStringTables.encodedPool[99], true))
			setPath(ColumnSpec.config.getString(EncodedStringTables.encodedPool[100]));
		if ( needsInit()) {
			initSchema();
		}
		
	}

	private void initSchema() {
		// A read-only database is neither created nor upgraded.
		if ( isReadOnly())
			return;
		try {
			java.sql.ResultSet tables = metaData.getTables(null,null, EncodedStringTables.encodedPool[1],null);
			// This branch runs only when LIBRARY does not exist. LIBRARY is created first because
			// the view and the indexes that follow refer to it.
			if ( !tables.next()) {
				this.executeStatements( EncodedStringTables.createTableSql);
								this.executeStatements( EncodedStringTables.repairSql);
								this.executeStatements( EncodedStringTables.createIndexSql);
								this.executeStatements( EncodedStringTables.delimiters);
								this.executeStatements( EncodedStringTables.createViewSql);
								this.executeStatements( EncodedStringTables.createTriggerSql);
								this.executeStatements( EncodedStringTables.encodedStrings);
				this.executeStatements( EncodedStringTables.indexNames);
				this.executeStatements( EncodedStringTables.codeStrings);
				this.executeStatements( EncodedStringTables.auxiliarySql);
				this.executeStatements( EncodedStringTables.labelStrings);
								this.executeStatements( EncodedStringTables.extraValues);
			} else {
			
			// Existing databases may lack SEQUENCES or SUBJECTS. Each one missing is created here
			// without touching the LIBRARY data.
			java.sql.ResultSet rs = statement.executeQuery( EncodedStringTables.encodedPool[79]);
			if ( !rs.next() ) {
				this.executeStatements( EncodedStringTables.delimiters);
			}
			
			rs = statement.executeQuery( EncodedStringTables.encodedPool[68]);
			if ( !rs.next() ) {
				this.executeStatements( EncodedStringTables.encodedStrings);
				// Older SEQUENCES rows get the SUBJECTS counter, starting at 1.
				this.executeStatements( new String[] { EncodedStringTables.encodedPool[73] });
			}
			}
			
			// mkdir creates only the last path element, so the data directory must already exist.
			File bibDir = new File( dataDirectory() + "." + ColumnSpec.config.getString( EncodedStringTables.encodedPool[27])
				+ ColumnSpec.config.getString( EncodedStringTables.encodedPool[76]));	
			if ( !bibDir.exists())
				bibDir.mkdir();
			
			// An empty SEQUENCES table is filled once, from the current highest ids. For example,
			// if MAX(ID) in LIBRARY is 41, the next library id is 42.
			tables = query( EncodedStringTables.encodedPool[75]);
			if ( countRows( tables) == 0) {
				Log.logger.debug( EncodedStringTables.encodedPool[72]);
				
				tables = query( EncodedStringTables.encodedPool[77]);
				tables.next();
				// MAX over an empty table is SQL NULL, and JDBC getLong returns 0 for NULL, so an
				// empty table starts at 1.
				long maxLibraryId = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[74]);
				tables.next();
				long maxTitleId = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[71]);
				tables.next();
				long maxAuthorId = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[69]);
				tables.next();
				long maxSubjectId = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[81]);
				tables.next();
				long maxPublisherId = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[78]);
				tables.next();
				long maxYearId = tables.getLong(1);
				tables.close();	
				
				tables = query( EncodedStringTables.encodedPool[80]);
				tables.next();
				long maxNoteId = tables.getLong(1);
				tables.close();	
				
				setFieldValueSql( EncodedStringTables.encodedPool[70]
					+ ( maxLibraryId+1) + "," + (maxTitleId+1) + "," + (maxAuthorId+1) + "," + (maxSubjectId+1) + "," 
					+ (maxPublisherId+1) + "," + (maxYearId+1) + "," + (maxNoteId+1) + ")");
			}
		} catch (SQLException e) {
			// Any SQL failure ends the method here, so the media directory and the sequence
			// filling are then skipped.
			Log.logger.debug(e,e);
		}
	}
	
	/**
	 * Returns null when LIBRARY has no DATE_ADDED values, because the view's HAVING clause then
	 * yields no row, or when the query still fails.
	 */
	public java.sql.Date getLatestDate() {
		java.sql.ResultSet rs = null;
		String q = EncodedStringTables.encodedPool[64];
		try {
			this.query(q);
			rs = this.statement.getResultSet();
			rs.next();
			if ( countRows( rs) > 0) {
				long time = rs.getLong(1);
				java.sql.Date date = new java.sql.Date(time);
				return date;
			}
	
		} catch (SQLException e) {
			// A failed query is taken as a missing LIBRARY_DATE view. The view is recreated and
			// the query is run once more.
			try {
				this.executeStatements( repairSql);
				this.query(q);
				rs = this.statement.getResultSet();
				rs.next();
				if ( countRows( rs) > 0) {
					long time = rs.getLong(1);
					java.sql.Date date = new java.sql.Date(time);
					return date;
				}
		
			} catch (SQLException e1) {
				Log.logger.debug( EncodedStringTables.encodedPool[63]);
				Log.logger.debug(e1,e1);
			}
		} 
		return null;
	}
	
	public int getSchemaVersion() {
		return 1;
	}
	
	public String[][] searchPages( Vector criteria, int[] CATEGORY) {
		String query = null;
		SearchCriterion sc;
		boolean filterByFiles = false;
		boolean takeOut = false;
		
		if ( criteria.size() == 1) {
			sc = (SearchCriterion) criteria.elementAt(0);
			if ( sc.value.trim().equals("*")) {
			if ( ColumnSpec.config.getBoolean( EncodedStringTables.encodedPool[17], true)) 				query = EncodedStringTables.encodedPool[25];
			else
				query = EncodedStringTables.encodedPool[12];
			}
		}
		
		if ( query == null) {
			if ( ColumnSpec.config.getBoolean( EncodedStringTables.encodedPool[17], true)) 				query = EncodedStringTables.encodedPool[13];
			else
				query = EncodedStringTables.encodedPool[14];
			String value = null;
			for ( int ii=0; ii<criteria.size();ii++) {
				sc = (SearchCriterion) criteria.elementAt(ii);
				value = ColumnSpec.formatValue( sc.value);
				if ( value == null) 							return null;

				if ( ii > 0) 					query += EncodedStringTables.encodedPool[35];
				
				// SPECIAL replaces the whole query built so far rather than adding to it. Value 0
				// gives the records of the last import. Value 1 gives the records where any of
				// DATE_1 to DATE_10 equals today's date in the configured format.
				if ( sc.columns[0].equals( EncodedStringTables.encodedPool[29])) {
					if ( value.equals("0"))
					query = EncodedStringTables.encodedPool[24];
					else if ( value.equals("1")) {
			SimpleDateFormat sf = new SimpleDateFormat( ColumnSpec.config.getString( EncodedStringTables.encodedPool[10]));
			java.sql.Date now = new java.sql.Date(System.currentTimeMillis());
			String eq = sf.format( now);
		query = EncodedStringTables.encodedPool[9]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[18]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[8]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[33]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[5]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[34]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[11]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[36]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[19]
						+ eq
			+ EncodedStringTables.encodedPool[16]

						+ EncodedStringTables.encodedPool[15]
						+ eq
						+ EncodedStringTables.encodedPool[30]
			+ EncodedStringTables.encodedPool[26];
					}
				} else {
			// comma-separated list of values
			if ( sc.operator.equals(EncodedStringTables.encodedPool[32])) {
				// An IN value is a comma-separated list, e.g. "a, b" becomes ((COL = 'a') OR (COL
				// = 'b')). Each element is trimmed and formatted on its own.
				boolean first = true;
				String subvalue = sc.value;
				query += "(";
				while ( !subvalue.equals("")) {
					int index = subvalue.indexOf(",");
					String subvalue2;
					if ( index != -1) {
						subvalue2 = subvalue.substring( 0, index).trim();
						subvalue = subvalue.substring( index+1);
					} else {
						subvalue2 = subvalue.trim();
						subvalue = "";
					}
					
					// subvalue2 is one of the list elements
					
					if ( !first) {
											query += EncodedStringTables.encodedPool[23];
					}
					
					first = false;
					
					query += "(" + sc.columns[0] + EncodedStringTables.encodedPool[37] + ColumnSpec.formatValue( subvalue2) + EncodedStringTables.encodedPool[21];
					
				}
				query += ")";
				continue;
			}
			
			// HASMEDIA adds an always-true term so the AND chain stays valid. The real filter runs
			// after the query against the files in the media directory.
			if ( sc.operator.equals(EncodedStringTables.encodedPool[4])) {
			filterByFiles = true;
			takeOut = sc.value.equals("Y")?true:false;
		query += EncodedStringTables.encodedPool[38];
							continue;
				}
				query += EncodedStringTables.encodedPool[20];
					for ( int jj=0; jj<sc.columns.length;jj++) {
							if ( jj != 0) 					query += EncodedStringTables.encodedPool[22];
					
					// A column starting with "(" is a ready SQL condition and is added as it is,
					// without the value.
					if ( sc.columns[jj].startsWith("(")) {
			query += sc.columns[jj];
					continue;
					}
					
					query += "(" + sc.columns[jj];
					
					// An existing % or * turns the comparison into LIKE, with each * rewritten to
					// %. With partialMatch, a non-blank value is wrapped as %value%.
					if ( value.indexOf("*") != -1 || value.indexOf("%") != -1) {
			int index = 0;
			// The rewritten value carries over to the next column, so the wrapping happens only
			// once.
			while ( (index=value.indexOf("*")) != -1) {
				value = value.substring( 0, index) + "%" + value.substring( index+1);
			}
					} else if ( sc.partialMatch && !TextUtil.isBlank( value)) {
			value = "%" + value + "%";
					}
					
					// only STRING IS WILDCARDED
					if ( value.indexOf("%") != -1) {
			query += EncodedStringTables.encodedPool[7];
						query += value;
			query += "'";
					}  else if ( TextUtil.isBlank( value)) {
			query += " " + sc.operator + EncodedStringTables.encodedPool[31];
					} else {
			query += " " + sc.operator + EncodedStringTables.encodedPool[6];
						query += value;
			query += "'";
					}
					query += ")";
				}
				
				query += EncodedStringTables.encodedPool[26];
			}
		}
		}
		
				// CATEGORY holds column indexes for ORDER BY. null leaves the result unordered.
				String sql = joinColumnNames( CATEGORY);
		if ( sql != null) {
			query += EncodedStringTables.encodedPool[28] + sql;
		}
		
		try {
			resultSet = query( query);
			resultSet.next();
			String[][] results = readRows( resultSet);
			if ( results == null || !filterByFiles) return results;
			
			// collect the rows that have a matching file in the data directory
			Vector v = new Vector();
			String[] bibFiles = FileList.list(dataDirectory() + "." + ColumnSpec.config.getString( EncodedStringTables.encodedPool[27]));
			for ( int ii=0; ii<results.length;ii++) {
				// A record has media when a file name in the media directory starts with its ID
				// followed by a dot, e.g. "17." matches "17.pdf".
				String key = results[ii][20] + ".";
				for ( int jj=0; jj<bibFiles.length;jj++) {
					if ( bibFiles[jj].startsWith( key)) {
									v.addElement( new Integer( ii));
									break;
					}
				}
			}
			
			String out[][] = null;
			// Value Y keeps the records that have a file, and any other value keeps those without.
			// When nothing remains, the result is null, not an empty array.
			if ( takeOut) {
				if ( v.size() == 0) return null;
				out = new String[v.size()][];
			} else {
				if ( v.size() == results.length) return null;
				out = new String[results.length - v.size()][];
			}
			int index = 0;
			for ( int ii=0; ii<results.length;ii++) {
				if ( v.contains( new Integer(ii))) {
				if ( takeOut) {
					// extract these rows out
					out[index] = results[ii];
					index++;
				}
				} else if ( !takeOut) {
					out[index] = results[ii];
					index++;
				}
			}
			return out;
			
		} catch (SQLException e) {
			Log.logger.debug(e,e);
		} catch (IOException e) {
			Log.logger.debug(e,e);
		}
		return null;
	}
	
	/**
	 * When rows match, resultSet is left on the first row so that the caller can read it through
	 * getRows.
	 */
	public int countMatching( String column, String value, String operator, int[] CATEGORY) {
		int size = 0;
		
		value = ColumnSpec.formatValue( value);
		String statement = EncodedStringTables.encodedPool[44];
		// IN elements are compared unquoted after the whole value is formatted once, unlike in
		// searchPages.
		if ( operator.equals(EncodedStringTables.encodedPool[32])) {
			boolean first = true;
			String subvalue = value;
			while ( !subvalue.equals("")) {
				int index = subvalue.indexOf(",");
				String subvalue2;
				if ( index != -1) {
					subvalue2 = subvalue.substring( 0, index).trim();
					subvalue = subvalue.substring( index+1);
				} else {
					subvalue2 = subvalue.trim();
					subvalue = "";
				}
				
				// subvalue2 is one of the list elements
				
				if ( !first) {
					statement += EncodedStringTables.encodedPool[23];
				}
				
				first = false;
				
				statement += "(" + column + EncodedStringTables.encodedPool[37] + subvalue2 + EncodedStringTables.encodedPool[21];
				
			}
			statement += ")";
		} else {
			statement += column;
			
			int index = 0;
			while ( (index=value.indexOf("*")) != -1) {
				value = value.substring( 0, index) + "%" + value.substring( index+1);
			}
			
			// only STRING IS WILDCARDED
			if ( value.indexOf("%") != -1) {
				statement += EncodedStringTables.encodedPool[7];
				statement += value;
				statement += "'";
			} else {
				statement += " " + operator + EncodedStringTables.encodedPool[6];
				statement += value;
				statement += "'";
			}
			
			statement += ")";
			
		}		
		
		// addCategory
		String sql = joinColumnNames( CATEGORY);
		if ( sql != null) 			statement += EncodedStringTables.encodedPool[28] + sql;
		
		
		try {
			resultSet = query( statement);
			size = countRows( resultSet);
		} catch (SQLException e) {
			Log.logger.debug(e,e);
		}

		if ( size > 0 ) {
			// move to first row
			try {
				resultSet.next();
			} catch (SQLException e) {
				Log.logger.debug(e,e);
			}
		}
		return size;
	}
	
	public int countEquals(String column, String value, int[] CATEGORY) {
		return countMatching( column, value, "=", CATEGORY);
	}
	
	/**
	 * ITEM_KEY is tried first and ITEM_NR only when no key matches. The rows read are those of the
	 * last query that ran.
	 */
	public String findFirstValue( String value) {
		value = UrlUtil.normalize( value);
		if ( countEquals( EncodedStringTables.encodedPool[0], value, null) != 0
			|| countEquals( EncodedStringTables.encodedPool[89], value, null) != 0 ){
			String[][] rows = this.getRows();
			return rows[0][0];
		}
		return null;
	}
	
	/**
	 * Returns the IDs (column 20) of all records with this ITEM_KEY, or null when there are none.
	 */
	public String[] findAllValues( String value) {
		value = UrlUtil.normalize( value);
		int matches = countEquals( EncodedStringTables.encodedPool[0], value, null);
		if ( matches == 0) return null;
		String[][] rows = this.getRows();
		String[] values = new String[matches];
		for ( int ii=0; ii<matches;ii++) 			values[ii] = rows[ii][20];
		return values;
	}
	
	/**
	 * Returns 0 both for an empty table and on failure.
	 */
	public int getRowCount() {	
		String query = EncodedStringTables.encodedPool[67];
		try {
			statement.executeQuery(query);
			java.sql.ResultSet rs = statement.getResultSet();
			rs.next();
			int rowCount = rs.getInt(1);
			rs.close();
			return rowCount;
		} catch (SQLException e) {
						Log.logger.debug(e,e);
		}
		return 0;
	}
	
	/**
	 * A null name gives false without a query.
	 */
	public boolean hasItemKey(String name) {
		String query = EncodedStringTables.encodedPool[62];
		if ( name == null) return false;
		query += ColumnSpec.formatValue( name) + EncodedStringTables.encodedPool[30];
		
		try {
			this.query( query);
			int num = countRows( this.statement.getResultSet());
			if ( num > 0) return true;
		} catch (SQLException e) {
					Log.logger.debug(e,e);
		}
		
		return false;
	}
	
	public boolean hasItemNr(String key) {
		String query = EncodedStringTables.encodedPool[59];
		if ( key == null) return false;
		query += ColumnSpec.formatValue( key) + EncodedStringTables.encodedPool[30];
		
		try {
			this.query( query);
			int num = countRows( this.statement.getResultSet());
			if ( num > 0) return true;
		} catch (SQLException e) {
					Log.logger.debug(e,e);
		}
		
		return false;
		
	}
	
	public boolean existsByItemKeyAndId( String name, long id) {
		String query = EncodedStringTables.encodedPool[62];
		if ( name == null) return false;
		query += ColumnSpec.formatValue( name) + "'" + EncodedStringTables.encodedPool[61] + id + ")";
		
		try {
			this.query( query);
			int num = countRows( this.statement.getResultSet());
			if ( num > 0) return true;
		} catch (SQLException e) {
					Log.logger.debug(e,e);
		}
		
		return false;
		
	}
	
	public long insertRecord( String[] values) {
		// The id is taken before the duplicate check, so a rejected record still advances the
		// sequence and ids can have gaps.
		long id = this.nextSequence( EncodedStringTables.encodedPool[1]);
		// The key is normalized in the caller's array, the same way updateRecord normalizes column
		// 2, so lookups by key match.
		values[2] = UrlUtil.normalize( values[2]);
		
		if ( !ColumnSpec.config.isEnabled( EncodedStringTables.encodedPool[107])) {
			// check existence of key
			if ( hasItemKey(values[2])) 				return -1;
		}
		
		String query = EncodedStringTables.encodedPool[106];
		String values2 = EncodedStringTables.encodedPool[105];
		
		for ( int ii=0; ii<59;ii++) {
			query += getColumnName(ii) + ",";
			switch ( ii) {
		case 20:
					values2 += id + ",";
					break;
		case 18:
					// Java's java.sql.Date.toString gives yyyy-mm-dd. encodedPool[103] closes the
					// quote and adds the comma.
					values2 += "'" + (new java.sql.Date(new Date().getTime())).toString() + EncodedStringTables.encodedPool[103];
					break;
			default:
					String value = values[ii];
				
					String tmp = null;
					// Too-long values are cut to the declared width, e.g. a 300-character title
					// becomes 256 characters and an 8-character ID column value becomes 6.
					int size = getColumnSize(ii);
					if ( size != -1 && value != null) {
						if ( value.length() > size) {
							value = value.substring(0,size);
							Log.logger.debug( EncodedStringTables.encodedPool[108] + getColumnName(ii) + EncodedStringTables.encodedPool[104] + getColumnSize(ii));
						}
						tmp = ColumnSpec.formatValue( value);
					}
				values2 +=  ColumnSpec.toSqlLiteral( tmp) + ","; break;
			}
			
		}	// for
		
		// Drops the trailing comma that the loop adds after the last column and the last value.
		query = query.substring( 0, query.length() - 1) + ")";
		values2 = values2.substring( 0,values2.length()-1) + ")";
		String sql = query + values2;
		try {
			this.setFieldValueSql( sql);
			return id;
		} catch (SQLException e) {
						Log.logger.debug(e,e);
			return -1;
		}
		
	}
	
	/**
	 * update all values except columns 18 and 20 (the id)
	 */
	public boolean updateRecord( String values[]) {
		
		// Columns 18 and 20 are left out, so DATE_ADDED and ID keep their stored values.
		// values[20] selects the record.
		String sql = EncodedStringTables.encodedPool[83];
		
		for ( int ii=0; ii<59;ii++) {
			switch ( ii) {
			case 18:
			case 20:
				break;
			default:
				sql += getColumnName(ii);
				// The key is normalized like in insertRecord.
				if ( ii == 2) {
					sql += EncodedStringTables.encodedPool[84] + ColumnSpec.toSqlLiteral(ColumnSpec.formatValue(UrlUtil.normalize(values[ii]))) + ",";
				} else {
					sql += EncodedStringTables.encodedPool[84];
									String value = values[ii];
				
					String tmp = null;
					int size = getColumnSize(ii);
					// null values and the unsized columns skip formatting and are passed on as
					// null.
					if ( size != -1 && value != null) {
						if ( value.length() > size) {
							value = value.substring(0,size);
							Log.logger.debug( EncodedStringTables.encodedPool[82]);
						}
						tmp = ColumnSpec.formatValue( value);
					}
					sql += ColumnSpec.toSqlLiteral( tmp) + ",";
				}
				break;
			}
		}
		
		sql = sql.substring( 0, sql.length() - 1);
		
		sql = sql + EncodedStringTables.encodedPool[85];
				sql = sql + ColumnSpec.toSqlLiteral( ColumnSpec.formatValue(values[20]));
		sql = sql + ")";

		try {
			this.setFieldValueSql( sql);
			return true;
		} catch (SQLException e) {
			Log.logger.debug(e,e);
			return false;
		}
	}

	public String getColumnName(int index) {
		return columnNames[index].toUpperCase();
	}

	/** the most characters a column takes, -1 for the id and date columns */
	public int getColumnSize(int index) {
		switch (index) {
		case 4:
		case 10:
		case 11:
		case 12:
		case 29:
		case 30:
			return 6;
		case 18:
		case 20:
			return -1;
		}
		return 256;
	}

	// return a DSV string of column names
	private String joinColumnNames(int[] columns) {
		String list = null;
		if (columns != null) {
			list = "";
			for (int i = 0; i < columns.length; i++) {
				if (i != 0)
					list += ",";
				list += getColumnName(columns[i]);
			}
		}
		return list;
	}

	/**
	 * Returns the current value and stores value + 1, so the first call after filling gives
	 * MAX(ID)+1. The name must be a column of SEQUENCES. The lock is on this instance only.
	 * Returns -1 if the read or the write fails.
	 */
	public synchronized long nextSequence(String name) {
		try {
			ResultSet set = query(EncodedStringTables.encodedPool[86] + name + EncodedStringTables.encodedPool[87]);
			set.next();
			long id = set.getLong(1);
			setFieldValueSql(EncodedStringTables.encodedPool[88] + name + EncodedStringTables.encodedPool[84] + (id + 1));
			return id;
		} catch (SQLException e) {
			Log.logger.debug(e, e);
			return -1;
		}
	}

	/** the column names reported by the database, without the hidden ones */
	public String[] listNames() {
		ResultSet result = getColumns(EncodedStringTables.encodedPool[1]);
		Vector names = new Vector();
		try {
			while (result.next()) {
				String name = result.getString(4);
				// Columns starting with X_ or RESERVED_, such as X_LAST_IMPORT, are left out.
				if (!name.startsWith(EncodedStringTables.encodedPool[65]) && !name.startsWith(EncodedStringTables.encodedPool[66]))
					names.addElement(name);
			}
		} catch (SQLException e) {
			Log.logger.debug(e, e);
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** the name of the collection's table */
	public String getTableName() {
		return EncodedStringTables.encodedPool[1];
	}

	/** the index of the named column, -1 if there is none */
	public int indexOfColumn(String columnName) {
		// The names are matched without regard to case.
		for (int i = 0; i < columnNames.length; i++) {
			if (columnName.equalsIgnoreCase(columnNames[i]))
				return i;
		}
		return -1;
	}

	/** add one to the copies (column 9) of the record with the given key */
	public boolean incrementCounter(String key) {
		// The record is looked up by ITEM_KEY first and then by ITEM_NR, as in findFirstValue.
		if (countEquals(EncodedStringTables.encodedPool[0], key, null) == 0
			&& countEquals(EncodedStringTables.encodedPool[89], key, null) == 0) {
			Log.trace.debug(EncodedStringTables.encodedPool[2] + key);
			return false;
		}
		String[][] rows = getRows();
		int copies = 0;
		// A missing or non-numeric count is taken as 0, so it becomes 1. Only the first matching
		// record is changed.
		try {
			copies = Integer.parseInt(rows[0][9]);
		} catch (Exception e) {
		}
		rows[0][9] = (copies + 1) + "";
		Log.trace.debug(EncodedStringTables.encodedPool[3] + key + "-" + rows[0][9]);
		if (updateRecord(rows[0])) {
			Log.trace.debug(EncodedStringTables.encodedPool[39] + rows[0][9]);
			return true;
		}
		Log.trace.debug(EncodedStringTables.encodedPool[40] + rows[0][9]);
		return false;
	}

	/** clear the "last import" mark (column 21) of every record */
	public void clearImportMarks() {
		// Only records marked Y are set to N.
		String sql = EncodedStringTables.encodedPool[83] + getColumnName(21) + EncodedStringTables.encodedPool[41]
			+ EncodedStringTables.encodedPool[42] + getColumnName(21) + EncodedStringTables.encodedPool[43];
		try {
			setFieldValueSql(sql);
		} catch (SQLException e) {
			Log.logger.debug(e, e);
		}
	}

	/** mark the record with the given id as added by the last import */
	public void markImported(String id) {
		// The id goes in unquoted, so it must be numeric.
		String sql = EncodedStringTables.encodedPool[83] + getColumnName(21) + EncodedStringTables.encodedPool[45]
			+ EncodedStringTables.encodedPool[85] + id + ")";
		try {
			setFieldValueSql(sql);
		} catch (SQLException e) {
			Log.logger.debug(e, e);
		}
	}
}
