package com.cynedor;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * A text area that takes at most a given number of characters.
 */
public class LimitedTextArea extends JTextArea {

	public LimitedTextArea(int rows, int columns) {
		super(rows, columns);
	}

	public void setMaxLength(int maxLength) {
		limit(this, maxLength);
	}

	/** lets the text component take at most maxLength characters; -1 for no limit */
	static void limit(JTextComponent text, final int maxLength) {
		((AbstractDocument) text.getDocument()).setDocumentFilter(maxLength == -1 ? null : new DocumentFilter() {
			public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a)
					throws BadLocationException {
				int room = maxLength - fb.getDocument().getLength() + length;
				if (s != null && s.length() > room)
					s = s.substring(0, Math.max(0, room));
				super.replace(fb, offset, length, s, a);
			}

			public void insertString(FilterBypass fb, int offset, String s, AttributeSet a)
					throws BadLocationException {
				replace(fb, offset, 0, s, a);
			}
		});
	}
}
