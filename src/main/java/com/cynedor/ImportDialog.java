package com.cynedor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The import dialog of a collection: the catalog sites, the list of item numbers, the jobs of
 * its importer and their progress.
 */
public class ImportDialog extends JDialog implements ProgressListener {

	private final AppConstants window;
	private final ImportBase importer;
	private final CatalogRecord catalogs;
	private final JList catalogList;
	final DefaultListModel entries = new DefaultListModel();
	final ItemListView list = new ItemListView(entries);
	final JTextField input = new JTextField(30);
	final JTextField recordNr = new JTextField(8);
	private final JProgressBar progress = new JProgressBar();
	private Thread worker;

	/**
	 * @param fields the fields an update from the web fills when they are empty
	 */
	public ImportDialog(AppConstants window, ImportBase importer, String[] fields) {
		super(window, "Import");
		this.window = window;
		this.importer = importer;
		catalogs = importer.createCatalogs();
		catalogList = new JList(catalogs);
		// The first site is preselected; selectCatalog treats no selection as the first.
		catalogList.setSelectedIndex(0);
		JPanel top = new JPanel(new GridLayout(0, 2));
		top.add(new JLabel("Item number, title or page URL"));
		top.add(input);
		top.add(new JLabel("Record id"));
		top.add(recordNr);
		JPanel buttons = new JPanel(new GridLayout(0, 1));
		// This runs on the event thread, not on the worker.
		button(buttons, "Add to list", () -> entries.addElement(new ListEntry(input.getText().trim())), false);
		button(buttons, "Import list", () -> importer.importSelected(catalogs, list, false, false, this), true);
		button(buttons, "Fetch missing covers", () -> importer.fetchMissingCovers(catalogs, this), true);
		button(buttons, "Update records with item number", () -> {
			// Every field maps to "", the marker of a field to fill when it is empty.
			Hashtable table = new Hashtable();
			for (String field : fields)
				table.put(field, "");
			importer.updateExisting(catalogs, input.getText().trim(), table);
		}, true);
		button(buttons, "Update record from page", () -> {
			selectCatalog();
			// A record id that is not a number throws here, and call shows it as "Import failed".
			importer.updateFromPage(catalogs, input.getText().trim(), Long.parseLong(recordNr.getText().trim()), true);
			importer.openRecord(window, Long.parseLong(recordNr.getText().trim()));
		}, true);
		button(buttons, "Add record from page", () -> {
			selectCatalog();
			long id = importer.addFromPage(catalogs, input.getText().trim());
			if (id >= 0)
				importer.openRecord(window, id);
		}, true);
		// Stop runs on the event thread, so it works while a worker runs; isStopRequested sees the
		// interrupt.
		button(buttons, "Stop", () -> {
			if (worker != null)
				worker.interrupt();
		}, false);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(catalogList), BorderLayout.WEST);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
		add(progress, BorderLayout.SOUTH);
		pack();
	}

	/** a job of the dialog */
	interface Job {
		void run() throws Exception;
	}

	private void button(JPanel panel, String label, Job job, boolean onWorker) {
		JButton button = new JButton(label);
		button.addActionListener(e -> {
			if (onWorker)
				run(job);
			else
				call(job);
		});
		panel.add(button);
	}

	/** runs a job on a worker thread, then refreshes the window; not while another job runs */
	Thread run(Job job) {
		// Only one worker runs at a time; a click while one is alive is ignored and returns the
		// running thread.
		if (worker != null && worker.isAlive())
			return worker;
		worker = new Thread(() -> {
			call(job);
			// The window refresh runs on the event thread after the job ends, even when the job
			// failed.
			SwingUtilities.invokeLater(new RefreshTask(window));
		});
		worker.start();
		return worker;
	}

	private static void call(Job job) {
		try {
			job.run();
		} catch (Exception e) {
			Log.logger.info(e, e);
			// The error is logged and shown, and the job ends without rethrowing.
			MessageBox.show(null, null, true, "Import failed", e.toString());
		}
	}

	/** puts the cursor of the catalog sites on the one picked in the list */
	private void selectCatalog() {
		catalogs.rewind();
		// After rewind, next is called index+1 times: index 0 calls it once, and index 2 three
		// times to reach the third site.
		for (int i = 0; i <= Math.max(0, catalogList.getSelectedIndex()); i++)
			catalogs.next();
	}

	public void onSelect(PanelEvent e) {
		// Progress events come from the worker thread, so the bar is updated on the event thread.
		SwingUtilities.invokeLater(() -> {
			progress.setMaximum(e.getTotal());
			progress.setValue(e.getCurrent());
		});
	}

	public void onDeselect(PanelEvent e) {
	}

	public Component getComponent() {
		return progress;
	}
}
