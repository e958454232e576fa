/*
 * Imports disc records from catalog web pages: for each item number it builds a URL per catalog,
 * downloads the page, runs that catalog's Python script in a Jython interpreter, and reads the
 * script's named variables back into a 55-slot record, grouped track rows and a cover file.
 * fetchMissingCovers walks every stored row and fetches covers only, while importSelected inserts
 * new records for the entries of a list view. importPage, updateRecords and updateRecordFields
 * insert or update one record from the same variables. They share the seven combos that turn
 * list-field text into ids, the pageContent and lastFetchTime fields and the counters of
 * ImportBase.
 */
package com.cynedor;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.python.core.PyArray;
import org.python.core.PySequence;
import org.python.util.PythonInterpreter;

/**
 * Uses fields it does not declare: settings, catalog, the count fields, the failed and skipped
 * item vectors, pageContent, progressEvent, lastFetchTime, coverUpdated and the title, author,
 * publisher and subject combos, so these come from ImportBase. createInterpreter reads
 * pageContent, so a page has to be downloaded into that field before an interpreter is prepared
 * for it.
 */
public class PageImporter extends ImportBase {

   /**
    *  Interpreter variable names, by record field index.
    */
   protected static final String[] columnKeys;

   /**
    *  Combobox for record field 17.
    */
   protected AutoCompleteCombo noteCombo;

   /**
    *  Combobox for record field 18.
    */
   protected AutoCompleteCombo isbnCombo;

   /**
    *  Combobox for record field 21.
    */
   protected AutoCompleteCombo seriesCombo;

   /**
    *  Masked string table.
    */
   private static final String[] STRINGS = {
      "catalog.discs.", "GIF", "Running script ", "discs.import.msg.no.page", "image",
      "Delay between requests (ms): ", "Looking for cover ", "discs.import.msg.done", "discs.import.msg.cover", "Cover URL: ",
      ".gif", "Image reference: ", "SELECT * FROM DISCS ORDER BY ID", "discs.images.dir", ".jpg",
      "discs.import.msg.no.number", "discs.import.msg.fetch", "discs.images.separator", "Looking up ", " in catalog ",
      "discs.import.delay", "discs.import.msg.catalogs", "Page received for ", "discs.import.msg.no.cover", "Cover already present: ",
      "discs.import.msg.no.url", "[POST]", "Waiting before the next request", "discs.import.msg.catalog", "Script finished for ",
      "Script failed", "Page download failed", "List item ", "discs.allow.duplicates", "disc_count",
      "track_titles", "log_5", "-1", "Genre cut to 32 characters", "log_10",
      "Marks of the last import cleared", "log_3", "discs.import.price.1", "signed", "disc_format",
      "COVER", "discs.import.msg.exists.text", "notes", "released", "log_6",
      "track_anchors", "discs.import.msg.exists", "Storing a placeholder record", "ID", "Series cut to 128 characters",
      "digitized", "track_pages", "discs.import.msg.imported", "Artist cut to 128 characters", "log_7",
      "discs.import.placeholder", "original_title", "log_4", "Occasion cut to 32 characters", "lent_out",
      "licence.key", "log_2", "language", "log_1", "sealed",
      " - ", "keywords", "playing_time", "genre", "discs.import.price.2",
      "No title on the page for ", "price3", "Importing the list, fill in again: ", "source", "Checking the collection for ",
      "discs.import.covers", "subtitle", "Storing the record for ", "series", "Format cut to 128 characters",
      "price4", "track_files", "purchased", "favourite", "price",
      "discs.import.msg.exists.title", "discs.import.msg.failed", "copies", "(not found)", "contents",
      ", list entry ", "producer", "log_9", "edition", "occasion",
      "TRACKS", "location", "ean", "title", "artist",
      "log_8", "composer", "description", "discs.import.price.3", "ITEM_NR",
      "remark", "category", "discs.import.price.4", "Remark cut to 32 characters", "Location cut to 128 characters",
      "price2", "item_nr", "other_1", "discs.import.default.location", "discs.import.default.format",
      "other_2", "discs.import.default.remark", "discs.import.default.occasion", "discs.import.default.series", "added",
      "discs.date.format", "discs.import.default.artist", "other_3", "discs.import.default.notes", "page",
      "other_4", "site_option", "other_5", "other_6", "other_7",
      "discs.import.site.option", "other_8", "ID", "log_3 = ", "track_files #",
      "source = ", "favourite = ", "other_7 = ", "digitized = ", "copies = ",
      "other_8 = ", "remark = ", "occasion = ", "lent_out = ", "title = ",
      "purchased = ", "series = ", "item_nr = ", "other_1 = ", "keywords = ",
      "other_3 = ", "log_7 = ", "price2 = ", "disc_format = ", "category = ",
      "log_9 = ", "contents = ", "composer = ", "location = ", "log_4 = ",
      "ean = ", "price3 = ", "log_6 = ", "log_8 = ", "description = ",
      "signed = ", "original_title = ", "track_titles #", "log_5 = ", "genre = ",
      "log_10 = ", "producer = ", "log_1 = ", "playing_time = ", "added = ",
      "price = ", "log_2 = ", "subtitle = ", "other_5 = ", "track_pages #",
      "other_6 = ", "released = ", "track_anchors #", "image = ", "language = ",
      "artist = ", "notes = ", "edition = ", "other_2 = ", "disc_count = ",
      "other_4 = ", "sealed = ", "price4 = ", "Field ", "ITEM_NR",
      " skipped: no value on the page", "Updated ", "Checking ", " skipped: already filled", "No record with item number ",
      " WHERE ID = ", "SELECT * FROM ", "Updating the tracks", "SERIES", "LOCATIONS",
      "FORMATS", "GENRES", "OCCASIONS", "REMARKS", "ARTISTS"};

   /**
    *  Loads the record with the given number into the record view.
    *
    *@param  appContext  The application context that shows the record
    *@param  recordNr    The record to show
    */
   protected void openRecord(AppContext appContext, long recordNr) {
      // Looks the record up by its "ID" column, with the number first turned into text, so record
      // 42 is searched as "42". A count of zero means there is no such record, and the view is
      // left unchanged.
      if (AppContext.getInstance().countEqual(STRINGS[137], new StringBuffer()
         .append("").append(recordNr).toString(), (int[]) null) == 0) {
         return;
      }
      ((AppConstants) appContext).setShowRecords(false);
      ((AppConstants) appContext).getRecordView().showRecord(((CacheTable) AppContext.getInstance()).getResults()[0]);
      // The record view on the line above shows getResults()[0], the first row matched by the
      // countEqual lookup, so that lookup has to run first. The list view is hidden first, and
      // refresh then redraws the context with the single record in front.
      appContext.refresh();
   }

   /**
    *  Creates the SourceModel used by this importer.
    *
    *@return    A new SourceModel.
    */
   protected SourceModel createCatalogs() {
      // The catalogs that nextCatalog steps through come from a SourceModel built on the
      // "catalog.discs." prefix; which entries it holds is decided inside SourceModel.
      return new SourceModel(STRINGS[0]);
   }

