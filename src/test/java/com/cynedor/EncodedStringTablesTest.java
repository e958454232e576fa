package com.cynedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EncodedStringTablesTest {

	private EncodedStringTables db;

	@Before
	public void open() throws Exception {
		System.setProperty("data.dir", Files.createTempDirectory("library").toString());
		db = new EncodedStringTables();
	}

	@After
	public void close() {
		db.close();
	}

	/** a record with title, author, key (column 2) and number (column 24) */
	private static String[] record(String title, String author, String key, String number) {
		String[] values = new String[59];
		values[0] = title;
		values[1] = author;
		values[2] = key;
		values[24] = number;
		return values;
	}

	private static Vector criteria(String column, String operator, String value, boolean partial) {
		Vector criteria = new Vector();
		criteria.addElement(new SearchCriterion(new String[] { column }, operator, value, partial));
		return criteria;
	}

	private static String titles(String[][] rows) {
		if (rows == null)
			return null;
		String titles = "";
		for (int i = 0; i < rows.length; i++)
			titles += (i == 0 ? "" : ",") + rows[i][0];
		return titles;
	}

	private String first(String sql) throws Exception {
		ResultSet set = db.query(sql);
		return set.next() ? set.getString(1) : null;
	}

	private void addThree() {
		assertEquals(1, db.insertRecord(record("Beta", "Cole", "smith", "100")));
		assertEquals(2, db.insertRecord(record("Alpha", "Adams", "jones", "200")));
		assertEquals(3, db.insertRecord(record("Gamma's", "Baker", "o'brien", "300")));
	}

	@Test
	public void createsSchemaAndSequencesThenReopensWithData() throws Exception {
		assertEquals("1", first("SELECT NOTES FROM SEQUENCES"));
		for (String list : new String[] { "TITLES", "AUTHORS", "SUBJECTS", "PUBLISHERS", "YEARS", "NOTES" })
			assertEquals("0", first("SELECT COUNT(*) FROM " + list));
		assertTrue(new File(db.dataDirectory() + ".media/").isDirectory());
		addThree();
		db.close();

		db = new EncodedStringTables();
		assertEquals(3, db.getRowCount());
		assertEquals(4, db.insertRecord(record("Delta", "Dunn", "dunn", "400")));
		// a database without its sequences gets them back from the highest ids
		db.executeUpdate("DROP TABLE SEQUENCES");
		db.close();
		db = new EncodedStringTables();
		assertEquals(5, db.insertRecord(record("Epsilon", "Eve", "eve", "500")));
		assertEquals(1, db.nextSequence("TITLES"));
		assertEquals(-1, db.nextSequence("NOTHING"));
	}

	@Test
	public void latestDateIsTheDayOfTheLastRecordAdded() throws Exception {
		assertNull(db.getLatestDate());
		addThree();
		assertEquals(LocalDate.now().toString(), db.getLatestDate().toString());
		db.executeUpdate("DROP VIEW LIBRARY_DATE");
		assertEquals(LocalDate.now().toString(), db.getLatestDate().toString());
	}

	@Test
	public void searchesWithCriteria() throws Exception {
		addThree();
		Vector all = criteria(null, "=", "*", false);
		assertEquals("Alpha,Gamma's,Beta", titles(db.searchPages(all, new int[] { 1 })));
		Vector either = new Vector();
		either.addElement(new SearchCriterion(new String[] { "TITLE", "AUTHOR" }, "=", "Cole", false));
		assertEquals("Beta", titles(db.searchPages(either, null)));
		assertEquals("Alpha,Gamma's", titles(db.searchPages(criteria("TITLE", "<>", "Beta", false), new int[] { 0 })));
		assertEquals("Gamma's", titles(db.searchPages(criteria("TITLE", "=", "Gamma's", false), null)));
		assertEquals("Alpha,Beta", titles(db.searchPages(criteria("TITLE", "=", "*a", false), new int[] { 0 })));
		assertEquals("Alpha", titles(db.searchPages(criteria("TITLE", "=", "lph", true), null)));
		assertEquals("Beta,Gamma's", titles(db.searchPages(criteria("ITEM_NR", "IN", "100, 300", false), new int[] { 0 })));

		// a list is one criterion: it does not outweigh the others
		Vector both = criteria("TITLE", "=", "Nothing", false);
		both.addElement(new SearchCriterion(new String[] { "ITEM_NR" }, "IN", "100,200", false));
		assertNull(db.searchPages(both, null));
		// a criterion without a value is rejected
		Vector rejected = criteria("TITLE", "=", "Beta", false);
		rejected.addElement(new SearchCriterion(new String[] { "AUTHOR" }, "=", null, false));
		assertNull(db.searchPages(rejected, null));

		assertTrue(new File(db.dataDirectory() + ".media/2.jpg").createNewFile());
		assertEquals("Alpha", titles(db.searchPages(criteria("TITLE", "HASMEDIA", "Y", false), null)));
		assertEquals("Beta,Gamma's", titles(db.searchPages(criteria("TITLE", "HASMEDIA", "N", false), new int[] { 0 })));
	}

	@Test
	public void countsAndLooksUp() {
		addThree();
		assertEquals(3, db.getRowCount());
		assertEquals(2, db.countMatching("TITLE", "Beta", "<>", null));
		assertEquals(2, db.countMatching("TITLE", "*a", "=", null));
		assertEquals(2, db.countMatching("ITEM_KEY", "smith, o'brien", "IN", null));
		assertEquals(1, db.countEquals("ITEM_KEY", "jones", null));
		assertEquals(0, db.countEquals("ITEM_KEY", "nobody", null));
		assertEquals("Beta", db.findFirstValue(" Smith "));
		assertEquals("Alpha", db.findFirstValue("200"));
		assertNull(db.findFirstValue("nobody"));
		assertArrayEquals(new String[] { "2" }, db.findAllValues("jones"));
		assertNull(db.findAllValues("nobody"));
		assertTrue(db.hasItemKey("o'brien"));
		assertFalse(db.hasItemKey("nobody"));
		assertFalse(db.hasItemKey(null));
		assertTrue(db.hasItemNr("300"));
		assertFalse(db.hasItemNr("999"));
		assertTrue(db.existsByItemKeyAndId("jones", 2));
		assertFalse(db.existsByItemKeyAndId("jones", 1));
	}

	@Test
	public void insertsAndUpdatesRecords() throws Exception {
		addThree();
		assertEquals(-1, db.insertRecord(record("Again", "Adams", "jones", "201")));
		assertEquals(-1, db.insertRecord(record("Again", "Adams", "JONES ", "202")));
		assertEquals(-1, db.insertRecord(record("Again", "Baker", "o'brien", "301")));
		assertEquals(3, db.getRowCount());

		db.countEquals("ID", "3", null);
		String[] row = db.getRows()[0];
		assertEquals(LocalDate.now().toString(), row[18]);
		row[0] = "Gamma 2";
		row[2] = " O'Neil ";
		row[18] = "1999-01-01";
		assertTrue(db.updateRecord(row));
		db.countEquals("ID", "3", null);
		row = db.getRows()[0];
		assertEquals("Gamma 2", row[0]);
		assertEquals("o'neil", row[2]);
		assertEquals(LocalDate.now().toString(), row[18]);
		assertEquals("3", row[20]);
	}

	@Test
	public void countsCopiesAndMarksTheLastImport() throws Exception {
		addThree();
		assertTrue(db.incrementCounter("smith"));
		assertTrue(db.incrementCounter("smith"));
		assertTrue(db.incrementCounter("300"));
		assertFalse(db.incrementCounter("nobody"));
		assertEquals("2", first("SELECT COPIES FROM LIBRARY WHERE ID = 1"));
		assertEquals("1", first("SELECT COPIES FROM LIBRARY WHERE ID = 3"));

		Vector marked = criteria("SPECIAL", "=", "0", false);
		db.clearImportMarks();
		db.markImported("1");
		db.markImported("3");
		db.markImported("-1");
		assertEquals("Beta,Gamma's", titles(db.searchPages(marked, new int[] { 0 })));
		db.clearImportMarks();
		assertNull(db.searchPages(marked, null));
		assertEquals(21, db.indexOfColumn("x_last_import"));
		assertFalse(Arrays.asList(db.listNames()).contains("X_LAST_IMPORT"));
	}
}
