package com.cynedor;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;

/**
 * A table of records whose column 5 is picked from the values that column already holds.
 */
public class TableEditorHost extends JScrollPane {

	final TableEditorFactory table;
	final Choices cursor;
	private TableCellEditor[] cellEditors;

	/** the values of column 5, read by load() and stepped through by the cursor */
	class Choices {
		private final Vector items = new Vector();
		private int position;

		void load() {
			items.clear();
			for (int i = 0; i < table.getModel().getRowCount(); i++) {
				Object value = table.getModel().getValueAt(i, 5);
				if (!items.contains(value))
					items.addElement(value);
			}
		}

		void rewind() {
			position = 0;
		}

		int count() {
			return items.size();
		}

		boolean hasNext() {
			return position < items.size();
		}

		Object next() {
			return items.elementAt(position++);
		}
	}

	public TableEditorHost(final TableSource source) {
		table = new TableEditorFactory(this, source);
		cursor = new Choices();
		cellEditors = new TableCellEditor[source.getRowCount()];
		source.addTableModelListener(e -> cellEditors = new TableCellEditor[source.getRowCount()]);
		setViewportView(table);
	}

	static TableCellEditor[] cellEditors(TableEditorHost host) {
		return host.cellEditors;
	}
}
