package com.cynedor;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.python.util.PythonInterpreter;

/**
 * The base of the importers: it runs the catalog site scripts over fetched pages, keeps the counts
 * of a run and stops a run when its thread is interrupted.
 */
public abstract class ImportBase {

	/**
	 * One settings instance is shared by all importers.
	 */
	protected static final AppConfig settings = AppConfig.getInstance();

	/** the catalog sites of the run, tried in turn */
	protected CatalogRecord catalog;
	protected int itemCount;
	protected int existingCount;
	protected int coverCount;
	protected int importedCount;
	protected int failedCount;
	protected int skippedCount;
	protected Vector<String> failedItems = new Vector<>();
	protected Vector<String> skippedItems = new Vector<>();
	protected PanelEvent progressEvent;
	/** the page last fetched */
	protected String pageContent;
	protected long lastFetchTime;
	/** whether updateExisting updated a record */
	protected boolean coverUpdated;
	protected AutoCompleteCombo titleCombo;
	protected AutoCompleteCombo authorCombo;
	protected AutoCompleteCombo publisherCombo;
	protected AutoCompleteCombo subjectCombo;

	/** shows a record of the collection in the record view */
	protected abstract void openRecord(AppContext appContext, long recordNr);

	/** the catalog sites of the collection */
	protected abstract SourceModel createCatalogs();

	/** fetches the missing cover images of the records */
	public abstract void fetchMissingCovers(CatalogRecord catalogRecord, ProgressListener spl);

	/** imports the items of the list as new records */
	public abstract void importSelected(CatalogRecord catalogRecord, ItemListView list, boolean keepInfo,
			boolean useItemCounter, ProgressListener spl);

	/** updates the given fields of the records with an item number from the script's values */
	protected abstract boolean updateRecords(String itemNr, Hashtable fields, PythonInterpreter interpreter);

	/** stores the script's values as a new record; the new id, -1 on a database error, -2 without a title */
	protected abstract long importPage(PythonInterpreter interpreter);

	/** updates a record from the script's values */
	protected abstract void updateRecordFields(long recordNr, PythonInterpreter interpreter, boolean overwrite);

	/** makes the interpreter if needed and resets the script's variables */
	protected abstract PythonInterpreter createInterpreter(PythonInterpreter interpreter, String catalogName);

	protected abstract void logInterpreterValues(PythonInterpreter interpreter);

	/** whether the run was asked to stop: its thread was interrupted */
	protected boolean isStopRequested() {
		// isInterrupted leaves the flag set, so every later check in the same run also sees the
		// stop.
		return Thread.currentThread().isInterrupted();
	}

	/** moves to the next catalog site of the run; false when none is left */
	protected boolean nextCatalog() {
		// catalog is set by runScript or updateExisting before this is called.
		return catalog.next();
	}

	/** the names PythonImporter uses for isStopRequested, finishImport and updateExisting */
	protected boolean isCancelled() { return isStopRequested(); }

	protected void logRunSummary() { finishImport(); }

	protected void refreshRecord(CatalogRecord catalogRecord, String itemNr, Hashtable fields) { updateExisting(catalogRecord, itemNr, fields); }

	/** forgets the fetch state of an earlier run */
	static void reset() { Downloader.resetReferer(); }

	/** the URL of a catalog page as its entry gives it */
	static String normalizeUrl(String url) { return url; }

	/** ReportImporter's names for the members above */
	protected boolean isAborted() { return isStopRequested(); }

	protected void finish() { finishImport(); }

	protected void updateRecord(CatalogRecord catalogRecord, String itemNr, Hashtable fields) { updateExisting(catalogRecord, itemNr, fields); }

	protected void logValues(PythonInterpreter interpreter) { logInterpreterValues(interpreter); }

	/** logs the counts of the run */
	protected void finishImport() {
		Log.logger.info("Import finished: " + itemCount + " items, " + importedCount + " imported, " + existingCount
				+ " already present, " + coverCount + " covers or updates, " + failedCount + " failed "
				+ failedItems);
	}

	/** fetches a page and runs the script of the catalog site at the cursor over it (the run's catalog from now on); null without a page */
	protected PythonInterpreter runScript(PythonInterpreter interpreter, CatalogRecord catalogRecord, String url)
			throws Exception {
		// catalog is set before the fetch, so nextCatalog works even when the fetch fails.
		catalog = catalogRecord;
		pageContent = Downloader.fetch(new URL(url));
		// Without a page the script is not run, and callers read null as no result.
		if (pageContent == null)
			return null;
		// The interpreter may come from an earlier catalog site; createInterpreter resets the
		// script's variables.
		interpreter = createInterpreter(interpreter, catalogRecord.getName());
		interpreter.execfile(catalogRecord.getPath());
		logInterpreterValues(interpreter);
		return interpreter;
	}

	/** tries the catalog sites in turn until one updates the records with the item number */
	protected void updateExisting(CatalogRecord catalogRecord, String itemNr, Hashtable fields) {
		// This is reset so an earlier run's success does not end the loop before it starts.
		coverUpdated = false;
		catalog = catalogRecord;
		PythonInterpreter interpreter = null;
		// The loop ends at the first site that updates records, at a stop request, or after the
		// last site.
		catalogRecord.load();
		while (!coverUpdated && !isStopRequested() && nextCatalog()) {
			try {
				// The interpreter is replaced only by a non-null result; a failing site is logged
				// and the next one is tried.
				PythonInterpreter result = runScript(interpreter, catalogRecord, catalogRecord.getFormattedNumber(itemNr));
				if (result != null)
					coverUpdated = updateRecords(itemNr, fields, interpreter = result);
			} catch (Exception e) {
				Log.logger.debug(e, e);
			}
		}
	}

	/** adds a record from one page, read by the script of the catalog site at the cursor; the new id or below 0 */
	public long addFromPage(CatalogRecord catalogRecord, String url) throws Exception {
		PythonInterpreter interpreter = runScript(null, catalogRecord, url);
		// No page gives -1, the same as a database error.
		return interpreter == null ? -1 : importPage(interpreter);
	}

	/** updates a record from one page, read by the script of the catalog site at the cursor */
	public void updateFromPage(CatalogRecord catalogRecord, String url, long recordNr, boolean overwrite)
			throws Exception {
		PythonInterpreter interpreter = runScript(null, catalogRecord, url);
		// Without a page nothing changes and no error is raised.
		if (interpreter != null)
			updateRecordFields(recordNr, interpreter, overwrite);
	}
}
