package com.cynedor;

/** The title field editor. */
public class TitleEditor extends TextFieldEditor {

	public TitleEditor() {
		super(0, 256);
	}
}
