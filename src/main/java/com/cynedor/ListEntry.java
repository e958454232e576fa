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
