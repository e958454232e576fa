package com.cynedor;

import javax.swing.JTable;

/**
 * A table over a TableSource.
 */
public class BaseTable extends JTable {

	public BaseTable(TableSource source) {
		super(source);
	}
}
