package com.cynedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The library import jobs against a catalog site on 127.0.0.1 that serves pages written here. */
public class PythonImporterTest {

	private static final Map<String, byte[]> site = new HashMap<>();
	private static final Vector<String> requests = new Vector<>();
	private static HttpServer server;
	private static String base;
	private static String media;
	private static EncodedStringTables library;
	private static PythonImporter importer;
	private static CatalogRecord catalogs;

	@BeforeClass
	public static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			byte[] body = site.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		page("1000000001", "First Book", "Ann Author", "Press One", "2001", "one.jpg");
		page("1000000002", "Second Book", "Bob Writer", "Press Two", "2002", "two.gif");
		page("100000003X", "Third Book", "Ann Author", "", "", null);
		put("/library/noauthor.html", "<h1 class=\"title\">No Author</h1><span class=\"key\">1000000009</span>");
		site.put("/img/one.jpg", new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1 });
		site.put("/img/two.gif", "GIF89a".getBytes(StandardCharsets.US_ASCII));
		File dir = Files.createTempDirectory("pythonimporter").toFile();
		try (FileWriter settings = new FileWriter(new File(dir, "cynedor.properties"))) {
			settings.write("catalog.library.0=Test library|0|library|isbn|" + base + "/library/{0}.html|" + base
					+ "/library/nr/{0}.html|||||||scripts/library.py||\nlibrary.import.delay=0\n");
		}
		System.setProperty("data.dir", dir.getPath());
		AppContext.register(new CacheTable(), new RecordDatabase(), new EncodedStringTables());
		library = AppContext.getSession();
		importer = new PythonImporter();
		catalogs = importer.createCatalogs();
		media = library.getPath() + ".media/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Before
	public void empty() throws Exception {
		library.executeUpdate("DELETE FROM LIBRARY");
		for (String name : new File(media).list())
			new File(media + name).delete();
		requests.clear();
	}

	private static void page(String key, String title, String author, String publisher, String year, String cover) {
		put("/library/" + key + ".html", "<h1 class=\"title\">" + title + "</h1><span class=\"author\">" + author
				+ "</span><span class=\"key\">" + key + "</span><span class=\"number\">NR-" + key
				+ "</span><span class=\"publisher\">" + publisher + "</span><span class=\"year\">" + year + "</span>"
				+ (cover == null ? "" : "<img class=\"cover\" src=\"" + base + "/img/" + cover + "\">"));
	}

	private static void put(String path, String text) {
		site.put(path, text.getBytes(StandardCharsets.UTF_8));
	}

	private static long insert(String title, String key) {
		String[] values = new String[59];
		values[0] = title;
		values[2] = key;
		return library.insertRecord(values);
	}

	private static String[] row(long id) {
		return library.countEquals("ID", id + "", null) == 0 ? null : library.getRows()[0];
	}

	/** the name of the entry a lookup column of the row holds */
	private static String lookup(String table, String id) throws Exception {
		String[][] rows = library.readRows(library.query("SELECT NAME FROM " + table + " WHERE ID = " + id));
		return rows == null ? null : rows[0][0];
	}

	private static void atFirstCatalog() {
		catalogs.reset();
		catalogs.next();
	}

	@Test
	public void importSelectedMarksPresentItemsAndStopsAtTheLicenceCheck() throws Exception {
		long id = insert("First Book", "1000000001");
		DefaultListModel entries = new DefaultListModel();
		for (String item : new String[] { "1000000001", "1000000002 second", "NR-77" })
			entries.addElement(new ListEntry(item));
		ItemListView list = new ItemListView(entries);

		importer.importSelected(catalogs, list, false, true, null);

		ListEntry present = (ListEntry) entries.get(0);
		assertEquals(4, present.getStatus());
		assertEquals("1000000001 - First Book", present.toString());
		assertEquals("1", row(id)[9]); // its copies counter
		assertEquals(7, ((ListEntry) entries.get(1)).getStatus());
		assertEquals(7, ((ListEntry) entries.get(2)).getStatus());
		// a number is looked up by number, another word by the catalog's item number, in the stored form
		assertEquals("[/library/1000000002.html, /library/nr/nr-77.html]", requests.toString());
		assertEquals(1, library.getRowCount());
		assertEquals(1, importer.existingCount);
	}

	@Test
	public void fetchesTheMissingCovers() throws Exception {
		long first = insert("First Book", "1000000001");
		long second = insert("Second Book", "1000000002");
		long third = insert("Third Book", "100000003x");
		long blank = insert("No Key", "");
		new File(media + third + ".jpg").createNewFile();

		importer.fetchMissingCovers(catalogs, null);

		assertTrue(new File(media + first + ".jpg").exists());
		assertTrue(new File(media + second + ".gif").exists()); // named by the GIF header
		assertFalse(new File(media + blank + ".jpg").exists());
		assertEquals("[/library/1000000001.html, /img/one.jpg, /library/1000000002.html, /img/two.gif]",
				requests.toString());
		assertEquals(2, importer.coverCount);
	}

	@Test
	public void updateRecordFieldsUpdatesOneRecordById() throws Exception {
		long first = insert("Old Title", "1000000001");
		long second = insert("Old Title", "1000000002");
		atFirstCatalog();

		importer.updateFromPage(catalogs, base + "/library/1000000001.html", first, false);
		importer.updateFromPage(catalogs, base + "/library/1000000002.html", second, true);
		importer.updateFromPage(catalogs, base + "/library/1000000002.html", 999, true);

		String[] kept = row(first);
		assertEquals("Old Title", kept[0]);
		assertEquals("Ann Author", kept[1]);
		assertEquals("Press One", lookup("PUBLISHERS", kept[12]));
		assertEquals("2001", lookup("YEARS", kept[10]));
		assertEquals("Ann Author", lookup("AUTHORS", kept[30]));
		assertEquals("nr-1000000001", kept[24]);
		String[] replaced = row(second);
		assertEquals("Second Book", replaced[0]);
		assertEquals("Press Two", lookup("PUBLISHERS", replaced[12]));
		assertEquals(2, library.getRowCount());
	}

	@Test
	public void updateRecordsFillsTheRecordsWithAKey() throws Exception {
		long first = insert("Kept Title", "1000000001");
		long second = insert("", "1000000002");
		Hashtable fields = new Hashtable();
		for (String name : library.listNames())
			fields.put(name, "");

		importer.updateExisting(catalogs, "1000000001", fields);
		assertTrue(importer.coverUpdated);
		importer.updateExisting(catalogs, "1000000002", fields);
		assertTrue(importer.coverUpdated);
		importer.updateExisting(catalogs, "1000000099", fields);
		assertFalse(importer.coverUpdated);

		assertEquals("Kept Title", row(first)[0]);
		assertEquals("Press One", lookup("PUBLISHERS", row(first)[12]));
		assertEquals("Second Book", row(second)[0]);
		assertEquals("Bob Writer", row(second)[1]);
		// a field given with a value is replaced even when it is set
		fields.clear();
		fields.put("TITLE", "x");
		importer.updateExisting(catalogs, "1000000001", fields);
		assertEquals("First Book", row(first)[0]);
	}

	@Test
	public void importPageAddsARecordFromOnePage() throws Exception {
		atFirstCatalog();
		long first = importer.addFromPage(catalogs, base + "/library/1000000001.html");
		long third = importer.addFromPage(catalogs, base + "/library/100000003X.html");

		String[] row = row(first);
		assertArrayEquals(new String[] { "First Book", "Ann Author", "1000000001", "N", "N", "N", "Test library" },
				new String[] { row[0], row[1], row[2], row[5], row[6], row[13], row[19] });
		assertEquals("Press One", lookup("PUBLISHERS", row[12]));
		assertEquals("2001", lookup("YEARS", row[10]));
		assertEquals("-1", row[11]); // no subject
		assertTrue(new File(media + first + ".jpg").exists());
		assertEquals("100000003x", row(third)[2]);
		assertEquals(row[30], row(third)[30]); // the same author entry
		// a page without an author, and a key already present, add nothing
		assertEquals(-2, importer.addFromPage(catalogs, base + "/library/noauthor.html"));
		assertEquals(-1, importer.addFromPage(catalogs, base + "/library/1000000001.html"));
		assertEquals(2, library.getRowCount());
	}

	@Test
	public void openRecordShowsTheRecordInTheRecordView() throws Exception {
		long first = insert("First Book", "1000000001");
		long second = insert("Second Book", "1000000002");
		String[] shown = new String[3];
		SwingUtilities.invokeAndWait(() -> {
			AppConstants window = new AppConstants();
			AppConstants.getViews(window).setSelectedIndex(2);
			shown[2] = catalogOf(window.openImport().getContentPane()); // the Library tab's dialog lists its sites
			assertEquals("Test library", shown[2]);
			importer.openRecord(window, first);
			shown[0] = field(window, 0);
			importer.openRecord(window, second);
			shown[1] = field(window, 0) + " " + field(window, 2);
			importer.openRecord(window, 999);
			shown[2] = field(window, 0) + " " + AppConstants.getViews(window).selected().getSelectedIndex();
		});
		assertArrayEquals(new String[] { "First Book", "Second Book 1000000002", "Second Book 3" }, shown);
	}

	private static String catalogOf(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JList && ((JList) component).getModel() instanceof CatalogRecord)
				return (String) ((JList) component).getModel().getElementAt(0);
			String found = component instanceof Container ? catalogOf((Container) component) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static String field(AppConstants window, int column) {
		int i = 0;
		for (Component component : window.getRecordView().getComponents())
			if (component instanceof JTextField && i++ == column)
				return ((JTextField) component).getText();
		return null;
	}
}