   /**
    *  Downloads missing covers for the records found by the stored query.
    *
    *@param  catalogRecord  The catalog to download from.
    *@param  spl            The listener that gets a notification for each record processed.
    */
   public void fetchMissingCovers(CatalogRecord catalogRecord, ProgressListener spl) {
      // The catalog field is bound to the given record, and every counter and both item vectors
      // are reset, so the counts finishImport sees at the end come from this run alone.
      catalog = catalogRecord;
      PythonInterpreter interpreter = null;
      itemCount = 0;
      existingCount = 0;
      coverCount = 0;
      importedCount = 0;
      failedCount = 0;
      skippedCount = 0;
      failedItems = new Vector<>();
      skippedItems = new Vector<>();

      // check for external import stops..
      if (isStopRequested()) {
         // Returning here, and at each later stop check or interrupt, skips the finishImport call
         // at the end of the method.
         return;
      }
      // args is the two-slot argument array for settings.format messages. It is overwritten in
      // place before each message: slot 0 holds the item number or image reference, and slot 1
      // holds the catalog name or page URL.
      Object[] args = {"", ""};
      // The catalog record is loaded before the first nextCatalog loop, and that loop only logs
      // the name of each catalog on each pass. The same load call is repeated before the catalog
      // loop of every row further down.
      catalogRecord.load();
      Log.trace.debug(settings.getString(STRINGS[21]));

      while (nextCatalog()) {
         args[0] = catalogRecord.getName();
         Log.trace.debug(settings.format(STRINGS[28], args));
      }

      // The empty trace line separates the catalog list from the per-record trace that follows.
      Log.trace.debug("");
      // The query reads every stored disc row ordered by ID. Column 10 of a row is used as the
      // item number, and column 29 as the base name of the row's cover file.
      String query = STRINGS[12];
      String[][] records;
      try {
         ResultSet set = AppContext.getInstance().executeQuery(query);
         if (isStopRequested()) {
            return;
         }
         // A row count of zero or less ends the method without any request and without
         // finishImport.
         itemCount = AppContext.getInstance().getRowCount(set);
         if (itemCount <= 0) {
            return;
         }
         set.next();
         records = AppContext.getInstance().getRows(set);
      }
      catch (Exception e) {
         // Any failure of the query or of reading its rows is logged and ends the run, with the
         // counts still at zero.
         Log.errors.debug(e, e);
         return;
      }

      // With lastFetchTime reset to zero, the first elapsed-time check below is far larger than
      // any delay, so the first request starts without waiting.
      lastFetchTime = 0L;
      // This is the delay between page requests in milliseconds, read from the
      // "discs.import.delay" setting with 5000 passed as the default.
      int waitTime = settings.getInt(STRINGS[20], 5000);
      Log.trace.debug(new StringBuffer().append(STRINGS[5]).append(waitTime).toString());

      // i runs over the fetched rows. Progress is reported as i + 1 of itemCount at three points:
      // before the work, after a cover is stored, and at the end of the row. Rows left early by a
      // continue only send the first of these.
      for (int i = 0; i < itemCount; i++) {

         // tell worker..
         if (spl != null) {
            progressEvent = new PanelEvent(this);
            progressEvent.setCurrent(i + 1);
            progressEvent.setTotal(itemCount);
            spl.onSelect(progressEvent);
         }
         // The item number is column 10, trimmed. It is tested for being empty only after the
         // cover-file checks, so a row that has a cover but no number is skipped silently.
         String itemNr = records[i][10].trim();

         // skip records that already have a cover file..
         String coverPath = new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
            .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
            .append(records[i][29]).append(STRINGS[10]).toString();
         // The cover path built above is the data path, a dot, the images directory setting, the
         // separator setting, column 29 and ".gif". With data path D, directory imgs, separator /
         // and key 7, that gives D.imgs/7.gif.
         Log.trace.debug(new StringBuffer().append(STRINGS[6]).append(coverPath).toString());
         // A row that already has a .gif cover is skipped before any request, so no delay is spent
         // on it.
         if (new File(coverPath).exists()) {
            Log.trace.debug(new StringBuffer().append(STRINGS[24]).append(coverPath).toString());
            continue;
         }
         String thumbPath = new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
            .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
            .append(records[i][29]).append(STRINGS[14]).toString();
         Log.trace.debug(new StringBuffer().append(STRINGS[6]).append(thumbPath).toString());
         // The same test is repeated with the ".jpg" ending. Either file counts as a present
         // cover, because downloads below are always renamed to one of these two endings.
         if (new File(thumbPath).exists()) {
            Log.trace.debug(new StringBuffer().append(STRINGS[24]).append(thumbPath).toString());
            continue;
         }
         // A row without an item number can't be looked up in any catalog. The message gets the
         // zero-based row index i in slot 0, so the third row is reported as 2.
         if (records[i][10].trim().equals("")) {
            args[0] = new StringBuffer().append("").append(i).toString();
            Log.trace.debug(settings.format(STRINGS[15], args));
            continue;
         }

         // sleep for fixed time period, if reached..
         if (System.currentTimeMillis() - lastFetchTime <= waitTime) {
            try {
               Log.trace.debug(STRINGS[27]);
               Thread.sleep(waitTime);
            }
            catch (InterruptedException ie) {
               Log.errors.debug(ie);
               return;
            }
         }
         // The time stamp is taken after the wait and before any catalog is tried. The catalogs
         // tried for one row are therefore not spaced out by the delay; only rows are.
         lastFetchTime = System.currentTimeMillis();
         catalogRecord.load();

         // Catalogs are tried in turn until one of them yields a stored cover, which hits the
         // break below. A catalog with no URL, no page, a failed download or no image reference
         // just hands over to the next catalog.
         while (nextCatalog()) {

            // check for external import stops..
            if (isStopRequested()) {
               return;
            }
            Log.trace.debug(new StringBuffer().append(STRINGS[18]).append(itemNr).append(STRINGS[19])
               .append(catalogRecord.getName()).toString());
            Log.trace.debug("");
            try {
               args[0] = itemNr;
               args[1] = catalogRecord.getName();

               // get item URL..
               String url0 = catalogRecord.getFormattedNumber(itemNr);
               // getFormattedNumber gives this catalog's page URL for the item. An empty result
               // means the catalog has no URL for it, and the next catalog is tried.
               if (url0.equals("")) {
                  Log.trace.debug(settings.format(STRINGS[25], args));
                  continue;
               }
               args[1] = url0;
               Log.trace.debug(settings.format(STRINGS[16], args));
               Downloader.resetReferer();
               Downloader.blockForLoad();

               // download catalog item page..
               int index = url0.indexOf(STRINGS[26]);
               // A URL that contains the "[POST]" marker is split around it. The part before
               // becomes the request URL, and the text after the six marker characters becomes the
               // POST body, so A[POST]q=1 posts q=1 to A. Without the marker, the page is fetched
               // by Downloader.fetch.
               if (index != -1) {
                  URL url = new URL(url0.substring(0, index));
                  pageContent = Downloader.fetchPosted(url, "", url0.substring(index + 6));
               }
               else {
                  URL url = new URL(url0);
                  pageContent = Downloader.fetch(url);
               }

               // check for external import stops..
               if (isStopRequested()) {
                  return;
               }
               // A null page means nothing was received from this catalog, so the next catalog is
               // tried.
               if (pageContent == null) {
                  Log.trace.debug(settings.getString(STRINGS[3]));
                  continue;
               }
               // The received page is handed to StringUtil.logPage before the script runs, so the
               // trace holds the exact text the script worked on.
               StringUtil.logPage(pageContent);
            }
            catch (Exception e) {
               // Any exception from building the URL or from downloading, such as a malformed URL,
               // is logged, and the next catalog is tried unless a stop was requested in the
               // meantime.
               Log.trace.debug(STRINGS[31], e);
               if (isStopRequested()) {
                  return;
               }
               continue;
            }
            Log.trace.debug(new StringBuffer().append(STRINGS[22]).append(itemNr).toString());

            // run python script..
            try {
               // The interpreter is created on first use and then reused for every catalog and
               // row. createInterpreter resets every variable and loads the current pageContent,
               // so it has to run after the download, and values from an earlier page can't leak
               // into this one.
               interpreter = createInterpreter(interpreter, catalogRecord.getName());
               Log.trace.debug(new StringBuffer().append(STRINGS[2]).append(catalogRecord.getPath()).toString());
               // execfile runs the catalog's script file against the variables prepared above. A
               // failing script is only logged, so the variables keep the defaults
               // createInterpreter gave them, and the run goes on to read them.
               interpreter.execfile(catalogRecord.getPath());
            }
            catch (Exception e) {
               Log.trace.debug(STRINGS[30], e);
            }

            // check for external import stops..
            if (isStopRequested()) {
               return;
            }
            Log.trace.debug(new StringBuffer().append(STRINGS[29]).append(itemNr).toString());
            // The variables are logged right after the script, whether it ran or failed, so the
            // trace shows what the code below will read.
            logInterpreterValues(interpreter);

            // get image file URL..
            String data = StringUtil.asString(interpreter.get(STRINGS[4]));
            if (data != null && !data.equals("")) {
               Log.trace.debug(new StringBuffer().append(STRINGS[11]).append(data).toString());
               args[0] = data;
               try {
                  String thumbURL = new StringBuffer().append(catalogRecord.getUrlPart(6, null)).append(data)
                     .toString();
                  Log.trace.debug(new StringBuffer().append(STRINGS[9]).append(thumbURL).toString());
                  // The download is first written under the bare key from column 29 with no
                  // ending. It is renamed once its first bytes are known.
                  String key = records[i][29];
                  Downloader.download(new URL(thumbURL),
                     new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
                     .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                     .append(key).toString());
                  File testFile = new File(new StringBuffer().append(AppContext.getInstance().getDataPath())
                     .append(".").append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                     .append(key).toString());
                  if (testFile.exists()) {

                     // the file's first three bytes choose its ending..
                     FileInputStream fi = new FileInputStream(testFile);
                     byte[] buf = new byte[3];
                     fi.read(buf);
                     fi.close();
                     // Three bytes are read and compared with "GIF", ignoring case. A match
                     // renames the file to key.gif, and anything else to key.jpg. That includes a
                     // file shorter than three bytes, whose buffer then still holds zero bytes.
                     if (new String(buf).equalsIgnoreCase(STRINGS[1])) {
                        key = new StringBuffer().append(key).append(STRINGS[10]).toString();
                     }
                     else {
                        key = new StringBuffer().append(key).append(STRINGS[14]).toString();
                     }
                     testFile.renameTo(new File(new StringBuffer().append(AppContext.getInstance().getDataPath())
                        .append(".").append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                        .append(key).toString()));
                  }
                  Log.trace.debug(settings.format(STRINGS[8], args));
                  // coverCount goes up whenever the download returns without an exception, whether
                  // or not the file exists afterwards.
                  coverCount++;
               }
               catch (Exception e) {
                  // A failed download or rename is logged together with the no-cover message, and
                  // the next catalog is tried for the same row.
                  Log.errors.debug(e, e);
                  Log.trace.debug(settings.format(STRINGS[23], args));
                  continue;
               }

               // check for external import stops..
               if (isStopRequested()) {
                  return;
               }
               if (spl != null) {
                  progressEvent = new PanelEvent(this);
                  progressEvent.setCurrent(i + 1);
                  progressEvent.setTotal(itemCount);
                  spl.onSelect(progressEvent);
               }
               // Leaving the catalog loop after the first stored cover keeps the remaining
               // catalogs from being asked about this row.
               break;
            }
            // This is reached only when the script gave no image reference. args is used as last
            // set, so slot 0 still holds the item number and slot 1 the page URL.
            Log.trace.debug(settings.format(STRINGS[23], args));
         }

         // update progressbar..
         if (spl != null) {
            // This end-of-row event is sent after the catalog loop, whether or not a cover was
            // found. Rows skipped by the continue statements above never reach it.
            progressEvent = new PanelEvent(this);
            progressEvent.setCurrent(i + 1);
            progressEvent.setTotal(itemCount);
            spl.onSelect(progressEvent);
         }
      }
      // finishImport is reached only when the loop over all rows completes.
      finishImport();
      Log.trace.debug(settings.getString(STRINGS[7]));
   }

