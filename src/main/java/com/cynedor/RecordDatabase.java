/*
 * Keeps a book catalogue in a 93-column BOOKS table of an SQL database. Alongside it sit lookup
 * tables for the values the editors offer and a SEQUENCES table that hands out record ids. A
 * static block builds the table names, query fragments and DDL, and each constructor opens the
 * database through DatabaseTable and, when that worked, calls initialize to create missing tables
 * and the image directory. Searches and counts build SQL text by joining criteria together, while
 * insertRecord and update write whole rows column by column, cutting values to getColumnLength.
 * The lookup methods call countByField first and then read the matched rows through getLastRows,
 * so that pair must run in that order on the same object.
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
 * The database of records.
 */
public class RecordDatabase extends DatabaseTable
{
	/** The table directory suffix. */
	private static String dirSuffix;

	/**
	 * First of the statement groups that initialize passes to executeAll when BOOKS is missing;
	 * the order of the executeAll calls there, not the order of these fields, decides what is
	 * created first.
	 */
	private static String[] primarySchema;

	/** The column names. */
	private static String[] columnNames;

	/**
	 * Holds a CHECKPOINT followed by the CREATE statement for BOOKS with every column and its
	 * size, both assembled in the static block.
	 */
	private static String[] indexSchema;

	/**
	 * Creates the BOOK_AUTHORS and BOOK_TITLES lookup tables, each an id plus a name of up to 128
	 * characters; createEditor limits the matching combos to the same 128.
	 */
	private static String[] lookupSchema;

	/**
	 * Creates the BOOK_CODES and BOOK_LINKS lookup tables with 32-character names.
	 */
	private static String[] sortSchema;

	/**
	 * Creates SEQUENCES; besides the first-run path, initialize runs it again for an existing
	 * database that lacks that table.
	 */
	private static String[] keySchema;

	/**
	 * Creates the BOOK_GROUPS and BOOK_YEARS lookup tables with 32-character names.
	 */
	private static String[] eventSchema;

	private static String[] bindSchema;

	/**
	 * Creates BOOK_SUBJECTS with 32-character names and BOOK_PUBLISHERS with 128-character names.
	 */
	private static String[] historySchema;

	/**
	 * Creates BOOK_NOTES with 128-character names.
	 */
	private static String[] codeSchema;

	private static String[] groupSchema;

	private static String[] itemSchema;

	private static String[] linkSchema;

	private static String[] filterSchema;

	/**
	 * Creates BOOKS_DATE, clears it and inserts one millisecond timestamp, which getLatestDate
	 * reads back.
	 */
	private static String[] dateSchema;

	/**
	 * Runs last on first creation and carries the seeding insert for SEQUENCES, which needs the
	 * SEQUENCES table that keySchema creates earlier in initialize.
	 */
	private static String[] triggerSchema;

	/** Decoded text used for queries, properties and messages. */
	private static final String[] stringTable;

