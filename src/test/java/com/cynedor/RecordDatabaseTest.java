package com.cynedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RecordDatabaseTest {

	private RecordDatabase db;

	/** a new books collection in its own data directory, opened as Main opens it */
	@Before
	public void open() throws Exception {
		// Set before each RecordDatabase is built, so every test starts from an empty collection
		// in a fresh temporary directory.
		System.setProperty("data.dir", Files.createTempDirectory("books").toString());
		db = new RecordDatabase();
	}

	@After
	public void close() {
		db.close();
	}

	private static String[] book(String title, String isbn) {
		// 93 slots, one per editor index tested below; slots left unset stay null, and the title
		// is in 0 and the ISBN in 18.
		String[] row = new String[93];
		row[0] = title;
		row[18] = isbn;
		row[34] = "1";
		return row;
	}

	/**
	 * In a fresh collection, ids start at 1 and follow insertion order.
	 */
	private void addThree() {
		assertEquals(1, db.insertRecord(book("Dune", "978-1")));
		assertEquals(2, db.insertRecord(book("Emma", "978-2")));
		assertEquals(3, db.insertRecord(book("Dune's Children", "978-3")));
	}

	private static Vector find(String column, String operator, String value, boolean partial) {
		Vector criteria = new Vector();
		criteria.addElement(new SearchCriterion(new String[] { column }, operator, value, partial));
		return criteria;
	}

	/**
	 * A search with no match returns null rather than an empty array, so this passes null through.
	 */
	private static String titles(String[][] rows) {
		if (rows == null)
			return null;
		StringBuilder out = new StringBuilder();
		for (String[] row : rows)
			out.append(out.length() == 0 ? "" : "|").append(row[0]);
		return out.toString();
	}

	@Test
	public void createsTheSchemaAndReopensWithTheData() throws Exception {
		assertEquals(0, db.getRowCount());
		java.sql.Date created = db.getLatestDate();
		assertNotNull(created);
		addThree();
		// Reopening keeps the rows and the creation date, and ids go on at 4.
		db.close();
		db = new RecordDatabase();
		assertEquals(3, db.getRowCount());
		assertEquals(created, db.getLatestDate());
		assertEquals(4, db.insertRecord(book("Persuasion", "978-4")));
		assertTrue(new File(db.getDirectory() + ".images").isDirectory());
	}

	@Test
	public void rebuildsMissingSequencesAndDateTables() throws Exception {
		addThree();
		// Both tables are rebuilt on reopen; numbering resumes after the existing rows instead of
		// restarting at 1.
		db.executeUpdate("DROP TABLE SEQUENCES");
		db.executeUpdate("DROP TABLE BOOKS_DATE");
		db.close();
		db = new RecordDatabase();
		assertEquals(4, db.insertRecord(book("Persuasion", "978-4")));
		assertEquals(1, db.nextSequence("BOOK_NOTES"));
		assertNotNull(db.getLatestDate());
	}

	@Test
	public void searches() throws Exception {
		addThree();
		// A null column with "*" matches every row.
		Vector all = find(null, "=", "*", false);
		// The int array gives the sort columns, here the title alone.
		assertEquals("Dune|Dune's Children|Emma", titles(db.search(all, new int[] { 0 })));
		assertEquals("Dune|Dune's Children", titles(db.search(find("TITLE", "<>", "Emma", false), new int[] { 0 })));
		// The quote in the value must reach the query intact.
		assertEquals("Dune's Children", titles(db.search(find("TITLE", "=", "Dune's Children", false), null)));
		// With partial set, "une" matches anywhere in the title.
		assertEquals("Dune|Dune's Children", titles(db.search(find("TITLE", "=", "une", true), new int[] { 0 })));
		assertEquals("Emma", titles(db.search(find("TITLE", "=", "E*", false), null)));
		// An unknown column gives null, not an exception.
		assertNull(db.search(find("NO_SUCH_COLUMN", "=", "x", false), null));
	}

	@Test
	public void searchesACommaList() {
		addThree();
		// IN takes a comma list; spaces after the commas are allowed.
		assertEquals("Dune|Dune's Children", titles(db.search(find("ISBN", "IN", "978-1, 978-3", false), new int[] { 0 })));
		Vector both = find("TITLE", "=", "Nothing", false);
		both.addElement(new SearchCriterion(new String[] { "ISBN" }, "IN", "978-1,978-2", false));
		// Criteria must all hold: the ISBNs match, but no title is "Nothing".
		assertNull(db.search(both, null));
	}

	@Test
	public void filtersByImage() throws Exception {
		addThree();
		// A file named after the record id in the images directory is what counts as an image.
		assertTrue(new File(db.getDirectory() + ".images/2.jpg").createNewFile());
		assertEquals("Emma", titles(db.search(find("TITLE", "HASIMAGE", "Y", false), null)));
		assertEquals("Dune|Dune's Children", titles(db.search(find("TITLE", "HASIMAGE", "N", false), new int[] { 0 })));
	}

	@Test
	public void countsAndLooksUp() {
		addThree();
		assertEquals(1, db.countWhere("TITLE", "Dune's Children", "=", null));
		assertEquals(2, db.countWhere("TITLE", "D*", "=", null));
		assertEquals(2, db.countWhere("TITLE", "Dune's Children, Emma", "IN", null));
		assertEquals(1, db.countByField("ISBN", "978-2", null));
		assertEquals(0, db.countByField("ISBN", "999", null));
		assertEquals("Emma", db.lookupFirst("978-2"));
		assertNull(db.lookupFirst("999"));
		assertArrayEquals(new String[] { "3" }, db.findIds("978-3"));
		assertNull(db.findIds("999"));
		assertEquals(3, db.getRowCount());
		assertTrue(db.exists("978-1"));
		assertFalse(db.exists("999"));
		// True only when the ISBN belongs to that id.
		assertTrue(db.existsWithId("978-1", 1));
		assertFalse(db.existsWithId("978-1", 2));
	}

	@Test
	public void insertsAndUpdatesWholeRows() {
		addThree();
		// A second record with an existing ISBN is refused with -1, even when the ISBN holds a
		// quote.
		assertEquals(-1, db.insertRecord(book("Emma again", "978-2")));
		db.insertRecord(book("Emma's", "978-'4"));
		assertEquals(-1, db.insertRecord(book("Emma's again", "978-'4")));
		// A 300-character title is stored cut to 256.
		assertEquals(256, db.lookupByKey("" + db.insertRecord(book("T".repeat(300), "978-5"))).length());
		String[] row = db.search(find("ID", "=", "2", false), null)[0];
		String added = row[44];
		row[0] = "Emma (new)";
		row[41] = "12.50";
		row[44] = "1999-01-01";
		// A whole-row update changes title and price but leaves ADDED as it was, though row[44]
		// was set to another date.
		assertTrue(db.update(row));
		assertEquals("Emma (new)", db.lookupByKey("2"));
		// Column names are matched regardless of case.
		assertEquals("12.50", db.lookupField("2", "price"));
		assertEquals(added, db.lookupField("2", "ADDED"));
		assertEquals("Dune", db.lookupByKey("1"));
	}

	@Test
	public void looksUpAndUpdatesOneField() {
		addThree();
		assertEquals("978-2", db.lookupField("2", "ISBN"));
		assertNull(db.lookupField("2", "NO_SUCH_COLUMN"));
		assertNull(db.lookupField("99", "TITLE"));
		// Returns the rows changed: 0 when the value is already there, -1 for an unknown id or
		// column.
		assertEquals(1, db.updateField("1", "TITLE", "Dune II"));
		assertEquals(0, db.updateField("1", "TITLE", "Dune II"));
		assertEquals(-1, db.updateField("99", "TITLE", "x"));
		assertEquals(-1, db.updateField("1", "NO_SUCH_COLUMN", "x"));
		assertEquals("Dune II", db.lookupByKey("1"));
		assertEquals("Emma", db.lookupByKey("2"));
	}

	@Test
	public void incrementsTheCopies() {
		addThree();
		// COPIES starts at 1 and goes up by one per call, so 978-1 ends at 3.
		assertTrue(db.incrementCounter("978-1"));
		assertTrue(db.incrementCounter("978-1"));
		assertTrue(db.incrementCounter("978-2"));
		assertFalse(db.incrementCounter("999"));
		assertEquals("3", db.lookupField("1", "COPIES"));
		assertEquals("2", db.lookupField("2", "COPIES"));
	}

	@Test
	public void marksAndClearsTheLastImport() {
		addThree();
		db.markImported("1");
		db.markImported("3");
		// A non-numeric id is ignored without failing.
		db.markImported("x");
		assertEquals("Dune|Dune's Children", titles(db.search(find("SPECIAL", "=", "0", false), new int[] { 0 })));
		db.clearImportMarks();
		assertNull(db.search(find("SPECIAL", "=", "0", false), null));
		assertEquals("N", db.lookupField("1", "MARKED"));
	}

	@Test
	public void listsValues() {
		addThree();
		db.insertRecord(book("No number", null));
		// Insertion order, with a null ISBN listed as "(none)".
		assertEquals("[978-1, 978-2, 978-3, (none)]", db.listValues().toString());
		assertEquals("[Dune, Emma, Dune's Children, No number]", db.listFirstColumn().toString());
	}

	@Test
	public void numbersTheRecordsAndLookupLists() {
		assertEquals(1, db.nextSequence("BOOKS"));
		assertEquals(2, db.nextSequence("BOOKS"));
		// Each name has its own counter; an unknown name gives -1.
		assertEquals(1, db.nextSequence("BOOK_AUTHORS"));
		assertEquals(-1, db.nextSequence("NO_SUCH_SEQUENCE"));
		AutoCompleteCombo authors = (AutoCompleteCombo) db.createEditor(17);
		// Id 2, because the BOOK_AUTHORS counter was already used once just above.
		assertEquals(2, ((AutoCompleteCombo.Entry) authors.addEntry("Herbert")).id);
		assertEquals(2, ((AutoCompleteCombo) db.createEditor(17)).getItemCount());
	}

	@Test
	public void describesAndEditsEveryColumn() throws Exception {
		String[] labels = db.getColumnLabels();
		// 88 labels, the last one empty; a name beyond the range is also "".
		assertEquals(88, labels.length);
		assertEquals("ISBN", labels[18]);
		assertEquals("MARKED", labels[83]);
		assertEquals("", labels[87]);
		assertEquals("ID", db.getColumnName(46));
		assertEquals("", db.getColumnName(93));
		assertEquals(18, db.indexOfColumn("isbn"));
		assertEquals(-1, db.indexOfColumn("NO_SUCH_COLUMN"));
		// ID has no length limit, reported as -1.
		assertEquals(-1, db.getColumnLength(46));
		ResultSet columns = db.getColumns("BOOKS");
		for (int i = 0; columns.next(); i++)
			assertTrue(columns.getString(4), columns.getInt(7) >= db.getColumnLength(i));
		assertEquals(84, db.listNames().length);
		StringBuilder kinds = new StringBuilder();
		for (int i = 0; i < 93; i++) {
			JComponent editor = db.createEditor(i);
			if (editor instanceof AutoCompleteCombo)
				kinds.append(i).append("C ");
			else if (editor instanceof CheckBoxEditor)
				kinds.append(i).append("F ");
			else if (editor instanceof JScrollPane)
				kinds.append(i).append("M ");
		}
		// C combo, F check box, M scrolled text; other indices get none of these.
		assertEquals("17C 23C 28C 29F 30F 31C 32C 35C 36C 37C 38F 39F 40F 43M 47F 48F 49C ", kinds.toString());
		assertTrue(db.createEditor(0) instanceof TitleEditor);
		assertTrue(db.createEditor(34) instanceof StatusEditor);
	}
}
