package com.cynedor;

import java.util.Vector;
import java.util.function.IntFunction;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

/**
 * The main window: one tab of views for each collection.
 */
public class AppConstants extends AppContext {

	/** a switch that is always 0 */
	static final int loopMode = 0;

	private final Views views = new Views();

	/** the views of the collections, one tab each */
	static class Views extends JTabbedPane {

		void refresh() {
			// Every tab must be a CollectionView, or this cast fails.
			for (int i = 0; i < getTabCount(); i++)
				((CollectionView) getComponentAt(i)).refresh();
		}

		CollectionView selected() {
			return (CollectionView) getSelectedComponent();
		}
	}

	public AppConstants() {
		super("Cynedor");
		CacheTable discs = getInstance();
		RecordDatabase books = current();
		EncodedStringTables library = getSession();
		// Each tab lists all records sorted by column 1 and gets that collection's first 55, 93 or
		// 59 column names.
		views.addTab("Discs", new CollectionView(() -> discs.search(all(), new int[] { 1 }),
				names(55, discs::getColumnName), discs.listNames(), discs::createComponent));
		views.addTab("Books", new CollectionView(() -> books.search(all(), new int[] { 1 }),
				names(93, books::getColumnName), books.listNames(), books::createEditor));
		views.addTab("Library", new CollectionView(() -> library.searchPages(all(), new int[] { 1 }),
				names(59, library::getColumnName), library.listNames(),
				i -> new TextFieldEditor(0, library.getColumnSize(i))));
		add(views);
		JMenuItem importItem = new JMenuItem("Import...");
		importItem.addActionListener(e -> openImport().setVisible(true));
		JMenu menu = new JMenu("Collection");
		menu.add(importItem);
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		setJMenuBar(bar);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1000, 700);
	}

	/** the import dialog of the collection shown; an update of discs fills their columns and TRACKS, their tracks */
	ImportDialog openImport() {
		// The indexes follow the addTab order: 1 is Books, 2 is Library, and any other index, tab
		// 0 included, gets the disc importer.
		if (views.getSelectedIndex() == 1)
			return new ImportDialog(this, new ReportImporter(), current().listNames());
		if (views.getSelectedIndex() == 2)
			return new ImportDialog(this, new PythonImporter(), getSession().listNames());
		// Joining and splitting appends TRACKS as one more field name after the disc columns.
		return new ImportDialog(this, new PageImporter(), (String.join(",", getInstance().listNames()) + ",TRACKS").split(","));
	}

	/** the criteria of a search for all records */
	private static Vector all() {
		Vector criteria = new Vector();
		// No columns with "=" and "*" matches every record.
		criteria.addElement(new SearchCriterion(null, "=", "*", false));
		return criteria;
	}

	private static String[] names(int count, IntFunction<String> name) {
		String[] names = new String[count];
		for (int i = 0; i < count; i++)
			names[i] = name.apply(i);
		return names;
	}

	static Views getViews(AppConstants target) {
		return target.views;
	}

	/** the record view of the collection shown */
	public RecordView getRecordView() {
		return views.selected().getRecordView();
	}

	/** shows the record list of the collection shown, or else its record view */
	public void setShowRecords(boolean show) {
		views.selected().setShowRecords(show);
	}

	public void refresh() {
		views.refresh();
	}
}