	/**
	 * Builds every static table before any constructor runs, so the DDL and the timestamp in
	 * dateSchema are fixed once per class load.
	 */
	static
	{
		// Code elsewhere refers to these entries only by position, so inserting, removing or
		// reordering one shifts the meaning of every later index; for example 4 is the table name
		// used by the constructors and 5 the column searched by lookupFirst and findIds.
		String[] words = {
				"could not read the last modification date", // 0
				"SELECT MODIFIED FROM BOOKS_DATE", // 1
				"books.path", // 2
				"books.path.default", // 3
				"BOOKS", // 4
				"ISBN", // 5
				"UPDATE BOOKS SET ", // 6
				" WHERE (", // 7
				" = 'Y'", // 8
				" = ", // 9
				"books.image.dir", // 10
				"books.image.separator", // 11
				"INSERT INTO SEQUENCES SELECT COALESCE(MAX(ID), 0) + 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 FROM BOOKS", // 12
				"SELECT * FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME = 'SEQUENCES'", // 13
				"incrementCounter: copies now ", // 14
				"incrementCounter: copies of ", // 15
				"incrementCounter: no record for ", // 16
				"incrementCounter: update failed, copies ", // 17
				" LIKE '", // 18
				" OR ", // 19
				"SELECT * FROM BOOKS WHERE (", // 20
				"IN", // 21
				"')", // 22
				" = '", // 23
				" '", // 24
				" ORDER BY ", // 25
				"books.custom.column.", // 26
				"SELECT TITLE FROM BOOKS", // 27
				"SELECT COUNT(*) FROM BOOKS", // 28
				" cut to max length ", // 29
				"value too long for column ", // 30
				"INSERT INTO BOOKS (", // 31
				" VALUES (", // 32
				"',", // 33
				"books.allow.duplicates", // 34
				"')", // 35
				"SELECT * FROM BOOKS WHERE (ISBN = ?", // 36
				" AND ID = ", // 37
				" (", // 38
				" ''", // 39
				"SELECT * FROM BOOKS WHERE (MARKED = 'Y')", // 40
				"FIELD_77 = '", // 41
				") ", // 42
				"FIELD_81 = '", // 43
				"FIELD_76 = '", // 44
				"FIELD_78 = '", // 45
				"FIELD_79 = '", // 46
				"SPECIAL", // 47
				"SELECT * FROM BOOKS WHERE ", // 48
				"(1 = 1)", // 49
				"books.today.format", // 50
				"FIELD_74 = '", // 51
				"FIELD_80 = '", // 52
				"SELECT * FROM BOOKS", // 53
				"FIELD_75 = '", // 54
				"SELECT * FROM BOOKS", // 55
				"SELECT * FROM BOOKS WHERE ((FIELD_73 = '", // 56
				"books.search.simple", // 57
				" OR ", // 58
				"SELECT * FROM BOOKS WHERE ", // 59
				"HASIMAGE", // 60
				" AND ", // 61
				"FIELD_82 = '", // 62
				"') OR (", // 63
				" WHERE (ID = ", // 64
				"value truncated", // 65
				"ID", // 66
				"updateField: updated ", // 67
				"updateField: no record for ", // 68
				"updateField: update failed ", // 69
				"updateField: ", // 70
				"X_", // 71
				"RESERVED_", // 72
				"(none)", // 73
				"SELECT ISBN FROM BOOKS", // 74
				" = 'N'", // 75
				" = 'Y')", // 76
				"BOOKS_COUNTER", // 77
				"", // 78
				"", // 79
				"UPDATE ", // 80
				"SELECT ", // 81
				"UPDATE SEQUENCES SET ", // 82
				" SET NEXT_ID = ", // 83
				" FROM SEQUENCES", // 84
				"SELECT NEXT_ID FROM ", // 85
				"BOOK_LINKS", // 86
				"Title list", // 87
				"Code", // 88
				"BOOK_CODES", // 89
				"BOOK_AUTHORS", // 90
				"BOOK_PUBLISHERS", // 91
				"BOOK_YEARS", // 92
				"Group", // 93
				"Link", // 94
				"Author", // 95
				"BOOK_SUBJECTS", // 96
				"Publisher", // 97
				"Comments (up to 4096 characters)", // 98
				"BOOK_NOTES", // 99
				"Note", // 100
				"BOOK_GROUPS", // 101
				"Subject", // 102
				"Year", // 103
				"BOOK_TITLES", // 104
				"books" // 105
		};
		stringTable = words;
		// Suffix that the no-argument constructor appends to the configured data directory to
		// locate the database.
		dirSuffix = new String(stringTable[105]);

		primarySchema = new String[] { "", "", "" };

		// columns 18 and 46 share their names with entries of the string table
		columnNames = new String[] {
				"TITLE", "FIELD_01", "FIELD_02", "FIELD_03", "FIELD_04", "FIELD_05",
				"FIELD_06", "FIELD_07", "FIELD_08", "FIELD_09", "FIELD_10", "FIELD_11",
				"FIELD_12", "FIELD_13", "FIELD_14", "FIELD_15", "FIELD_16", "AUTHOR",
				stringTable[5], "FIELD_19", "FIELD_20", "FIELD_21", "FIELD_22", "TITLE_LIST",
				"FIELD_24", "FIELD_25", "FIELD_26", "FIELD_27", "CODE", "FLAG_29",
				"FLAG_30", "LINK", "BOOK_GROUP", "FIELD_33", "COPIES", "PUB_YEAR",
				"SUBJECT", "PUBLISHER", "FLAG_38", "FLAG_39", "FLAG_40", "PRICE",
				"DATE_ENTERED", "COMMENTS", "ADDED", "SOURCE", stringTable[66], "FLAG_47",
				"FLAG_48", "NOTE", "FIELD_50", "FIELD_51", "FIELD_52", "FIELD_53",
				"FIELD_54", "FIELD_55", "FIELD_56", "FIELD_57", "FIELD_58", "FIELD_59",
				"FIELD_60", "FIELD_61", "FIELD_62", "FIELD_63", "FIELD_64", "FIELD_65",
				"FIELD_66", "FIELD_67", "FIELD_68", "FIELD_69", "FIELD_70", "FIELD_71",
				"FIELD_72", "FIELD_73", "FIELD_74", "FIELD_75", "FIELD_76", "FIELD_77",
				"FIELD_78", "FIELD_79", "FIELD_80", "FIELD_81", "FIELD_82", "MARKED",
				"RESERVED_84", "RESERVED_85", "RESERVED_86", "RESERVED_87", "RESERVED_88", "RESERVED_89",
				"RESERVED_90", "RESERVED_91", "RESERVED_92" };

		// the second statement lists every column together with its size
		indexSchema = new String[2];
		// CHECKPOINT is the first statement of the group and runs before the table is created.
		indexSchema[0] = "CHECKPOINT";
		// Each column is appended as its name plus an open "VARCHAR(" and its size; the next
		// step's "), " closes that parenthesis before the following name, so the final column is
		// closed only at the end.
		StringBuffer create = new StringBuffer();
		create.append("CREATE CACHED TABLE BOOKS (").append(columnNames[0]);
		create.append(" VARCHAR(").append(256);
		// Columns 1 to 16 all get 75 characters.
		for (int i = 1; i <= 16; i++)
		{
			create.append("), ").append(columnNames[i]);
			create.append(" VARCHAR(").append(75);
		}
		create.append("), ").append(columnNames[17]);
		// Six-character columns close their own parenthesis inline with " VARCHAR(6), ", so the
		// next append starts straight with a name; columns 17 and 18 produce "AUTHOR VARCHAR(6),
		// ISBN VARCHAR(25".
		create.append(" VARCHAR(6), ").append(columnNames[18]);
		create.append(" VARCHAR(").append(25);
		create.append("), ").append(columnNames[19]);
		create.append(" VARCHAR(").append(13);
		create.append("), ").append(columnNames[20]);
		create.append(" VARCHAR(").append(16);
		create.append("), ").append(columnNames[21]);
		create.append(" VARCHAR(").append(32);
		create.append("), ").append(columnNames[22]);
		create.append(" VARCHAR(").append(256);
		create.append("), ").append(columnNames[23]);
		create.append(" VARCHAR(6), ").append(columnNames[24]);
		create.append(" VARCHAR(").append(75);
		create.append("), ").append(columnNames[25]);
		create.append(" VARCHAR(").append(75);
		create.append("), ").append(columnNames[26]);
		create.append(" VARCHAR(").append(32);
		create.append("), ").append(columnNames[27]);
		create.append(" VARCHAR(").append(32);
		create.append("), ").append(columnNames[28]);
		create.append(" VARCHAR(6), ").append(columnNames[29]);
		create.append(" VARCHAR(").append(1);
		create.append("), ").append(columnNames[30]);
		create.append(" VARCHAR(").append(1);
		create.append("), ").append(columnNames[31]);
		create.append(" VARCHAR(6), ").append(columnNames[32]);
		create.append(" VARCHAR(6), ").append(columnNames[33]);
		create.append(" VARCHAR(").append(32);
		create.append("), ").append(columnNames[34]);
		create.append(" VARCHAR(").append(6);
		create.append("), ").append(columnNames[35]);
		create.append(" VARCHAR(6), ").append(columnNames[36]);
		create.append(" VARCHAR(6), ").append(columnNames[37]);
		create.append(" VARCHAR(6), ").append(columnNames[38]);
		create.append(" VARCHAR(").append(1);
		create.append("), ").append(columnNames[39]);
		create.append(" VARCHAR(").append(1);
		create.append("), ").append(columnNames[40]);
		create.append(" VARCHAR(").append(1);
		create.append("), ").append(columnNames[41]);
		create.append(" VARCHAR(").append(12);
		create.append("), ").append(columnNames[42]);
		create.append(" VARCHAR(").append(32);
		create.append("), ").append(columnNames[43]);
		create.append(" VARCHAR(").append(4096);
		create.append("), ").append(columnNames[44]);
		// Column 44 (ADDED) is a DATE, which insertRecord fills with the day of insertion.
		create.append(" DATE, ").append(columnNames[45]);
		create.append(" VARCHAR(").append(64);
		create.append("), ").append(columnNames[46]);
		// Column 46 (ID) is the BIGINT primary key; insertRecord takes its value from
		// nextSequence, and update, lookupField and markImported select rows by it.
		create.append(" BIGINT PRIMARY KEY, ").append(columnNames[47]);
		create.append(" VARCHAR(").append(1);
		create.append("), ").append(columnNames[48]);
		create.append(" VARCHAR(").append(1);
		create.append("), ").append(columnNames[49]);
		create.append(" VARCHAR(6), ").append(columnNames[50]);
		create.append(" VARCHAR(").append(256);
		create.append("), ").append(columnNames[51]);
		create.append(" VARCHAR(").append(256);
		create.append("), ").append(columnNames[52]);
		create.append(" VARCHAR(").append(75);
		// Columns 53 to 72 get 75 characters each.
		for (int i = 53; i <= 72; i++)
		{
			create.append("), ").append(columnNames[i]);
			create.append(" VARCHAR(").append(75);
		}
		// Columns 73 to 92 get 256 characters; the date search in search compares columns 73 to 82
		// with today's date.
		for (int i = 73; i <= 92; i++)
		{
			create.append("), ").append(columnNames[i]);
			create.append(" VARCHAR(").append(256);
		}
		// The first ")" closes the last VARCHAR size and the second closes the column list.
		indexSchema[1] = create.append(")").append(")").toString();

		lookupSchema = new String[] { "CREATE TABLE BOOK_AUTHORS (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))",
				"CREATE TABLE BOOK_TITLES (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))" };

		sortSchema = new String[] { "CREATE TABLE BOOK_CODES (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))",
				"CREATE TABLE BOOK_LINKS (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))" };

		// one sequence for the records and one for each lookup list, filled by stringTable[12]
		keySchema = new String[] { "CREATE TABLE SEQUENCES (BOOKS BIGINT, BOOK_AUTHORS BIGINT, BOOK_TITLES BIGINT, "
				+ "BOOK_CODES BIGINT, BOOK_LINKS BIGINT, BOOK_GROUPS BIGINT, BOOK_YEARS BIGINT, BOOK_SUBJECTS BIGINT, "
				+ "BOOK_PUBLISHERS BIGINT, BOOK_NOTES BIGINT)", "", "" };

		eventSchema = new String[] { "CREATE TABLE BOOK_GROUPS (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))",
				"CREATE TABLE BOOK_YEARS (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))" };

		bindSchema = new String[] { "", "", "", "", "", "", "", "" };

		historySchema = new String[] { "CREATE TABLE BOOK_SUBJECTS (ID BIGINT PRIMARY KEY, NAME VARCHAR(32))",
				"CREATE TABLE BOOK_PUBLISHERS (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))" };

		codeSchema = new String[] { "CREATE TABLE BOOK_NOTES (ID BIGINT PRIMARY KEY, NAME VARCHAR(128))", "" };

		groupSchema = new String[] { "", "", "", "", "", "", "", "" };

		itemSchema = new String[] { "", "", "", "", "", "", "" };

		linkSchema = new String[] { "", "", "", "" };

		filterSchema = new String[] { "", "" };

		// the last statement carries the current time
		dateSchema = new String[3];
		dateSchema[0] = "CREATE TABLE BOOKS_DATE (MODIFIED BIGINT)";
		dateSchema[1] = "DELETE FROM BOOKS_DATE";
		// Delete then insert keeps a single row; the time is taken when the class loads, so any
		// later run of dateSchema stores that load time, not the time of the call.
		dateSchema[2] = new StringBuffer().append("INSERT INTO BOOKS_DATE VALUES (").append(new Date().getTime()).append(")")
				.toString();

		// The seeding insert fills SEQUENCES with one plus the largest BOOKS ID and 1 for each of
		// the nine lookup counters; an empty BOOKS table starts at 1, since COALESCE turns the
		// missing maximum into 0.
		triggerSchema = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", stringTable[12], "" };
	}