   /**
    *  Imports the items selected in a list view as new records.
    *
    *@param  catalogRecord   The catalog to import from.
    *@param  trackListComp   The list view holding the items to import.
    *@param  keepInfo        Flag for whether the fields of each imported record are filled in again afterwards.
    *@param  useItemCounter  Flag for whether the copies counter of an item already in the db goes up when found again.
    *@param  spl             The listener that gets a notification for each item processed.
    */
   public void importSelected(CatalogRecord catalogRecord,
                              ItemListView trackListComp,
                              boolean keepInfo,
                              boolean useItemCounter,
                              ProgressListener spl) {
      // Logs the keepInfo flag. Then, as in fetchMissingCovers, it binds catalog to the given
      // record and resets every counter and both item vectors before anything else runs.
      Log.trace.debug(new StringBuffer().append(STRINGS[77]).append(keepInfo).toString());
      catalog = catalogRecord;
      PythonInterpreter interpreter = null;
      itemCount = 0;
      existingCount = 0;
      coverCount = 0;
      importedCount = 0;
      failedCount = 0;
      skippedCount = 0;
      failedItems = new Vector<>();
      skippedItems = new Vector<>();

      // check for external import stops..
      if (isStopRequested()) {
         return;
      }
      Object[] args = {"", ""};
      catalogRecord.load();
      Log.trace.debug(settings.getString(STRINGS[21]));

      while (nextCatalog()) {
         args[0] = catalogRecord.getName();
         Log.trace.debug(settings.format(STRINGS[28], args));
      }

      Log.trace.debug("");
      // Marks from the previous import are cleared before any insert. The marks that markImported
      // sets below therefore belong to this run only, placeholder records included.
      AppContext.getInstance().clearImportMarks();
      Log.trace.debug(STRINGS[40]);
      // itemCount is the size of the list model, so every entry the model holds is visited in
      // order.
      itemCount = trackListComp.getModel().getSize();
      lastFetchTime = 0L;
      int waitTime = settings.getInt(STRINGS[20], 5000);
      Log.trace.debug(new StringBuffer().append(STRINGS[5]).append(waitTime).toString());
      // recordNr keeps the last inserted record number across list entries. It is only read after
      // this entry assigned it, by a successful insert or by a placeholder insert.
      long recordNr = -1L;

      // The items label lets a duplicate found at insert time jump from inside the catalog loop
      // straight to the next list entry.
      items: for (int i = 0; i < itemCount; i++) {

         // tell worker..
         if (spl != null) {
            progressEvent = new PanelEvent(this);
            progressEvent.setCurrent(i + 1);
            progressEvent.setTotal(itemCount);
            spl.onSelect(progressEvent);
         }

         // sleep for fixed time period, if reached..
         if (System.currentTimeMillis() - lastFetchTime <= waitTime) {
            try {
               Log.trace.debug(STRINGS[27]);
               Thread.sleep(waitTime);
            }
            catch (InterruptedException ie) {
               Log.errors.debug(ie);
               return;
            }
         }
         lastFetchTime = System.currentTimeMillis();
         catalogRecord.load();

         // the item nr is the list entry's text up to the first space..
         String itemText = ((ListEntry) trackListComp.getModel().getElementAt(i)).toString().trim();
         // Only the text before the first space goes to UrlUtil.extractItemNumber. An entry
         // already rewritten as "1234 - Some title" is therefore parsed from "1234" again.
         int space = itemText.indexOf(" ");
         if (space != -1) {
            itemText = itemText.substring(0, space);
         }
         // A null item number skips the whole entry. No catalog is asked, nothing is counted as
         // failed, and only the progress event at the top of the loop is sent.
         String itemNr = UrlUtil.extractItemNumber(itemText);
         Log.trace.debug(new StringBuffer().append(STRINGS[32]).append(itemNr).toString());
         // blocked and imported are per-entry flags. They are read after the catalog loop to
         // choose the entry's final status.
         int blocked = 0;
         int imported = 0;
         if (itemNr != null) {

            // item already existing in db..
            if (!settings.getFlag(STRINGS[33])) {
               Log.trace.debug(new StringBuffer().append(STRINGS[79]).append(itemNr).toString());
               // For an existing item, existingCount goes up, and the copies counter is raised
               // when useItemCounter is set. The entry then gets status 4 and the text "item -
               // value" from lookupFirst, and a message box is shown.
               if (((CacheTable) AppContext.getInstance()).exists(itemNr)) {
                  existingCount++;
                  if (useItemCounter) {
                     AppContext.getInstance().incrementCounter(itemNr);
                  }
                  ListEntry entry = (ListEntry) trackListComp.getModel().getElementAt(i);
                  entry.setStatus(4);
                  entry.setText(new StringBuffer().append(itemNr).append(STRINGS[70])
                     .append(AppContext.getInstance().lookupFirst(itemNr)).toString());
                  MessageBox.show(null, null, true, settings.getString(STRINGS[90]), settings.getString(STRINGS[46]));
                  args[0] = itemNr;
                  Log.trace.debug(settings.format(STRINGS[51], args));
                  if (isStopRequested()) {
                     return;
                  }
                  // No request was made for this entry, so the delay stamp is pushed back by one
                  // delay. With a 5000 ms delay, a request at T and this entry at T+100, the stamp
                  // becomes T-5000, and the next entry at T+200 sees 5200 ms and does not sleep.
                  lastFetchTime -= (long) waitTime;
                  continue;
               }
            }

            // Catalogs are tried in turn. The first one whose page has a title ends the loop
            // through the break at the bottom, whether storing then works or not.
            while (nextCatalog()) {

               // check for external import stops..
               if (isStopRequested()) {
                  return;
               }
               Log.trace.debug(new StringBuffer().append(STRINGS[18]).append(itemNr).append(STRINGS[19])
                  .append(catalogRecord.getName()).toString());
               Log.trace.debug("");
               try {
                  args[0] = itemNr;
                  args[1] = catalogRecord.getName();

                  // get item URL..
                  String url0 = catalogRecord.getFormattedNumber(itemNr);
                  if (url0.equals("")) {
                     Log.trace.debug(settings.format(STRINGS[25], args));
                     // No URL in this catalog means the next catalog is tried. If every catalog
                     // ends like this, the entry ends as failed.
                     continue;
                  }
                  args[1] = url0;
                  Log.trace.debug(settings.format(STRINGS[16], args));
                  Downloader.resetReferer();
                  Downloader.blockForLoad();

                  // download catalog item page..
                  int index = url0.indexOf(STRINGS[26]);
                  if (index != -1) {
                     URL url = new URL(url0.substring(0, index));
                     pageContent = Downloader.fetchPosted(url, "", url0.substring(index + 6));
                  }
                  else {
                     URL url = new URL(url0);
                     pageContent = Downloader.fetch(url);
                  }
                  // When Licensing reports restricted mode and there is no "licence.key" setting,
                  // the entry is marked blocked right after its page is fetched. No later catalog
                  // is tried, and the entry gets status 7.
                  if (Licensing.isRestricted() && settings.getValue(STRINGS[65], null) == null) {
                     blocked = 1;
                     break;
                  }

                  // check for external import stops..
                  if (isStopRequested()) {
                     return;
                  }
                  if (pageContent == null) {
                     Log.trace.debug(settings.getString(STRINGS[3]));
                     continue;
                  }
                  StringUtil.logPage(pageContent);
               }
               catch (Exception e) {
                  Log.trace.debug(STRINGS[31], e);
                  if (isStopRequested()) {
                     return;
                  }
                  continue;
               }
               Log.trace.debug(new StringBuffer().append(STRINGS[22]).append(itemNr).toString());

               // run python script..
               try {
                  interpreter = createInterpreter(interpreter, catalogRecord.getName());
                  Log.trace.debug(new StringBuffer().append(STRINGS[2]).append(catalogRecord.getPath()).toString());
                  interpreter.execfile(catalogRecord.getPath());
               }
               catch (Exception e) {
                  Log.trace.debug(STRINGS[30], e);
               }

               // check for external import stops..
               if (isStopRequested()) {
                  return;
               }
               Log.trace.debug(new StringBuffer().append(STRINGS[29]).append(itemNr).toString());
               // As in fetchMissingCovers, the variables are logged once the script has run or
               // failed.
               logInterpreterValues(interpreter);

               // check for no page nr..
               String pageNr = StringUtil.asString(interpreter.get(STRINGS[103]));
               // pageNr is read from the script's "title" variable. An empty value counts as not
               // found in this catalog, and the next catalog is tried.
               if (pageNr.equals("")) {
                  Log.trace.debug(new StringBuffer().append(STRINGS[75]).append(itemNr).toString());
                  continue;
               }

               // combo values are cut to the combo's limit..
               String title = StringUtil.asString(interpreter.get(STRINGS[83]));
               Object titleItem = null;
               // The text is cut to the combo's width and trimmed: a 130-character value keeps its
               // first 128 characters, less any trailing spaces. The text is then looked up in the
               // combo, added when absent and selected, so the record stores an id, not the text.
               if (title.length() > 128) {
                  title = title.substring(0, 128).trim();
                  Log.errors.debug(STRINGS[54]);
               }
               if (title.length() > 0) {
                  titleItem = titleCombo.findItem(title);
                  if (titleItem == null) {
                     titleItem = titleCombo.addEntry((Object) title);
                  }
               }
               // An empty value leaves the item null, so setSelectedItem(null) is called. The id
               // stored later is whatever getSelectedId gives in that state.
               titleCombo.setSelectedItem(titleItem);

               // The same cut, look-up, add and select steps follow for the other six combos.
               // "artist" goes to authorCombo (128), "remark" to isbnCombo (32), "occasion" to
               // publisherCombo (32), "disc_format" to subjectCombo (128), "location" to
               // seriesCombo (128) and "genre" to noteCombo (32).
               String author = StringUtil.asString(interpreter.get(STRINGS[104]));
               Object authorItem = null;
               if (author.length() > 128) {
                  author = author.substring(0, 128).trim();
                  Log.trace.debug(STRINGS[58]);
               }
               if (author.length() > 0) {
                  authorItem = authorCombo.findItem(author);
                  if (authorItem == null) {
                     authorItem = authorCombo.addEntry((Object) author);
                  }
               }
               authorCombo.setSelectedItem(authorItem);

               String isbn = StringUtil.asString(interpreter.get(STRINGS[110]));
               Object isbnItem = null;
               if (isbn.length() > 32) {
                  isbn = isbn.substring(0, 32).trim();
                  Log.trace.debug(STRINGS[113]);
               }
               if (isbn.length() > 0) {
                  isbnItem = isbnCombo.findItem(isbn);
                  if (isbnItem == null) {
                     isbnItem = isbnCombo.addEntry((Object) isbn);
                  }
               }
               isbnCombo.setSelectedItem(isbnItem);

               String publisher = StringUtil.asString(interpreter.get(STRINGS[99]));
               Object publisherItem = null;
               if (publisher.length() > 32) {
                  publisher = publisher.substring(0, 32).trim();
                  Log.trace.debug(STRINGS[63]);
               }
               if (publisher.length() > 0) {
                  publisherItem = publisherCombo.findItem(publisher);
                  if (publisherItem == null) {
                     publisherItem = publisherCombo.addEntry((Object) publisher);
                  }
               }
               publisherCombo.setSelectedItem(publisherItem);

               String subject = StringUtil.asString(interpreter.get(STRINGS[44]));
               Object subjectItem = null;
               if (subject.length() > 128) {
                  subject = subject.substring(0, 128).trim();
                  Log.trace.debug(STRINGS[84]);
               }
               if (subject.length() > 0) {
                  subjectItem = subjectCombo.findItem(subject);
                  if (subjectItem == null) {
                     subjectItem = subjectCombo.addEntry((Object) subject);
                  }
               }
               subjectCombo.setSelectedItem(subjectItem);

               String series = StringUtil.asString(interpreter.get(STRINGS[101]));
               Object seriesItem = null;
               if (series.length() > 128) {
                  series = series.substring(0, 128).trim();
                  Log.trace.debug(STRINGS[114]);
               }
               if (series.length() > 0) {
                  seriesItem = seriesCombo.findItem(series);
                  if (seriesItem == null) {
                     seriesItem = seriesCombo.addEntry((Object) series);
                  }
               }
               seriesCombo.setSelectedItem(seriesItem);

               String note = StringUtil.asString(interpreter.get(STRINGS[73]));
               Object noteItem = null;
               if (note.length() > 32) {
                  note = note.substring(0, 32).trim();
                  Log.trace.debug(STRINGS[38]);
               }
               if (note.length() > 0) {
                  noteItem = noteCombo.findItem(note);
                  if (noteItem == null) {
                     noteItem = noteCombo.addEntry((Object) note);
                  }
               }
               noteCombo.setSelectedItem(noteItem);

               String lentOut;
               // lent_out is stored as "Y" only when the script value is y or Y. Any other value,
               // the empty one included, becomes "N".
               if (StringUtil.asString(interpreter.get(STRINGS[64])).equalsIgnoreCase("Y")) {
                  lentOut = "Y";
               }
               else {
                  lentOut = "N";
               }

               // validate numeric values..
               String validatedNumber = StringUtil.asString(interpreter.get(STRINGS[92]));
               // copies is kept only when ValueValidator accepts it; an empty or rejected value is
               // stored as an empty string. disc_count below gets the same treatment.
               if (validatedNumber == null || validatedNumber.equals("")) {
                  validatedNumber = "";
               }
               else if (!ValueValidator.isValid(validatedNumber)) {
                  validatedNumber = "";
               }
               String validatedCount = StringUtil.asString(interpreter.get(STRINGS[34]));
               if (validatedCount == null || validatedCount.equals("")) {
                  validatedCount = "";
               }
               else if (!ValueValidator.isValid(validatedCount)) {
                  validatedCount = "";
               }

               try {
                  Log.trace.debug(new StringBuffer().append(STRINGS[82]).append(itemNr).toString());
                  // The record has 55 slots, matching the 55 columnKeys entries. Slots 27, 29, 33
                  // and 46 to 54 are not set here and stay null.
                  String[] fields = new String[55];
                  fields[0] = pageNr;
                  fields[1] = StringUtil.asString(interpreter.get(STRINGS[81]));
                  fields[2] = StringUtil.asString(interpreter.get(STRINGS[106]));
                  fields[3] = StringUtil.asString(interpreter.get(STRINGS[61]));
                  fields[4] = StringUtil.asString(interpreter.get(STRINGS[98]));
                  fields[5] = StringUtil.asString(interpreter.get(STRINGS[48]));
                  fields[6] = StringUtil.asString(interpreter.get(STRINGS[67]));

                  // field 7 comes from the variable chosen by the settings..
                  if (settings.getFlag(STRINGS[42])) {
                     fields[7] = StringUtil.asString(interpreter.get(STRINGS[89]));
                  }
                  else if (settings.getFlag(STRINGS[74])) {
                     fields[7] = StringUtil.asString(interpreter.get(STRINGS[115]));
                  }
                  else if (settings.getFlag(STRINGS[108])) {
                     fields[7] = StringUtil.asString(interpreter.get(STRINGS[76]));
                  }
                  else if (settings.getFlag(STRINGS[112])) {
                     fields[7] = StringUtil.asString(interpreter.get(STRINGS[85]));
                  }
                  fields[8] = StringUtil.asString(interpreter.get(STRINGS[87]));
                  fields[9] = validatedNumber;
                  // Slot 10 takes the item number parsed from the list entry, not the script's
                  // "item_nr" variable, which importPage uses instead.
                  fields[10] = itemNr;
                  fields[11] = StringUtil.asString(interpreter.get(STRINGS[102]));
                  fields[12] = StringUtil.asString(interpreter.get(STRINGS[72]));
                  fields[13] = StringUtil.asString(interpreter.get(STRINGS[111]));
                  fields[14] = StringUtil.asString(interpreter.get(STRINGS[71]));
                  // Slots 15 to 21 hold the ids selected in the combos above, turned into text.
                  // The order is title, author, note, isbn, publisher, subject and series combo.
                  fields[15] = new StringBuffer().append("").append(titleCombo.getSelectedId()).toString();
                  fields[16] = new StringBuffer().append("").append(authorCombo.getSelectedId()).toString();
                  fields[17] = new StringBuffer().append("").append(noteCombo.getSelectedId()).toString();
                  fields[18] = new StringBuffer().append("").append(isbnCombo.getSelectedId()).toString();
                  fields[19] = new StringBuffer().append("").append(publisherCombo.getSelectedId()).toString();
                  fields[20] = new StringBuffer().append("").append(subjectCombo.getSelectedId()).toString();
                  fields[21] = new StringBuffer().append("").append(seriesCombo.getSelectedId()).toString();
                  fields[22] = StringUtil.asString(interpreter.get(STRINGS[94]));
                  fields[23] = lentOut;
                  fields[24] = StringUtil.asString(interpreter.get(STRINGS[88]));
                  fields[25] = StringUtil.asString(interpreter.get(STRINGS[55]));
                  fields[26] = StringUtil.asString(interpreter.get(STRINGS[47]));
                  fields[28] = StringUtil.asString(interpreter.get(STRINGS[78]));
                  fields[30] = StringUtil.asString(interpreter.get(STRINGS[43]));
                  fields[31] = StringUtil.asString(interpreter.get(STRINGS[69]));
                  fields[32] = validatedCount;
                  fields[34] = StringUtil.asString(interpreter.get(STRINGS[107]));
                  fields[35] = StringUtil.asString(interpreter.get(STRINGS[96]));
                  fields[36] = StringUtil.asString(interpreter.get(STRINGS[68]));
                  fields[37] = StringUtil.asString(interpreter.get(STRINGS[66]));
                  fields[38] = StringUtil.asString(interpreter.get(STRINGS[41]));
                  fields[39] = StringUtil.asString(interpreter.get(STRINGS[62]));
                  fields[40] = StringUtil.asString(interpreter.get(STRINGS[36]));
                  fields[41] = StringUtil.asString(interpreter.get(STRINGS[49]));
                  fields[42] = StringUtil.asString(interpreter.get(STRINGS[59]));
                  fields[43] = StringUtil.asString(interpreter.get(STRINGS[105]));
                  fields[44] = StringUtil.asString(interpreter.get(STRINGS[97]));
                  fields[45] = StringUtil.asString(interpreter.get(STRINGS[39]));

                  // insert new record into db and get record nr..
                  recordNr = ((CacheTable) AppContext.getInstance()).insert(fields);
                  args[0] = itemNr;
                  // A result of -1 is handled like a duplicate. existingCount goes up and the
                  // entry gets status 4 and its "item - value" text. The delay stamp is pushed
                  // back, and the loop moves straight to the next list entry, skipping the outcome
                  // code.
                  if (recordNr == -1L) {
                     existingCount++;
                     ListEntry failedEntry = (ListEntry) trackListComp.getModel().getElementAt(i);
                     failedEntry.setStatus(4);
                     failedEntry.setText(new StringBuffer().append(itemNr).append(STRINGS[70])
                        .append(AppContext.getInstance().lookupFirst(itemNr)).toString());
                     Log.trace.debug(settings.format(STRINGS[51], args));
                     lastFetchTime -= (long) waitTime;
                     continue items;
                  }
                  // imported = 1 makes the code after the catalog loop mark the new record.
                  // importedCount counts successful inserts.
                  imported = 1;
                  importedCount++;

                  // update list item..
                  ListEntry entry = (ListEntry) trackListComp.getModel().getElementAt(i);
                  // Status 3 marks an inserted entry. Its text is rebuilt from lookupFirst in the
                  // same "item - value" form used for duplicates.
                  entry.setStatus(3);
                  entry.setText(new StringBuffer().append(itemNr).append(STRINGS[70])
                     .append(AppContext.getInstance().lookupFirst(itemNr)).toString());

                  // insert snippet rows, grouped by their two-character key..
                  String innerKey = "";
                  // The four track arrays are read in parallel by index j. Each track_titles entry
                  // starts with a two-character group key. From each entry of all four arrays,
                  // only the text from index 6 on is kept.
                  PyArray snippetKeys = (PyArray) (Object) interpreter.get(STRINGS[35]);
                  PyArray anchorNrs = (PyArray) (Object) interpreter.get(STRINGS[50]);
                  PyArray pageNrs = (PyArray) (Object) interpreter.get(STRINGS[56]);
                  PyArray fileNrs = (PyArray) (Object) interpreter.get(STRINGS[86]);
                  String[] items = null;
                  // Consecutive entries with equal keys form one 122-slot row, stored under
                  // formatKey(recordNr, key). With titles "01xxxxA", "01xxxxB" and "02xxxxC", the
                  // "01" row gets A in slot 0 and B in slot 4, and the "02" row gets C in slot 0.
                  // Anchors go to slot 4k+1, files to 4k+2 and pages to 4k+3.
                  if (snippetKeys != null && snippetKeys.__len__() > 0) {
                     int contIdx = 0;
                     for (int j = 0; j < snippetKeys.__len__(); j++) {
                        String snippetHex = StringUtil.asString(((PySequence) snippetKeys).__finditem__(j));
                        String innerKeyPortion = snippetHex.substring(0, 2);
                        String innerValuePortion = snippetHex.substring(6);
                        // A key that differs from the previous one stores the open row and starts
                        // a new one. A key that comes back after another key therefore starts a
                        // second row under the same key.
                        if (!innerKey.equals(innerKeyPortion)) {

                           // store previous complete item..
                           if (!innerKey.equals("")) {
                              ((CacheTable) AppContext.getInstance())
                                 .insertRecord(CacheTable.formatKey(recordNr, innerKey), items);
                           }
                           items = new String[122];
                           innerKey = innerKeyPortion;
                           contIdx = 0;
                        }

                        // a row holds at most 30 entries of four values..
                        if (contIdx < 30) {
                           items[0 + contIdx * 4] = innerValuePortion;
                           // Anchor, page and file values are read at the same index j. A
                           // non-empty array therefore needs at least as many entries as
                           // track_titles, and every entry needs at least six characters;
                           // otherwise the exception ends storing for this entry in the catch
                           // below.
                           if (anchorNrs != null && anchorNrs.__len__() > 0) {
                              items[1 + contIdx * 4] = StringUtil.asString(((PySequence) anchorNrs).__finditem__(j))
                                 .substring(6);
                           }
                           if (pageNrs != null && pageNrs.__len__() > 0) {
                              items[3 + contIdx * 4] = StringUtil.asString(((PySequence) pageNrs).__finditem__(j))
                                 .substring(6);
                           }
                           if (fileNrs != null && fileNrs.__len__() > 0) {
                              items[2 + contIdx * 4] = StringUtil.asString(((PySequence) fileNrs).__finditem__(j))
                                 .substring(6);
                           }
                           contIdx++;
                        }
                     }
                     // The last group is stored after the loop, because inside it only a key
                     // change stores a row.
                     AppContext.getInstance().insertRecord(CacheTable.formatKey(recordNr, innerKey), items);
                  }
                  else {
                     // With no tracks, one empty row is stored under the empty group key, so a new
                     // record always gets at least one track row here.
                     String[] emptyItems = new String[122];
                     AppContext.getInstance().insertRecord(CacheTable.formatKey(recordNr, ""), emptyItems);
                  }

                  // delete any old image files..
                  String key = new StringBuffer().append("").append(recordNr).toString();
                  FileList.delete(new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
                     .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                     .append(key).append(STRINGS[10]).toString());
                  FileList.delete(new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
                     .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                     .append(key).append(STRINGS[14]).toString());

                  // download image if turned on..
                  if (settings.getFlag(STRINGS[80])) {
                     String data = StringUtil.asString(interpreter.get(STRINGS[4]));
                     if (data != null && !data.equals("")) {
                        Log.trace.debug(new StringBuffer().append(STRINGS[11]).append(data).toString());
                        args[0] = data;
                        try {
                           String thumbURL = new StringBuffer().append(catalogRecord.getUrlPart(6, null)).append(data)
                              .toString();
                           Log.trace.debug(new StringBuffer().append(STRINGS[9]).append(thumbURL).toString());
                           Downloader.download(new URL(thumbURL),
                              new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
                              .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                              .append(key).toString());
                           File testFile = new File(new StringBuffer().append(AppContext.getInstance().getDataPath())
                              .append(".").append(settings.getString(STRINGS[13]))
                              .append(settings.getString(STRINGS[17])).append(key).toString());
                           if (testFile.exists()) {

                              // the file's first three bytes choose its ending..
                              FileInputStream fi = new FileInputStream(testFile);
                              byte[] buf = new byte[3];
                              fi.read(buf);
                              fi.close();
                              if (new String(buf).equalsIgnoreCase(STRINGS[1])) {
                                 key = new StringBuffer().append(key).append(STRINGS[10]).toString();
                              }
                              else {
                                 key = new StringBuffer().append(key).append(STRINGS[14]).toString();
                              }
                              testFile.renameTo(new File(new StringBuffer()
                                 .append(AppContext.getInstance().getDataPath()).append(".")
                                 .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                                 .append(key).toString()));
                           }
                           Log.trace.debug(settings.format(STRINGS[8], args));
                           coverCount++;
                           // Status 2 marks an entry that also got its cover.
                           trackListComp.setItemStatus(i, 2);
                        }
                        catch (Exception e) {
                           Log.errors.debug(e, e);
                           Log.trace.debug(settings.format(STRINGS[23], args));
                        }
                     }
                     else {
                        Log.trace.debug(settings.format(STRINGS[23], args));
                     }
                  }
                  // The success message is logged with the item number in slot 0, since slot 0 may
                  // still hold the image reference from the cover step.
                  args[0] = itemNr;
                  Log.trace.debug(settings.format(STRINGS[57], args));

                  // check for external import stops..
                  if (isStopRequested()) {
                     return;
                  }

                  // fill in the record's fields again..
                  if (keepInfo) {
                     // With keepInfo, every column except "ID" and "ITEM_NR" is passed with an
                     // empty value, which means fill only what is still empty. "TRACKS" and
                     // "COVER" are passed the same way, and updateExisting then runs for this item
                     // number.
                     Hashtable hashtable = new Hashtable<>();
                     String[] fieldNames = AppContext.getInstance().listNames();
                     for (int j = 0; j < fieldNames.length; j++) {
                        String fieldName = fieldNames[j];
                        if (!fieldName.equals(STRINGS[53]) && !fieldName.equals(STRINGS[109])) {
                           hashtable.put(fieldName, "");
                        }
                     }
                     hashtable.put(STRINGS[100], "");
                     hashtable.put(STRINGS[45], "");
                     updateExisting(catalogRecord, itemNr, hashtable);
                     // If updateExisting set the coverUpdated flag, the cover is counted and the
                     // entry gets status 2.
                     if (coverUpdated) {
                        coverCount++;
                        entry.setStatus(2);
                     }
                  }
               }
               catch (Exception e) {
                  // Any exception while storing is logged with the failure message. One thrown
                  // before imported is set leaves the entry failed, and one thrown after it leaves
                  // the entry imported.
                  Log.errors.debug(e, e);
                  Log.trace.debug(settings.format(STRINGS[91], args));
               }

               // update progressbar..
               if (spl != null) {
                  progressEvent = new PanelEvent(this);
                  progressEvent.setCurrent(i + 1);
                  progressEvent.setTotal(itemCount);
                  spl.onSelect(progressEvent);
               }
               // break ends the catalog loop after the first catalog whose page had a title, even
               // if storing failed.
               break;
            }

            // This sets the entry's outcome. An inserted record is marked imported, and a licence
            // block gives status 7. Anything else, including no URL, no page or no title in any
            // catalog, counts as failed with status 0, and adds "item, list entry N", with N
            // counted from 1.
            if (imported == 1) {
               AppContext.getInstance().markImported(new StringBuffer().append("").append(recordNr).toString());
            }
            else if (blocked == 1) {
               trackListComp.setItemStatus(i, 7);
            }
            else {
               failedCount++;
               trackListComp.setItemStatus(i, 0);
               failedItems.addElement(new StringBuffer().append(itemNr).append(STRINGS[95]).append(i + 1).append("")
                  .toString());

               // store a placeholder record for the failed item..
               if (settings.getFlag(STRINGS[60])) {
                  Log.trace.debug(STRINGS[52]);
                  String[] fields = new String[55];
                  fields[0] = STRINGS[93];
                  fields[1] = null;
                  fields[2] = null;
                  fields[3] = null;
                  fields[4] = null;
                  fields[5] = null;
                  fields[6] = null;
                  fields[7] = null;
                  fields[8] = null;
                  fields[9] = "";
                  fields[10] = itemNr;
                  fields[11] = null;
                  fields[12] = null;
                  fields[13] = null;
                  fields[14] = null;
                  fields[15] = STRINGS[37];
                  fields[16] = STRINGS[37];
                  fields[17] = STRINGS[37];
                  fields[18] = STRINGS[37];
                  fields[19] = STRINGS[37];
                  fields[20] = STRINGS[37];
                  fields[21] = STRINGS[37];
                  fields[22] = null;
                  fields[23] = "";
                  fields[24] = "";
                  fields[25] = "";
                  fields[26] = null;
                  fields[28] = null;
                  fields[30] = "";
                  fields[31] = "";
                  fields[32] = "";
                  fields[34] = null;
                  fields[35] = null;
                  fields[36] = null;
                  fields[37] = null;
                  fields[38] = null;
                  fields[39] = null;
                  fields[40] = null;
                  fields[41] = null;
                  fields[42] = null;
                  fields[43] = null;
                  fields[44] = null;
                  fields[45] = null;
                  recordNr = ((CacheTable) AppContext.getInstance()).insert(fields);
                  String[] items = new String[122];
                  AppContext.getInstance().insertRecord(CacheTable.formatKey(recordNr, ""), items);
                  AppContext.getInstance().markImported(new StringBuffer().append("").append(recordNr).toString());
               }
            }

            // update progressbar..
            if (spl != null) {
               progressEvent = new PanelEvent(this);
               progressEvent.setCurrent(i + 1);
               progressEvent.setTotal(itemCount);
               spl.onSelect(progressEvent);
            }
         }
      }
      // finishImport runs only when every list entry was processed. Any stop or interrupt return
      // above skips it.
      finishImport();
      Log.trace.debug(settings.getString(STRINGS[7]));
   }

