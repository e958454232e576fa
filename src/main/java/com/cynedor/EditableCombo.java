package com.cynedor;

import java.util.Vector;

/**
 * The name PythonImporter uses for AutoCompleteCombo; addItem(String) is its name for addEntry.
 */
public class EditableCombo extends AutoCompleteCombo {

	public EditableCombo(DatabaseTable db, String lookupName, Vector items, int maxLength) {
		super(db, lookupName, items, maxLength);
	}

	public Object addItem(String name) { return addEntry(name); }
}