	/** Open the table in the default data directory. */
	public RecordDatabase()
	{
		// Opens BOOKS under the configured directory plus dirSuffix with type id 17, the same
		// value getTypeId returns; table setup runs only when the open succeeded.
		super(AppConfig.getInstance().getDirectory() + dirSuffix, 17, true, stringTable[4]);
		if (isOpen())
		{
			initialize();
		}
	}

	/**
	 * Build a RecordDatabase object.
	 *
	 * @param directory The directory where the database should be held
	 */
	public RecordDatabase(String directory)
	{
		// The third argument comes from the books.path.default property, defaulting to true.
		super(directory, 17, AppConfig.getInstance().getBoolean(stringTable[3], true), stringTable[4]);
		// With books.path.default turned off, the path from the books.path property replaces the
		// one given, before initialize runs.
		if (!AppUtil.properties.getBoolean(stringTable[3], true))
		{
			setPath(AppUtil.properties.getString(stringTable[2]));
		}
		if (isOpen())
		{
			initialize();
		}
	}

	/** Create the tables when missing and make sure the record directory exists. */
	private void initialize()
	{
		// A read-only database gets neither tables nor the image directory.
		if (isReadOnly())
		{
			return;
		}
		try
		{
			// Whether the metadata reports a BOOKS table decides if this is a first run.
			boolean tableFound = this.metaData.getTables(null, null, stringTable[4], null).next();
			if (!tableFound)
			{
				// Order matters: the date and main tables come first, then the lookup tables, then
				// SEQUENCES, and triggerSchema last because its insert reads BOOKS and writes
				// SEQUENCES.
				executeAll(primarySchema);
				executeAll(dateSchema);
				executeAll(indexSchema);
				executeAll(filterSchema);
				executeAll(lookupSchema);
				executeAll(sortSchema);
				executeAll(keySchema);
				executeAll(eventSchema);
				executeAll(bindSchema);
				executeAll(historySchema);
				executeAll(codeSchema);
				executeAll(groupSchema);
				executeAll(itemSchema);
				executeAll(linkSchema);
				executeAll(triggerSchema);
			}
			// An existing database without SEQUENCES gets the table plus a seed row whose BOOKS
			// counter starts above the current largest ID, so new ids do not collide with stored
			// ones; on a first run the check is skipped because triggerSchema has already seeded
			// it.
			if ((tableFound || ControlFlags.alternate) && !statement.executeQuery(stringTable[13]).next())
			{
				executeAll(keySchema);
				executeAll(new String[]{ stringTable[12] });
			}
			// The image directory is the database directory plus "." plus the books.image.dir and
			// books.image.separator properties; mkdir creates only the last level of that path.
			File imageDir = new File(getDirectory() + "." + AppUtil.properties.getString(stringTable[10])
					+ AppUtil.properties.getString(stringTable[11]));
			if (!imageDir.exists())
			{
				imageDir.mkdir();
			}
		}
		catch (SQLException ex)
		{
			// SQL errors are only logged, so the object is still constructed and later queries
			// report their own failures.
			Log.general.debug(ex, ex);
		}
	}

	/**
	 * Get the date of the latest update.
	 *
	 * @return The latest date, or null
	 */
	public java.sql.Date getLatestDate()
	{
		// Reads the BOOKS_DATE timestamp; a failed query, for example when the table is absent,
		// runs dateSchema once and retries, and null comes back when no row is found or the retry
		// fails too.
		String findDate = stringTable[1];
		try
		{
			runQuery(findDate);
			ResultSet results = statement.getResultSet();
			results.next();
			if (countRows(results) > 0)
			{
				// The stored value is milliseconds since the epoch, turned straight into a
				// java.sql.Date.
				return (new java.sql.Date(results.getLong(1)));
			}
		}
		catch (SQLException ex)
		{
			try
			{
				// dateSchema writes the class-load time, so the date returned after this recovery
				// is when the class was loaded.
				executeAll(dateSchema);
				runQuery(findDate);
				ResultSet results = statement.getResultSet();
				results.next();
				if (countRows(results) > 0)
				{
					return (new java.sql.Date(results.getLong(1)));
				}
			}
			catch (SQLException ex1)
			{
				Log.general.debug(stringTable[0]);
				Log.general.debug(ex1, ex1);
			}
		}
		return (null);
	}

	/**
	 * Get a unique integer identifier for this table.
	 */
	public int getTypeId()
	{
		// Matches the type id 17 that both constructors pass to DatabaseTable.
		return (17);
	}

