package com.cynedor;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileList {

	/** the names of the files in a directory */
	public static String[] list(String directory) throws IOException {
		String[] names = new File(directory).list();
		// File.list gives null for a path it cannot list, so callers never get null back.
		if (names == null)
			throw new IOException("cannot list " + directory);
		return names;
	}

	/** deletes a file if it is there */
	public static void delete(String path) {
		// The result is ignored, so a missing file is no error.
		new File(path).delete();
	}
}
