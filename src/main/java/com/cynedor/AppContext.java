package com.cynedor;

import javax.swing.JFrame;

/**
 * The application: its three open collections and the window that shows them.
 */
public abstract class AppContext extends JFrame {

	private static CacheTable discs;
	private static RecordDatabase books;
	private static EncodedStringTables library;

	protected AppContext(String title) {
		super(title);
	}

	/** registers the open collections */
	public static void register(CacheTable discs, RecordDatabase books, EncodedStringTables library) {
		AppContext.discs = discs;
		AppContext.books = books;
		AppContext.library = library;
	}

	/** the disc collection */
	public static CacheTable getInstance() {
		return discs;
	}

	/** the library collection */
	public static EncodedStringTables getSession() {
		return library;
	}

	/** the book collection */
	public static RecordDatabase current() {
		return books;
	}

	/** shows the collections again */
	public abstract void refresh();
}
