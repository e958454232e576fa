package com.cynedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;

import org.junit.Test;

public class MainTest {

	@Test
	public void startsWithTheThreeCollections() throws Exception {
		System.setProperty("data.dir", Files.createTempDirectory("main").toString());
		Main.main(new String[0]);
		AppConstants window = null;
		for (int i = 0; i < 100 && window == null; i++) {
			for (Frame frame : Frame.getFrames())
				if (frame instanceof AppConstants && frame.isShowing())
					window = (AppConstants) frame;
			Thread.sleep(100);
		}
		assertTrue(window != null);
		assertEquals(3, AppConstants.getViews(window).getTabCount());
	}
}
