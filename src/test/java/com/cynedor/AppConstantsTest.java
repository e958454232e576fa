package com.cynedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main window as Main shows it, over two records in each collection. */
public class AppConstantsTest {

	private static AppConstants window;

	private static String[] row(int size, int key, String... values) {
		String[] row = new String[size];
		// All values but the last fill the first columns, and the last goes to the key column. For
		// example, row(55, 10, "Blue Train", ..., "LP", "N-1") puts "LP" in column 5 and "N-1" in
		// column 10.
		System.arraycopy(values, 0, row, 0, values.length - 1);
		row[key] = values[values.length - 1];
		return row;
	}

	@BeforeClass
	public static void start() throws Exception {
		// The collections open under a fresh temp directory, so they start empty.
		System.setProperty("data.dir", Files.createTempDirectory("window").toString());
		AppContext.register(new CacheTable(), new RecordDatabase(), new EncodedStringTables());
		AppContext.getInstance().insert(row(55, 10, "Blue Train", "Coltrane", "", "", "", "LP", "N-1"));
		AppContext.getInstance().insert(row(55, 10, "Kind of Blue", "Davis", "", "", "", "CD", "N-2"));
		AppContext.current().insertRecord(row(93, 18, "Dune", "Herbert", "978-1"));
		AppContext.current().insertRecord(row(93, 18, "Emma", "Austen", "978-2"));
		AppContext.getSession().insertRecord(row(59, 2, "Alpha", "Group", "alpha"));
		AppContext.getSession().insertRecord(row(59, 2, "Beta", "Group", "beta"));
		AppContext.register(null, null, null);
		Main.main(new String[0]);
		// This waits up to 100 × 100 ms, that is 10 s, for the window to show.
		for (int i = 0; i < 100 && window == null; i++) {
			for (Frame frame : Frame.getFrames())
				if (frame instanceof AppConstants && frame.isShowing())
					window = (AppConstants) frame;
			Thread.sleep(100);
		}
	}

	private static CollectionView view(int tab) {
		return (CollectionView) AppConstants.getViews(window).getComponentAt(tab);
	}

	private static JTable table(int tab) {
		return TableHost.getTable((TableHost) view(tab).getComponentAt(0));
	}

	private static JTree tree(int tab) {
		return (JTree) ((JScrollPane) view(tab).getComponentAt(1)).getViewport().getView();
	}

	private static String shownTitle(int tab) {
		RecordView record = (RecordView) ((JScrollPane) view(tab).getComponentAt(3)).getViewport().getView();
		return ((JTextComponent) record.getComponent(1)).getText();
	}

	@Test
	public void listsAndShowsEachCollection() throws Exception {
		assertEquals(3, AppConstants.getViews(window).getTabCount());
		String[] first = { "Blue Train", "Emma", "Alpha" };
		String[] second = { "Kind of Blue", "Dune", "Beta" };
		for (int tab = 0; tab < 3; tab++) {
			final int t = tab;
			JTable table = table(tab);
			assertEquals(2, table.getRowCount());
			// Sorting by column 1 puts Coltrane before Davis and Austen (Emma) before Herbert
			// (Dune).
			assertEquals(first[tab], table.getValueAt(0, 0));
			SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
			assertEquals(second[tab], shownTitle(tab));

			JTree tree = tree(tab);
			GroupedTreeModel model = (GroupedTreeModel) tree.getModel();
			TreePath path = model.getPathForRow(0);
			// The path has three parts: the root, a group and the record.
			assertEquals(3, path.getPathCount());
			SwingUtilities.invokeAndWait(() -> tree(t).setSelectionPath(path));
			assertEquals(first[tab], shownTitle(tab));
		}
		// Emma (Austen) and Dune (Herbert) are two groups; Alpha and Beta one
		assertEquals(2, tree(1).getModel().getChildCount(tree(1).getModel().getRoot()));
		assertEquals(1, tree(2).getModel().getChildCount(tree(2).getModel().getRoot()));

		// a refresh after an insert shows the new record, and the row header one cell more
		SwingUtilities.invokeAndWait(() -> AppConstants.getViews(window).setSelectedIndex(1));
		AppContext.current().insertRecord(row(93, 18, "Persuasion", "Austen", "978-3"));
		SwingUtilities.invokeAndWait(new RefreshTask(window));
		assertEquals(3, table(1).getRowCount());
		JTable header = (JTable) ((TableHost) view(1).getComponentAt(0)).getRowHeader().getView();
		// The height is read on the event thread, after the refresh has laid the header out again.
		SwingUtilities.invokeAndWait(() -> assertEquals(3 * header.getRowHeight(), header.getHeight()));
		assertEquals(2, tree(1).getModel().getChildCount(tree(1).getModel().getRoot()));
		assertEquals(2, table(0).getRowCount());
		// the tree shows the rows given to its model: the root and now two groups
		SwingUtilities.invokeAndWait(() -> ((GroupedTreeModel) tree(2).getModel())
				.setData(new String[][] { { "Alpha", "A" }, { "Beta", "B" } }));
		assertEquals(3, tree(2).getRowCount());
	}

	@Test
	public void openRecordShowsTheRecordTab() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AppConstants.getViews(window).setSelectedIndex(2);
			window.setShowRecords(false);
			window.getRecordView().showRecord(AppContext.getSession().searchPages(new java.util.Vector(
					Arrays.asList(new SearchCriterion(null, "=", "*", false))), null)[1]);
		});
		// Tab 3 of a collection view is the record view.
		assertEquals(3, view(2).getSelectedIndex());
		assertEquals("Beta", shownTitle(2));
	}

	@Test
	public void picksColumnFiveFromItsValuesAndHidesReservedColumns() throws Exception {
		JTable choices = ((TableEditorHost) view(0).getComponentAt(2)).table;
		JComboBox combo = (JComboBox) ((DefaultCellEditor) choices.getCellEditor(0, 5)).getComponent();
		assertEquals(2, combo.getItemCount());
		// Column 5's choices are the values found in the rows, "LP" and "CD".
		assertEquals("LP CD", combo.getItemAt(0) + " " + combo.getItemAt(1));

		JTable list = table(0);
		for (int i = 0; i < list.getColumnCount(); i++) {
			boolean shown = Arrays.asList(AppContext.getInstance().listNames()).contains(list.getColumnName(i));
			// A hidden column has width 0; exactly the columns from listNames are shown.
			assertEquals(list.getColumnName(i), shown, list.getColumnModel().getColumn(i).getWidth() > 0);
		}
		assertTrue(list.getColumnCount() > AppContext.getInstance().listNames().length);
	}
}
