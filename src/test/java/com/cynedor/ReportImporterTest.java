package com.cynedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The books import jobs against a catalog site on 127.0.0.1, in the program Main starts. */
public class ReportImporterTest {

	/**
	 * Path to response body for the local catalog site; a path not in the map gets 404.
	 */
	private static final Map<String, byte[]> site = new HashMap<>();
	private static String base;
	private static File data;
	private static AppConstants window;
	private static RecordDatabase db;

	@BeforeClass
	public static void start() throws Exception {
		data = Files.createTempDirectory("bookimport").toFile();
		System.setProperty("data.dir", data.getPath());
		// Port 0 takes any free port; base is built from the one actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = site.get(exchange.getRequestURI().getPath());
			// A length of -1 sends no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		try (FileWriter settings = new FileWriter(new File(data, "cynedor.properties"))) {
			// Written before Main starts so it is read on start-up; {0} in the page address is
			// replaced by the item number, and the zero delay keeps the imports from waiting.
			settings.write("catalog.books.0=Test|0|books|isbn|" + base + "/books/{0}.html||||||" + base
					+ "/img/||scripts/books.py||\nbooks.import.delay=0\n");
		}
		// Type is told by the GIF and JPEG signatures at the start of each body.
		site.put("/img/a.gif", "GIF89a".getBytes());
		site.put("/img/b.jpg", new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff });
		Main.main(new String[0]);
		// Waits up to 100 × 100 ms = 10 s for the main window to show.
		for (int i = 0; i < 100 && window == null; i++, Thread.sleep(100))
			for (Frame frame : Frame.getFrames())
				if (frame instanceof AppConstants && frame.isShowing())
					window = (AppConstants) frame;
		// The same database the running program uses, shared by all tests, so each test uses its
		// own ISBNs.
		db = AppContext.current();
	}

	/** a catalog page: its values as <td class="variable">, the cover as <img class="cover"> */
	private static String page(String path, String title, String isbn, String author, String cover, String more) {
		// A null title leaves out the title cell, which makes a page the importer refuses.
		String page = "<table>" + (title == null ? "" : "<td class=\"title\">" + title + "</td>")
				+ "<td class=\"isbn\">" + isbn + "</td><td class=\"author\">" + author + "</td>" + more
				+ (cover == null ? "" : "<img class=\"cover\" src=\"" + cover + "\">") + "</table>";
		site.put(path, page.getBytes());
		return base + path;
	}

	private static long add(String title, String isbn) {
		String[] row = new String[93];
		row[0] = title;
		row[18] = isbn;
		return db.insertRecord(row);
	}

	private static String[] row(long id) {
		// countByField leaves its matches in getRows; exactly one must match.
		assertEquals(1, db.countByField("ID", "" + id, null));
		return db.getRows()[0];
	}

	/** a lookup entry's name */
	private static String name(String list, String id) throws Exception {
		return db.readRows(db.query("SELECT NAME FROM " + list + " WHERE ID = " + id))[0][0];
	}

	private static SourceModel catalog(ReportImporter importer) {
		SourceModel catalog = importer.createCatalogs();
		// Moves to the first catalog before use.
		catalog.next();
		return catalog;
	}

	@Test
	public void importSelectedStopsAtTheLicenceCheckAndSkipsItemsPresent() {
		add("Present", "9780000000011");
		page("/books/9780000000028.html", "New one", "9780000000028", "A", null, "");
		page("/books/9780000000035.html", "New two", "9780000000035", "B", null, "");
		int records = db.getRowCount();
		DefaultListModel entries = new DefaultListModel();
		for (String item : new String[] { "9780000000011", "978-0-00-000002-8 New one", "9780000000035", "---" })
			entries.addElement(new ListEntry(item));
		ReportImporter importer = new ReportImporter();
		importer.importSelected(importer.createCatalogs(), new ItemListView(entries), false, false, null);
		int[] status = { 4, 7, 7, 1 };
		for (int i = 0; i < status.length; i++)
			assertEquals(status[i], ((ListEntry) entries.get(i)).getStatus());
		assertEquals("9780000000011 - Present", entries.get(0).toString());
		// The two new items reach status 7 without adding any record.
		assertEquals(records, db.getRowCount());
		assertEquals(1, importer.existingCount);
	}

	@Test
	public void fetchMissingCoversTellsTheImageTypeByItsFirstBytes() {
		long gif = add("Gif", "9780000000042"), jpg = add("Jpg", "9780000000059"), none = add("No ISBN", "");
		page("/books/9780000000042.html", "Gif", "9780000000042", "A", "a.gif", "");
		page("/books/9780000000059.html", "Jpg", "9780000000059", "A", "b.jpg", "");
		ReportImporter importer = new ReportImporter();
		importer.fetchMissingCovers(importer.createCatalogs(), null);
		File covers = new File(data, "books.images");
		assertTrue(new File(covers, gif + ".gif").exists());
		assertTrue(new File(covers, jpg + ".jpg").exists());
		assertFalse(new File(covers, none + ".gif").exists() || new File(covers, none + ".jpg").exists());
		// At least 2, since records added by other tests on the shared database may get covers
		// too.
		assertTrue(importer.coverCount >= 2);
		importer.fetchMissingCovers(importer.createCatalogs(), null);
		// A second pass finds nothing left to fetch.
		assertEquals(0, importer.coverCount);
	}

	@Test
	public void updateFromPageOverwritesOneRecordById() throws Exception {
		long first = add("Old", "9780000000066"), second = add("Other", "9780000000073");
		ReportImporter importer = new ReportImporter();
		importer.updateFromPage(catalog(importer), page("/p/new1.html", "New", "9780000000066", "Austen", null,
				"<td class=\"flag_29\">Y</td>"), first, true);
		importer.updateFromPage(catalog(importer), page("/p/new2.html", "Newer", "9780000000073", "Joyce", null, ""),
				second, true);
		// An id with no record leaves every row unchanged.
		importer.updateFromPage(catalog(importer), base + "/p/new2.html", 9999, true);
		assertEquals("New", row(first)[0]);
		// The author is stored as an id into BOOK_AUTHORS.
		assertEquals("Austen", name("BOOK_AUTHORS", row(first)[17]));
		assertEquals("Y", row(first)[29]);
		assertEquals("Newer", row(second)[0]);
		// Column 45 takes the catalog's name.
		assertEquals("Test", row(second)[45]);
	}

	@Test
	public void updateExistingFillsOnlyTheEmptyFieldsOfTheRecordsWithTheItemNumber() throws Exception {
		long first = add("Kept", "9780000000080"), second = add("", "9780000000097");
		page("/books/9780000000080.html", "Web title", "9780000000080", "Web", null, "<td class=\"field_01\">first</td>");
		page("/books/9780000000097.html", "Web title", "9780000000097", "Web", null, "");
		page("/books/9780000000103.html", "Not here", "9780000000103", "Web", null, "");
		ReportImporter importer = new ReportImporter();
		Hashtable fields = new Hashtable();
		// Every field is offered, each with an empty value.
		for (String field : db.listNames())
			fields.put(field, "");
		importer.updateExisting(importer.createCatalogs(), "9780000000080", fields);
		assertTrue(importer.coverUpdated);
		importer.updateExisting(importer.createCatalogs(), "9780000000097", fields);
		importer.updateExisting(importer.createCatalogs(), "9780000000103", fields);
		// The flag is set anew on each call; an item with no record leaves it false.
		assertFalse(importer.coverUpdated);
		// Only empty fields are filled: the title stays, column 1 takes the page value.
		assertEquals("Kept", row(first)[0]);
		assertEquals("first", row(first)[1]);
		assertEquals("Web", name("BOOK_AUTHORS", row(first)[17]));
		assertEquals("Web title", row(second)[0]);
	}

	@Test
	public void addFromPageStoresTheScriptValuesAndLookupEntries() throws Exception {
		ReportImporter importer = new ReportImporter();
		long first = importer.addFromPage(catalog(importer), page("/p/add1.html", "Walden", "9780000000110", "Thoreau",
				"b.jpg", "<td class=\"publisher\">Princeton</td><td class=\"flag_38\">Y</td><td class=\"flag_29\">N</td>"));
		long second = importer.addFromPage(catalog(importer), page("/p/add2.html", "Emma", "9780000000127", "Austen",
				null, "<td class=\"pub_year\">1815</td>"));
		// A page without a title is refused with -2.
		assertEquals(-2, importer.addFromPage(catalog(importer), page("/p/add3.html", null, "978", "X", null, "")));
		assertEquals("9780000000110", row(first)[18]);
		assertEquals("Princeton", name("BOOK_PUBLISHERS", row(first)[37]));
		// A flag absent from the page is stored as N.
		assertEquals("Y/N/N", row(first)[38] + "/" + row(first)[29] + "/" + row(first)[30]);
		assertTrue(new File(data, "books.images/" + first + ".jpg").exists());
		assertEquals("Emma", row(second)[0]);
		assertEquals("1815", name("BOOK_YEARS", row(second)[35]));
	}

	@Test
	public void openRecordShowsItInTheRecordView() throws Exception {
		long first = add("Shown", "9780000000134"), second = add("Shown too", "9780000000141");
		ReportImporter importer = new ReportImporter();
		String[] titles = new String[3];
		// Swing components are touched only on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			AppConstants.getViews(window).setSelectedIndex(1);
			importer.openRecord(window, first);
			titles[0] = title();
			importer.openRecord(window, second);
			titles[1] = title();
			// An id with no record leaves the view on the record shown before.
			importer.openRecord(window, 9999);
			titles[2] = title();
		});
		assertEquals(3, AppConstants.getViews(window).selected().getSelectedIndex());
		assertEquals("Shown", titles[0]);
		assertEquals("Shown too", titles[1]);
		assertEquals("Shown too", titles[2]);
	}

	/** the text of the record view's first editor, the title */
	private static String title() {
		java.awt.Container view = window.getRecordView();
		for (java.awt.Component c : view.getComponents())
			if (c instanceof TitleEditor)
				return ((TitleEditor) c).getText();
		return null;
	}
}