	/** For searching and listing. */
	public String[][] search(Vector fields, int[] searchCols)
	{
		// with the alternate flag set, each loop runs its first pass before checking its bound
		boolean alternate = ControlFlags.alternate;
		// Image filtering is decided while clauses are built and applied after the query;
		// wantMatches records whether records with an image file (criterion value "Y") or records
		// without one are kept.
		boolean filterByFiles = false;
		boolean wantMatches = false;
		// Null means no whole-table query has been chosen yet; otherwise the SQL text grows in
		// this variable criterion by criterion.
		String conditionClauses = null;

		//look for the empty simple field
		if (fields.size() == 1 && ((SearchCriterion) fields.elementAt(0)).value.trim().equals("*"))
		{
			// Both settings of books.search.simple give the same select-all text, so a lone "*"
			// criterion returns every record, still ordered by searchCols if given.
			if (AppUtil.properties.getBoolean(stringTable[57], true))
			{
				conditionClauses = stringTable[53];
			}
			else
			{
				conditionClauses = stringTable[55];
			}
		}

		if (conditionClauses == null)
		{
			if (AppUtil.properties.getBoolean(stringTable[57], true))
			{
				// Again both property settings start from the same "SELECT * FROM BOOKS WHERE "
				// prefix; each criterion then appends a bracketed group, joined to the previous
				// one by AND.
				conditionClauses = stringTable[59];
				if (alternate)
				{
					conditionClauses = stringTable[48];
				}
			}
			else
			{
				conditionClauses = stringTable[48];
			}
			boolean firstPass = alternate;
			for (int conditionCounter = 0; firstPass || conditionCounter < fields.size(); conditionCounter++)
			{
				firstPass = false;
				SearchCriterion field = (SearchCriterion) fields.elementAt(conditionCounter);
				String value = AppUtil.prepareSqlValue(field.value);
				// A null from prepareSqlValue ends the whole search with null.
				if (value == null)
				{
					return (null);
				}

				//add a conjunction
				if (conditionCounter > 0)
				{
					conditionClauses = conditionClauses + stringTable[61];
				}

				clause:
				{
					// The SPECIAL pseudo-column replaces the whole query instead of adding to it:
					// "0" selects records marked by the last import (MARKED = 'Y') and "1" selects
					// records where any of columns 73 to 82 equals today's date; any other value
					// adds no clause.
					if (field.columns[0].equals(stringTable[47]))
					{
						if (value.equals("0"))
						{
							conditionClauses = stringTable[40];
							if (!alternate)
							{
								break clause;
							}
						}
						if (!value.equals("1"))
						{
							break clause;
						}
						// Today's date is formatted with the books.today.format pattern, so it
						// only matches values stored in that same format.
						String thisDay = new SimpleDateFormat(AppUtil.properties.getString(stringTable[50]))
								.format(new java.sql.Date(System.currentTimeMillis()));
						// With today's date d the result is "SELECT * FROM BOOKS WHERE ((FIELD_73
						// = 'd') OR (FIELD_74 = 'd') OR ... OR (FIELD_82 = 'd')) ".
						conditionClauses = stringTable[56] + thisDay + stringTable[63] + stringTable[51] + thisDay
								+ stringTable[63] + stringTable[54] + thisDay + stringTable[63] + stringTable[44] + thisDay
								+ stringTable[63] + stringTable[41] + thisDay + stringTable[63] + stringTable[45] + thisDay
								+ stringTable[63] + stringTable[46] + thisDay + stringTable[63] + stringTable[52] + thisDay
								+ stringTable[63] + stringTable[43] + thisDay + stringTable[63] + stringTable[62] + thisDay
								+ stringTable[35] + stringTable[42];
						if (!alternate)
						{
							break clause;
						}
					}

					// The IN operator splits the raw value on commas, trims and prepares each
					// term, and ORs one equality per term; value "a, b" on ISBN appends " ((ISBN =
					// 'a') OR (ISBN = 'b')) ".
					if (field.operator.equals(stringTable[21]))
					{
						String slice = field.value;
						boolean first = true;
						boolean firstPart = alternate;
						conditionClauses = conditionClauses + stringTable[38];
						while (firstPart || !slice.equals(""))
						{
							firstPart = false;
							String term;
							int index = slice.indexOf(",");
							if (index != (-1))
							{
								term = slice.substring(0, index).trim();
								slice = slice.substring(index + 1);
							}
							else
							{
								term = slice.trim();
								slice = "";
							}
							if (!first)
							{
								conditionClauses = conditionClauses + stringTable[19];
							}
							first = false;
							conditionClauses = conditionClauses + "(" + field.columns[0] + stringTable[23]
									+ AppUtil.prepareSqlValue(term) + stringTable[22];
						}
						conditionClauses = conditionClauses + stringTable[42];
						break clause;
					}

					// HASIMAGE adds the always-true "(1 = 1)" so the SQL stays complete; the real
					// test runs after the query, against file names in the image directory.
					if (field.operator.equals(stringTable[60]))
					{
						filterByFiles = true;
						wantMatches = field.value.equals("Y");
						conditionClauses = conditionClauses + stringTable[49];
						if (!alternate)
						{
							break clause;
						}
					}

					// Ordinary criteria OR together one comparison per listed column inside " ("
					// and ") ".
					String columnClause = conditionClauses + stringTable[38];
					boolean firstColumn = alternate;
					for (int i2 = 0; firstColumn || i2 < field.columns.length; i2++)
					{
						firstColumn = false;
						if (i2 != 0)
						{
							columnClause = columnClause + stringTable[58];
						}
						column:
						{
							// A column entry that already starts with "(" is taken as a ready-made
							// SQL condition and appended unchanged.
							if (field.columns[i2].startsWith("("))
							{
								columnClause = columnClause + field.columns[i2];
								if (!alternate)
								{
									break column;
								}
							}
							String part = columnClause + "(" + field.columns[i2];
							// Asterisks become SQL "%" wildcards; without any wildcard, a partial
							// match wraps a non-blank value in "%" on both sides. Because value is
							// rewritten here and kept for the next column, the second column
							// already sees "%" and is not wrapped again.
							if (value.indexOf("*") != (-1) || value.indexOf("%") != (-1))
							{
								int q;
								while ((q = value.indexOf("*")) != (-1))
								{
									value = value.substring(0, q) + "%" + value.substring(q + 1);
								}
							}
							else if (field.partialMatch && !TextUtil.isBlank(value))
							{
								value = "%" + value + "%";
							}
							condition:
							{
								// Any "%" switches the comparison to LIKE and ignores the
								// operator; columns TITLE and AUTHOR with value "Smith*" give
								// "((TITLE LIKE 'Smith%') OR (AUTHOR LIKE 'Smith%')) ".
								if (value.indexOf("%") != (-1))
								{
									part = part + stringTable[18] + value + "'";
									if (!alternate)
									{
										break condition;
									}
								}
								// A blank value is compared with the empty literal, as in "(TITLE
								// = '')".
								if (TextUtil.isBlank(value))
								{
									part = part + " " + field.operator + stringTable[39];
									if (!alternate)
									{
										break condition;
									}
								}
								// Other values put the criterion's operator between the column and
								// the quoted value.
								part = part + " " + field.operator + stringTable[24] + value + "'";
							}
							columnClause = part + ")";
						}
					}
					conditionClauses = columnClause + stringTable[42];
				}
			}
		}

		//append the filter clause, if any
		String filterClause = buildFilterClause(searchCols);
		// searchCols, when given, becomes an ORDER BY list of column names; {0, 17} adds " ORDER
		// BY TITLE,AUTHOR".
		if (filterClause != null)
		{
			conditionClauses = conditionClauses + stringTable[25] + filterClause;
		}

		//execute search
		try
		{
			// The query result is kept in the inherited resultSet field and moved to its first row
			// before readRows converts it.
			resultSet = runQuery(conditionClauses);
			resultSet.next();
			String[][] matchingRecords = readRows(resultSet);
			if (matchingRecords != null && filterByFiles)
			{
				// indexes of records whose key prefixes a file in the record directory
				Vector nameMatches = new Vector();
				// A record counts as having an image when some file name starts with its ID
				// (column 46) followed by a dot, so ID 42 matches "42.jpg" but not "420.jpg".
				String[] mods = FileList.list(getDirectory() + "." + AppUtil.properties.getString(stringTable[10]));
				boolean firstName = alternate;
				for (int nNameCounter = 0; firstName || nNameCounter < matchingRecords.length; nNameCounter++)
				{
					firstName = false;
					String name = matchingRecords[nNameCounter][46] + ".";
					boolean firstMod = alternate;
					for (int nModCounter = 0; firstMod || nModCounter < mods.length; nModCounter++)
					{
						firstMod = false;
						if (mods[nModCounter].startsWith(name))
						{
							// Stopping at the first matching file adds each record index once,
							// which keeps the array sizes computed below equal to the number of
							// rows copied.
							nameMatches.addElement(new Integer(nNameCounter));
							if (!alternate)
							{
								break;
							}
						}
					}
				}
				String[][] matchingMatchingRecords;
				// Null also stands for an empty answer here, just as on the other no-result paths,
				// so callers cannot tell it from an error.
				if (wantMatches)
				{
					if (nameMatches.size() == 0)
					{
						return (null);
					}
					matchingMatchingRecords = new String[nameMatches.size()][];
				}
				else
				{
					if (nameMatches.size() == matchingRecords.length)
					{
						return (null);
					}
					matchingMatchingRecords = new String[matchingRecords.length - nameMatches.size()][];
				}
				int nIndex = 0;
				boolean firstRecord = alternate;
				// Copies the qualifying rows, in their original order, into the exactly sized
				// array.
				for (int nCounter = 0; firstRecord || nCounter < matchingRecords.length; nCounter++)
				{
					firstRecord = false;
					if (nameMatches.contains(new Integer(nCounter)))
					{
						if (wantMatches)
						{
							matchingMatchingRecords[nIndex++] = matchingRecords[nCounter];
						}
					}
					else
					{
						if (!wantMatches)
						{
							matchingMatchingRecords[nIndex++] = matchingRecords[nCounter];
						}
					}
				}
				return (matchingMatchingRecords);
			}
			return (matchingRecords);
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
			return (null);
		}
		catch (IOException ex)
		{
			Log.general.debug(ex, ex);
			return (null);
		}
	}

