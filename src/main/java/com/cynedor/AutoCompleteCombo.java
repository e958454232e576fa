package com.cynedor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * A combo box over one lookup list of a collection: the list is the table named lookupName
 * (ID, NAME), numbered by the collection's sequence of the same name, and a record column
 * stores the id of its entry.
 */
public class AutoCompleteCombo extends JComboBox {

	private final DatabaseTable db;
	private final String lookupName;
	private final int maxLength;

	/** one entry of the list */
	public static class Entry {
		public final long id;
		public final String name;

		Entry(long id, String name) {
			this.id = id;
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

	public AutoCompleteCombo(DatabaseTable db, String lookupName, Vector items, int maxLength) {
		super(items);
		this.db = db;
		this.lookupName = lookupName;
		this.maxLength = maxLength;
		readEntries();
	}

	/** adds the stored entries the list does not hold yet */
	private void readEntries() {
		try {
			ResultSet set = db.query("SELECT ID, NAME FROM " + lookupName + " ORDER BY NAME");
			while (set.next())
				if (indexOfId(set.getString(1)) == -1)
					addItem(new Entry(set.getLong(1), set.getString(2)));
		} catch (SQLException e) {
			Log.logger.debug(e, e);
		}
	}

	/** whether the user may type new entries */
	public void processAddRemoveEvents(boolean enabled) {
		setEditable(enabled);
	}

	public void setEditEnabled(boolean enabled) {
		processAddRemoveEvents(enabled);
	}

	/** the entry with the given name, or null */
	public Object findItem(String name) {
		for (int i = 0; i < getItemCount(); i++)
			if (getItemAt(i).toString().equalsIgnoreCase(name))
				return getItemAt(i);
		return null;
	}

	public Object find(String name) {
		return findItem(name);
	}

	/** stores a new entry in the list and returns it */
	public Object addEntry(Object name) {
		String text = name.toString();
		if (maxLength != -1 && text.length() > maxLength)
			text = text.substring(0, maxLength);
		long id = db.nextSequence(lookupName);
		try {
			db.executeUpdate("INSERT INTO " + lookupName + " VALUES (" + id + ", " + Util.quote(Util.escape(text)) + ")");
		} catch (SQLException e) {
			Log.logger.debug(e, e);
			return null;
		}
		Entry entry = new Entry(id, text);
		addItem(entry);
		return entry;
	}

	public Object create(Object name) {
		return addEntry(name);
	}

	/** the id of the selected entry, or -1 */
	public long getSelectedId() {
		Object item = getSelectedItem();
		return item instanceof Entry ? ((Entry) item).id : -1;
	}

	/** selects the entry with the given id, or none; an id stored since the list was read reads it again */
	public void setSelectedId(String id) {
		if (indexOfId(id) == -1 && !StringChecks.isUnset(id))
			readEntries();
		setSelectedIndex(indexOfId(id));
	}

	private int indexOfId(String id) {
		for (int i = 0; i < getItemCount(); i++)
			if (String.valueOf(((Entry) getItemAt(i)).id).equals(id))
				return i;
		return -1;
	}
}
