package com.cynedor;

/** The counter field editor. */
public class StatusEditor extends TextFieldEditor {

	public StatusEditor() {
		super(0, 6);
	}
}
