/*
 * Serves the rows of a search as a table model with column names fixed at construction; setData
 * swaps in a new row array and fires a full change.
 */
package com.cynedor;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over the rows of a search.
 */
public class TableSource extends AbstractTableModel {

	private final String[] names;
	private String[][] data;

	public TableSource(String... names) {
		this.names = names;
	}

	public void setData(String[][] data) {
		this.data = data;
		fireTableDataChanged();
	}

	public String[][] getData() {
		return data;
	}

	public int getRowCount() {
		// Before the first setData there are no rows, so views show an empty table.
		return data == null ? 0 : data.length;
	}

	public int getColumnCount() {
		return names.length;
	}

	public String getColumnName(int column) {
		return names[column];
	}

	public Object getValueAt(int row, int column) {
		return data[row][column];
	}

	public boolean isCellEditable(int row, int column) {
		return true;
	}

	public void setValueAt(Object value, int row, int column) {
		// Edits are stored as text, straight into the arrays that getData and getRowData return.
		data[row][column] = String.valueOf(value);
		fireTableCellUpdated(row, column);
	}

	public String[] getRowData(int row) {
		return data[row];
	}

	/** the value that stands for the row: its first column */
	public Object getRowValue(int row) {
		return getValueAt(row, 0);
	}
}
