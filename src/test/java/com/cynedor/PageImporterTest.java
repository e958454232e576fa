package com.cynedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The discs import jobs, run through the import dialog of the window Main opens, against a local site. */
public class PageImporterTest {

	private static final Map<String, byte[]> site = new HashMap<>();
	private static String dir;
	private static String base;
	private static AppConstants window;
	private static ImportDialog dialog;
	private static CacheTable discs;

	@BeforeClass
	public static void start() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = site.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		dir = Files.createTempDirectory("pageimport").toString();
		try (FileWriter settings = new FileWriter(new File(dir, "cynedor.properties"))) {
			settings.write("catalog.discs.0=Empty|0|none|ean|" + base + "/none/{0}.html||||||" + base + "/none/||scripts/discs.py||\n"
					+ "catalog.discs.1=Test|0|discs|ean|" + base + "/discs/{0}.html||||||" + base + "/img/||scripts/discs.py||\n"
					+ "discs.import.delay=0\n");
		}
		System.setProperty("data.dir", dir);
		Main.main(new String[0]);
		for (int i = 0; i < 100 && window == null; i++) {
			for (Frame frame : Frame.getFrames())
				if (frame instanceof AppConstants && frame.isShowing())
					window = (AppConstants) frame;
			Thread.sleep(100);
		}
		discs = AppContext.getInstance();
		SwingUtilities.invokeAndWait(() -> dialog = window.openImport());
	}

	/** a catalog page; each track is "disc|time|title" */
	private static void page(String nr, String title, String artist, String image, String... tracks) {
		String page = "<html><body>" + (title == null ? "" : "<h1 class=\"title\">" + title + "</h1>")
				+ "<p class=\"artist\">" + artist + "</p><p class=\"released\">1959</p><span class=\"item_nr\">" + nr
				+ "</span><img class=\"cover\" src=\"" + image + "\"><ol>";
		for (String track : tracks) {
			String[] part = track.split("\\|");
			page += "<li class=\"track\" data-disc=\"" + part[0] + "\" data-time=\"" + part[1] + "\">" + part[2] + "</li>";
		}
		site.put("/discs/" + nr + ".html", (page + "</ol></body></html>").getBytes());
		site.put("/img/" + image, (image.endsWith(".gif") ? "GIF89a" : "JPEG").getBytes());
	}

	/** a record typed in by hand: a title and an item number */
	private static long record(String title, String itemNr) {
		String[] values = new String[55];
		values[0] = title;
		values[10] = itemNr;
		return discs.insert(values);
	}

	private static String[] row(long id) {
		return discs.countEqual("ID", "" + id, null) == 0 ? null : discs.getResults()[0];
	}

	private static String lookup(String table, String id) throws Exception {
		ResultSet set = discs.query("SELECT NAME FROM " + table + " WHERE ID = " + id);
		return set.next() ? set.getString(1) : null;
	}

	private static String cover(long id) {
		String[] names = new File(dir, "discs.images").list((folder, name) -> name.startsWith(id + "."));
		return names.length == 0 ? null : names[0];
	}

	/** presses a button of the import dialog after filling its fields, and waits for the job and the refresh */
	private static void press(String label, String input, String recordNr) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			dialog.input.setText(input);
			dialog.recordNr.setText(recordNr);
			for (Component list : components(dialog, JList.class))
				if (!(list instanceof ItemListView))
					((JList) list).setSelectedIndex(1);
			for (Component button : components(dialog, JButton.class))
				if (((JButton) button).getText().equals(label))
					((JButton) button).doClick();
		});
		java.lang.reflect.Field worker = ImportDialog.class.getDeclaredField("worker");
		worker.setAccessible(true);
		if (worker.get(dialog) != null)
			((Thread) worker.get(dialog)).join();
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private static java.util.List<Component> components(Container container, Class<?> type) {
		java.util.List<Component> found = new java.util.ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(component);
			if (component instanceof Container)
				found.addAll(components((Container) component, type));
		}
		return found;
	}

	@Test
	public void importsAListUpToTheLicenceCheck() throws Exception {
		page("3002", "Blue Train", "John Coltrane", "3002.jpg");
		record("Giant Steps", "3001");
		int rows = discs.countRows();
		for (String item : new String[] { "3001", "3002 Blue Train", "3003", "--" })
			press("Add to list", item, "");
		press("Import list", "", "");
		String[] shown = new String[4];
		for (int i = 0; i < 4; i++)
			shown[i] = dialog.entries.get(i) + " " + ((ListEntry) dialog.entries.get(i)).getStatus();
		// present; fetched, then blocked (no licence); no page, blocked too; no item number: left as it was
		assertEquals("[3001 - Giant Steps 4, 3002 Blue Train 7, 3003 7, -- 1]", java.util.Arrays.toString(shown));
		assertEquals(rows, discs.countRows());
		assertFalse(discs.exists("3002"));
	}

	@Test
	public void fetchesTheMissingCovers() throws Exception {
		page("4001", "Time Out", "Dave Brubeck", "4001.jpg");
		page("4002", "Moanin'", "Art Blakey", "4002.gif");
		long jpg = record("Time Out", "4001"), gif = record("Moanin'", "4002");
		long noPage = record("Unknown", "4003"), noNumber = record("No number", "");
		press("Fetch missing covers", "", "");
		assertEquals(jpg + ".jpg", cover(jpg));
		assertEquals(gif + ".gif", cover(gif));
		assertNull(cover(noPage));
		assertNull(cover(noNumber));
	}

	@Test
	public void updatesRecordsFromTheWeb() throws Exception {
		page("5001", "Mingus Ah Um (remastered)", "Charles Mingus", "5001.jpg", "1|5:45|Better Git It", "2|5:47|Pork Pie Hat");
		page("5002", "Somethin' Else", "Cannonball Adderley", "5002.jpg", "1|11:01|Autumn Leaves");
		long byNumber = record("Mingus Ah Um", "5001"), byId = record("Something", "5002");
		// by item number: the empty fields and the tracks are filled, the title is kept
		press("Update records with item number", "5001", "");
		String[] row = row(byNumber);
		assertEquals("Mingus Ah Um 1959 Charles Mingus 2", row[0] + " " + row[5] + " " + lookup("ARTISTS", row[16]) + " " + row[32]);
		assertEquals("Better Git It 5:45", discs.getRecord(byNumber + "-1")[0] + " " + discs.getRecord(byNumber + "-1")[2]);
		assertEquals("Pork Pie Hat", discs.getRecord(byNumber + "-2")[0]);
		// by id from a page: every field the page has is written
		press("Update record from page", base + "/discs/5002.html", "" + byId);
		row = row(byId);
		assertEquals("Somethin' Else Cannonball Adderley 1", row[0] + " " + lookup("ARTISTS", row[16]) + " " + row[32]);
		assertEquals("Autumn Leaves", discs.getRecord(byId + "-1")[0]);
		// an item number no record has, and a page that is not there, change nothing
		int rows = discs.countRows();
		press("Update records with item number", "5009", "");
		press("Update record from page", base + "/discs/5009.html", "" + byNumber);
		assertEquals(rows, discs.countRows());
		assertEquals("Mingus Ah Um 1959", row(byNumber)[0] + " " + row(byNumber)[5]);
	}

	@Test
	public void addsARecordFromAPage() throws Exception {
		page("6001", "Out to Lunch", "Eric Dolphy", "6001.gif", "1|8:20|Hat and Beard", "1|5:18|Something Sweet");
		page("6002", null, "Nobody", "6002.jpg");
		int rows = discs.countRows();
		press("Add record from page", base + "/discs/6002.html", "");
		assertEquals(rows, discs.countRows());
		press("Add record from page", base + "/discs/6001.html", "");
		String id = discs.findIds("6001")[0];
		String[] row = row(Long.parseLong(id));
		assertEquals("Out to Lunch 1959 Eric Dolphy N Test", row[0] + " " + row[5] + " " + lookup("ARTISTS", row[16]) + " "
				+ row[23] + " " + row[28]);
		assertEquals("Hat and Beard||8:20||Something Sweet", String.join("|", java.util.Arrays.copyOf(discs.getRecord(id + "-1"), 5)));
		assertEquals(id + ".gif", cover(Long.parseLong(id)));
	}

	@Test
	public void opensTheRecordInTheRecordView() throws Exception {
		page("7001", "Speak No Evil", "Wayne Shorter", "7001.jpg");
		press("Add record from page", base + "/discs/7001.html", "");
		long id = Long.parseLong(discs.findIds("7001")[0]);
		SwingUtilities.invokeAndWait(() -> {
			window.setShowRecords(true);
			new PageImporter().openRecord(window, id);
			CollectionView view = AppConstants.getViews(window).selected();
			assertEquals("Record", view.getTitleAt(view.getSelectedIndex()));
			java.util.List<Component> fields = components(view.getRecordView(), JTextField.class);
			assertEquals("Speak No Evil", ((JTextField) fields.get(0)).getText());
			// the artist was stored after the window read the list of artists
			assertEquals("Wayne Shorter", "" + ((JComboBox) components(view.getRecordView(), JComboBox.class).get(1)).getSelectedItem());
		});
	}
}
