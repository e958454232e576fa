package com.cynedor;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Messages to the user that do not stop the work that sends them.
 */
public class MessageBox {

	/**
	 * Logs the message and shows it in a window that does not wait for the user.
	 */
	public static void show(Component parent, Object icon, boolean modeless, String title, String text) {
		Log.logger.info(title + ": " + text);
		if (!GraphicsEnvironment.isHeadless())
			SwingUtilities.invokeLater(() -> {
				JDialog dialog = new JOptionPane(text).createDialog(parent, title);
				dialog.setModal(false);
				dialog.setVisible(true);
			});
	}
}