	/**
	 * Count records which satisfy a criteria.
	 *
	 * @param fieldName   The field to look in.
	 * @param value       The value to search for.
	 * @param op          The search operator.
	 * @param filterCodes Columns for the filter expression, or null.
	 * @return The total number found.
	 */
	public int countWhere(String fieldName, String value, String op, int[] filterCodes)
	{
		// Builds "SELECT * FROM BOOKS WHERE (" plus one condition on fieldName, runs it and
		// returns how many rows matched; the count stays 0 when the query fails.
		boolean alternate = ControlFlags.alternate;
		int nCount = 0;

		//prep the value by translating search characters
		String sqlValue = AppUtil.prepareSqlValue(value);

		//build the condition
		String conditionClauses = stringTable[20];
		// IN works as in search: "a,b" on ISBN gives "SELECT * FROM BOOKS WHERE ((ISBN = 'a') OR
		// (ISBN = 'b'))".
		if (op.equals(stringTable[21]))
		{
			String slice = value;
			boolean first = true;
			boolean firstPart = alternate;
			while (firstPart || !slice.equals(""))
			{
				firstPart = false;
				String term;
				int index = slice.indexOf(",");
				if (index != (-1))
				{
					term = slice.substring(0, index).trim();
					slice = slice.substring(index + 1);
				}
				else
				{
					term = slice.trim();
					slice = "";
				}
				if (!first)
				{
					conditionClauses = conditionClauses + stringTable[19];
				}
				first = false;
				conditionClauses = conditionClauses + "(" + fieldName + stringTable[23] + AppUtil.prepareSqlValue(term)
						+ stringTable[22];
			}
			conditionClauses = conditionClauses + ")";
		}
		else
		{
			String fieldClause = conditionClauses + fieldName;
			int q = 0;
			boolean firstPass = alternate;
			// Every asterisk becomes "%", and any "%" then forces LIKE, so countWhere("ISBN",
			// "12*", "=", null) runs "SELECT * FROM BOOKS WHERE (ISBN LIKE '12%')" while "123"
			// gives "(ISBN = '123')".
			while (firstPass || (q = sqlValue.indexOf("*")) != (-1))
			{
				firstPass = false;
				sqlValue = sqlValue.substring(0, q) + "%" + sqlValue.substring(q + 1);
			}
			condition:
			{
				if (sqlValue.indexOf("%") != (-1))
				{
					fieldClause = fieldClause + stringTable[18] + sqlValue + "'";
					if (!alternate)
					{
						break condition;
					}
				}
				fieldClause = fieldClause + " " + op + stringTable[24] + sqlValue + "'";
			}
			conditionClauses = fieldClause + ")";
		}

		//add any filter expressions
		String filterClause = buildFilterClause(filterCodes);
		if (filterClause != null)
		{
			conditionClauses = conditionClauses + stringTable[25] + filterClause;
		}
		try
		{
			//count the rows
			resultSet = runQuery(conditionClauses);
			nCount = countRows(resultSet);
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
		}
		// On a match the shared result set is moved to its first row before lookupFirst, findIds,
		// lookupField, updateField and incrementCounter read the matched rows through getLastRows.
		if (nCount > 0)
		{
			try
			{
				resultSet.next();
			}
			catch (SQLException ex1)
			{
				Log.general.debug(ex1, ex1);
			}
		}

		// return count
		return (nCount);
	}

	/**
	 * Count records which satisfy a criteria.
	 *
	 * @param field      The field to look in.
	 * @param value      The value to search for.
	 * @param substItems Columns for the filter expression, or null.
	 * @return The total number found.
	 */
	public int countByField(String field, String value, int[] substItems)
	{
		// Passes "=" as the operator, but a "*" or "%" in value still turns the test into LIKE
		// inside countWhere.
		return (countWhere(field, value, "=", substItems));
	}

	public String lookupFirst(String value)
	{
		// Matches on column 18 (ISBN) and returns column 0 of the first matching row, or null when
		// nothing matches.
		if (countByField(stringTable[5], value, (int[]) null) == 0)
		{
			return (null);
		}
		return (getLastRows()[0][0]);
	}

	public String[] findIds(String value)
	{
		boolean alternate = ControlFlags.alternate;
		// The array has one ID (column 46) per record with that ISBN, in the order the query
		// returned them; null when none match.
		int nCount = countByField(stringTable[5], value, (int[]) null);
		if (nCount == 0)
		{
			return (null);
		}
		String[][] items = getLastRows();
		String[] ids = new String[nCount];
		boolean firstPass = alternate;
		for (int nCounter = 0; firstPass || nCounter < nCount; nCounter++)
		{
			firstPass = false;
			ids[nCounter] = items[nCounter][46];
		}
		return (ids);
	}

	/** Get the number of rows in the table. */
	public int getRowCount()
	{
		String numRowsQuery = stringTable[28];
		try
		{
			// COUNT(*) yields one row, whose result set is closed here; 0 comes back on error, the
			// same as for an empty table.
			statement.executeQuery(numRowsQuery);
			ResultSet results = statement.getResultSet();
			results.next();
			int nReturn = results.getInt(1);
			results.close();
			return (nReturn);
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
			return (0);
		}
	}

	/**
	 * Is this an existing datum?
	 *
	 * @param value The name.
	 * @return true if it is, false otherwise.
	 */
	public boolean exists(String value)
	{
		// A null value is answered with false and no query is run.
		if (value == null)
		{
			return (false);
		}
		// The value is passed separately for the "?" placeholder instead of being joined into the
		// SQL text.
		String exists = stringTable[36] + ")";
		try
		{
			if (countRows(exists, value) > 0)
			{
				return (true);
			}
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
		}
		return (false);
	}

	/**
	 * Is this an existing datum with the given id?
	 *
	 * @param value     The name.
	 * @param id        The id to test.
	 * @return true if it is, false otherwise.
	 */
	public boolean existsWithId(String value, long id)
	{
		if (value == null)
		{
			return (false);
		}
		// The long id is joined in as a number; for id 7 the SQL ends with "(ISBN = ? AND ID =
		// 7)".
		String exists = stringTable[36] + stringTable[37] + id + ")";
		try
		{
			if (countRows(exists, value) > 0)
			{
				return (true);
			}
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
		}
		return (false);
	}

