package com.cynedor;

import javax.swing.SwingUtilities;

/**
 * Starts the program: loads the settings, opens the collections in the data directory and shows
 * the main window.
 */
public class Main {

	public static void main(String[] args) {
		AppConfig.getInstance();
		AppContext.register(new CacheTable(), new RecordDatabase(), new EncodedStringTables());
		SwingUtilities.invokeLater(() -> new AppConstants().setVisible(true));
	}
}
