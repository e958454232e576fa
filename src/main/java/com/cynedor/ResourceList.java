package com.cynedor;

import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * A list model of named items read from the resources, with a cursor that steps through them.
 */
public class ResourceList extends AbstractListModel {

	public static final AppConfig resources = AppConfig.getInstance();

	private Vector items = new Vector();
	private boolean sorted = true;
	private boolean updating;
	private int selection = -1;

	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

	/** replaces the items and rewinds the cursor */
	public void setItems(Vector names) {
		items = new Vector(names);
		if (sorted)
			Collections.sort(items);
		rewind();
		changed();
	}

	public void clear() {
		items = new Vector();
		rewind();
		changed();
	}

	/** holds back the change events until endUpdate */
	public void beginUpdate() {
		updating = true;
	}

	public void endUpdate() {
		updating = false;
		changed();
	}

	private void changed() {
		if (!updating)
			fireContentsChanged(this, 0, Integer.MAX_VALUE);
	}

	public int getSize() {
		return items.size();
	}

	public Object getElementAt(int index) {
		return items.elementAt(index);
	}

	/** puts the cursor before the first item */
	public void rewind() {
		selection = -1;
	}

	/** moves the cursor to the next item; false when there is none */
	public boolean next() {
		if (selection < items.size())
			selection++;
		return selection < items.size();
	}

	/** the index of the item at the cursor */
	public int getSelection() {
		return selection;
	}
}