	/**
	 * Save an item's data into the database.
	 *
	 * @param blob An array containing the item's data.
	 * @return ID number, or -1 on error or when the item already exists.
	 */
	public long insertRecord(String[] blob)
	{
		// blob must hold one entry per column index from 0 to 92, since each of those except 44
		// and 46 is read.
		boolean alternate = ControlFlags.alternate;
		// The id is drawn from the BOOKS sequence before the duplicate check, so a rejected
		// duplicate still advances the sequence.
		long id = nextSequence(stringTable[4]);
		// Unless books.allow.duplicates is enabled, an ISBN (column 18) that is already present
		// makes the insert return -1.
		if (!AppUtil.properties.isEnabled(stringTable[34]) && exists(blob[18]))
		{
			return (-1L);
		}
		String types = stringTable[31];
		String sql = stringTable[32];
		boolean firstPass = alternate;
		// Builds the column list and value list in step for columns 0 to 92; custom columns
		// numbered 93 and above are not written.
		for (int nCounter = 0; firstPass || nCounter < 93; nCounter++)
		{
			firstPass = false;
			types = types + getColumnName(nCounter) + ",";
			// column 46 takes the new id, column 44 the current date
			if (nCounter == 44 || nCounter == 46)
			{
				if (nCounter == 46)
				{
					sql = sql + id + ",";
					if (!alternate)
					{
						continue;
					}
				}
				// java.sql.Date prints as yyyy-mm-dd, so the ADDED column gets today's date as a
				// quoted literal.
				sql = sql + "'" + new java.sql.Date(new Date().getTime()).toString() + stringTable[33];
				if (!alternate)
				{
					continue;
				}
			}
			String value = blob[nCounter];
			String quoted = null;
			// Values longer than the column limit are cut and logged; "1234567" for a
			// six-character column is stored as "123456". Columns without a limit (-1) and null
			// values go to quoteSql as null.
			int length = getColumnLength(nCounter);
			if (length != (-1) && value != null)
			{
				if (value.length() > length)
				{
					value = value.substring(0, length);
					Log.general.debug(stringTable[30] + getColumnName(nCounter) + stringTable[29] + getColumnLength(nCounter));
				}
				quoted = AppUtil.prepareSqlValue(value);
			}
			sql = sql + AppUtil.quoteSql(quoted) + ",";
		}
		// Drops the trailing comma from each list before closing its parenthesis.
		String typeParen = types.substring(0, types.length() - 1) + ")";
		String valuesParen = sql.substring(0, sql.length() - 1) + ")";
		try
		{
			// Returns the new id on success and -1 when the statement fails.
			executeUpdate(typeParen + valuesParen);
			return (id);
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
			return (-1L);
		}
	}

	/**
	 * Update the row whose column 46 matches the given data.
	 *
	 * @param blob The data to store.
	 * @return true on non error.
	 */
	public boolean update(String[] blob)
	{
		// Writes every column except 44 (ADDED) and 46 (ID) back to the row whose ID equals
		// blob[46], with the same truncation and quoting as insertRecord.
		boolean alternate = ControlFlags.alternate;
		String sql2 = stringTable[6];
		boolean firstPass = alternate;
		for (int nCounter = 0; firstPass || nCounter < 93; nCounter++)
		{
			firstPass = false;
			// columns 44 and 46 are left unchanged
			if ((nCounter == 44 || nCounter == 46) && !alternate)
			{
				continue;
			}
			// The statement grows as "UPDATE BOOKS SET TITLE = 'x',FIELD_01 = ...", one assignment
			// per column, and the trailing comma is dropped afterwards.
			String columnClause = sql2 + getColumnName(nCounter) + stringTable[9];
			String value = blob[nCounter];
			String quoted = null;
			int nLength = getColumnLength(nCounter);
			if (nLength != (-1) && value != null)
			{
				if (value.length() > nLength)
				{
					value = value.substring(0, nLength);
					Log.general.debug(stringTable[65]);
				}
				quoted = AppUtil.prepareSqlValue(value);
			}
			sql2 = columnClause + AppUtil.quoteSql(quoted) + ",";
		}
		sql2 = sql2.substring(0, sql2.length() - 1);
		// The row is chosen by the ID in blob[46], prepared and quoted like the other values.
		sql2 = sql2 + stringTable[64] + AppUtil.quoteSql(AppUtil.prepareSqlValue(blob[46])) + ")";
		try
		{
			// Only an SQLException gives false.
			executeUpdate(sql2);
			return (true);
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
			return (false);
		}
	}

	/**
	 * Get the value of a field in a record.
	 *
	 * @param name  The key to look for.
	 * @param field The field to get.
	 * @return The field value.
	 */
	public String lookupField(String name, String field)
	{
		// name is matched against the ID column, and field is resolved through indexOfColumn, so
		// built-in names match in any case; null comes back for no record or an unknown field.
		if (countByField(stringTable[66], name, (int[]) null) == 0)
		{
			return (null);
		}
		String[][] items = getLastRows();
		int col = indexOfColumn(field);
		if (col == (-1))
		{
			return (null);
		}
		return (items[0][col]);
	}

	/**
	 * Get the contents of the first column of a record.
	 *
	 * @param name The key to look for.
	 * @return The field value.
	 */
	public String lookupByKey(String name)
	{
		// Returns the TITLE (column 0) of the record with that ID.
		return (lookupField(name, getColumnName(0)));
	}

	/**
	 * Change the value of a field in a record which already exists.
	 *
	 * @param name  The key to look for.
	 * @param field The field to update.
	 * @param value The new field value.
	 * @return Field value change indicator. 0 means nothing changed, 1 means
	 *         success, -1 means error.
	 */
	public int updateField(String name, String field, String value)
	{
		// Returns -1 for no record with that ID, an unknown field or a failed update, 0 when the
		// stored value already equals value, and 1 after a successful write.
		if (countByField(stringTable[66], name, (int[]) null) == 0)
		{
			Log.detail.debug(stringTable[68] + name);
			return (-1);
		}
		String[][] items = getLastRows();
		Log.detail.debug(stringTable[70] + name + " " + items[0][0]);
		int col = indexOfColumn(field);
		if (col == (-1))
		{
			return (-1);
		}
		Log.detail.debug(stringTable[70] + field);
		if (!items[0][col].equals(value))
		{
			// The change is made in the row just read and the whole row is written back through
			// update, so the other columns are rewritten with their current values.
			items[0][col] = value;
			if (update(items[0]))
			{
				Log.detail.debug(stringTable[67] + field + "=" + value);
				return (1);
			}
			Log.detail.debug(stringTable[69] + field + "=" + value);
			return (-1);
		}
		return (0);
	}

	/** Increment the counter in column 34 for a specific record. */
	public boolean incrementCounter(String name)
	{
		// Finds the record by ISBN and changes only the first matching row, so with duplicate
		// ISBNs the others keep their counts.
		if (countByField(stringTable[5], name, (int[]) null) == 0)
		{
			Log.detail.debug(stringTable[16] + name);
			return (false);
		}
		String[][] items = getLastRows();
		String count = items[0][34];
		int copies = 0;
		try
		{
			// A missing or non-numeric count is treated as 0 and so becomes 1; "3" becomes "4".
			copies = Integer.parseInt(count);
		}
		catch (Exception ex)
		{
		}
		String next = "" + (copies + 1);
		Log.detail.debug(stringTable[15] + name + "=" + next);
		items[0][34] = next;
		if (update(items[0]))
		{
			Log.detail.debug(stringTable[14] + next);
			return (true);
		}
		Log.detail.debug(stringTable[17] + next);
		return (false);
	}

