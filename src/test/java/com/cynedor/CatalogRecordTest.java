package com.cynedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

public class CatalogRecordTest {

	@BeforeClass
	public static void userSettings() throws Exception {
		Path dir = Files.createTempDirectory("catalogs");
		System.setProperty("data.dir", dir.toString());
		Files.writeString(dir.resolve("cynedor.properties"),
				"catalog.discs.1=Off|0|off|ean|http://127.0.0.1:9/off/{0}|||||||||#\n"
				+ "catalog.discs.2=Second|0|two|upc11|http://127.0.0.1:9/d/{0}|http://127.0.0.1:9/t?q={0}"
				+ "|||||http://127.0.0.1:9/img/||scripts/second.py||\n");
	}

	@Test
	public void catalogListReadsShippedAndUserEntries() {
		CatalogRecord discs = new CatalogRecord("catalog.discs.");
		assertEquals(2, discs.getSize());
		assertEquals("Local disc catalog", discs.getElementAt(0));
		assertEquals("Second", discs.getElementAt(1));

		discs.load();
		assertTrue(discs.next());
		assertEquals("Local disc catalog", discs.getName());
		assertEquals("http://localhost:8080/discs/0724384960650.html", discs.getFormattedNumber("0724384960650"));
		assertEquals("http://localhost:8080/discs/search?title=Blue", discs.getFormattedTitle("Blue"));
		assertEquals("http://localhost:8080/discs/images/", discs.getUrlPart(6, null));
		assertEquals("scripts/discs.py", discs.getPath());
		assertTrue(discs.next());
		// upc11: the first of 13 digits and the check digit go
		assertEquals("http://127.0.0.1:9/d/72438496065", discs.getFormattedNumber("0724384960650"));
		assertEquals("http://127.0.0.1:9/img/", discs.getFormattedField(6, null));
		assertEquals("scripts/second.py", discs.getPath());
		assertFalse(discs.next());
		discs.reset();
		assertTrue(discs.next());
		assertEquals("Local disc catalog", discs.getName());
		discs.refresh();
		assertEquals("", discs.getUrlPart(6, null));

		for (String name : new String[] { "books", "library" }) {
			CatalogRecord list = new CatalogRecord("catalog." + name + ".");
			assertEquals(1, list.getSize());
			assertTrue(list.next());
			assertEquals("http://localhost:8080/" + name + "/9780306406157.html", list.getFormattedNumber("9780306406157"));
			assertEquals("scripts/" + name + ".py", list.getPath());
		}
	}

	private static String[] row(String title, String group, String key) {
		String[] row = new String[55];
		Arrays.fill(row, "");
		row[0] = title;
		row[1] = group;
		row[20] = key;
		return row;
	}

	@Test
	public void groupedTreeGroupsRowsByColumnOne() {
		String[][] rows = { row("a", "", "1"), row("b", "", "2"), row("c", "X", "3"), row("d", "X", "4"),
				row("e", "Y", "5") };
		GroupedTreeModel model = new GroupedTreeModel(rows);
		Object root = model.getRoot();
		assertEquals("All records", root.toString());
		assertEquals(3, model.getChildCount(root));
		Object last = model.getChild(root, 2);
		assertEquals("Y", last.toString());
		assertEquals(2, model.getIndexOfChild(root, last));

		// before any tree has laid the model out
		TreePath path = model.getPathForRow(3);
		assertEquals("[All records, X, d]", path.toString());
		assertEquals(1, model.getIndexOfChild(path.getPathComponent(1), path.getLastPathComponent()));
		assertEquals("a", model.getPathForRow(0).getLastPathComponent().toString());

		JTree tree = new JTree(model);
		tree.setSelectionPath(model.getPathForRow(4));
		assertEquals("5", model.getRowForNode(tree.getLastSelectedPathComponent())[20]);
		assertEquals("4", model.getRowValue(3));
	}

	private static String iconName(JTable header, int row) {
		String name = ((ImageIcon) header.getValueAt(row, 2)).getDescription();
		return name.substring(name.lastIndexOf('/') + 1);
	}

	@Test
	public void rowHeaderMarksTheRowBeingEdited() {
		TableSource source = new TableSource("title", "group");
		source.setData(new String[][] { { "a", "X" }, { "b", "X" }, { "c", "Y" } });
		TableHost host = new TableHost(source);
		JTable table = TableHost.getTable(host);
		JTable header = (JTable) host.getRowHeader().getView();
		assertEquals(3, header.getRowCount());

		assertTrue(table.editCellAt(1, 0));
		assertEquals("edit.png", iconName(header, 1));
		assertEquals("blank.png", iconName(header, 0));
		table.getCellEditor().stopCellEditing();
		assertEquals("blank.png", iconName(header, 1));
	}
}