   /**
    *  Updates the given fields of all records found for an item number from the interpreter's values.
    *
    *@param  itemNr        The item number the records are looked up by.
    *@param  editorFields  The fields to update; an empty value allows overwriting existing data.
    *@param  interpreter   The interpreter holding the new values.
    *@return               True if any field was updated.
    */
   protected boolean updateRecords(String itemNr, Hashtable editorFields, PythonInterpreter interpreter) {
      // Records are looked up by "ITEM_NR". Several records may share one item number, and each of
      // them is updated from the same interpreter values.
      CacheTable table = (CacheTable) AppContext.getInstance();
      boolean isRecordUpdated = false;
      // When no record matches, the item number is logged and false is returned without touching
      // any combo.
      if (table.countEqual(STRINGS[199], itemNr, null) == 0) {
         Log.trace.debug(new StringBuffer().append(STRINGS[204]).append(itemNr).toString());
         return false;
      }
      String[][] records = table.getResults();
      // For each matching row, every key of editorFields is a column name, or "TRACKS" for the
      // track rows. An empty value means only empty columns are filled, and any other value allows
      // overwriting.
      for (int i = 0; i < records.length; i++) {
         Enumeration e = editorFields.keys();
         Log.trace.debug(new StringBuffer().append(STRINGS[202]).append(itemNr).append("").append(records[i][0])
            .toString());
         // changed decides whether this row is written back with table.update. It applies to one
         // row, while isRecordUpdated covers all rows.
         int changed = 0;
         while (e.hasMoreElements()) {
            String field = (String) e.nextElement();
            String value = (String) editorFields.get(field);
            int index = table.indexOfColumn(field);

            // fields without a column; only the snippet field is handled..
            if (index == -1) {
               // Keys without a column are ignored, except "TRACKS". For that key, the track rows
               // are rebuilt from the script arrays and written with storeRecords.
               if (field.equalsIgnoreCase(STRINGS[100])) {
                  Log.trace.debug(new StringBuffer().append(STRINGS[202]).append(field).append("").append(value)
                     .toString());
                  int groupCount = 0;
                  PyArray snippetKeys = (PyArray) (Object) interpreter.get(STRINGS[35]);
                  PyArray anchorNrs = (PyArray) (Object) interpreter.get(STRINGS[50]);
                  PyArray pageNrs = (PyArray) (Object) interpreter.get(STRINGS[56]);
                  PyArray fileNrs = (PyArray) (Object) interpreter.get(STRINGS[86]);
                  String lastKey = "";
                  // An empty track_titles array leaves nothing to store, so the tracks are skipped
                  // with the no-value message.
                  if (snippetKeys != null && snippetKeys.__len__() <= 0) {
                     Log.trace.debug(new StringBuffer().append(STRINGS[198]).append(field).append(STRINGS[200])
                        .toString());
                     continue;
                  }

                  // count the key groups..
                  for (int j = 0; j < snippetKeys.__len__(); j++) {
                     // The first pass counts groups so the rows array can be sized. Keys 01, 01,
                     // 02, 01 make three groups, because a key that comes back after another
                     // counts again, just as it starts a new row in the second pass.
                     String prefix = StringUtil.asString(((PySequence) snippetKeys).__finditem__(j)).substring(0, 2);
                     if (!lastKey.equals(prefix)) {
                        lastKey = prefix;
                        groupCount++;
                     }
                  }
                  // Each row has 122 slots. Slots 0 to 119 hold up to 30 tracks of four values,
                  // and slot 120 gets the sub key built from column 29 and the row index 0, 1, 2
                  // and so on.
                  String[][] rows = new String[groupCount][122];
                  int row = -1;
                  String innerKey = "";
                  int contIdx = 0;
                  for (int j = 0; j < snippetKeys.__len__(); j++) {
                     String snippetHex = StringUtil.asString(((PySequence) snippetKeys).__finditem__(j));
                     String innerKeyPortion = snippetHex.substring(0, 2);
                     String innerValuePortion = snippetHex.substring(6);
                     if (!innerKey.equals(innerKeyPortion)) {
                        row++;
                        innerKey = innerKeyPortion;
                        contIdx = 0;
                        rows[row][120] = CacheTable.makeSubKey(records[i][29], row);
                     }
                     if (contIdx < 30) {
                        rows[row][0 + contIdx * 4] = innerValuePortion;
                        if (anchorNrs != null && anchorNrs.__len__() > 0) {
                           rows[row][1 + contIdx * 4] = StringUtil.asString(((PySequence) anchorNrs).__finditem__(j))
                              .substring(6);
                        }
                        if (pageNrs != null && pageNrs.__len__() > 0) {
                           rows[row][3 + contIdx * 4] = StringUtil.asString(((PySequence) pageNrs).__finditem__(j))
                              .substring(6);
                        }
                        if (fileNrs != null && fileNrs.__len__() > 0) {
                           rows[row][2 + contIdx * 4] = StringUtil.asString(((PySequence) fileNrs).__finditem__(j))
                              .substring(6);
                        }
                        contIdx++;
                     }
                  }
                  // A first row whose first title is empty is treated as having no tracks.
                  if (StringChecks.isEmpty(rows[0][0])) {
                     Log.trace.debug(new StringBuffer().append(STRINGS[198]).append(field).append(STRINGS[200])
                        .toString());
                     continue;
                  }
                  // Without overwrite, existing tracks are kept when the stored row for sub key 1
                  // of this record already has a first title.
                  if (value.equals("")) {
                     String[] existing = table.getRecord(CacheTable.makeSubKey(records[i][29], 1));
                     if (existing != null && !StringChecks.isEmpty(existing[0])) {
                        Log.trace.debug(new StringBuffer().append(STRINGS[198]).append(field).append(STRINGS[203])
                           .toString());
                        continue;
                     }
                  }
                  changed = 1;
                  isRecordUpdated = true;
                  Log.trace.debug(new StringBuffer().append(STRINGS[201]).append(field).toString());
                  // storeRecords writes the rows under their sub keys. Column 32 of the record
                  // gets the row count, for example "3" for three groups, and because changed is
                  // set, the record itself is written back too.
                  table.storeRecords(rows);
                  records[i][32] = new StringBuffer().append("").append(rows.length).toString();
               }
               // Every key without a column ends here, whether it was handled or not.
               continue;
            }
            Log.trace.debug(new StringBuffer().append(STRINGS[202]).append(field).append("").append(value).toString());
            // The new value comes from the script variable that columnKeys names at the column's
            // index. Column 0 reads "title", and column 15 reads "series".
            String newValue = StringUtil.asString(interpreter.get(columnKeys[index]));
            // Column 7 reads "price" by default and switches to "price2", "price3" or "price4"
            // when the matching setting is on. Because "price" is already the default, price.1 is
            // not tested here.
            if (index == 7) {
               if (settings.getFlag(STRINGS[74])) {
                  newValue = StringUtil.asString(interpreter.get(STRINGS[115]));
               }
               else if (settings.getFlag(STRINGS[108])) {
                  newValue = StringUtil.asString(interpreter.get(STRINGS[76]));
               }
               else if (settings.getFlag(STRINGS[112])) {
                  newValue = StringUtil.asString(interpreter.get(STRINGS[85]));
               }
            }
            // A script value that isEmpty treats as empty never overwrites anything, and the
            // column is skipped.
            if (StringChecks.isEmpty(newValue)) {
               Log.trace.debug(new StringBuffer().append(STRINGS[198]).append(field).append(STRINGS[200]).toString());
               continue;
            }

            // an empty value keeps existing data..
            if (value.equals("")) {
               // Without overwrite, columns 15 to 21 hold combo ids, so they count as filled
               // unless isUnset says otherwise. Other columns count as filled unless isEmpty says
               // otherwise. Filled columns are skipped.
               if (index == 18 || index == 19 || index == 20 || index == 15 || index == 17 || index == 21
                  || index == 16) {
                  if (!StringChecks.isUnset(records[i][index])) {
                     Log.trace.debug(new StringBuffer().append(STRINGS[198]).append(field).append(STRINGS[203])
                        .toString());
                     continue;
                  }
               }
               else if (!StringChecks.isEmpty(records[i][index])) {
                  Log.trace.debug(new StringBuffer().append(STRINGS[198]).append(field).append(STRINGS[203])
                     .toString());
                  continue;
               }
            }
            // Combo columns go through the same cut, look-up, add and select steps as on insert,
            // and store the selected id. Every other column stores the script text unchanged.
            switch (index) {
               case 15: {
                  Object item = null;
                  if (newValue.length() > 128) {
                     newValue = newValue.substring(0, 128).trim();
                     Log.trace.debug(STRINGS[54]);
                  }
                  if (newValue.length() > 0) {
                     item = titleCombo.findItem(newValue);
                     if (item == null) {
                        item = titleCombo.addEntry((Object) newValue);
                     }
                  }
                  titleCombo.setSelectedItem(item);
                  records[i][index] = new StringBuffer().append("").append(titleCombo.getSelectedId()).toString();
                  break;
               }
               case 16: {
                  Object item = null;
                  if (newValue.length() > 128) {
                     newValue = newValue.substring(0, 128).trim();
                     Log.trace.debug(STRINGS[58]);
                  }
                  if (newValue.length() > 0) {
                     item = authorCombo.findItem(newValue);
                     if (item == null) {
                        item = authorCombo.addEntry((Object) newValue);
                     }
                  }
                  authorCombo.setSelectedItem(item);
                  records[i][index] = new StringBuffer().append("").append(authorCombo.getSelectedId()).toString();
                  break;
               }
               case 17: {
                  Object item = null;
                  if (newValue.length() > 32) {
                     newValue = newValue.substring(0, 32).trim();
                     Log.trace.debug(STRINGS[38]);
                  }
                  if (newValue.length() > 0) {
                     item = noteCombo.findItem(newValue);
                     if (item == null) {
                        item = noteCombo.addEntry((Object) newValue);
                     }
                  }
                  noteCombo.setSelectedItem(item);
                  records[i][index] = new StringBuffer().append("").append(noteCombo.getSelectedId()).toString();
                  break;
               }
               case 18: {
                  Object item = null;
                  if (newValue.length() > 32) {
                     newValue = newValue.substring(0, 32).trim();
                     Log.trace.debug(STRINGS[113]);
                  }
                  if (newValue.length() > 0) {
                     item = isbnCombo.findItem(newValue);
                     if (item == null) {
                        item = isbnCombo.addEntry((Object) newValue);
                     }
                  }
                  isbnCombo.setSelectedItem(item);
                  records[i][index] = new StringBuffer().append("").append(isbnCombo.getSelectedId()).toString();
                  break;
               }
               case 19: {
                  Object item = null;
                  if (newValue.length() > 32) {
                     newValue = newValue.substring(0, 32).trim();
                     Log.trace.debug(STRINGS[63]);
                  }
                  if (newValue.length() > 0) {
                     item = publisherCombo.findItem(newValue);
                     if (item == null) {
                        item = publisherCombo.addEntry((Object) newValue);
                     }
                  }
                  publisherCombo.setSelectedItem(item);
                  records[i][index] = new StringBuffer().append("").append(publisherCombo.getSelectedId()).toString();
                  break;
               }
               case 20: {
                  Object item = null;
                  if (newValue.length() > 128) {
                     newValue = newValue.substring(0, 128).trim();
                     Log.trace.debug(STRINGS[84]);
                  }
                  if (newValue.length() > 0) {
                     item = subjectCombo.findItem(newValue);
                     if (item == null) {
                        item = subjectCombo.addEntry((Object) newValue);
                     }
                  }
                  subjectCombo.setSelectedItem(item);
                  records[i][index] = new StringBuffer().append("").append(subjectCombo.getSelectedId()).toString();
                  break;
               }
               case 21: {
                  Object item = null;
                  if (newValue.length() > 128) {
                     newValue = newValue.substring(0, 128).trim();
                     Log.trace.debug(STRINGS[114]);
                  }
                  if (newValue.length() > 0) {
                     item = seriesCombo.findItem(newValue);
                     if (item == null) {
                        item = seriesCombo.addEntry((Object) newValue);
                     }
                  }
                  seriesCombo.setSelectedItem(item);
                  records[i][index] = new StringBuffer().append("").append(seriesCombo.getSelectedId()).toString();
                  break;
               }
               default:
                  records[i][index] = newValue;
                  break;
            }
            // A column reaching this point has been changed in the row array. Both flags are set
            // so the row is written back and the method reports an update.
            changed = 1;
            isRecordUpdated = true;
            Log.trace.debug(new StringBuffer().append(STRINGS[201]).append(field).append("").append(newValue)
               .toString());
         }
         // The row is written back only when at least one column, or its track count, changed.
         if (changed == 1) {
            table.update(records[i]);
         }
      }
      // Returns true when any matching record had any change.
      return isRecordUpdated;
   }

