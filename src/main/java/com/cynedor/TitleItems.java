package com.cynedor;

import java.util.Vector;

/**
 * The entries a lookup list starts with before its stored entries: the empty entry, id -1.
 */
public class TitleItems {

	public static Vector getItems() {
		Vector items = new Vector();
		items.addElement(new AutoCompleteCombo.Entry(-1, ""));
		return items;
	}

	public static Vector create() {
		return getItems();
	}
}
