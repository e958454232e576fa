package com.cynedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.junit.Before;
import org.junit.Test;

public class CacheTableTest {

	private String dir;
	private CacheTable discs;

	@Before
	public void openCollection() throws Exception {
		dir = Files.createTempDirectory("discs").toString();
		System.setProperty("data.dir", dir);
		discs = new CacheTable();
		// Ids start at 1 and follow the insert order.
		assertEquals(1, discs.insert(disc("Blue Train", "N-1")));
		assertEquals(2, discs.insert(disc("Kind of Blue", "N-2")));
		assertEquals(3, discs.insert(disc("A Love Supreme", "N-3")));
	}

	private static String[] disc(String title, String itemNr) {
		// Column 0 is the title, 10 is ITEM_NR and 13 is the category ("Jazz").
		String[] values = new String[55];
		values[0] = title;
		values[10] = itemNr;
		values[13] = "Jazz";
		return values;
	}

	private static Vector criteria(String column, String operator, String value, boolean partial) {
		Vector criteria = new Vector();
		criteria.addElement(new SearchCriterion(new String[] { column }, operator, value, partial));
		return criteria;
	}

	/** the ids of the rows, in order */
	private static String ids(String[][] rows) {
		if (rows == null)
			return "";
		String ids = "";
		for (String[] row : rows)
			ids += row[29] + " ";
		return ids.trim();
	}

	@Test
	public void firstOpenCreatesTheSchemaAndReopenFindsTheRows() {
		assertTrue(new File(dir, "discs.images").isDirectory());
		assertNotNull(discs.lastModified());
		discs.close();
		CacheTable reopened = new CacheTable();
		assertEquals(3, reopened.countRows());
		assertEquals("Kind of Blue", reopened.lookupFirst("N-2"));
		assertNotNull(reopened.lastModified());
		assertEquals(4, reopened.insert(disc("Giant Steps", "N-4")));
	}

	@Test
	public void searchesWithCriteria() throws Exception {
		Vector all = criteria(null, "=", "*", false);
		// Sorting by title gives A Love Supreme (3), Blue Train (1), Kind of Blue (2).
		assertEquals("3 1 2", ids(discs.search(all, new int[] { 0 })));
		// Both titles starting with "B" or later compare above "B"; "A Love Supreme" does not.
		assertEquals("1 2", ids(discs.search(criteria("TITLE", ">", "B", false), new int[] { 0 })));
		assertEquals("2", ids(discs.search(criteria("TITLE", "=", "Kind of Blue", false), null)));
		// An empty value matches nothing.
		assertEquals("", ids(discs.search(criteria("TITLE", "=", "", false), null)));
		// comma list: every element trimmed, the list bracketed when another criterion comes first
		assertEquals("1 3", ids(discs.search(criteria("ITEM_NR", "IN", "N-1, N-3", false), new int[] { 29 })));
		Vector two = criteria("TITLE", "=", "Nothing", false);
		two.addElement(new SearchCriterion(new String[] { "ITEM_NR" }, "IN", "N-1,N-2", false));
		// The criteria must all hold: a failing first one leaves no rows.
		assertEquals("", ids(discs.search(two, null)));
		two.setElementAt(new SearchCriterion(new String[] { "TITLE" }, "=", "Blue Train", false), 0);
		assertEquals("1", ids(discs.search(two, null)));
		// partial match over two columns, and a * wildcard
		Vector partial = new Vector();
		partial.addElement(new SearchCriterion(new String[] { "TITLE", "KEYWORDS" }, "=", "Blue", true));
		assertEquals("1 2", ids(discs.search(partial, new int[] { 29 })));
		// A leading * matches the end of a value, so "Blue Train" is left out.
		assertEquals("2", ids(discs.search(criteria("TITLE", "=", "*Blue", false), null)));
		// the image filter keeps the rows with (Y) or without an image file <id>.<ext>
		new File(dir, "discs.images/1.jpg").createNewFile();
		new File(dir, "discs.images/3.gif").createNewFile();
		// Image files are named by record id, whatever their extension.
		assertEquals("1 3", ids(discs.search(criteria("TITLE", "HAS_IMAGE", "Y", false), new int[] { 29 })));
		assertEquals("2", ids(discs.search(criteria("TITLE", "HAS_IMAGE", "N", false), null)));
	}

