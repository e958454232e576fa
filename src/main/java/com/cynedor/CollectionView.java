package com.cynedor;

import java.util.function.IntFunction;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The views of one collection: the record list, the grouped tree, the choice table and the
 * record view.
 */
public class CollectionView extends JTabbedPane {

	private final Supplier<String[][]> search;
	private final TableSource source;
	private final JTree tree = new JTree(new GroupedTreeModel(null));
	private final RecordView recordView;

	/**
	 * @param search gives the rows of the collection, sorted by column 1
	 * @param names the column names
	 * @param shown the column names the collection lists
	 * @param editors makes the editor of a column
	 */
	public CollectionView(Supplier<String[][]> search, String[] names, String[] shown,
			IntFunction<JComponent> editors) {
		this.search = search;
		source = new TableSource(names);
		TableHost list = new TableHost(source);
		JTable table = TableHost.getTable(list);
		new Workspace(table, shown);
		recordView = new RecordView(names, editors);
		table.getSelectionModel().addListSelectionListener(e -> {
			if (table.getSelectedRow() != -1)
				recordView.showRecord(source.getRowData(table.getSelectedRow()));
		});
		tree.addTreeSelectionListener(e -> {
			TreePath path = e.getNewLeadSelectionPath();
			if (path != null && path.getPathCount() == 3)
				recordView.showRecord(((GroupedTreeModel) tree.getModel()).getRowForNode(path.getLastPathComponent()));
		});
		addTab("List", list);
		addTab("Groups", new JScrollPane(tree));
		addTab("Choices", new TableEditorHost(source));
		addTab("Record", new JScrollPane(recordView));
		refresh();
	}

	/** reads the rows again */
	public void refresh() {
		String[][] rows = search.get();
		source.setData(rows);
		tree.setModel(new GroupedTreeModel(rows));
	}

	public RecordView getRecordView() {
		return recordView;
	}

	/** shows the record list, or else the record view */
	public void setShowRecords(boolean show) {
		setSelectedIndex(show ? 0 : 3);
	}
}
