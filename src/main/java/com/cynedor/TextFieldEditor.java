package com.cynedor;

import javax.swing.JTextField;

/**
 * A text field that takes at most a given number of characters.
 */
public class TextFieldEditor extends JTextField {

	/**
	 * @param columns the number of columns, 0 for the layout's choice
	 * @param maxLength the most characters it takes, -1 for no limit
	 */
	public TextFieldEditor(int columns, int maxLength) {
		super(columns);
		LimitedTextArea.limit(this, maxLength);
	}
}
