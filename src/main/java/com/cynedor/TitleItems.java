package com.cynedor;

import java.util.Vector;

/**
 * The entries a lookup list starts with before its stored entries: none.
 */
public class TitleItems {

	public static Vector getItems() {
		return new Vector();
	}
}
