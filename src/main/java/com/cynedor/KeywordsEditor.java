package com.cynedor;

/** The keywords field editor. */
public class KeywordsEditor extends TextFieldEditor {

	public KeywordsEditor() {
		super(0, 256);
	}
}