	/** Clear the "last import" mark (column 83) of every record. */
	public void clearImportMarks()
	{
		try
		{
			// Produces "UPDATE BOOKS SET MARKED = 'N' WHERE (MARKED = 'Y')", emptying the set that
			// the SPECIAL "0" search selects.
			executeUpdate(stringTable[6] + getColumnName(83) + stringTable[75] + stringTable[7] + getColumnName(83)
					+ stringTable[76]);
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
		}
	}

	/**
	 * Mark an item as added by the last import, through column 83.
	 *
	 * @param id The key of the item (column 46).
	 */
	public void markImported(String id)
	{
		try
		{
			// id is joined in unquoted as "WHERE (ID = id)", so it has to be the numeric text of
			// an ID.
			executeUpdate(stringTable[6] + getColumnName(83) + stringTable[8] + stringTable[7] + getColumnName(46)
					+ stringTable[9] + id + ")");
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
		}
	}

	/**
	 * Return a field editing component.
	 *
	 * @param fieldType The column index.
	 */
	public JComponent createEditor(int fieldType)
	{
		JComponent out;
		// Lookup combos receive the table behind the list and a maximum length equal to that
		// table's NAME size: 128 for authors, titles, publishers and notes, 32 for codes, links,
		// groups, years and subjects.
		switch (fieldType)
		{
			case 0:
				out = new TitleEditor();
				break;

			case 17:
			{
				AutoCompleteCombo combo = new AutoCompleteCombo(this, stringTable[90], TitleItems.getItems(), 128);
				combo.setToolTipText(stringTable[95]);
				combo.setSelectedIndex(-1);
				combo.setEditEnabled(false);
				out = combo;
				break;
			}

			case 22:
				out = new KeywordsEditor();
				break;

			case 23:
			{
				AutoCompleteCombo combo = new AutoCompleteCombo(this, stringTable[104], TitleItems.getItems(), 128);
				combo.setToolTipText(stringTable[87]);
				combo.setSelectedIndex(-1);
				combo.setEditEnabled(false);
				out = combo;
				break;
			}

			case 28:
			{
				AutoCompleteCombo combo = new AutoCompleteCombo(this, stringTable[89], TitleItems.getItems(), 32);
				combo.setToolTipText(stringTable[88]);
				combo.setSelectedIndex(-1);
				combo.setEditEnabled(false);
				out = combo;
				break;
			}

			// One-character flag columns are edited with check boxes.
			case 29:
			case 30:
			case 38:
			case 39:
			case 40:
			case 47:
			case 48:
				out = new CheckBoxEditor(getColumnName(fieldType));
				break;

			case 31:
			{
				AutoCompleteCombo combo = new AutoCompleteCombo(this, stringTable[86], TitleItems.getItems(), 32);
				combo.setToolTipText(stringTable[94]);
				combo.setSelectedIndex(-1);
				combo.setEditEnabled(false);
				out = combo;
				break;
			}

			case 32:
			{
				AutoCompleteCombo combo = new AutoCompleteCombo(this, stringTable[101], TitleItems.getItems(), 32);
				combo.setToolTipText(stringTable[93]);
				combo.setSelectedIndex(-1);
				combo.setEditEnabled(false);
				out = combo;
				break;
			}

			case 34:
				out = new StatusEditor();
				break;

			case 35:
			{
				AutoCompleteCombo combo = new AutoCompleteCombo(this, stringTable[92], TitleItems.getItems(), 32);
				combo.setToolTipText(stringTable[103]);
				combo.setSelectedIndex(-1);
				combo.setEditEnabled(false);
				out = combo;
				break;
			}

			case 36:
			{
				AutoCompleteCombo combo = new AutoCompleteCombo(this, stringTable[96], TitleItems.getItems(), 32);
				combo.setToolTipText(stringTable[102]);
				combo.setSelectedIndex(-1);
				combo.setEditEnabled(false);
				out = combo;
				break;
			}

			case 37:
			{
				AutoCompleteCombo combo = new AutoCompleteCombo(this, stringTable[91], TitleItems.getItems(), 128);
				combo.setToolTipText(stringTable[97]);
				combo.setSelectedIndex(-1);
				combo.setEditEnabled(false);
				out = combo;
				break;
			}

			case 41:
				out = new RatingEditor();
				break;

			case 43:
			{
				// The memo's 4096-character limit matches the COMMENTS column and getColumnLength
				// for column 43.
				LimitedTextArea memo = new LimitedTextArea(4, 25);
				memo.setBorder(BorderFactory.createLoweredBevelBorder());
				memo.setToolTipText(stringTable[98]);
				memo.setLineWrap(true);
				memo.setWrapStyleWord(true);
				memo.setMaxLength(4096);
				out = new JScrollPane(memo);
				break;
			}

			case 49:
			{
				AutoCompleteCombo combo = new AutoCompleteCombo(this, stringTable[99], TitleItems.getItems(), 128);
				combo.setToolTipText(stringTable[100]);
				combo.setSelectedIndex(-1);
				combo.setEditEnabled(false);
				out = combo;
				break;
			}

			default:
				// Other columns get a text field limited to getColumnLength, which is -1 for
				// columns without a limit.
				out = new TextFieldEditor(0, getColumnLength(fieldType));
				break;
		}
		return (out);
	}

	/** The column names reported by the database, without the excluded prefixes. */
	public String[] listNames()
	{
		boolean alternate = ControlFlags.alternate;
		// Reads column 4 of each row that getColumns returns for BOOKS; names starting with "X_"
		// or "RESERVED_" are left out, so RESERVED_84 to RESERVED_92 never appear.
		ResultSet list = getColumns(stringTable[4]);
		Vector names = new Vector();
		try
		{
			boolean firstPass = alternate;
			// An SQLException ends the scan silently and the names gathered so far are returned.
			while (firstPass || list.next())
			{
				firstPass = false;
				String name = list.getString(4);
				if (!name.startsWith(stringTable[71]) && !name.startsWith(stringTable[72]))
				{
					names.addElement(name);
				}
			}
		}
		catch (SQLException ex)
		{
		}
		int nCount = names.size();
		String[] out = new String[nCount];
		boolean firstPass = alternate;
		for (int nCounter = 0; firstPass || nCounter < nCount; nCounter++)
		{
			firstPass = false;
			out[nCounter] = (String) names.elementAt(nCounter);
		}
		return (out);
	}

	/** The list of names of the fields. */
	public String[] getColumnLabels()
	{
		// Returns the 84 built-in names from TITLE to MARKED in upper case, then the four custom
		// labels for indexes 93 to 96 (empty when unset), 88 entries in all; from position 84 on,
		// a label's position is nine less than its column index.
		boolean alternate = ControlFlags.alternate;
		Vector fields = new Vector();
		boolean firstPass = alternate;
		for (int nCounter = 0; firstPass || nCounter < columnNames.length; nCounter++)
		{
			firstPass = false;
			String field = columnNames[nCounter].toUpperCase();
			if (!field.startsWith(stringTable[71]) && !field.startsWith(stringTable[72]))
			{
				fields.addElement(field);
			}
		}
		firstPass = alternate;
		for (int nCounter = 93; firstPass || nCounter < 97; nCounter++)
		{
			firstPass = false;
			fields.addElement(AppUtil.properties.getStringOrDefault(stringTable[26] + nCounter, ""));
		}
		int nLen = fields.size();
		String[] out = new String[nLen];
		firstPass = alternate;
		for (int nCounter = 0; firstPass || nCounter < nLen; nCounter++)
		{
			firstPass = false;
			out[nCounter] = (String) fields.elementAt(nCounter);
		}
		return (out);
	}

