package com.cynedor;

/** The rating field editor. */
public class RatingEditor extends TextFieldEditor {

	public RatingEditor() {
		super(0, 12);
	}
}