   /**
    *  Creates the combo boxes used for the record's list fields.
    */
   public PageImporter() {
      // Each combo is bound to a list table and its items, with a width. titleCombo uses "SERIES"
      // (128), authorCombo "ARTISTS" (128), publisherCombo "OCCASIONS" (32), subjectCombo
      // "FORMATS" (128), isbnCombo "REMARKS" (32), seriesCombo "LOCATIONS" (128) and noteCombo
      // "GENRES" (32). These widths match the cut lengths used when values are stored.
      titleCombo = new AutoCompleteCombo(AppContext.getInstance(), STRINGS[208], TitleItems.getItems(), 128);
      // Each combo selects index 0 right after it is built, so every combo has a selection before
      // the first import.
      titleCombo.setSelectedIndex(0);
      authorCombo = new AutoCompleteCombo(AppContext.getInstance(), STRINGS[214], AuthorItems.getItems(), 128);
      authorCombo.setSelectedIndex(0);
      publisherCombo = new AutoCompleteCombo(AppContext.getInstance(), STRINGS[212], SubjectItems.getItems(), 32);
      publisherCombo.setSelectedIndex(0);
      subjectCombo = new AutoCompleteCombo(AppContext.getInstance(), STRINGS[210], PublisherItems.getItems(), 128);
      subjectCombo.setSelectedIndex(0);
      isbnCombo = new AutoCompleteCombo(AppContext.getInstance(), STRINGS[213], YearItems.getItems(), 32);
      isbnCombo.setSelectedIndex(0);
      seriesCombo = new AutoCompleteCombo(AppContext.getInstance(), STRINGS[209], NoteItems.getItems(), 128);
      seriesCombo.setSelectedIndex(0);
      noteCombo = new AutoCompleteCombo(AppContext.getInstance(), STRINGS[211], TitleItems.getItems(), 32);
      noteCombo.setSelectedIndex(0);
   }

