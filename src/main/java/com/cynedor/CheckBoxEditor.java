package com.cynedor;

import javax.swing.JCheckBox;

/** The editor of a yes/no column. */
public class CheckBoxEditor extends JCheckBox {

	public CheckBoxEditor(String label) {
		super(label);
	}
}
