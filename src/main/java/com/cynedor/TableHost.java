package com.cynedor;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The record table, with a row header that marks the row being edited.
 */
public class TableHost extends JScrollPane {

	private final JTable table;

	public TableHost(TableSource source) {
		table = new JTable(source);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		final JTable header = new JTable(new RowTableModel(this, source));
		// The header model is refreshed on every data change, so its rows follow the table's.
		source.addTableModelListener(e -> ((TableSource) header.getModel()).fireTableDataChanged());
		// Header cells use the renderer registered for Icon.
		header.setDefaultRenderer(Object.class, header.getDefaultRenderer(Icon.class));
		header.setTableHeader(null);
		// The width is 48; the height follows the rows.
		header.setPreferredScrollableViewportSize(new Dimension(48, 0));
		// Repainting when an editor starts or stops moves the mark to the row being edited.
		table.addPropertyChangeListener("tableCellEditor", e -> header.repaint());
		setViewportView(table);
		setRowHeaderView(header);
	}

	static JTable getTable(TableHost host) {
		return host.table;
	}
}