   /**
    *  Stores the page values of the interpreter as a new record, with its snippets and image.
    *
    *@param  interpreter  The interpreter holding the page values.
    *@return              The new record nr, -1 on a db error or -2 if the page has no nr.
    */
   protected long importPage(PythonInterpreter interpreter) {
      // The script's "title" is read into pageNr. An empty title returns -2 before anything is
      // stored, so callers can tell a page without a title from a failed insert, which returns -1.
      String pageNr = StringUtil.asString(interpreter.get(STRINGS[103]));
      long recordNr = -1L;

      // check for no page nr..
      if (pageNr.equals("")) {
         return -2L;
      }
      // Unlike importSelected, the item number for slot 10 comes from the script's "item_nr"
      // variable.
      String itemNr = StringUtil.asString(interpreter.get(STRINGS[116]));

      // combo values are cut to the combo's limit..
      String title = StringUtil.asString(interpreter.get(STRINGS[83]));
      // The combo steps match importSelected. Each text is cut to its combo width, looked up,
      // added if absent and selected, and slots 15 to 21 get the selected ids.
      Object titleItem = null;
      if (title.length() > 128) {
         title = title.substring(0, 128).trim();
         Log.trace.debug(STRINGS[54]);
      }
      if (title.length() > 0) {
         titleItem = titleCombo.findItem(title);
         if (titleItem == null) {
            titleItem = titleCombo.addEntry((Object) title);
         }
      }
      titleCombo.setSelectedItem(titleItem);

      String author = StringUtil.asString(interpreter.get(STRINGS[104]));
      Object authorItem = null;
      if (author.length() > 128) {
         author = author.substring(0, 128).trim();
         Log.trace.debug(STRINGS[58]);
      }
      if (author.length() > 0) {
         authorItem = authorCombo.findItem(author);
         if (authorItem == null) {
            authorItem = authorCombo.addEntry((Object) author);
         }
      }
      authorCombo.setSelectedItem(authorItem);

      String isbn = StringUtil.asString(interpreter.get(STRINGS[110]));
      Object isbnItem = null;
      if (isbn.length() > 32) {
         isbn = isbn.substring(0, 32).trim();
         Log.trace.debug(STRINGS[113]);
      }
      if (isbn.length() > 0) {
         isbnItem = isbnCombo.findItem(isbn);
         if (isbnItem == null) {
            isbnItem = isbnCombo.addEntry((Object) isbn);
         }
      }
      isbnCombo.setSelectedItem(isbnItem);

      String publisher = StringUtil.asString(interpreter.get(STRINGS[99]));
      Object publisherItem = null;
      if (publisher.length() > 32) {
         publisher = publisher.substring(0, 32).trim();
         Log.trace.debug(STRINGS[63]);
      }
      if (publisher.length() > 0) {
         publisherItem = publisherCombo.findItem(publisher);
         if (publisherItem == null) {
            publisherItem = publisherCombo.addEntry((Object) publisher);
         }
      }
      publisherCombo.setSelectedItem(publisherItem);

      String subject = StringUtil.asString(interpreter.get(STRINGS[44]));
      Object subjectItem = null;
      if (subject.length() > 128) {
         subject = subject.substring(0, 128).trim();
         Log.trace.debug(STRINGS[84]);
      }
      if (subject.length() > 0) {
         subjectItem = subjectCombo.findItem(subject);
         if (subjectItem == null) {
            subjectItem = subjectCombo.addEntry((Object) subject);
         }
      }
      subjectCombo.setSelectedItem(subjectItem);

      String series = StringUtil.asString(interpreter.get(STRINGS[101]));
      Object seriesItem = null;
      if (series.length() > 128) {
         series = series.substring(0, 128).trim();
         Log.trace.debug(STRINGS[114]);
      }
      if (series.length() > 0) {
         seriesItem = seriesCombo.findItem(series);
         if (seriesItem == null) {
            seriesItem = seriesCombo.addEntry((Object) series);
         }
      }
      seriesCombo.setSelectedItem(seriesItem);

      String note = StringUtil.asString(interpreter.get(STRINGS[73]));
      Object noteItem = null;
      if (note.length() > 32) {
         note = note.substring(0, 32).trim();
         Log.trace.debug(STRINGS[38]);
      }
      if (note.length() > 0) {
         noteItem = noteCombo.findItem(note);
         if (noteItem == null) {
            noteItem = noteCombo.addEntry((Object) note);
         }
      }
      noteCombo.setSelectedItem(noteItem);

      String lentOut;
      // As in importSelected, only y or Y gives "Y"; every other value gives "N".
      if (StringUtil.asString(interpreter.get(STRINGS[64])).equalsIgnoreCase("Y")) {
         lentOut = "Y";
      }
      else {
         lentOut = "N";
      }

      // validate numeric values..
      String validatedNumber = StringUtil.asString(interpreter.get(STRINGS[92]));
      if (validatedNumber == null || validatedNumber.equals("")) {
         validatedNumber = "";
      }
      else if (!ValueValidator.isValid(validatedNumber)) {
         validatedNumber = "";
      }
      String validatedCount = StringUtil.asString(interpreter.get(STRINGS[34]));
      if (validatedCount == null || validatedCount.equals("")) {
         validatedCount = "";
      }
      else if (!ValueValidator.isValid(validatedCount)) {
         validatedCount = "";
      }

      // The 55 slots are filled as in importSelected. The same slots, 27, 29, 33 and 46 to 54, are
      // left null, and slot 7 gets the same price choice.
      String[] fields = new String[55];
      fields[0] = pageNr;
      fields[1] = StringUtil.asString(interpreter.get(STRINGS[81]));
      fields[2] = StringUtil.asString(interpreter.get(STRINGS[106]));
      fields[3] = StringUtil.asString(interpreter.get(STRINGS[61]));
      fields[4] = StringUtil.asString(interpreter.get(STRINGS[98]));
      fields[5] = StringUtil.asString(interpreter.get(STRINGS[48]));
      fields[6] = StringUtil.asString(interpreter.get(STRINGS[67]));

      // field 7 comes from the variable chosen by the settings..
      if (settings.getFlag(STRINGS[42])) {
         fields[7] = StringUtil.asString(interpreter.get(STRINGS[89]));
      }
      else if (settings.getFlag(STRINGS[74])) {
         fields[7] = StringUtil.asString(interpreter.get(STRINGS[115]));
      }
      else if (settings.getFlag(STRINGS[108])) {
         fields[7] = StringUtil.asString(interpreter.get(STRINGS[76]));
      }
      else if (settings.getFlag(STRINGS[112])) {
         fields[7] = StringUtil.asString(interpreter.get(STRINGS[85]));
      }
      fields[8] = StringUtil.asString(interpreter.get(STRINGS[87]));
      fields[9] = validatedNumber;
      fields[10] = itemNr;
      fields[11] = StringUtil.asString(interpreter.get(STRINGS[102]));
      fields[12] = StringUtil.asString(interpreter.get(STRINGS[72]));
      fields[13] = StringUtil.asString(interpreter.get(STRINGS[111]));
      fields[14] = StringUtil.asString(interpreter.get(STRINGS[71]));
      fields[15] = new StringBuffer().append("").append(titleCombo.getSelectedId()).toString();
      fields[16] = new StringBuffer().append("").append(authorCombo.getSelectedId()).toString();
      fields[17] = new StringBuffer().append("").append(noteCombo.getSelectedId()).toString();
      fields[18] = new StringBuffer().append("").append(isbnCombo.getSelectedId()).toString();
      fields[19] = new StringBuffer().append("").append(publisherCombo.getSelectedId()).toString();
      fields[20] = new StringBuffer().append("").append(subjectCombo.getSelectedId()).toString();
      fields[21] = new StringBuffer().append("").append(seriesCombo.getSelectedId()).toString();
      fields[22] = StringUtil.asString(interpreter.get(STRINGS[94]));
      fields[23] = lentOut;
      fields[24] = StringUtil.asString(interpreter.get(STRINGS[88]));
      fields[25] = StringUtil.asString(interpreter.get(STRINGS[55]));
      fields[26] = StringUtil.asString(interpreter.get(STRINGS[47]));
      fields[28] = StringUtil.asString(interpreter.get(STRINGS[78]));
      fields[30] = StringUtil.asString(interpreter.get(STRINGS[43]));
      fields[31] = StringUtil.asString(interpreter.get(STRINGS[69]));
      fields[32] = validatedCount;
      fields[34] = StringUtil.asString(interpreter.get(STRINGS[107]));
      fields[35] = StringUtil.asString(interpreter.get(STRINGS[96]));
      fields[36] = StringUtil.asString(interpreter.get(STRINGS[68]));
      fields[37] = StringUtil.asString(interpreter.get(STRINGS[66]));
      fields[38] = StringUtil.asString(interpreter.get(STRINGS[41]));
      fields[39] = StringUtil.asString(interpreter.get(STRINGS[62]));
      fields[40] = StringUtil.asString(interpreter.get(STRINGS[36]));
      fields[41] = StringUtil.asString(interpreter.get(STRINGS[49]));
      fields[42] = StringUtil.asString(interpreter.get(STRINGS[59]));
      fields[43] = StringUtil.asString(interpreter.get(STRINGS[105]));
      fields[44] = StringUtil.asString(interpreter.get(STRINGS[97]));
      fields[45] = StringUtil.asString(interpreter.get(STRINGS[39]));

      // insert new record into db and get record nr..
      recordNr = ((CacheTable) AppContext.getInstance()).insert(fields);
      // A failed insert returns -1 at once, with no track rows, no file deletion and no download.
      if (recordNr == -1L) {
         return recordNr;
      }

      // insert snippet rows, grouped by their two-character key..
      String innerKey = "";
      // Track rows are built and stored as in importSelected: one 122-slot row per run of equal
      // two-character keys, with up to 30 tracks each and values taken from index 6 on.
      PyArray snippetKeys = (PyArray) (Object) interpreter.get(STRINGS[35]);
      PyArray anchorNrs = (PyArray) (Object) interpreter.get(STRINGS[50]);
      PyArray pageNrs = (PyArray) (Object) interpreter.get(STRINGS[56]);
      PyArray fileNrs = (PyArray) (Object) interpreter.get(STRINGS[86]);
      String[] items = null;
      if (snippetKeys != null && snippetKeys.__len__() > 0) {
         int contIdx = 0;
         for (int j = 0; j < snippetKeys.__len__(); j++) {
            String snippetHex = StringUtil.asString(((PySequence) snippetKeys).__finditem__(j));
            String innerKeyPortion = snippetHex.substring(0, 2);
            String innerValuePortion = snippetHex.substring(6);
            if (!innerKey.equals(innerKeyPortion)) {

               // store previous complete item..
               if (!innerKey.equals("")) {
                  AppContext.getInstance().insertRecord(CacheTable.formatKey(recordNr, innerKey), items);
               }
               items = new String[122];
               innerKey = innerKeyPortion;
               contIdx = 0;
            }

            // a row holds at most 30 entries of four values..
            if (contIdx < 30) {
               items[0 + contIdx * 4] = innerValuePortion;
               if (anchorNrs != null && anchorNrs.__len__() > 0) {
                  items[1 + contIdx * 4] = StringUtil.asString(((PySequence) anchorNrs).__finditem__(j)).substring(6);
               }
               if (pageNrs != null && pageNrs.__len__() > 0) {
                  items[3 + contIdx * 4] = StringUtil.asString(((PySequence) pageNrs).__finditem__(j)).substring(6);
               }
               if (fileNrs != null && fileNrs.__len__() > 0) {
                  items[2 + contIdx * 4] = StringUtil.asString(((PySequence) fileNrs).__finditem__(j)).substring(6);
               }
               contIdx++;
            }
         }
         // The last open group is stored after the loop.
         AppContext.getInstance().insertRecord(CacheTable.formatKey(recordNr, innerKey), items);
      }
      else {
         // With no tracks, one empty row is stored under the empty key.
         String[] emptyItems = new String[122];
         AppContext.getInstance().insertRecord(CacheTable.formatKey(recordNr, ""), emptyItems);
      }

      // delete any old image files..
      FileList.delete(new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
         .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17])).append(recordNr)
         .append(STRINGS[10]).toString());
      // Old covers named after the new record number are removed first, with either ending, so a
      // stale image can't stay beside the new record.
      FileList.delete(new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
         .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17])).append(recordNr)
         .append(STRINGS[14]).toString());

      // download image if turned on..
      if (settings.getFlag(STRINGS[80])) {
         // With covers turned on, the image reference is appended to the catalog field's URL part
         // 6. That field has to hold the catalog whose script just ran.
         String data = StringUtil.asString(interpreter.get(STRINGS[4]));
         if (data != null && !data.equals("")) {
            Log.trace.debug(new StringBuffer().append(STRINGS[11]).append(data).toString());
            try {
               String key = new StringBuffer().append("").append(recordNr).toString();
               Downloader.download(new URL(catalog.getUrlPart(6, null) + data),
                  new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
                  .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                  .append(key).toString());
               File testFile = new File(new StringBuffer().append(AppContext.getInstance().getDataPath()).append(".")
                  .append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                  .append(key).toString());
               if (testFile.exists()) {

                  // the file's first three bytes choose its ending..
                  FileInputStream fi = new FileInputStream(testFile);
                  byte[] buf = new byte[3];
                  fi.read(buf);
                  fi.close();
                  // As elsewhere, a file starting with "GIF" in any case gets ".gif", and any
                  // other file gets ".jpg".
                  if (new String(buf).equalsIgnoreCase(STRINGS[1])) {
                     key = new StringBuffer().append(key).append(STRINGS[10]).toString();
                  }
                  else {
                     key = new StringBuffer().append(key).append(STRINGS[14]).toString();
                  }
                  testFile.renameTo(new File(new StringBuffer().append(AppContext.getInstance().getDataPath())
                     .append(".").append(settings.getString(STRINGS[13])).append(settings.getString(STRINGS[17]))
                     .append(key).toString()));
               }
            }
            catch (Exception e) {
               // A download or rename failure is only logged, and the record number is still
               // returned.
               Log.errors.debug(e, e);
            }
         }
      }
      return recordNr;
   }

   /**
    *  Updates the fields of an existing record from the interpreter's values.
    *
    *@param  recordNr     The record to update.
    *@param  interpreter  The interpreter holding the new values.
    *@param  overwrite    Flag for whether existing data may be overwritten.
    */
   protected void updateRecordFields(long recordNr, PythonInterpreter interpreter, boolean overwrite) {
      // Loads the row with the given ID and rebuilds its tracks when the script gave some. It then
      // updates every column whose script value is non-empty, honouring overwrite, and writes the
      // row back only if something changed.
      CacheTable table = (CacheTable) AppContext.getInstance();
      String[] fields = null;
      // The query is "SELECT * FROM" the table name, " WHERE ID = " and the number appended
      // directly, so record 42 gives ... WHERE ID = 42.
      String query = new StringBuffer().append(STRINGS[206]).append(table.getTableName()).append(STRINGS[205])
         .append(recordNr).append("").toString();
      try {
         ResultSet set = AppContext.getInstance().executeQuery(query);
         if (AppContext.getInstance().getRowCount(set) > 0) {
            set.next();
            fields = AppContext.getInstance().getRows(set)[0];
         }
      }
      catch (SQLException e) {
         Log.errors.debug(e, e);
      }
      // A missing row or a failed query leaves fields null, and the method returns without
      // changes.
      if (fields == null) {
         return;
      }
      Log.trace.debug(new StringBuffer().append(STRINGS[202]).append(recordNr).append("").append(fields[0])
         .toString());
      int changed = 0;
      Log.trace.debug(STRINGS[207]);
      int groupCount = 0;
      PyArray snippetKeys = (PyArray) (Object) interpreter.get(STRINGS[35]);
      PyArray anchorNrs = (PyArray) (Object) interpreter.get(STRINGS[50]);
      PyArray pageNrs = (PyArray) (Object) interpreter.get(STRINGS[56]);
      PyArray fileNrs = (PyArray) (Object) interpreter.get(STRINGS[86]);
      String lastKey = "";
      // Tracks are handled only when track_titles has entries. The grouping, the 30-track limit,
      // the sub keys in slot 120 and the slot layout match updateRecords.
      if (snippetKeys != null && snippetKeys.__len__() > 0) {

         // count the key groups..
         for (int j = 0; j < snippetKeys.__len__(); j++) {
            String prefix = StringUtil.asString(((PySequence) snippetKeys).__finditem__(j)).substring(0, 2);
            if (!lastKey.equals(prefix)) {
               lastKey = prefix;
               groupCount++;
            }
         }
         String[][] rows = new String[groupCount][122];
         int row = -1;
         String innerKey = "";
         int contIdx = 0;
         for (int j = 0; j < snippetKeys.__len__(); j++) {
            String snippetHex = StringUtil.asString(((PySequence) snippetKeys).__finditem__(j));
            String innerKeyPortion = snippetHex.substring(0, 2);
            String innerValuePortion = snippetHex.substring(6);
            if (!innerKey.equals(innerKeyPortion)) {
               row++;
               innerKey = innerKeyPortion;
               contIdx = 0;
               rows[row][120] = CacheTable.makeSubKey(fields[29], row);
            }
            if (contIdx < 30) {
               rows[row][0 + contIdx * 4] = innerValuePortion;
               if (anchorNrs != null && anchorNrs.__len__() > 0) {
                  rows[row][1 + contIdx * 4] = StringUtil.asString(((PySequence) anchorNrs).__finditem__(j))
                     .substring(6);
               }
               if (pageNrs != null && pageNrs.__len__() > 0) {
                  rows[row][3 + contIdx * 4] = StringUtil.asString(((PySequence) pageNrs).__finditem__(j))
                     .substring(6);
               }
               if (fileNrs != null && fileNrs.__len__() > 0) {
                  rows[row][2 + contIdx * 4] = StringUtil.asString(((PySequence) fileNrs).__finditem__(j))
                     .substring(6);
               }
               contIdx++;
            }
         }
         // Tracks are stored unless the first row has no first title, or overwrite is off and the
         // stored row for sub key 1 already has a first title. On storing, column 32 gets the row
         // count.
         if (!StringChecks.isEmpty(rows[0][0])) {
            changed = 1;
            if (!overwrite) {
               String[] existing = table.getRecord(CacheTable.makeSubKey(fields[29], 1));
               if (existing != null && !StringChecks.isEmpty(existing[0])) {
                  changed = 0;
               }
            }
            if (changed == 1) {
               table.storeRecords(rows);
               fields[32] = new StringBuffer().append("").append(rows.length).toString();
            }
         }
      }

      // Every one of the 55 column indexes is visited, reading the variable that columnKeys names
      // at that index. getColumnName only supplies the name for the trace.
      for (int index = 0; index < columnKeys.length; index++) {
         String fieldName = table.getColumnName(index);
         String value = StringUtil.asString(interpreter.get(columnKeys[index]));

         // keep existing data unless overwriting..
         if (!overwrite) {
            // Without overwrite, filled columns are skipped. Columns 15 to 21 hold combo ids and
            // are tested by isUnset; the others are tested by isEmpty.
            if (index == 18 || index == 19 || index == 20 || index == 15 || index == 17 || index == 21
               || index == 16) {
               if (!StringChecks.isUnset(fields[index])) {
                  Log.trace.debug(new StringBuffer().append(STRINGS[198]).append(fieldName).append(STRINGS[203])
                     .toString());
                  continue;
               }
            }
            else if (!StringChecks.isEmpty(fields[index])) {
               Log.trace.debug(new StringBuffer().append(STRINGS[198]).append(fieldName).append(STRINGS[203])
                  .toString());
               continue;
            }
         }
         Log.trace.debug(new StringBuffer().append(STRINGS[202]).append(fieldName).toString());
         // Column 7 switches to "price2", "price3" or "price4" as in updateRecords.
         if (index == 7) {
            if (settings.getFlag(STRINGS[74])) {
               value = StringUtil.asString(interpreter.get(STRINGS[115]));
            }
            else if (settings.getFlag(STRINGS[108])) {
               value = StringUtil.asString(interpreter.get(STRINGS[76]));
            }
            else if (settings.getFlag(STRINGS[112])) {
               value = StringUtil.asString(interpreter.get(STRINGS[85]));
            }
         }
         // Empty script values are skipped, so a blank never clears a stored value, even with
         // overwrite on.
         if (StringChecks.isEmpty(value)) {
            Log.trace.debug(new StringBuffer().append(STRINGS[198]).append(fieldName).append(STRINGS[200]).toString());
            continue;
         }
         // Combo columns store the id of the cut and selected text, and other columns store the
         // text itself.
         switch (index) {
            case 15: {
               Object item = null;
               if (value.length() > 128) {
                  value = value.substring(0, 128).trim();
                  Log.trace.debug(STRINGS[54]);
               }
               if (value.length() > 0) {
                  item = titleCombo.findItem(value);
                  if (item == null) {
                     item = titleCombo.addEntry((Object) value);
                  }
               }
               titleCombo.setSelectedItem(item);
               fields[index] = new StringBuffer().append("").append(titleCombo.getSelectedId()).toString();
               break;
            }
            case 16: {
               Object item = null;
               if (value.length() > 128) {
                  value = value.substring(0, 128).trim();
                  Log.trace.debug(STRINGS[58]);
               }
               if (value.length() > 0) {
                  item = authorCombo.findItem(value);
                  if (item == null) {
                     item = authorCombo.addEntry((Object) value);
                  }
               }
               authorCombo.setSelectedItem(item);
               fields[index] = new StringBuffer().append("").append(authorCombo.getSelectedId()).toString();
               break;
            }
            case 17: {
               Object item = null;
               if (value.length() > 32) {
                  value = value.substring(0, 32).trim();
                  Log.trace.debug(STRINGS[38]);
               }
               if (value.length() > 0) {
                  item = noteCombo.findItem(value);
                  if (item == null) {
                     item = noteCombo.addEntry((Object) value);
                  }
               }
               noteCombo.setSelectedItem(item);
               fields[index] = new StringBuffer().append("").append(noteCombo.getSelectedId()).toString();
               break;
            }
            case 18: {
               Object item = null;
               if (value.length() > 32) {
                  value = value.substring(0, 32).trim();
                  Log.trace.debug(STRINGS[113]);
               }
               if (value.length() > 0) {
                  item = isbnCombo.findItem(value);
                  if (item == null) {
                     item = isbnCombo.addEntry((Object) value);
                  }
               }
               isbnCombo.setSelectedItem(item);
               fields[index] = new StringBuffer().append("").append(isbnCombo.getSelectedId()).toString();
               break;
            }
            case 19: {
               Object item = null;
               if (value.length() > 32) {
                  value = value.substring(0, 32).trim();
                  Log.trace.debug(STRINGS[63]);
               }
               if (value.length() > 0) {
                  item = publisherCombo.findItem(value);
                  if (item == null) {
                     item = publisherCombo.addEntry((Object) value);
                  }
               }
               publisherCombo.setSelectedItem(item);
               fields[index] = new StringBuffer().append("").append(publisherCombo.getSelectedId()).toString();
               break;
            }
            case 20: {
               Object item = null;
               if (value.length() > 128) {
                  value = value.substring(0, 128).trim();
                  Log.trace.debug(STRINGS[84]);
               }
               if (value.length() > 0) {
                  item = subjectCombo.findItem(value);
                  if (item == null) {
                     item = subjectCombo.addEntry((Object) value);
                  }
               }
               subjectCombo.setSelectedItem(item);
               fields[index] = new StringBuffer().append("").append(subjectCombo.getSelectedId()).toString();
               break;
            }
            case 21: {
               Object item = null;
               if (value.length() > 128) {
                  value = value.substring(0, 128).trim();
                  Log.trace.debug(STRINGS[114]);
               }
               if (value.length() > 0) {
                  item = seriesCombo.findItem(value);
                  if (item == null) {
                     item = seriesCombo.addEntry((Object) value);
                  }
               }
               seriesCombo.setSelectedItem(item);
               fields[index] = new StringBuffer().append("").append(seriesCombo.getSelectedId()).toString();
               break;
            }
            default:
               fields[index] = value;
               break;
         }
         changed = 1;
         Log.trace.debug(new StringBuffer().append(STRINGS[201]).append(fieldName).append("").append(value)
            .toString());
      }
      // changed may also have been set by the track step. A record that only got new tracks is
      // therefore still written back, with its new count in column 32.
      if (changed == 1) {
         table.update(fields);
      }
   }

   /**
    *  Creates the interpreter if needed and resets its variables to their defaults.
    *
    *@param  interpreter  The interpreter to reuse, or null.
    *@param  catalogName  The catalog name given to the script.
    *@return              The prepared interpreter.
    */
   protected PythonInterpreter createInterpreter(PythonInterpreter interpreter, String catalogName) {
      // The callers keep one interpreter across pages and catalogs, and it is created here only
      // when they pass null.
      if (interpreter == null) {
         interpreter = new PythonInterpreter();
      }
      // Every variable the import reads is reset: strings to "" and the four track arrays to empty
      // arrays. Values a script set for an earlier page can't carry over when the next script
      // leaves them alone.
      interpreter.set(STRINGS[103], "");
      interpreter.set(STRINGS[81], "");
      interpreter.set(STRINGS[120], "");
      interpreter.set(STRINGS[106], "");
      interpreter.set(STRINGS[61], "");
      interpreter.set(STRINGS[96], "");
      interpreter.set(STRINGS[98], "");
      interpreter.set(STRINGS[48], "");
      interpreter.set(STRINGS[67], "");
      interpreter.set(STRINGS[89], "");
      interpreter.set(STRINGS[115], "");
      interpreter.set(STRINGS[133], "");
      interpreter.set(STRINGS[136], "");
      interpreter.set(STRINGS[134], "");
      interpreter.set(STRINGS[85], "");
      interpreter.set(STRINGS[76], "");
      interpreter.set(STRINGS[87], "");
      interpreter.set(STRINGS[130], "");
      interpreter.set(STRINGS[132], "");
      interpreter.set(STRINGS[127], "");
      interpreter.set(STRINGS[117], "");
      interpreter.set(STRINGS[92], "");
      interpreter.set(STRINGS[116], "");
      interpreter.set(STRINGS[102], "");
      interpreter.set(STRINGS[72], "");
      interpreter.set(STRINGS[111], "");
      interpreter.set(STRINGS[71], "");
      interpreter.set(STRINGS[83], "");
      interpreter.set(STRINGS[104], "");
      interpreter.set(STRINGS[73], "");
      interpreter.set(STRINGS[110], "");
      interpreter.set(STRINGS[99], "");
      interpreter.set(STRINGS[44], "");
      interpreter.set(STRINGS[101], "");
      interpreter.set(STRINGS[94], "");
      interpreter.set(STRINGS[64], "");
      interpreter.set(STRINGS[88], "");
      interpreter.set(STRINGS[55], "");
      interpreter.set(STRINGS[47], "");
      interpreter.set(STRINGS[124], "");
      interpreter.set(STRINGS[43], "");
      interpreter.set(STRINGS[69], "");
      interpreter.set(STRINGS[34], "");
      interpreter.set(STRINGS[107], "");
      interpreter.set(STRINGS[35], new PyArray[0]);
      interpreter.set(STRINGS[50], new PyArray[0]);
      interpreter.set(STRINGS[56], new PyArray[0]);
      interpreter.set(STRINGS[86], new PyArray[0]);
      interpreter.set(STRINGS[68], "");
      interpreter.set(STRINGS[66], "");
      interpreter.set(STRINGS[41], "");
      interpreter.set(STRINGS[62], "");
      interpreter.set(STRINGS[36], "");
      interpreter.set(STRINGS[49], "");
      interpreter.set(STRINGS[59], "");
      interpreter.set(STRINGS[105], "");
      interpreter.set(STRINGS[97], "");
      interpreter.set(STRINGS[39], "");
      interpreter.set(STRINGS[4], "");
      // The downloaded page goes into "page" and the catalog name into "source". pageContent has
      // to hold the current page before this runs.
      interpreter.set(STRINGS[129], pageContent);
      interpreter.set(STRINGS[78], catalogName);

      // defaults from the settings..
      String defaultTitle = settings.getString(STRINGS[123]);
      if (defaultTitle != null) {
         interpreter.set(STRINGS[83], defaultTitle);
      }
      String defaultAuthor = settings.getString(STRINGS[126]);
      if (defaultAuthor != null) {
         interpreter.set(STRINGS[104], defaultAuthor);
      }
      String defaultSubject = settings.getString(STRINGS[119]);
      if (defaultSubject != null) {
         interpreter.set(STRINGS[44], defaultSubject);
      }
      String defaultPublisher = settings.getString(STRINGS[122]);
      if (defaultPublisher != null) {
         interpreter.set(STRINGS[99], defaultPublisher);
      }
      String defaultIsbn = settings.getString(STRINGS[121]);
      if (defaultIsbn != null) {
         interpreter.set(STRINGS[110], defaultIsbn);
      }
      String defaultSeries = settings.getString(STRINGS[118]);
      if (defaultSeries != null) {
         interpreter.set(STRINGS[101], defaultSeries);
      }
      String defaultValue26 = settings.getString(STRINGS[128]);
      if (defaultValue26 != null) {
         interpreter.set(STRINGS[47], defaultValue26);
      }
      // site_option is set from the "discs.import.site.option" setting on every call, with no null
      // test unlike the defaults above.
      interpreter.set(STRINGS[131], settings.getString(STRINGS[135]));
      // Both "added" and "purchased" start as today's date, formatted with the pattern of the
      // "discs.date.format" setting. The script can still replace them.
      DateFormat format = new SimpleDateFormat(settings.getString(STRINGS[125]));
      Date date = new Date();
      interpreter.set(STRINGS[124], format.format(date));
      interpreter.set(STRINGS[87], format.format(date));
      // favourite and digitized are cleared again after the defaults, so they stay empty unless
      // the script sets them.
      interpreter.set(STRINGS[88], "");
      interpreter.set(STRINGS[55], "");
      // The same interpreter that was passed in is returned when it was not null, so the callers'
      // reuse holds.
      return interpreter;
   }

   /**
    *  Logs the interpreter's variables.
    *
    *@param  interpreter  The interpreter to log, may be null.
    */
   protected void logInterpreterValues(PythonInterpreter interpreter) {
      // A null interpreter is ignored, and nothing is logged.
      if (interpreter == null) {
         return;
      }
      try {
         // Each variable is logged as one "name = value" line, in a fixed order that mostly
         // follows the record columns.
         Log.trace.debug(new StringBuffer().append(STRINGS[149]).append(interpreter.get(STRINGS[103])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[182]).append(interpreter.get(STRINGS[81])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[193]).append(interpreter.get(STRINGS[120])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[162]).append(interpreter.get(STRINGS[106])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[171]).append(interpreter.get(STRINGS[61])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[176]).append(interpreter.get(STRINGS[96])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[192]).append(interpreter.get(STRINGS[98])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[186]).append(interpreter.get(STRINGS[48])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[189]).append(interpreter.get(STRINGS[67])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[180]).append(interpreter.get(STRINGS[89])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[157]).append(interpreter.get(STRINGS[115])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[185]).append(interpreter.get(STRINGS[133])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[145]).append(interpreter.get(STRINGS[136])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[142]).append(interpreter.get(STRINGS[134])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[166]).append(interpreter.get(STRINGS[76])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[195]).append(interpreter.get(STRINGS[130])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[197]).append(interpreter.get(STRINGS[85])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[150]).append(interpreter.get(STRINGS[87])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[183]).append(interpreter.get(STRINGS[132])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[155]).append(interpreter.get(STRINGS[127])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[153]).append(interpreter.get(STRINGS[117])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[144]).append(interpreter.get(STRINGS[92])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[152]).append(interpreter.get(STRINGS[116])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[165]).append(interpreter.get(STRINGS[102])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[178]).append(interpreter.get(STRINGS[72])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[159]).append(interpreter.get(STRINGS[111])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[154]).append(interpreter.get(STRINGS[71])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[151]).append(interpreter.get(STRINGS[83])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[190]).append(interpreter.get(STRINGS[104])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[174]).append(interpreter.get(STRINGS[73])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[146]).append(interpreter.get(STRINGS[110])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[147]).append(interpreter.get(STRINGS[99])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[158]).append(interpreter.get(STRINGS[44])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[163]).append(interpreter.get(STRINGS[101])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[161]).append(interpreter.get(STRINGS[94])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[148]).append(interpreter.get(STRINGS[64])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[141]).append(interpreter.get(STRINGS[88])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[143]).append(interpreter.get(STRINGS[55])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[191]).append(interpreter.get(STRINGS[47])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[179]).append(interpreter.get(STRINGS[124])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[140]).append(interpreter.get(STRINGS[78])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[170]).append(interpreter.get(STRINGS[43])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[196]).append(interpreter.get(STRINGS[69])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[194]).append(interpreter.get(STRINGS[34])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[169]).append(interpreter.get(STRINGS[107])).toString());
         // Each track array entry is logged on its own line with a 1-based position, so the first
         // title appears as "track_titles #1" followed by the entry.
         PyArray snippetKeys = (PyArray) (Object) interpreter.get(STRINGS[35]);
         if (snippetKeys != null) {
            for (int i = 0; i < snippetKeys.__len__(); i++) {
               Log.trace.debug(new StringBuffer().append(STRINGS[172]).append(i + 1).append("")
                  .append(((PySequence) snippetKeys).__finditem__(i)).toString());
            }
         }
         PyArray anchorNrs = (PyArray) (Object) interpreter.get(STRINGS[50]);
         if (anchorNrs != null) {
            for (int i = 0; i < anchorNrs.__len__(); i++) {
               Log.trace.debug(new StringBuffer().append(STRINGS[187]).append(i + 1).append("")
                  .append(((PySequence) anchorNrs).__finditem__(i)).toString());
            }
         }
         PyArray pageNrs = (PyArray) (Object) interpreter.get(STRINGS[56]);
         if (pageNrs != null) {
            for (int i = 0; i < pageNrs.__len__(); i++) {
               Log.trace.debug(new StringBuffer().append(STRINGS[184]).append(i + 1).append("")
                  .append(((PySequence) pageNrs).__finditem__(i)).toString());
            }
         }
         PyArray fileNrs = (PyArray) (Object) interpreter.get(STRINGS[86]);
         if (fileNrs != null) {
            for (int i = 0; i < fileNrs.__len__(); i++) {
               Log.trace.debug(new StringBuffer().append(STRINGS[139]).append(i + 1).append("")
                  .append(((PySequence) fileNrs).__finditem__(i)).toString());
            }
         }
         Log.trace.debug(new StringBuffer().append(STRINGS[177]).append(interpreter.get(STRINGS[68])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[181]).append(interpreter.get(STRINGS[66])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[138]).append(interpreter.get(STRINGS[41])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[164]).append(interpreter.get(STRINGS[62])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[173]).append(interpreter.get(STRINGS[36])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[167]).append(interpreter.get(STRINGS[49])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[156]).append(interpreter.get(STRINGS[59])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[168]).append(interpreter.get(STRINGS[105])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[160]).append(interpreter.get(STRINGS[97])).toString());
         Log.trace.debug(new StringBuffer().append(STRINGS[175]).append(interpreter.get(STRINGS[39])).toString());
         // The image reference is logged last, after the log fields.
         Log.trace.debug(new StringBuffer().append(STRINGS[188]).append(interpreter.get(STRINGS[4])).toString());
      }
      catch (Exception e) {
         // Any failure while reading or logging is caught and logged, such as a track variable the
         // script replaced with something that is not a PyArray, so logging never stops an import.
         Log.errors.debug(e, e);
      }
   }

   /**
    *  Turns a masked string into its characters; a one-character string has its character unmasked here.
    */
   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      int length;
      do {
         length = chars.length;
         if (length >= 2) {
            return chars;
         }
      } while (length == 0);
      chars[0] ^= 0x5d;
      return chars;
   }

   /**
    *  Unmasks the characters with a five-value XOR key.
    */
   private static String decode(char[] chars) {
      int length = chars.length;
      int i = 0;
      do {
         int key;
         switch (i % 5) {
            case 0:
               key = 5;
               break;
            case 1:
               key = 126;
               break;
            case 2:
               key = 119;
               break;
            case 3:
               key = 82;
               break;
            default:
               key = 93;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
         i++;
      } while (i < length);
      return new String(chars).intern();
   }

   static {
      // columnKeys maps each of the 55 record columns to the script variable that fills it. Index
      // 0 is "title", 7 is "price", 10 is "item_nr", 15 to 21 are the seven combo variables, 32 is
      // "disc_count", and 36 to 45 are "log_1" to "log_10". Index 29 has an empty name, and 33 and
      // 46 to 54 use names createInterpreter does not set.
      columnKeys = new String[]{STRINGS[103], STRINGS[81], STRINGS[106], STRINGS[61], STRINGS[98], STRINGS[48],
         STRINGS[67], STRINGS[89], STRINGS[87], STRINGS[92], STRINGS[116], STRINGS[102], STRINGS[72],
         STRINGS[111], STRINGS[71], STRINGS[83], STRINGS[104], STRINGS[73], STRINGS[110], STRINGS[99], STRINGS[44],
         STRINGS[101], STRINGS[94], STRINGS[64], STRINGS[88], STRINGS[55], STRINGS[47],
         STRINGS[124], STRINGS[78], "", STRINGS[43], STRINGS[69], STRINGS[34], "web_page", STRINGS[107],
         STRINGS[96], STRINGS[68], STRINGS[66], STRINGS[41], STRINGS[62], STRINGS[36], STRINGS[49], STRINGS[59],
         STRINGS[105], STRINGS[97], STRINGS[39], "spare_46",
         "last_import", "spare_48", "spare_49",
         "spare_50", "spare_51", "spare_52",
         "spare_53", "spare_54"};
   }
}
