package com.cynedor;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * The column layout of a record table: the columns the collection lists are shown, the others
 * get a PlaceholderColumn of width 0.
 */
public class Workspace {

	public Workspace(JTable table, String[] shown) {
		ColumnSpec[] columns = new ColumnSpec[table.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			String name = table.getColumnName(i);
			columns[i] = Arrays.asList(shown).contains(name) ? new ColumnSpec(name, 120, true, true)
					: new PlaceholderColumn(this, name, 0);
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(columns[i].getWidth());
			if (columns[i].getWidth() == 0) {
				column.setMinWidth(0);
				column.setMaxWidth(0);
			}
		}
	}
}