	@Test
	public void countsAndLooksUpByKey() {
		// The quotes check that values in the SQL are escaped.
		discs.insert(disc("O'Neil", "N-'4"));
		// A duplicate ITEM_NR is rejected with -1.
		assertEquals(-1, discs.insert(disc("O'Neil again", "N-'4")));
		// Both "*" marks make "Blue" match anywhere: Blue Train and Kind of Blue.
		assertEquals(2, discs.countWhere("TITLE", "*Blue*", "=", null));
		// IN list elements are trimmed and may hold quotes.
		assertEquals(2, discs.countWhere("ITEM_NR", "N-1, N-'4", "IN", null));
		assertEquals(1, discs.countEqual("ITEM_NR", "N-2", null));
		// An empty key counts no rows.
		assertEquals(0, discs.countEqual("ITEM_NR", "", null));
		assertEquals("A Love Supreme", discs.lookupFirst("N-3"));
		assertNull(discs.lookupFirst("N-9"));
		assertArrayEquals(new String[] { "3" }, discs.findIds("N-3"));
		assertNull(discs.findIds("N-9"));
		// Four rows, because the duplicate was not stored.
		assertEquals(4, discs.countRows());
		assertTrue(discs.exists("N-1"));
		assertFalse(discs.exists("N-9"));
		assertTrue(discs.existsWith("N-1", 1));
		assertFalse(discs.existsWith("N-1", 2));
	}

	@Test
	public void insertsAndChangesRecords() {
		assertEquals(-1, discs.insert(disc("Blue Train again", "N-1")));
		String[] row = discs.search(criteria("ITEM_NR", "=", "N-2", false), null)[0];
		row[0] = "Kind of Blue (Legacy)";
		assertTrue(discs.update(row));
		// Column names are matched regardless of case.
		assertEquals("Kind of Blue (Legacy)", discs.getField("2", "title"));
		assertNull(discs.getField("99", "TITLE"));
		assertEquals(1, discs.setField("1", "CATEGORY", "Bebop"));
		// The result is the number of rows changed: 0 when the value is already there, -1 for an
		// unknown id or column.
		assertEquals(0, discs.setField("1", "CATEGORY", "Bebop"));
		assertEquals(-1, discs.setField("99", "CATEGORY", "Bebop"));
		assertEquals(-1, discs.setField("1", "NO_SUCH", "Bebop"));
		assertEquals("Bebop", discs.getField("1", "CATEGORY"));
		assertTrue(discs.incrementCounter("N-1"));
		assertTrue(discs.incrementCounter("N-1"));
		assertTrue(discs.incrementCounter("N-3"));
		assertFalse(discs.incrementCounter("N-9"));
		// Two increments give 2 copies.
		assertEquals("2", discs.getField("1", "COPIES"));
		assertEquals("1", discs.getField("3", "COPIES"));
		// the "last import" mark
		discs.markImported("1");
		discs.markImported("3");
		assertEquals("1 3", ids(discs.search(criteria("RECENT", "=", "0", false), new int[] { 29 })));
		discs.clearImportMarks();
		assertEquals("", ids(discs.search(criteria("LAST_IMPORT", "=", "Y", false), null)));
		String[] none = disc("No category", "N-5");
		none[13] = null;
		discs.insert(none);
		// A null category is listed as "(none)", sorted first.
		assertEquals(Arrays.asList("(none)", "Bebop", "Jazz"), discs.listCategories());
		assertEquals(Arrays.asList("A Love Supreme", "Blue Train", "Kind of Blue (Legacy)", "No category"),
				discs.listValues());
		// the rejected duplicate used up id 4
		assertEquals(6, discs.nextSequence("DISCS"));
		// Each sequence counts on its own; an unknown name gives -1.
		assertEquals(1, discs.nextSequence("GENRES"));
		assertEquals(2, discs.nextSequence("GENRES"));
		assertEquals(-1, discs.nextSequence("NO_SUCH"));
	}

