package com.cynedor;

/**
 * One item of an import list: its text (the item number, then optionally a space and more) and
 * the status the import gave it.
 */
public class ListEntry {

	public static final String[] STATUS = { "failed", "", "cover fetched", "imported", "already present", "", "",
			"blocked" };

	private String text;
	private int status = 1;

	public ListEntry(String text) {
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setLabel(String text) { setText(text); }

	/**
	 * The kind of item the text names: 5 = an item key, a number such as an ISBN (its first word is digits,
	 * dashes and perhaps a closing X), looked up by number; 6 = any other word, an item number of the
	 * catalog, looked up by the catalog's other URL.
	 */
	public int getKind() {
		return text.trim().split(" ")[0].matches("[0-9][0-9-]*[Xx]?") ? 5 : 6;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String toString() {
		return text;
	}
}
