/*
 * Builds one labelled editor per column in a two-column grid, then fills them from a row; the
 * factory picks each column's editor, and showRecord sets a value according to that editor's kind.
 */
package com.cynedor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.IntFunction;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * The record view: one editor per column, made by the collection, showing one record.
 */
public class RecordView extends JPanel {

	private final JComponent[] editors;

	public RecordView(String[] names, IntFunction<JComponent> editorFactory) {
		super(new GridBagLayout());
		editors = new JComponent[names.length];
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < names.length; i++) {
			editors[i] = editorFactory.apply(i);
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(names[i]), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(editors[i], c);
		}
	}

	/** shows the values of a record in the editors */
	public void showRecord(String[] row) {
		for (int i = 0; i < editors.length; i++) {
			// A row shorter than the column list clears the remaining editors; a three-value row,
			// for example, empties editors 3 and up.
			String value = i < row.length ? row[i] : "";
			JComponent editor = editors[i];
			// An editor wrapped in a scroll pane is set through the component it shows.
			if (editor instanceof JScrollPane)
				editor = (JComponent) ((JScrollPane) editor).getViewport().getView();
			// Text goes in as is, a check box is ticked only for exactly "Y", and a lookup combo
			// selects the entry by its id; any other editor kind is left unchanged.
			if (editor instanceof JTextComponent)
				((JTextComponent) editor).setText(value);
			else if (editor instanceof AbstractButton)
				((AbstractButton) editor).setSelected("Y".equals(value));
			else if (editor instanceof AutoCompleteCombo)
				((AutoCompleteCombo) editor).setSelectedId(value);
		}
	}
}