	@Test
	public void storesTracksUnderSubKeys() {
		// Track rows have 122 values; 120 is SUBKEY and 121 is DISC_ID.
		String[] first = new String[122];
		first[0] = "So What";
		first[2] = "01.mp3";
		String[] second = new String[122];
		second[0] = "Blue in Green";
		assertTrue(discs.insertRecord(CacheTable.makeSubKey("2", 1), first));
		// Both helpers give "<disc>-<n>" keys, here "2-1" and "2-2".
		assertTrue(discs.insertRecord(CacheTable.formatKeyNumber(2, 2), second));
		// A null row is refused.
		assertFalse(discs.insertRecord("2-3", null));
		String[] other = new String[122];
		other[0] = "Acknowledgement";
		discs.insertRecord("3-1", other);
		String[] track = discs.getRecord("2-1");
		// getRecord fills SUBKEY "2-1" and DISC_ID "2" itself.
		assertEquals("So What|01.mp3|2-1|2", track[0] + "|" + track[2] + "|" + track[120] + "|" + track[121]);
		assertNull(discs.getRecord("2-3"));
		// one record: the first row is updated, the second dropped
		String[] changed = new String[122];
		changed[0] = "So What (take 2)";
		changed[120] = "2-1";
		// Rows match stored tracks by their SUBKEY in column 120.
		assertTrue(discs.storeRecords(new String[][] { changed }));
		assertEquals("So What (take 2)", discs.getRecord("2-1")[0]);
		assertNull(discs.getRecord("2-2"));
		// two records: the second is added
		String[] added = new String[122];
		added[0] = "Freddie Freeloader";
		// The row without a SUBKEY is stored as "2-2".
		assertTrue(discs.storeRecords(new String[][] { changed, added }));
		assertEquals("Freddie Freeloader", discs.getRecord("2-2")[0]);
		// Only the tracks of disc 2 go; "3-1" stays.
		assertTrue(discs.deleteRecords("2"));
		assertNull(discs.getRecord("2-1"));
		assertNull(discs.getRecord("2-2"));
		assertEquals("Acknowledgement", discs.getRecord("3-1")[0]);
	}

	@Test
	public void describesColumnsAndMakesTheirEditors() {
		// 47 names are listed and 51 are column names, fewer than the 55 values.
		assertEquals(47, discs.listNames().length);
		assertEquals(51, discs.listColumnNames().length);
		assertEquals("ITEM_NR ID LAST_IMPORT EXTRA_1", discs.getColumnName(10) + " " + discs.getColumnName(29) + " "
				+ discs.getColumnName(47) + " " + discs.getColumnName(55));
		assertEquals("TITLE_1 PAGE_30 SUBKEY DISC_ID", CacheTable.getLabel(0) + " " + CacheTable.getLabel(119) + " "
				+ CacheTable.getLabel(120) + " " + CacheTable.getLabel(121));
		// EXTRA_1 is column 55, so EXTRA_3 is 57; its unset value reads "".
		assertEquals(57, discs.indexOfColumn("EXTRA_3"));
		assertEquals(-1, discs.indexOfColumn("NO_SUCH"));
		assertEquals("", discs.getField("1", "EXTRA_3"));
		for (int i = 15; i <= 21; i++) {
			AutoCompleteCombo combo = (AutoCompleteCombo) discs.createComponent(i);
			// Each combo starts with one entry.
			assertEquals(1, combo.getItemCount());
			combo.addEntry("Z" + i);
			combo.addEntry("A" + i);
		}
		for (int i = 0; i < 55; i++) {
			JComponent editor = discs.createComponent(i);
			if (i >= 15 && i <= 21) {
				AutoCompleteCombo combo = (AutoCompleteCombo) editor;
				// A new editor shows the entries added through earlier ones, sorted after the
				// first. "Z" was added first and has id 1.
				assertEquals("A" + i + " Z" + i, combo.getItemAt(1) + " " + combo.getItemAt(2));
				combo.setSelectedId("1");
				assertEquals("Z" + i, combo.getSelectedItem().toString());
			} else if (i == 23 || i == 24 || i == 25 || i == 30 || i == 31)
				assertEquals(discs.getColumnName(i), ((JCheckBox) editor).getText());
			else if (i == 26)
				assertTrue(((JScrollPane) editor).getViewport().getView() instanceof LimitedTextArea);
			else
				assertTrue(editor instanceof TextFieldEditor);
		}
	}
}