	/**
	 * Return the name of a column.
	 *
	 * @param index The column index
	 * @return Column name
	 */
	public String getColumnName(int index)
	{
		// Indexes from 93 up come from books.custom.column.<index> and are empty when that
		// property is unset; lower indexes go straight into columnNames, so a negative index
		// throws.
		if (index >= 93)
		{
			return (AppUtil.properties.getStringOrDefault(stringTable[26] + index, ""));
		}
		return (columnNames[index].toUpperCase());
	}

	/**
	 * Return the index of a column.
	 *
	 * @param name The column name
	 * @return Column index, or -1 when unknown
	 */
	public int indexOfColumn(String name)
	{
		// Built-in names match in any case; custom names are then compared case-sensitively from
		// index 93 upward, stopping at the first unset property, so with 93 and 94 set and 95
		// unset, a name stored at 96 is never found.
		boolean firstPass = ControlFlags.alternate;
		for (int nCounter = 0; firstPass || nCounter < columnNames.length; nCounter++)
		{
			firstPass = false;
			if (name.equalsIgnoreCase(columnNames[nCounter]))
			{
				return (nCounter);
			}
		}
		int out = 93;
		while (true)
		{
			String col = AppUtil.properties.getStringOrDefault(stringTable[26] + out, null);
			if (col == null)
			{
				return (-1);
			}
			if (col.equals(name))
			{
				return (out);
			}
			out++;
		}
	}

	/**
	 * Get the max number of characters in a column.
	 *
	 * @param col The column index
	 * @return The maximum number of characters which can be stored in a given column, or -1.
	 */
	public int getColumnLength(int col)
	{
		// These limits drive truncation in insertRecord and update and the size of the default
		// editor; -1 covers column 44 (ADDED), column 46 (ID), columns 84 and above, and negative
		// indexes.
		switch (col)
		{
			case 0:
				return (256);

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				return (75);

			case 11:
				return (75);

			case 12:
				return (75);

			case 13:
				return (75);

			case 14:
				return (75);

			case 15:
				return (75);

			case 16:
				return (75);

			case 17:
				return (6);

			case 18:
				return (25);

			case 19:
				return (13);

			case 20:
				return (16);

			case 21:
				return (32);

			case 22:
				return (256);

			case 23:
				return (6);

			case 24:
				return (75);

			case 25:
				return (75);

			case 26:
				return (32);

			case 27:
				return (32);

			case 28:
				return (6);

			case 29:
				return (1);

			case 30:
				return (1);

			case 31:
				return (6);

			case 32:
				return (6);

			case 33:
				return (32);

			case 34:
				return (6);

			case 35:
				return (6);

			case 36:
				return (6);

			case 37:
				return (6);

			case 38:
				return (1);

			case 39:
				return (1);

			case 40:
				return (1);

			case 41:
				return (12);

			case 42:
				return (12);

			case 43:
				return (4096);

			case 45:
				return (64);

			case 47:
				return (1);

			case 48:
				return (1);

			case 49:
				return (6);

			case 50:
				return (256);

			case 51:
				return (256);

			case 52:
				return (75);

			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
				return (75);

			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
				return (256);

			case 83:
				return (1);

			default:
				return (-1);
		}
	}

	/** Build the column list used to limit the query, or null without a filter list. */
	private String buildFilterClause(int[] filterList)
	{
		// Joins the names of the given column indexes with commas, so {0, 46} gives "TITLE,ID";
		// null when no list is given, which callers take as no ORDER BY.
		String filterClause = null;
		if (filterList != null)
		{
			filterClause = "";
			boolean firstPass = ControlFlags.alternate;
			for (int nCounter = 0; firstPass || nCounter < filterList.length; nCounter++)
			{
				firstPass = false;
				if (nCounter != 0)
				{
					filterClause = filterClause + ",";
				}
				filterClause = filterClause + getColumnName(filterList[nCounter]);
			}
		}
		return (filterClause);
	}

	/**
	 * Enumerate the primary keys of all the records.
	 *
	 * @return The keys as a vector.
	 */
	public Vector listValues()
	{
		Vector out = new Vector();
		// Lists the ISBN of every record in query order, replacing a null ISBN with "(none)";
		// after an SQL error the vector holds whatever was read before the failure.
		String primaryKeyQuery = stringTable[74];
		try
		{
			resultSet = runQuery(primaryKeyQuery);
			boolean firstPass = ControlFlags.alternate;
			while (firstPass || resultSet.next())
			{
				firstPass = false;
				String key = resultSet.getString(1);
				if (key == null)
				{
					key = stringTable[73];
				}
				out.addElement(key);
			}
			return (out);
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
		}
		return (out);
	}

	/**
	 * Enumerate the contents of the first column of all the records.
	 *
	 * @return The values as a vector.
	 */
	public Vector listFirstColumn()
	{
		Vector out = new Vector();
		// Lists the TITLE of every record and keeps null titles as null entries; after an error it
		// returns what was read so far.
		String listFirstColumnQuery = stringTable[27];
		try
		{
			resultSet = runQuery(listFirstColumnQuery);
			boolean firstPass = ControlFlags.alternate;
			while (firstPass || resultSet.next())
			{
				firstPass = false;
				out.addElement(resultSet.getString(1));
			}
			return (out);
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
		}
		return (out);
	}

	/**
	 * Determine and return the next available record identifier for a specific
	 * data table.
	 *
	 * @param recordName The table to add the entity to.
	 * @return The next available index, or -1 on error.
	 */
	public synchronized long nextSequence(String recordName)
	{
		// The method is synchronized on this instance, so its read and its increment do not
		// interleave with another call on the same object.
		if (recordName.equalsIgnoreCase(stringTable[77]))
		{
			try
			{
				// For BOOKS_COUNTER the value lives in that table's NEXT_ID column, which is read
				// and then set to one more.
				ResultSet results = runQuery(stringTable[85] + recordName + stringTable[78]);
				results.next();
				long id = results.getLong(1);
				executeUpdate(stringTable[80] + recordName + stringTable[83] + (id + 1L) + stringTable[78]);
				return (id);
			}
			catch (SQLException ex)
			{
				Log.general.debug(ex, ex);
				return (-1L);
			}
		}
		try
		{
			// Otherwise recordName names a column of SEQUENCES; with BOOKS at 42 the call returns
			// 42 and stores 43, and any SQL error gives -1.
			ResultSet results = runQuery(stringTable[81] + recordName + stringTable[84] + stringTable[79]);
			results.next();
			long id = results.getLong(1);
			executeUpdate(stringTable[82] + recordName + stringTable[9] + (id + 1L) + stringTable[79]);
			return (id);
		}
		catch (SQLException ex)
		{
			Log.general.debug(ex, ex);
			return (-1L);
		}
	}

	/**
	 * The table name.
	 */
	public String getTableName()
	{
		// The same table name that both constructors pass to DatabaseTable.
		return (stringTable[4]);
	}

	/**
	 * A cell value changed.
	 */
	public void onFieldChanged(String value, String field)
	{
	}

	private static char[] decodeChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x1a;
		}
		return (chars);
	}

	private static String decodeString(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 0x21;
					break;

				case 1:
					key = 0x5e;
					break;

				case 2:
					key = 0x24;
					break;

				case 3:
					key = 0x0b;
					break;

				default:
					key = 0x1a;
					break;
			}
			chars[i] ^= key;
		}
		return (new String(chars).intern());
	}
}
