/*
 * Imports library records from web catalog pages: it fetches a page, runs the catalog's Python
 * script on it through a Jython PythonInterpreter, and turns the script's variables into a row for
 * EncodedStringTables. createInterpreter resets the script variables and seeds the page text,
 * setting defaults and the current date before each run, so a page lacking a value does not
 * inherit one from the previous page. The six EditableCombo fields turn text values into lookup
 * IDs and are shared by the insert path and both update paths. fieldKeys ties each column position
 * to the script variable that feeds it. importSelected and fetchMissingCovers work through list
 * items or library rows one at a time, pause between requests, try catalogs in turn until one
 * yields data, and store any image under a .gif or .jpg name chosen from the file's first three
 * bytes.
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

import org.python.util.PythonInterpreter;

/**
 * Subclass of ImportBase designed to import data from the web using a Python script.<p>
 */
public class PythonImporter extends ImportBase {
  /**
   * Every literal the class uses, read by position: script variable names, settings keys, log
   * text, SQL fragments, file extensions and lookup table names. Positions are fixed, so inserting
   * or removing an entry shifts every later index used below and in fieldKeys. New text belongs in
   * the trailing entries, which can be overwritten without moving anything.
   */
  private static final String[] strings = {
    "catalog.library.", "library.import.c16.alt2", "library.import.c16.alt1", "field updated: ", "updating ",
    "ITEM_KEY", "subject cut to 32 characters", "title entry cut to 128 characters", " has no new value, skipped", "c16_alt1",
    " is already set, kept", "c16_alt2", "author entry cut to 128 characters", "note cut to 128 characters", "c16_alt3",
    "year cut to 32 characters", "library.import.c16.alt3", "publisher cut to 128 characters", "no library record with key ", "field ",
    "c14", "title", "c17: ", "c40: ", "c35: ",
    "c34: ", "flag_13: ", "copies", "c27: ", "c28: ",
    "c15", "author", "aux3", "source", "c32",
    "c16_alt2: ", "aux9", "year_item: ", "c17", "c56",
    "c14: ", "item_key: ", "c26: ", "c42: ", "aux10: ",
    "c56: ", "c39: ", "aux7: ", "c37", "c26",
    "aux10", "c31", "image_url", "aux6", "aux4",
    "today: ", "c31: ", "c38: ", "aux9: ", "c58: ",
    "c27", "flag_06: ", "item_key", "c23: ", "publisher_item: ",
    "c22: ", "c15: ", "today", "c25", "c25: ",
    "c43: ", "c33: ", "c55: ", "source: ", "c36",
    "aux8", "c39", "flag_13", "aux1", "c35",
    "aux1: ", "c16: ", "c32: ", "subject_item: ", "c55",
    "c43", "note_item", "c22", "aux4: ", "c03: ",
    "aux5", "c08: ", "author_item", "aux5: ", "aux3: ",
    "c16_alt3: ", "c36: ", "author: ", "c16", "title_item: ",
    "c23", "title: ", "year_item", "publisher_item", "c07",
    "c34", "aux2", "c57", "flag_05", "c38",
    "aux8: ", "flag_05: ", "author_item: ", "c28", "copies: ",
    "c16_alt1: ", "c54", "c37: ", "c08", "c41",
    "c07: ", "aux7", "c33", "c58", "c40",
    "c03", "item_nr", "image_url: ", "c54: ", "item_nr: ",
    "c57: ", "note_item: ", "flag_06", "c42", "subject_item",
    "c41: ", "title_item", "aux2: ", "aux6: ", "library.import.msg.imported",
    "import list prepared", "[not found]", "script finished for ", "DATE_ADDED", "waiting between requests",
    "library.import.licence", "library.import.msg.finished", "library.import.msg.present.title", "library.import.msg.catalogs", "running script ",
    "library.import.msg.no.image", "library.import.msg.catalog", "looking up ", "no author found for ", "GIF",
    " - ", "adding a record for ", "library.import.msg.no.title.url", "true", "library.import.delay",
    "downloading image ", "library.media.dir", "import started, overwrite=", "library.import.msg.present.text", "library.import.placeholder",
    ".gif", "library.import.images", "page download failed ", "no title found for ", "ID",
    "library.import.msg.empty.page", "-1", "library.import.msg.failed", ".jpg", "library.import.msg.present",
    " in catalog ", "reading the page for ", "checking the library for ", "library.media.separator", " - list item ",
    "processing ", "library.import.c16.primary", "script error", "request delay (ms): ", "library.allow.duplicates",
    "library.import.msg.no.number.url", "library.import.msg.image.saved", "library.import.msg.fetching", "adding a placeholder record", "MEDIA",
    "image URL: ", "#POST#", "library.import.default.title_item", "library.import.default.c08", "page",
    "aux11", "aux12", "library.import.default.subject_item", "library.import.default.c17", "library.import.default.note_item",
    "library.import.script.option", "script_option", "library.import.default.year_item", "library.import.default.publisher_item", "library.date.format",
    "library.import.default.author_item", "ID", "SELECT * FROM ", " WHERE ID = ", "image header: ",
    "PUBLISHERS", "YEARS", "AUTHORS", "SUBJECTS", "NOTES",
    "TITLES", "library.import.msg.no.key", "checking image file ", "image already present: ", "SELECT * FROM LIBRARY ORDER BY ID",
    "unused", "unused", "unused", "unused", "unused",
    "unused", "unused", "unused", "unused", "unused",
    "unused", "unused", "unused", "unused", "unused",
    "unused"
  };

  /**
   * Script variable name for each table column, by column position. When column j is updated,
   * entry j is read from the interpreter, so the order must match the row layout passed to
   * insertRecord. For example, position 4 holds title_item, whose text the update methods turn
   * into a titleBox ID. Positions 20 and 21 are empty strings. Positions 44 to 53 name date_1 to
   * date_10, which createInterpreter does not reset, so only a script assigns them.
   */
  protected static final String[] fieldKeys = {
    strings[21], strings[31], strings[62], strings[125],
    strings[136], strings[108], strings[132], strings[104],
    strings[118], strings[27], strings[102], strings[134],
    strings[103], strings[77], strings[20], strings[30],
    strings[98], strings[38], strings[67], strings[33],
    "", "", strings[87], strings[100],
    strings[126], strings[68],

    strings[49], strings[60], strings[113], strings[86],
    strings[92], strings[51], strings[34], strings[122],
    strings[105], strings[79], strings[74], strings[48],
    strings[109], strings[76], strings[124],

    strings[119], strings[133], strings[85], "date_1",
    "date_2", "date_3", "date_4", "date_5",
    "date_6", "date_7", "date_8", "date_9", "date_10",
    strings[116], strings[84], strings[39], strings[107], strings[123]
  };

  /** the lookup lists of the titles, authors, subjects, publishers, years and notes */
  protected EditableCombo titleBox, authorBox, seriesBox, publisherBox, editionBox, languageBox;

  /**
   * Creates the lookup combos used for imported values.
   */
  public PythonImporter() {
    // Each combo is bound to a lookup table name, its item list and a width. The widths, 128 or
    // 32, match the lengths at which values are cut before findItem or addItem elsewhere in the
    // class: year_item and subject_item text is cut to 32 characters for editionBox and seriesBox,
    // and the other four are cut to 128.
    titleBox = new EditableCombo(AppContext.getSession(),
        strings[215], TitleItems.getItems(), 128);
    // Index 0 is selected in every combo, so each has a defined selection before any import
    // selects a found or added item.
    titleBox.setSelectedIndex(0);
    authorBox = new EditableCombo(AppContext.getSession(),
        strings[212], AuthorItems.getItems(), 128);
    authorBox.setSelectedIndex(0);
    seriesBox = new EditableCombo(AppContext.getSession(),
        strings[213], SubjectItems.getItems(), 32);
    seriesBox.setSelectedIndex(0);
    publisherBox = new EditableCombo(AppContext.getSession(),
        strings[210], PublisherItems.getItems(), 128);
    publisherBox.setSelectedIndex(0);
    editionBox = new EditableCombo(AppContext.getSession(),
        strings[211], YearItems.getItems(), 32);
    editionBox.setSelectedIndex(0);
    languageBox = new EditableCombo(AppContext.getSession(),
        strings[214], NoteItems.getItems(), 128);
    languageBox.setSelectedIndex(0);
  }

  /**
   * Adds a new record to the library from the values held by the interpreter.<p>
   *
   * @param interpreter PythonInterpreter that holds the values parsed from a catalog record
   * @return long ID of newly added record, or -1 if no item was added, or -2 if insufficient
   * information was available to add an item
   */
  protected long importPage(PythonInterpreter interpreter) {
    // Title and author are both required. The -2 return comes before any combo is touched, so a
    // page lacking either value leaves the lookup tables unchanged.
    String title = TextUtil.toText(interpreter.get(strings[21]));
    String author = TextUtil.toText(interpreter.get(strings[31]));
    if (title.equals("") || author.equals("")) return -2;

    // Column 2 keeps only the text before the first space of item_key and then normalizes it. For
    // example, 'AB12 extra' becomes 'AB12' before normalizeName runs.
    String lastName = TextUtil.toText(interpreter.get(strings[62]));
    int index = lastName.indexOf(" ");
    if (index != -1) lastName = lastName.substring(0,index);
    lastName = NameUtil.normalizeName(lastName);

    // The same lookup steps repeat for all six combos. The text is cut to the combo's width and
    // trimmed; an item with equal text is reused or else added; then it is selected, so
    // getSelectedId supplies the ID for the insert. A 130-character title_item keeps its first 128
    // characters, and a trailing space in them is trimmed away.
    String titleKey = TextUtil.toText(interpreter.get(strings[136]));
    Object titleItem = null;
    if (titleKey.length() > 128) {
      titleKey = titleKey.substring(0,128).trim();
      Log.debugLog.debug(strings[7]);
    }
    if (titleKey.length() > 0) {
      titleItem = titleBox.findItem(titleKey);
      if (titleItem == null) titleItem = titleBox.addItem(titleKey);
    }
    // With empty text, titleItem stays null and null is selected, so the insert takes whatever
    // getSelectedId returns with no selection.
    titleBox.setSelectedItem(titleItem);

    String authorKey = TextUtil.toText(interpreter.get(strings[92]));
    Object authorItem = null;
    if (authorKey.length() > 128) {
      authorKey = authorKey.substring(0,128).trim();
      Log.debugLog.debug(strings[12]);
    }
    if (authorKey.length() > 0) {
      authorItem = authorBox.findItem(authorKey);
      if (authorItem == null) authorItem = authorBox.addItem(authorKey);
    }
    authorBox.setSelectedItem(authorItem);

    // A flag becomes 'Y' only when the script variable equals 'true' ignoring case. So 'TRUE'
    // gives 'Y', while 'yes' or an empty value gives 'N'.
    String authorFirstLastFlag = "N";
    String tmp = TextUtil.toText(interpreter.get(strings[108]));
    if (tmp.equalsIgnoreCase(strings[158])) authorFirstLastFlag = "Y";

    String authorLastFirstFlag = "N";
    tmp = TextUtil.toText(interpreter.get(strings[132]));
    if (tmp.equalsIgnoreCase(strings[158])) authorLastFirstFlag = "Y";

    String currentFlag = "N";
    tmp = TextUtil.toText(interpreter.get(strings[77]));
    if (tmp.equalsIgnoreCase(strings[158])) currentFlag = "Y";

    // copies is kept only when InputValidator accepts it. A rejected value is stored as an empty
    // string, and the record is still inserted.
    String copies = TextUtil.toText(interpreter.get(strings[27]));
    if (copies == null || copies.equals("")) copies = "";
    else if (!InputValidator.isValid(copies)) copies = "";

    // Column 31 follows the same rule as copies: an invalid value is blanked, not refused.
    String subject = TextUtil.toText(interpreter.get(strings[51]));
    if (subject == null || subject.equals("")) subject = "";
    else if (InputValidator.isValid(subject) == false) subject = "";

    // year_item uses the 32-character width of editionBox, so a longer value is cut and trimmed
    // before lookup.
    String edition = TextUtil.toText(interpreter.get(strings[102]));
    Object editionItem = null;
    if (edition.length() > 32) {
      edition = edition.substring(0,32).trim();
      Log.debugLog.debug(strings[15]);
    }
    if (edition.length() > 0) {
      editionItem = editionBox.findItem(edition);
      if (editionItem == null) editionItem = editionBox.addItem(edition);
    }
    editionBox.setSelectedItem(editionItem);

    // subject_item goes to seriesBox, also 32 characters wide.
    String series = TextUtil.toText(interpreter.get(strings[134]));
    Object seriesItem = null;
    if (series.length() > 32) {
      series = series.substring(0,32).trim();
      Log.debugLog.debug(strings[6]);
    }
    if (series.length() > 0) {
      seriesItem = seriesBox.findItem(series);
      if (seriesItem == null) seriesItem = seriesBox.addItem(series);
    }
    seriesBox.setSelectedItem(seriesItem);

    // publisher_item is cut at 128 characters for publisherBox.
    String publisher = TextUtil.toText(interpreter.get(strings[103]));
    Object publisherItem = null;
    if (publisher.length() > 128) {
      publisher = publisher.substring(0,128).trim();
      Log.debugLog.debug(strings[17]);
    }
    if (publisher.length() > 0) {
      publisherItem = publisherBox.findItem(publisher);
      if (publisherItem == null) publisherItem = publisherBox.addItem(publisher);
    }
    publisherBox.setSelectedItem(publisherItem);

    // note_item goes to languageBox at 128 characters. Its selected ID ends up in column 29.
    String language = TextUtil.toText(interpreter.get(strings[86]));
    Object languageItem = null;
    if (language.length() > 128) {
      language = language.substring(0,128).trim();
      Log.debugLog.debug(strings[13]);
    }
    if (language.length() > 0) {
      languageItem = languageBox.findItem(language);
      if (languageItem == null) languageItem = languageBox.addItem(language);
    }
    languageBox.setSelectedItem(languageItem);

    // Array position must equal column position, as fieldKeys lays out. Columns 4, 10, 11, 12, 29
    // and 30 take combo IDs, column 24 takes item_nr, and columns 18, 20, 21 and 44 to 53 are
    // null. Column 16 comes from the first enabled setting in the order primary, alt1, alt2, alt3,
    // which reads c16, c16_alt1, c16_alt2 or c16_alt3; with none enabled it is null.
    long recordId = ((EncodedStringTables)AppContext.getSession()).insertRecord(new String[]{
      title, author, lastName,
      TextUtil.toText(interpreter.get(strings[125])),
      titleBox.getSelectedId() + "", authorFirstLastFlag, authorLastFirstFlag,
      TextUtil.toText(interpreter.get(strings[104])),
      TextUtil.toText(interpreter.get(strings[118])),
      copies, editionBox.getSelectedId() + "",
      seriesBox.getSelectedId() + "", publisherBox.getSelectedId() + "",
      currentFlag, TextUtil.toText(interpreter.get(strings[20])),
      TextUtil.toText(interpreter.get(strings[30])),
      settings.isEnabled(strings[181]) ?
          TextUtil.toText(interpreter.get(strings[98])) :
          settings.isEnabled(strings[2]) ? TextUtil.toText(
              interpreter.get(strings[9])) :
          settings.isEnabled(strings[1]) ? TextUtil.toText(
              interpreter.get(strings[11])) :
          settings.isEnabled(strings[16]) ? TextUtil.toText(
              interpreter.get(strings[14])) :
          null,
      TextUtil.toText(interpreter.get(strings[38])),
      null,
      TextUtil.toText(interpreter.get(strings[33])),
      null, null,
      TextUtil.toText(interpreter.get(strings[87])),
      TextUtil.toText(interpreter.get(strings[100])),
      TextUtil.toText(interpreter.get(strings[126])),
      TextUtil.toText(interpreter.get(strings[68])),
      TextUtil.toText(interpreter.get(strings[49])),
      TextUtil.toText(interpreter.get(strings[60])),
      TextUtil.toText(interpreter.get(strings[113])),
      languageBox.getSelectedId() + "",
      authorBox.getSelectedId() + "", subject,
      TextUtil.toText(interpreter.get(strings[34])),
      TextUtil.toText(interpreter.get(strings[122])) ,
      TextUtil.toText(interpreter.get(strings[105])) ,
      TextUtil.toText(interpreter.get(strings[79])) ,
      TextUtil.toText(interpreter.get(strings[74])) ,
      TextUtil.toText(interpreter.get(strings[48])) ,
      TextUtil.toText(interpreter.get(strings[109])) ,
      TextUtil.toText(interpreter.get(strings[76])) ,
      TextUtil.toText(interpreter.get(strings[124])) ,
      TextUtil.toText(interpreter.get(strings[119])) ,
      TextUtil.toText(interpreter.get(strings[133])) ,
      TextUtil.toText(interpreter.get(strings[85])) ,
      null ,
      null ,
      null ,
      null ,
      null ,
      null ,
      null ,
      null ,
      null ,
      null ,
      TextUtil.toText(interpreter.get(strings[116])) ,
      TextUtil.toText(interpreter.get(strings[84])) ,
      TextUtil.toText(interpreter.get(strings[39])) ,
      TextUtil.toText(interpreter.get(strings[107])) ,
      TextUtil.toText(interpreter.get(strings[123]))
    });
    // -1 from insertRecord means nothing was added. No image work is done and the caller receives
    // -1.
    if (recordId == -1) return recordId;
    // An image path is base path + '.' + media directory setting + separator setting + record ID +
    // extension. Both the .gif and the .jpg name are deleted first, so after this step only an
    // image downloaded below can exist under this record's name.
    String recordName = recordId + "";
    FileList.delete(new StringBuffer().append(AppContext.getSession().getBasePath())
        .append(".").append(settings.getString(strings[161]))
        .append(settings.getString(strings[178])).append(recordName)
        .append(strings[165]).toString());
    FileList.delete(new StringBuffer().append(AppContext.getSession().getBasePath())
        .append(".").append(settings.getString(strings[161]))
        .append(settings.getString(strings[178])).append(recordName)
        .append(strings[173]).toString());
    // The download runs only when the images setting is enabled and the script set image_url. Here
    // the URL is used exactly as the script gave it, without the catalog prefix that
    // importSelected adds.
    if (settings.isEnabled(strings[166])) {
      String imageUrl = TextUtil.toText(interpreter.get(strings[52]));
      if (imageUrl != null && !imageUrl.equals("")) {
        Log.debugLog.debug(new StringBuffer()
          .append(strings[190]).append(imageUrl).toString());
        try {
          Log.debugLog.debug(new StringBuffer()
              .append(strings[160]).append(imageUrl).toString());
          // The image is first saved with no extension. Its first three bytes then choose the
          // final name.
          Downloader.download(new URL(imageUrl), new StringBuffer()
              .append(AppContext.getSession().getBasePath()).append(".")
              .append(settings.getString(strings[161]))
              .append(settings.getString(strings[178])).append(recordName)
              .toString());
          // The File object points at the extensionless download, so exists() is false when the
          // download wrote nothing and the rename is skipped.
          File file = new File(new StringBuffer().append(AppContext.getSession()
              .getBasePath()).append(".")
              .append(settings.getString(strings[161]))
              .append(settings.getString(strings[178])).append(recordName)
              .toString());
          if (file.exists() == true) {
            FileInputStream in = new FileInputStream(file);
            byte[] b = new byte[3];
            in.read(b);
            in.close();
            Log.debugLog.debug(new StringBuffer().append(strings[209])
                .append(new String(b)).toString());
            // 'GIF' in any letter case gives .gif, and anything else gives .jpg. For record 42,
            // the file '...42' becomes '...42.gif' when it begins with GIF, and '...42.jpg'
            // otherwise.
            if (new String(b).equalsIgnoreCase(strings[154])) {
              recordName += strings[165];
            }
            else recordName += strings[173];
            file.renameTo(new File(new StringBuffer().append(AppContext.getSession().getBasePath())
                .append(".").append(settings.getString(strings[161]))
                .append(settings.getString(strings[178])).append(recordName).toString()));
          }
        }
        catch (Exception exp) {
          // Any URL, download, read or rename failure is only logged. The record stays inserted
          // and its ID is still returned.
          Log.debugLog.debug(exp);
        }
      }
    }
    return recordId;
  }

  /**
   * Updates fields of a library record from the values held by the interpreter.
   *
   * @param record ID of current record in library
   * @param interpreter PythonInterpreter that holds the values parsed from a catalog record
   * @param replace true if non-empty fields of the current record are to
   * be replaced with new data
   */
  protected void updateRecordFields(long record, PythonInterpreter interpreter,
      boolean replace)
  {
    // The current row is loaded by ID with a direct SQL query. A missing row or an SQLException
    // leaves currentRecord null, and the method then returns without writing.
    String[] currentRecord = null;
    EncodedStringTables session = (EncodedStringTables)AppContext.getSession();
    // For table LIBRARY and record 7, the query reads 'SELECT * FROM LIBRARY WHERE ID = 7'.
    String query = new StringBuffer().append(strings[207]).append(session.getTableName())
        .append(strings[208]).append(record).append("").toString();
    try {
      ResultSet result = AppContext.getSession().executeQuery(query);
      int count = AppContext.getSession().countRows(result);
      if (count > 0) {
        // next() is called before fetchRows, and row 0 of the fetched rows is taken as the record.
        // fetchMissingCovers uses the same next-then-fetch order.
        result.next();
        currentRecord = AppContext.getSession().fetchRows(result)[0];
      }
    }
    catch (SQLException exc) {
      Log.errorLog.debug(exc, exc);
    }
    if (currentRecord == null) return;
    Log.debugLog.debug(new StringBuffer().append(strings[4]).append(record)
        .append("").append(currentRecord[0]).toString());

    boolean changed = false;
    // Every column of the row is visited. Column j is fed by fieldKeys[j], so the row must have no
    // more columns than fieldKeys has entries (59).
    for (int j = 0; j < currentRecord.length; j++) {
      String fieldName = session.getColumnName(j);
      String fieldValue = TextUtil.toText(interpreter.get(fieldKeys[j]));

      //Unless replacing, keep values that are already set
      if (replace == false) {
        // The lookup ID columns and column 31 count as set unless StringChecks.isUnset says
        // otherwise; other columns count as set when not blank. With replace false, a set value is
        // logged and kept, so only empty columns are filled.
        if (j == 10 || j == 11 || j == 12 || j == 4 ||
            j == 29 || j == 30) {
          if (!StringChecks.isUnset(currentRecord[j])) {
            Log.debugLog.debug(new StringBuffer().append(strings[19])
                .append(fieldName).append(strings[10]).toString());
            continue;
          }
        }
        else if (j == 31) {
          if (!StringChecks.isUnset(currentRecord[j])) {
            Log.debugLog.debug(new StringBuffer().append(strings[19])
                .append(fieldName).append(strings[10]).toString());
            continue;
          }
        }
        else if (TextUtil2.isBlank(currentRecord[j]) == false) {
          Log.debugLog.debug(new StringBuffer().append(strings[19])
              .append(fieldName).append(strings[10]).toString());
          continue;
        }
      }

      //Don't overwrite with a null or blank string
      Log.debugLog.debug(new StringBuffer().append(strings[4])
          .append(fieldName).toString());
      // Column 16 ignores fieldKeys[16] when an alternative setting is on. alt1, alt2 and alt3 are
      // checked in that order, and the first enabled one picks c16_alt1, c16_alt2 or c16_alt3. The
      // primary setting is not consulted here, so with no alternative enabled the value stays c16.
      if (j == 16) {
        if (settings.isEnabled(strings[2])) {
          fieldValue = TextUtil.toText(interpreter.get(strings[9]));
        }
        else if (settings.isEnabled(strings[1])) {
          fieldValue = TextUtil.toText(interpreter.get(strings[11]));
        }
        else if (settings.isEnabled(strings[16])) {
          fieldValue = TextUtil.toText(interpreter.get(strings[14]));
        }
      }
      // A blank new value never clears a column, even when replace is true; the column keeps its
      // stored value.
      if (TextUtil2.isBlank(fieldValue) == true) {
        Log.debugLog.debug(new StringBuffer().append(strings[19])
            .append(fieldName).append(strings[8]).toString());
        continue;
      }

      //Perform type appropriate substitution on the current record
      switch (j) {
        // Lookup columns store the combo item's ID, not its text. They use the same cut,
        // find-or-add and select steps as importPage, so a new title_item text also adds a row to
        // the title lookup table.
        case 4: //title ID
          Object titleItem = null;
          if (fieldValue.length() > 128) {
            fieldValue = fieldValue.substring(0,128).trim();
            Log.debugLog.debug(strings[7]);
          }
          if (fieldValue.length() > 0) {
            titleItem = titleBox.findItem(fieldValue);
            if (titleItem == null) titleItem = titleBox.addItem(fieldValue);
          }
          titleBox.setSelectedItem(titleItem);
          currentRecord[j] = titleBox.getSelectedId() + "";
          break;
        // Column 29 is fed by note_item and resolved through languageBox at 128 characters.
        case 29: //language ID
          Object languageItem = null;
          if (fieldValue.length() > 128) {
            fieldValue = fieldValue.substring(0,128).trim();
            Log.debugLog.debug(strings[13]);
          }
          if (fieldValue.length() > 0) {
            languageItem = languageBox.findItem(fieldValue);
            if (languageItem == null) languageItem = languageBox.addItem(fieldValue);
          }
          languageBox.setSelectedItem(languageItem);
          currentRecord[j] = languageBox.getSelectedId() + "";
          break;
        // Column 10 is fed by year_item and resolved through editionBox at 32 characters.
        case 10: //edition ID
          Object editionItem = null;
          if (fieldValue.length() > 32) {
            fieldValue = fieldValue.substring(0,32).trim();
            Log.debugLog.debug(strings[15]);
          }
          if (fieldValue.length() > 0) {
            editionItem = editionBox.findItem(fieldValue);
            if (editionItem == null) editionItem = editionBox.addItem(fieldValue);
          }
          editionBox.setSelectedItem(editionItem);
          currentRecord[j] = editionBox.getSelectedId() + "";
          break;
        // Column 11 is fed by subject_item and resolved through seriesBox at 32 characters.
        case 11 : //series ID
          Object seriesItem = null;
          if (fieldValue.length() > 32) {
            fieldValue = fieldValue.substring(0,32).trim();
            Log.debugLog.debug(strings[6]);
          }
          if (fieldValue.length() > 0) {
            seriesItem = seriesBox.findItem(fieldValue);
            if (seriesItem == null) seriesItem = seriesBox.addItem(fieldValue);
          }
          seriesBox.setSelectedItem(seriesItem);
          currentRecord[j] = seriesBox.getSelectedId() + "";
          break;
        // Column 12 is fed by publisher_item and resolved through publisherBox at 128 characters.
        case 12: //publisher ID
          Object publisherItem = null;
          if (fieldValue.length() > 128) {
            fieldValue = fieldValue.substring(0,128).trim();
            Log.debugLog.debug(strings[17]);
          }
          if (fieldValue.length() > 0) {
            publisherItem = publisherBox.findItem(fieldValue);
            if (publisherItem == null) publisherItem = publisherBox.addItem(fieldValue);
          }
          publisherBox.setSelectedItem(publisherItem);
          currentRecord[j] = publisherBox.getSelectedId() + "";
          break;
        // Column 30 is fed by author_item and resolved through authorBox at 128 characters.
        case 30: //author ID
          Object authorItem = null;
          if (fieldValue.length() > 128) {
            fieldValue = fieldValue.substring(0,128).trim();
            Log.debugLog.debug(strings[12]);
          }
          if (fieldValue.length() > 0) {
            authorItem = authorBox.findItem(fieldValue);
            if (authorItem == null) authorItem = authorBox.addItem(fieldValue);
          }
          authorBox.setSelectedItem(authorItem);
          currentRecord[j] = authorBox.getSelectedId() + "";
          break;
        // All other columns take the script text unchanged, with no length cut.
        default:
          currentRecord[j] = fieldValue;
      }
      // changed is set only after a value is written, so updateRecord runs only when at least one
      // column received a new value.
      changed = true;
      Log.debugLog.debug(new StringBuffer().append(strings[3])
          .append(fieldName).append("").append(fieldValue).toString());
    }
    // The whole row is written back, including the columns that were kept.
    if (changed == true) session.updateRecord(currentRecord);
  }

  /**
   * Updates the fields of all matching library records with the values held by
   * the interpreter.
   *
   * @param itemKey item key of the matching records
   * @param fieldMap Hashtable keyed by the column names to update; an empty value
   * means that only blank fields are filled
   * @param interpreter PythonInterpreter that holds the values parsed from a catalog record
   * @return true if any field was updated or false otherwise
   */
  protected boolean updateRecords(String itemKey, Hashtable fieldMap,
      PythonInterpreter interpreter) {
    EncodedStringTables session = (EncodedStringTables)AppContext.getSession();

    //Find the matching records
    int count = session.countEquals(strings[5], itemKey, null);
    // countEquals on ITEM_KEY decides whether any row matches. With zero matches, nothing is
    // written and false is returned.
    if (count == 0) {
      Log.debugLog.debug(new StringBuffer()
          .append(strings[18]).append(itemKey).toString());
      return false;
    }

    //Update each matching record
    boolean foundRecord = false;
    // The rows come from session.getRecords() after the count. Each is edited in place and written
    // back only when one of its fields changed.
    String[][] currentRecords = session.getRecords();
    for (int j = 0; j < currentRecords.length; j++) {
      String[] currentRecord = currentRecords[j];
      // Only columns named as keys in fieldMap are considered, in Hashtable order. A key that
      // indexOfColumn cannot find gives -1 and is skipped.
      Enumeration keys = fieldMap.keys();
      Log.debugLog.debug(new StringBuffer().append(strings[4]).append(itemKey)
          .append("").append(currentRecord[0]).toString());

      //Update the current record from the catalog record, ignoring any
      //null or blank fields in the catalog record
      boolean changed = false;
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        // The map value sets the mode for its column. An empty string means fill only when the
        // column is unset or blank; any other value means overwrite.
        String sourceValue = (String)fieldMap.get(key);
        int index = session.indexOfColumn(key);
        if (index == -1) continue;

        Log.debugLog.debug(new StringBuffer().append(strings[4]).append(key)
            .append("").append(sourceValue).toString());
        // The new value is read from fieldKeys at the column's index. Column 16 gets the same
        // alt1, alt2, alt3 override as in updateRecordFields.
        String fieldValue = TextUtil.toText(interpreter.get(fieldKeys[index]));
        if (index == 16) {
          if (settings.isEnabled(strings[2])) {
            fieldValue = TextUtil.toText(interpreter.get(strings[9]));
          }
          else if (settings.isEnabled(strings[1])) {
            fieldValue = TextUtil.toText(interpreter.get(strings[11]));
          }
          else if (settings.isEnabled(strings[16])) {
            fieldValue = TextUtil.toText(interpreter.get(strings[14]));
          }
        }
        // A blank script value is skipped before the mode is checked, so it never clears a column.
        if (TextUtil2.isBlank(fieldValue) == true) {
          Log.debugLog.debug(new StringBuffer().append(strings[19])
              .append(key).append(strings[8]).toString());
          continue;
        }

        //With an empty map value, keep values that are already set
        if (sourceValue.equals("")) {
          // This is the fill-only test, the same one updateRecordFields applies when replace is
          // false: the six lookup ID columns and column 31 use StringChecks.isUnset, and the rest
          // use blankness.
          if (index == 10 || index == 11 || index == 12 || index == 4 ||
              index == 29 || index == 30) {
            if (!StringChecks.isUnset(currentRecord[index])) {
              Log.debugLog.debug(new StringBuffer().append(strings[19])
                  .append(key).append(strings[10]).toString());
              continue;
            }
          }
          else if (index == 31) {
            if (!StringChecks.isUnset(currentRecord[index])) {
              Log.debugLog.debug(new StringBuffer().append(strings[19])
                  .append(key).append(strings[10]).toString());
              continue;
            }
          }
          else if (TextUtil2.isBlank(currentRecord[index]) == false) {
            Log.debugLog.debug(new StringBuffer().append(strings[19])
                .append(key).append(strings[10]).toString());
            continue;
          }
        }

        //Perform type appropriate substitution on the current record
        switch (index) {
          // The lookup columns again store combo IDs, with the same widths as importPage.
          case 4: //title ID
            Object titleItem = null;
            if (fieldValue.length() > 128) {
              fieldValue = fieldValue.substring(0,128).trim();
              Log.debugLog.debug(strings[7]);
            }
            if (fieldValue.length() > 0) {
              titleItem = titleBox.findItem(fieldValue);
              if (titleItem == null) titleItem = titleBox.addItem(fieldValue);
            }
            titleBox.setSelectedItem(titleItem);
            currentRecord[index] = titleBox.getSelectedId() + "";
            break;
          case 29: //language ID
            Object languageItem = null;
            if (fieldValue.length() > 128) {
              fieldValue = fieldValue.substring(0,128).trim();
              Log.debugLog.debug(strings[13]);
            }
            if (fieldValue.length() > 0) {
              languageItem = languageBox.findItem(fieldValue);
              if (languageItem == null) languageItem = languageBox.addItem(fieldValue);
            }
            languageBox.setSelectedItem(languageItem);
            currentRecord[index] = languageBox.getSelectedId() + "";
            break;
          case 10: //edition ID
            Object editionItem = null;
            if (fieldValue.length() > 32) {
              fieldValue = fieldValue.substring(0,32).trim();
              Log.debugLog.debug(strings[15]);
            }
            if (fieldValue.length() > 0) {
              editionItem = editionBox.findItem(fieldValue);
              if (editionItem == null) editionItem = editionBox.addItem(fieldValue);
            }
            editionBox.setSelectedItem(editionItem);
            currentRecord[index] = editionBox.getSelectedId() + "";
            break;
          case 11 : //series ID
            Object seriesItem = null;
            if (fieldValue.length() > 32) {
              fieldValue = fieldValue.substring(0,32).trim();
              Log.debugLog.debug(strings[6]);
            }
            if (fieldValue.length() > 0) {
              seriesItem = seriesBox.findItem(fieldValue);
              if (seriesItem == null) seriesItem = seriesBox.addItem(fieldValue);
            }
            seriesBox.setSelectedItem(seriesItem);
            currentRecord[index] = seriesBox.getSelectedId() + "";
            break;
          case 12: //publisher ID
            Object publisherItem = null;
            if (fieldValue.length() > 128) {
              fieldValue = fieldValue.substring(0,128).trim();
              Log.debugLog.debug(strings[17]);
            }
            if (fieldValue.length() > 0) {
              publisherItem = publisherBox.findItem(fieldValue);
              if (publisherItem == null) publisherItem = publisherBox.addItem(fieldValue);
            }
            publisherBox.setSelectedItem(publisherItem);
            currentRecord[index] = publisherBox.getSelectedId() + "";
            break;
          case 30: //author ID
            Object authorItem = null;
            if (fieldValue.length() > 128) {
              fieldValue = fieldValue.substring(0,128).trim();
              Log.debugLog.debug(strings[12]);
            }
            if (fieldValue.length() > 0) {
              authorItem = authorBox.findItem(fieldValue);
              if (authorItem == null) authorItem = authorBox.addItem(fieldValue);
            }
            authorBox.setSelectedItem(authorItem);
            currentRecord[index] = authorBox.getSelectedId() + "";
            break;
          default:
            currentRecord[index] = fieldValue;
        }
        // foundRecord becomes true at the first field written in any matching row and is the
        // return value. A row with no written field is not saved.
        changed = true;
        foundRecord = true;
        Log.debugLog.debug(new StringBuffer().append(strings[3])
            .append(key).append("").append(fieldValue).toString());
      }
      // currentRecords[j] is the same array that currentRecord edited, so the saved row holds
      // every change.
      if (changed == true) session.updateRecord(currentRecords[j]);
    }
    return foundRecord;
  }

  /**
   * Shows a record from the library in the edit panel.<p>
   *
   * @param session application context that shows the record
   * @param id ID of the record to show
   */
  protected void openRecord(AppContext session, long id) {
    // Returns early when no row has this ID.
    int recordCount = ((EncodedStringTables)AppContext.getSession()).countEquals(strings[206],
        id + "", null);
    if (recordCount == 0) return;
    // The session passed in must also implement AppConstants, otherwise the cast throws
    // ClassCastException. The list view is hidden and the first row from getRecords is shown in
    // the record view before the refresh.
    AppConstants mainWindow = (AppConstants)session;
    mainWindow.setShowRecords(false);
    mainWindow.getRecordView().showRecord(AppContext.getSession().getRecords()[0]);
    session.refresh();
  }

  /**
   * Creates a new SourceModel.
   */
  protected SourceModel createCatalogs() {
    // Builds the catalog model over the settings prefix held in strings[0].
    return new SourceModel(strings[0]);
  }

  /**
   * Runs a catalog import for the items of a list.
   *
   * @param catalogRecord catalog used for the import
   * @param listView list of the items to import
   * @param overwrite true if the fields of an imported record are to be updated as well
   * @param useItemCounter true if the counter of an item already in the library is to be incremented
   * @param listener listener notified of the progress, or null
   */
  public void importSelected(CatalogRecord catalogRecord,
      ItemListView listView, boolean overwrite, boolean useItemCounter,
      ProgressListener listener) {
    // interpreter starts null, is created by the first prepareInterpreter call, and is then reused
    // for every later catalog and item in this run.
    PythonInterpreter interpreter = null;
    Log.debugLog.debug(new StringBuffer()
        .append(strings[162]).append(overwrite).toString());

    // All run counters and the failed and skipped lists are reset here, so logRunSummary at the
    // end reports only this run.
    this.catalog = catalogRecord;
    itemCount = 0;
    existingCount = 0;
    coverCount = 0;
    importedCount = 0;
    failedCount = 0;
    skippedCount = 0;
    failedItems = new Vector();
    skippedItems = new Vector();

    if (isCancelled() == true) return;
    // args holds the arguments for settings.format messages and is reused: slot 0 usually holds
    // the display name and slot 1 a catalog name or URL.
    Object[] args = {"", ""};
    // The reset followed by nextCatalog until it returns false lists every catalog in the log. The
    // same reset-then-walk is repeated for each item below, so the catalog position must be reset
    // before each walk.
    catalogRecord.reset();
    Log.debugLog.debug(settings.getString(strings[148]));
    while (nextCatalog()) {
      args[0] = catalogRecord.getName();
      Log.debugLog.debug(settings.format(strings[151], args));
    }
    Log.debugLog.debug("");
    // Import marks are cleared before any item runs. Afterwards, markImported flags only the
    // records added in this run, placeholder records included.
    AppContext.getSession().clearImportMarks();
    Log.debugLog.debug(strings[140]);
    itemCount = listView.getModel().getSize();
    lastFetchTime = 0;
    // delay is in milliseconds and defaults to 5000 when the setting is missing.
    int delay = settings.getInt(strings[159], 5000);
    Log.debugLog.debug(new StringBuffer().append(strings[183])
        .append(delay).toString());
    ImportBase.reset();
    long currentRecord = -1;
    ListEntry entry = null;

    //Request each item in turn, run the script on the result
    //and add a new item to the library
    items: for (int j = 0; j < itemCount; j++) {
      // The listener receives a 1-based position: list index 0 of 12 items reports 1 of 12. The
      // same position may be sent up to three times per item, at the start, after the catalog loop
      // stops and at the end.
      if (listener != null) {
        progressEvent = new PanelEvent(this);
        progressEvent.setCurrent(j+1);
        progressEvent.setTotal(itemCount);
        listener.onSelect(progressEvent);
      }

      //Wait between requests
      if (System.currentTimeMillis() - lastFetchTime > delay) {}
      else {
        // When the previous request was no more than delay ms ago, the loop sleeps the whole
        // delay, not the remainder. With delay 5000 and a fetch 2000 ms ago, it waits 5000 ms.
        // lastFetchTime starts at 0, so the first item never waits. An interrupt ends the import
        // without logging the summary.
        try {
          Log.debugLog.debug(strings[144]);
          Thread.sleep(delay);
        }
        catch (InterruptedException exc) {
          return;
        }
      }
      // The time is taken before the request is made, so the gap between requests is measured from
      // this point.
      lastFetchTime = System.currentTimeMillis();

      //Get an item to import
      catalogRecord.reset();
      // The entry text is trimmed and cut at its first space, then normalized. So ' AB12 note '
      // becomes 'AB12'. For kind 5 the name is checked with hasItemKey and fetched through a
      // number URL; other kinds use hasItemNr and a title URL.
      entry = (ListEntry)listView.getModel().getElementAt(j);
      String itemName = entry.toString();
      int kind = entry.getKind();
      itemName = itemName.trim();
      int im = itemName.indexOf(" ");
      if (im != -1) itemName = itemName.substring(0,im);
      itemName = NameUtil.normalizeName(itemName);
      String displayName = null;
      if (kind == 5) displayName = NameUtil.formatAuthor(itemName);
      else displayName = NameUtil.formatOther(itemName);
      Log.debugLog.debug(new StringBuffer()
          .append(strings[180]).append(displayName).toString());

      boolean failedFlag = false, imported = false;
      if (itemName != null) {

        //Skip items that are already in the library unless the check is disabled
        if (settings.isEnabled(strings[184]) == false) {
          // Unless duplicates are allowed, an item already in the library is not fetched. It
          // counts as existing, optionally has its counter incremented, gets status 4 and a label
          // with the first matching value, and is announced in a message box.
          boolean found = false;
          Log.debugLog.debug(new StringBuffer().append(strings[177])
            .append(displayName).toString());
          if (kind == 5) {
            found = AppContext.getSession().hasItemKey(itemName);
          }
          else found = AppContext.getSession().hasItemNr(itemName);
          if (found == true) {
            existingCount++;
            if (useItemCounter) AppContext.getSession().incrementCounter(itemName);
            entry = (ListEntry)listView.getModel().getElementAt(j);
            entry.setStatus(4);
            entry.setLabel(new StringBuffer().append(displayName).append(strings[155])
                .append(AppContext.getSession().findFirstValue(itemName))
                .toString());
            MessageBox.show(null, null, true, settings.getString(strings[147]),
                settings.getString(strings[163]));
            args[0] = displayName;
            Log.debugLog.debug(settings.format(strings[174], args));
            if (isCancelled() == true) return;
            // No request was made for this item, so lastFetchTime is moved back by delay and the
            // next item normally starts without waiting.
            lastFetchTime -= delay;
            continue;
          }
        }

        // Catalogs are tried in order. A catalog is passed over when it has no URL form for this
        // kind, when its page fails or is null, or when its script gives no title or author. The
        // break at the end of the body stops the walk after the first catalog that reaches the
        // insert.
        while (nextCatalog()) {
          //Load appropriate search term and download catalog record
          if (isCancelled() == true) return;
          Log.debugLog.debug(new StringBuffer().append(strings[152])
              .append(displayName).append(strings[175]).append(catalogRecord.getName()).toString());
          Log.debugLog.debug("");
          try {
            args[0] = displayName;
            args[1] = catalogRecord.getName();
            String formatted = null;
            if (kind == 5) {
              // An empty formatted URL means the catalog has no number form for this name. The
              // catalog is skipped with a message naming the item and catalog.
              formatted = catalogRecord.getFormattedNumber(itemName);
              if (formatted.equals("")) {
                Log.debugLog.debug(settings.format(strings[185], args));
                continue;
              }
            }
            else {
              // Non-5 kinds use the catalog's title form, and an empty result skips the catalog.
              formatted = catalogRecord.getFormattedTitle(itemName);
              if (formatted.equals("")) {
                Log.debugLog.debug(settings.format(strings[157], args));
                continue;
              }
            }
            args[1] = formatted;
            Log.debugLog.debug(settings.format(strings[187], args));
            Downloader.resetReferer();
            Downloader.blockForLoad();
            // A URL may carry POST data after the '#POST#' marker. The text before the marker
            // becomes the URL, and the text from 6 characters past its start (the marker's length)
            // is sent as data. For '<url>#POST#q=1' the data is 'q=1'. Without the marker, the
            // page is fetched with a plain request.
            formatted = ImportBase.normalizeUrl(formatted);
            int tabLoc = formatted.indexOf(strings[191]);
            if (tabLoc != -1) {
              URL url = new URL(formatted.substring(0,tabLoc));
              pageContent = Downloader.fetchWithData(url,"",formatted.substring(tabLoc+6));
            }
            else {
              URL url = new URL(formatted);
              pageContent = Downloader.fetch(url);
            }
            // When Licensing reports a restricted state and the licence setting has no value, the
            // item is flagged and no further catalog is tried. Such items get status 7 below and
            // are not added to failedCount.
            if ((Licensing.isRestricted() == true) &&
                (settings.getValue(strings[145],null) == null)) {
              failedFlag = true;
              break;
            }

            //Check for blocked or empty record
            if (isCancelled() == true) return;
            // A null page moves on to the next catalog and does not fail the item.
            if (pageContent == null) {
              Log.debugLog.debug(settings.getString(strings[170]));
              continue;
            }
            StringUtil.logPage(pageContent);
          }
          catch (Exception exc) {
            // Bad URLs and download errors are logged and the next catalog is tried, after a
            // cancel request is checked.
            Log.debugLog.debug(strings[167], exc);
            if (isCancelled() == true) return;
            continue;
          }

          //Load values into an imported item
          Log.debugLog.debug(new StringBuffer().append(strings[176])
              .append(displayName).toString());
          try {
            // pageContent must already be set, because createInterpreter copies it into the
            // script's page variable. A script error is only logged. Variables the script did not
            // set keep the values createInterpreter gave them, and the title and author checks
            // below test those values.
            interpreter = prepareInterpreter(interpreter, catalogRecord.getName());
            Log.debugLog.debug(new StringBuffer().append(strings[149])
                .append(catalogRecord.getPath()).toString());
            interpreter.execfile(catalogRecord.getPath());
          }
          catch (Exception exc) {
            Log.debugLog.debug(strings[182], exc);
          }

          if (isCancelled() == true) return;
          Log.debugLog.debug(new StringBuffer().append(strings[142])
              .append(displayName).toString());
          // Dumps every script variable to the debug log before the values are used, which helps
          // trace why a page was rejected.
          logInterpreterValues(interpreter);

          //Add new item to main list
          String title = TextUtil.toText(interpreter.get(strings[21]));
          String author = TextUtil.toText(interpreter.get(strings[31]));
          // A page without title or author moves on to the next catalog rather than failing the
          // item at once.
          if (title.equals("")) {
            Log.debugLog.debug(new StringBuffer()
                .append(strings[168]).append(displayName).toString());
            continue;
          }
          if (author.equals("")) {
            Log.debugLog.debug(new StringBuffer().append(strings[153])
                .append(displayName).toString());
            continue;
          }
          // When item_key is blank and the kind is 5, the input name fills column 2. When item_nr
          // is blank and the kind is 6, the input name fills column 24. These values also build
          // the list label after the insert.
          String lastName = TextUtil.toText(interpreter.get(strings[62]));
          //Fall back to the input name when the script provides none
          if ((TextUtil2.isBlank(lastName) == true) &&
              (kind == 5)) lastName = itemName;
          lastName = NameUtil.normalizeName(lastName);
          String number = TextUtil.toText(interpreter.get(strings[126]));
          //Fall back to the input name when the script provides none
          if ((TextUtil2.isBlank(number) == true) &&
              (kind == 6)) number = itemName;

          // These are the same cut, find-or-add and select steps as importPage, so the combos hold
          // this page's selections when the insert reads getSelectedId.
          String titleKey = TextUtil.toText(interpreter.get(strings[136]));
          Object titleItem = null;
          if (titleKey.length() > 128) {
            titleKey = titleKey.substring(0,128).trim();
            Log.debugLog.debug(strings[7]);
          }
          if (titleKey.length() > 0) {
            titleItem = titleBox.findItem(titleKey);
            if (titleItem == null) titleItem = titleBox.addItem(titleKey);
          }
          titleBox.setSelectedItem(titleItem);

          String authorKey = TextUtil.toText(interpreter.get(strings[92]));
          Object authorItem = null;
          if (authorKey.length() > 128) {
            authorKey = authorKey.substring(0,128).trim();
            Log.debugLog.debug(strings[12]);
          }
          if (authorKey.length() > 0) {
            authorItem = authorBox.findItem(authorKey);
            if (authorItem == null) authorItem = authorBox.addItem(authorKey);
          }
          authorBox.setSelectedItem(authorItem);

          // The flags are 'Y' only for 'true' in any letter case, as in importPage.
          String authorFirstLastFlag = "N";
          String tmp = TextUtil.toText(interpreter.get(strings[108]));
          if (tmp.equalsIgnoreCase(strings[158])) authorFirstLastFlag = "Y";

          String authorLastFirstFlag = "N";
          tmp = TextUtil.toText(interpreter.get(strings[132]));
          if (tmp.equalsIgnoreCase(strings[158])) authorLastFirstFlag = "Y";

          String currentFlag = "N";
          tmp = TextUtil.toText(interpreter.get(strings[77]));
          if (tmp.equalsIgnoreCase(strings[158])) currentFlag = "Y";

          String copies = TextUtil.toText(interpreter.get(strings[27]));
          if (copies == null || copies.equals("")) copies = "";
          else if (!InputValidator.isValid(copies)) copies = "";

          String subject = TextUtil.toText(interpreter.get(strings[51]));
          if (subject == null || subject.equals("")) subject = "";
          else if (InputValidator.isValid(subject) == false) subject = "";

          // A cancel request here stops before any lookup item for year_item, subject_item,
          // publisher_item or note_item is added.
          if (isCancelled() == true) return;

          String edition = TextUtil.toText(interpreter.get(strings[102]));
          Object editionItem = null;
          if (edition.length() > 32) {
            edition = edition.substring(0,32).trim();
            Log.debugLog.debug(strings[15]);
          }
          if (edition.length() > 0) {
            editionItem = editionBox.findItem(edition);
            if (editionItem == null) editionItem = editionBox.addItem(edition);
          }
          editionBox.setSelectedItem(editionItem);

          String series = TextUtil.toText(interpreter.get(strings[134]));
          Object seriesItem = null;
          if (series.length() > 32) {
            series = series.substring(0,32).trim();
            Log.debugLog.debug(strings[6]);
          }
          if (series.length() > 0) {
            seriesItem = seriesBox.findItem(series);
            if (seriesItem == null) seriesItem = seriesBox.addItem(series);
          }
          seriesBox.setSelectedItem(seriesItem);

          String publisher = TextUtil.toText(interpreter.get(strings[103]));
          Object publisherItem = null;
          if (publisher.length() > 128) {
            publisher = publisher.substring(0,128).trim();
            Log.debugLog.debug(strings[17]);
          }
          if (publisher.length() > 0) {
            publisherItem = publisherBox.findItem(publisher);
            if (publisherItem == null) publisherItem = publisherBox.addItem(publisher);
          }
          publisherBox.setSelectedItem(publisherItem);

          String language = TextUtil.toText(interpreter.get(strings[86]));
          Object languageItem = null;
          if (language.length() > 128) {
            language = language.substring(0,128).trim();
            Log.debugLog.debug(strings[13]);
          }
          if (language.length() > 0) {
            languageItem = languageBox.findItem(language);
            if (languageItem == null) languageItem = languageBox.addItem(language);
          }
          languageBox.setSelectedItem(languageItem);

          // The insert and everything after it share one try block. Any exception is logged with
          // the failed message and the loop still breaks, so no later catalog is tried for this
          // item.
          try {
            Log.debugLog.debug(new StringBuffer().append(strings[156])
                .append(displayName).toString());
            // The column layout is the same as in importPage, except that column 24 takes number,
            // which may have fallen back to the input name.
            currentRecord = ((EncodedStringTables)AppContext.getSession()).insertRecord(new String[]{
              title, author, lastName,
              TextUtil.toText(interpreter.get(strings[125])),
              titleBox.getSelectedId() + "", authorFirstLastFlag, authorLastFirstFlag,
              TextUtil.toText(interpreter.get(strings[104])),
              TextUtil.toText(interpreter.get(strings[118])),
              copies, editionBox.getSelectedId() + "",
              seriesBox.getSelectedId() + "", publisherBox.getSelectedId() + "",
              currentFlag, TextUtil.toText(interpreter.get(strings[20])),
              TextUtil.toText(interpreter.get(strings[30])),
              settings.isEnabled(strings[181]) ?
                  TextUtil.toText(interpreter.get(strings[98])) :
                  settings.isEnabled(strings[2]) ? TextUtil.toText(
                      interpreter.get(strings[9])) :
                  settings.isEnabled(strings[1]) ? TextUtil.toText(
                      interpreter.get(strings[11])) :
                  settings.isEnabled(strings[16]) ? TextUtil.toText(
                      interpreter.get(strings[14])) :
                  null,
              TextUtil.toText(interpreter.get(strings[38])),
              null,
              TextUtil.toText(interpreter.get(strings[33])),
              null, null,
              TextUtil.toText(interpreter.get(strings[87])),
              TextUtil.toText(interpreter.get(strings[100])),
              number,
              TextUtil.toText(interpreter.get(strings[68])),
              TextUtil.toText(interpreter.get(strings[49])),
              TextUtil.toText(interpreter.get(strings[60])),
              TextUtil.toText(interpreter.get(strings[113])),
              languageBox.getSelectedId() + "",
              authorBox.getSelectedId() + "", subject ,
              TextUtil.toText(interpreter.get(strings[34])),
              TextUtil.toText(interpreter.get(strings[122])),
              TextUtil.toText(interpreter.get(strings[105])),
              TextUtil.toText(interpreter.get(strings[79])),
              TextUtil.toText(interpreter.get(strings[74])),
              TextUtil.toText(interpreter.get(strings[48])),
              TextUtil.toText(interpreter.get(strings[109])),
              TextUtil.toText(interpreter.get(strings[76])),
              TextUtil.toText(interpreter.get(strings[124])),
              TextUtil.toText(interpreter.get(strings[119])),
              TextUtil.toText(interpreter.get(strings[133])),
              TextUtil.toText(interpreter.get(strings[85])),
              null,
              null,
              null,
              null,
              null,
              null,
              null,
              null,
              null,
              null,
              TextUtil.toText(interpreter.get(strings[116])),
              TextUtil.toText(interpreter.get(strings[84])),
              TextUtil.toText(interpreter.get(strings[39])),
              TextUtil.toText(interpreter.get(strings[107])),
              TextUtil.toText(interpreter.get(strings[123]))
            });
            args[0] = displayName;
            // -1 from insertRecord is counted as an existing record: status 4, and no wait before
            // the next item. continue items skips the outcome block below, so the item is neither
            // failed nor marked imported.
            if (currentRecord == -1) {
              existingCount++;
              entry = (ListEntry)listView.getModel().getElementAt(j);
              entry.setStatus(4);
              entry.setLabel(new StringBuffer().append(displayName).append(strings[155])
                  .append(AppContext.getSession().findFirstValue(lastName))
                  .toString());
              Log.debugLog.debug(settings.format(strings[174], args));
              lastFetchTime -= delay;
              continue items;
            }
            // Status 3 marks the item as imported. The label appends the first value found for
            // lastName when the kind is 5, and for number otherwise.
            imported = true;
            importedCount++;
            entry = (ListEntry)listView.getModel().getElementAt(j);
            entry.setStatus(3);
            if (kind == 5) {
              entry.setLabel(new StringBuffer().append(displayName).append(strings[155])
                  .append(AppContext.getSession().findFirstValue(lastName))
                  .toString());
            }
            else entry.setLabel(new StringBuffer().append(displayName).append(strings[155])
              .append(AppContext.getSession().findFirstValue(number))
              .toString());
            // key starts as the new record ID. Stale .gif and .jpg files under that name are
            // deleted before any download, as in importPage.
            String key = currentRecord + "";
            FileList.delete(new StringBuffer().append(AppContext.getSession().getBasePath())
                .append(".").append(settings.getString(strings[161]))
                .append(settings.getString(strings[178])).append(key)
                .append(strings[165]).toString());
            FileList.delete(new StringBuffer().append(AppContext.getSession().getBasePath())
                .append(".").append(settings.getString(strings[161]))
                .append(settings.getString(strings[178])).append(key)
                .append(strings[173]).toString());

            //Download an alternate image
            if (settings.isEnabled(strings[166])) {
              // Unlike importPage, the image URL is prefixed with the catalog's formatted field 6,
              // so a script may return a path relative to that prefix.
              String imageUrl = TextUtil.toText(interpreter.get(strings[52]));
              if (imageUrl == null || imageUrl.equals("")) {
                Log.debugLog.debug(settings.format(strings[150], args));
              }
              else {
                Log.debugLog.debug(new StringBuffer()
                  .append(strings[190]).append(imageUrl).toString());
                args[0] = imageUrl;
                try {
                  String localPath = catalogRecord.getFormattedField(6, null);
                  imageUrl = localPath + imageUrl;
                  Log.debugLog.debug(new StringBuffer()
                      .append(strings[160]).append(imageUrl).toString());
                  // The download goes to the extensionless name first; the check below then
                  // renames it to .gif or .jpg.
                  Downloader.download(new URL(imageUrl), new StringBuffer()
                      .append(AppContext.getSession().getBasePath()).append(".")
                      .append(settings.getString(strings[161]))
                      .append(settings.getString(strings[178])).append(key)
                      .toString());
                  File file = new File(new StringBuffer().append(AppContext.getSession().getBasePath())
                      .append(".").append(settings.getString(strings[161]))
                      .append(settings.getString(strings[178])).append(key)
                      .toString());
                  if (file.exists() == true) {
                    FileInputStream in = new FileInputStream(file);
                    byte[] b = new byte[3];
                    in.read(b);
                    in.close();
                    // The first three bytes equal to 'GIF' in any letter case give .gif; anything
                    // else gives .jpg.
                    if (new String(b).equalsIgnoreCase(strings[154])) {
                      key += strings[165];
                    }
                    else key += strings[173];
                    file.renameTo(new File(new StringBuffer().append(AppContext.getSession()
                        .getBasePath()).append(".")
                        .append(settings.getString(strings[161]))
                        .append(settings.getString(strings[178])).append(key)
                        .toString()));
                  }
                  // The cover is counted and the status set to 2 once the download call returns
                  // without an exception.
                  Log.debugLog.debug(settings.format(strings[186], args));
                  coverCount++;
                  entry.setStatus(2);
                }
                catch (Exception exc) {
                  // An image failure is only logged. The record stays imported with status 3.
                  Log.debugLog.debug(
                      settings.format(strings[150], args), exc);
                }
              }
            }
            args[0] = displayName;
            Log.debugLog.debug(settings.format(strings[139], args));
            if (isCancelled() == true) return;

            //Update remaining fields if updating this record
            if ( (overwrite == true) && (kind == 5)) {
              // With overwrite on for a kind 5 item, the map lists every column except ID and
              // DATE_ADDED, plus MEDIA, each with an empty value. In the updateRecords convention,
              // an empty value means fill-only. refreshRecord receives this map together with the
              // catalog and the item name.
              Hashtable fieldMap = new Hashtable();
              String[] columns = AppContext.getSession().listNames();
              for (int k = 0; k < columns.length; k++) {
                if (columns[k].equals(strings[169]) ||
                    columns[k].equals(strings[143])) continue;
                fieldMap.put(columns[k], "");
              }
              fieldMap.put(strings[189],"");
              refreshRecord(catalogRecord, itemName, fieldMap);
              // coverUpdated is read after refreshRecord returns and adds one more cover, with
              // status 2.
              if (coverUpdated) {
                coverCount++;
                entry.setStatus(2);
              }
            }
          }
          catch (Exception exc) {
            Log.errorLog.debug(exc, exc);
            Log.debugLog.debug(settings.format(strings[172], args));
          }
          if (listener != null) {
            progressEvent = new PanelEvent(this);
            progressEvent.setCurrent(j+1);
            progressEvent.setTotal(itemCount);
            listener.onSelect(progressEvent);
          }
          // This break ends the catalog walk after a page produced title and author, whether or
          // not the insert succeeded.
          break;
        }
      }

      //Record the outcome of the item
      if (imported) {
        // Only imported items are marked. Items stopped by the licence check get status 7.
        // Everything else counts as failed with status 0, including items whose every catalog was
        // passed over and items whose insert threw before imported was set.
        AppContext.getSession().markImported(currentRecord + "");
      }
      else if (failedFlag == true) {
        listView.setItemStatus(j, 7);
      }
      else {
        failedCount++;
        listView.setItemStatus(j, 0);
        // The failed entry reads as the display name, the ' - list item ' text and the 1-based
        // position. For the third list entry, N is 3.
        failedItems.addElement(new StringBuffer().append(displayName).append(strings[179])
            .append(j + 1).append("").toString());

        //Add a placeholder record for the failed item if the option is enabled
        if (settings.isEnabled(strings[164]) == true) {
          // The placeholder row uses the same column layout: '[not found]' as title and author,
          // the input name in column 2, and '-1' in lookup ID columns 4, 10, 11, 12, 29 and 30. It
          // is marked imported like a real record.
          Log.debugLog.debug(strings[188]);
          currentRecord = ((EncodedStringTables)AppContext.getSession()).insertRecord(
             new String[]{
            strings[141], strings[141], itemName,
            null, strings[171], "", "",
            null, null, "",
            strings[171], strings[171],
            strings[171], "", "",
            "", null, null,
            null, "",
            null, null, "", "",
            null, null, null, null, null,
            strings[171], strings[171], "",
            null, null, null,
            null, null, null,
            null, null, null,
            null, null, null,
            null, null, null, null, null,
            null, null, null, null, null,
            null, null, null, null, null }
          );
          AppContext.getSession().markImported(currentRecord + "");
        }
      }
      if (listener != null) {
        progressEvent = new PanelEvent(this);
        progressEvent.setCurrent(j+1);
        progressEvent.setTotal(itemCount);
        listener.onSelect(progressEvent);
      }
    }

    //Log the summary of the run
    logRunSummary();
    // The finished message follows the summary, and only when the loop ran to its end.
    Log.debugLog.debug(settings.getString(strings[146]));
  }

  /**
   * Downloads missing images for the records in the library.
   *
   * @param catalogRecord catalog used for the downloads
   * @param listener listener notified of the progress, or null
   */
  public void fetchMissingCovers(CatalogRecord catalogRecord, ProgressListener listener) {
    // The counter reset and catalog listing match importSelected. During this run only coverCount
    // changes.
    PythonInterpreter interpreter = null;

    this.catalog = catalogRecord;
    itemCount = 0;
    existingCount = 0;
    coverCount = 0;
    importedCount = 0;
    failedCount = 0;
    skippedCount = 0;
    failedItems = new Vector();
    skippedItems = new Vector();

    if (isCancelled() == true) return;
    Object[] args = {"", ""};
    catalogRecord.reset();
    Log.debugLog.debug(settings.getString(strings[148]));
    while (nextCatalog()) {
      args[0] = catalogRecord.getName();
      Log.debugLog.debug(settings.format(strings[151], args));
    }
    Log.debugLog.debug("");

    //Get the records to refresh
    String query = strings[219];
    // Every library row is read, ordered by ID. Zero rows, a cancel request or any exception ends
    // the method before the loop and before the summary is logged.
    String[][] values = null;
    try {
      ResultSet result = AppContext.getSession().executeQuery(query);
      if (isCancelled() == true) return;
      itemCount = AppContext.getSession().countRows(result);
      if (itemCount <= 0) return;
      result.next();
      values = AppContext.getSession().fetchRows(result);
    }
    catch (Exception exc) {
      Log.debugLog.debug(exc);
      return;
    }
    // The throttle starts at 0, so the first row that needs a request never waits.
    lastFetchTime = 0;
    int delay = settings.getInt(strings[159], 5000);
    Log.debugLog.debug(new StringBuffer().append(strings[183])
        .append(delay).toString());
    ImportBase.reset();

    //Request each record in turn and download its image
    for (int j = 0; j < itemCount; j++) {
      if (listener != null) {
        progressEvent = new PanelEvent(this);
        progressEvent.setCurrent(j+1);
        progressEvent.setTotal(itemCount);
        listener.onSelect(progressEvent);
      }
      // Column 2 of the row is the name used for lookup, formatted with formatAuthor for messages.
      // Column 20 names the image file.
      String itemName = values[j][2].trim();
      itemName = NameUtil.normalizeName(itemName);
      String displayFormatted = NameUtil.formatAuthor(itemName);

      //Skip any record that already has an image file
      String displayPath =
          new StringBuffer().append(AppContext.getSession().getBasePath()).append(".")
          .append(settings.getString(strings[161]))
          .append(settings.getString(strings[178]))
          .append(values[j][20]).append(strings[165]).toString();
      // A row is skipped when '<key>.gif' already exists, and the same check for '.jpg' follows;
      // key is column 20. A row whose column 20 is '42' is skipped when '...42.gif' exists. These
      // checks run before the throttle, so skipped rows cost no delay.
      Log.debugLog.debug(new StringBuffer().append(strings[217])
        .append(displayPath).toString());
      File displayFile = new File(displayPath);
      if (displayFile.exists() == true) {
          Log.debugLog.debug(new StringBuffer().append(strings[218])
            .append(displayPath).toString());
          args[0] = displayFormatted;
          continue;
      };
      displayPath =
          new StringBuffer().append(AppContext.getSession().getBasePath()).append(".")
          .append(settings.getString(strings[161]))
          .append(settings.getString(strings[178]))
          .append(values[j][20]).append(strings[173]).toString();
      Log.debugLog.debug(new StringBuffer().append(strings[217])
        .append(displayPath).toString());
      displayFile = new File(displayPath);
      if (displayFile.exists() == true) {
          Log.debugLog.debug(new StringBuffer().append(strings[218])
            .append(displayPath).toString());
          args[0] = displayFormatted;
          continue;
      };

      // Rows with a blank column 2 are reported with their 0-based row index and skipped before
      // any request is made.
      if (values[j][2].trim().equals("")) {
        args[0] = j + "";
        Log.debugLog.debug(settings.format(strings[216], args));
        continue;
      }

      //Wait between requests
      if (System.currentTimeMillis() - lastFetchTime > delay) {}
      else {
        try {
          Log.debugLog.debug(strings[144]);
          Thread.sleep(delay);
        }
        catch (InterruptedException exc) {
          return;
        }
      }
      lastFetchTime = System.currentTimeMillis();

      //Get an item to import
      catalogRecord.reset();
      // Only the number URL form is tried here, for every row.
      while (nextCatalog()) {
        if (isCancelled() == true) return;
        Log.debugLog.debug(new StringBuffer().append(strings[152])
            .append(displayFormatted).append(strings[175]).append(catalogRecord.getName())
            .toString());
        Log.debugLog.debug("");
        try {
          args[0] = displayFormatted;
          args[1] = catalogRecord.getName();
          String formatted = null;
          formatted = catalogRecord.getFormattedNumber(itemName);
          if (formatted.equals("")) {
            Log.debugLog.debug(settings.format(strings[185], args));
            continue;
          }
          args[1] = formatted;
          Log.debugLog.debug(settings.format(strings[187], args));
          Downloader.resetReferer();
          Downloader.blockForLoad();
          formatted = ImportBase.normalizeUrl(formatted);
          // The '#POST#' split works as in importSelected: the URL comes before the marker, and
          // the data starts 6 characters after the marker begins.
          int tabLoc = formatted.indexOf(strings[191]);
          if (tabLoc != -1) {
            URL url = new URL(formatted.substring(0,tabLoc));
            pageContent = Downloader.fetchWithData(url,"",formatted.substring(tabLoc+6));
          }
          else {
            URL url = new URL(formatted);
            pageContent = Downloader.fetch(url);
          }

          //Check for blocked or empty record
          if (isCancelled() == true) return;
          if (pageContent == null) {
            Log.debugLog.debug(settings.getString(strings[170]));
            continue;
          }
          StringUtil.logPage(pageContent);
        }
        catch (Exception exc) {
          // The failure text from TextUtil2.describe is appended to the message, and the next
          // catalog is tried.
          Log.debugLog.debug(strings[167] + TextUtil2.describe(exc));
          if (isCancelled() == true) return;
          continue;
        }

        //Load values into an imported item
        Log.debugLog.debug(new StringBuffer().append(strings[176])
            .append(displayFormatted).toString());
        try {
          // The interpreter is reset and reseeded with this page before each script run, so values
          // from an earlier row cannot leak in.
          interpreter = prepareInterpreter(interpreter, catalogRecord.getName());
          Log.debugLog.debug(new StringBuffer().append(strings[149])
              .append(catalogRecord.getPath()).toString());
          interpreter.execfile(catalogRecord.getPath());
        }
        catch (Exception exc) {
          Log.debugLog.debug(strings[182], exc);
        }

        if (isCancelled() == true) return;
        Log.debugLog.debug(new StringBuffer().append(strings[142])
            .append(displayFormatted).toString());
        logInterpreterValues(interpreter);

        //Download the image
        String imageUrl = TextUtil.toText(interpreter.get(strings[52]));
        if (imageUrl != null && !imageUrl.equals("")) {
          Log.debugLog.debug(new StringBuffer()
                .append(strings[190]).append(imageUrl).toString());
          args[0] = imageUrl;
          try {
            String localPath = catalogRecord.getFormattedField(6, null);
            imageUrl = localPath + imageUrl;
            Log.debugLog.debug(new StringBuffer()
                .append(strings[160]).append(imageUrl).toString());
            // Unlike the import paths, no old .gif or .jpg is deleted here; the existence checks
            // above already skipped rows that have one.
            String key = values[j][20];
            Downloader.download(new URL(imageUrl), new StringBuffer()
                .append(AppContext.getSession().getBasePath()).append(".")
                .append(settings.getString(strings[161]))
                .append(settings.getString(strings[178])).append(key)
                .toString());
            File file = new File(new StringBuffer().append(AppContext.getSession().getBasePath())
                .append(".").append(settings.getString(strings[161]))
                .append(settings.getString(strings[178])).append(key)
                .toString());
            if (file.exists() == true) {
              FileInputStream in = new FileInputStream(file);
              byte[] b = new byte[3];
              in.read(b);
              in.close();
              if (new String(b).equalsIgnoreCase(strings[154])) {
                key += strings[165];
              } else {
                key += strings[173];
              }
              file.renameTo(new File(new StringBuffer().append(AppContext.getSession()
                .getBasePath()).append(".")
                .append(settings.getString(strings[161]))
                .append(settings.getString(strings[178])).append(key)
                .toString()));
            }
            Log.debugLog.debug(settings.format(strings[186], args));
            coverCount++;
          }
          catch (Exception exc) {
            // A failed download moves on to the next catalog. A successful one counts a cover,
            // notifies the listener and stops the catalog walk.
            Log.debugLog.debug(
                settings.format(strings[150], args));
            continue;
          }
          if (isCancelled() == true) return;
          if (listener != null) {
            progressEvent = new PanelEvent(this);
            progressEvent.setCurrent(j+1);
            progressEvent.setTotal(itemCount);
            listener.onSelect(progressEvent);
          }
          break;
        }
        // Reached only when the script gave no image URL, because the other paths either continue
        // or break. The next catalog is then tried.
        Log.debugLog.debug(settings.format(strings[150], args));
      }
      // This progress event is sent after the catalog walk for every processed row. Rows skipped
      // by the existence or blank-name checks send only the event at the top of the loop.
      if (listener != null) {
        progressEvent = new PanelEvent(this);
        progressEvent.setCurrent(j+1);
        progressEvent.setTotal(itemCount);
        listener.onSelect(progressEvent);
      }
    }

    //Log the summary of the run
    logRunSummary();
    // The finished message is logged only when the loop completes. A cancel request or an
    // interrupt returns before it.
    Log.debugLog.debug(settings.getString(strings[146]));
  }

  /** the name the import loops use for createInterpreter */
  protected PythonInterpreter prepareInterpreter(PythonInterpreter interpreter, String scriptName) { return createInterpreter(interpreter, scriptName); }

  /**
   * Prepares a PythonInterpreter to be used for a catalog import, reusing
   * any previous interpreter.
   *
   * @param interpreter existing PythonInterpreter or null if one needs creating
   * @param scriptName name passed to the script
   */
  protected PythonInterpreter createInterpreter(
      PythonInterpreter interpreter, String scriptName) {
    // One interpreter is reused across runs and keeps its script globals. Each variable read later
    // is therefore reset to an empty string first, so a page lacking a value cannot inherit the
    // previous page's value.
    if (interpreter == null) interpreter = new PythonInterpreter();
    interpreter.set(strings[21],"");
    interpreter.set(strings[31],"");
    interpreter.set(strings[62],"");
    interpreter.set(strings[125],"");
    interpreter.set(strings[136],"");
    interpreter.set(strings[108],"");
    interpreter.set(strings[132],"");
    interpreter.set(strings[104],"");
    interpreter.set(strings[118],"");
    interpreter.set(strings[27],"");
    interpreter.set(strings[102],"");
    interpreter.set(strings[134],"");
    interpreter.set(strings[103],"");
    interpreter.set(strings[77],"");
    interpreter.set(strings[20],"");
    interpreter.set(strings[30],"");
    interpreter.set(strings[98],"");
    interpreter.set(strings[9],"");
    interpreter.set(strings[78],"");
    interpreter.set(strings[11],"");
    interpreter.set(strings[106],"");
    interpreter.set(strings[32],"");
    interpreter.set(strings[54],"");
    interpreter.set(strings[14],"");
    interpreter.set(strings[90],"");
    interpreter.set(strings[53],"");
    interpreter.set(strings[121],"");
    interpreter.set(strings[75],"");
    interpreter.set(strings[38],"");
    interpreter.set(strings[195],"");
    interpreter.set(strings[87],"");
    interpreter.set(strings[100],"");
    interpreter.set(strings[126],"");
    interpreter.set(strings[68],"");
    interpreter.set(strings[49],"");
    interpreter.set(strings[60],"");
    interpreter.set(strings[113],"");
    interpreter.set(strings[86],"");
    interpreter.set(strings[92],"");
    interpreter.set(strings[51],"");
    interpreter.set(strings[34],"");
    interpreter.set(strings[122],"");
    interpreter.set(strings[105],"");
    interpreter.set(strings[79],"");
    interpreter.set(strings[74],"");
    interpreter.set(strings[48],"");
    interpreter.set(strings[109],"");
    interpreter.set(strings[76],"");
    interpreter.set(strings[124],"");
    interpreter.set(strings[119],"");
    interpreter.set(strings[133],"");
    interpreter.set(strings[85],"");
    interpreter.set(strings[116],"");
    interpreter.set(strings[84],"");
    interpreter.set(strings[39],"");
    interpreter.set(strings[107],"");
    interpreter.set(strings[123],"");
    interpreter.set(strings[52],"");
    interpreter.set(strings[36],"");
    interpreter.set(strings[50],"");

    // page receives the current pageContent, so callers must fetch the page before calling. source
    // receives the script name.
    interpreter.set(strings[194], pageContent);
    interpreter.set(strings[33], scriptName);
    //Default values from the settings
    String temp = settings.getString(strings[192]);
    // A default replaces the empty value only when its setting exists, and the script may still
    // assign over it. A default title_item setting becomes the value used when the script leaves
    // title_item alone.
    if (temp != null) interpreter.set(strings[136],temp);
    temp = settings.getString(strings[205]);
    if (temp != null) interpreter.set(strings[92],temp);
    temp = settings.getString(strings[193]);
    if (temp != null) interpreter.set(strings[118],temp);
    temp = settings.getString(strings[203]);
    if (temp != null) interpreter.set(strings[103],temp);
    temp = settings.getString(strings[197]);
    if (temp != null) interpreter.set(strings[134],temp);
    temp = settings.getString(strings[202]);
    if (temp != null) interpreter.set(strings[102],temp);
    temp = settings.getString(strings[199]);
    if (temp != null) interpreter.set(strings[86],temp);
    temp = settings.getString(strings[198]);
    if (temp != null) interpreter.set(strings[38],temp);
    temp = settings.getString(strings[200]);
    // script_option is set even when its setting is null, giving the script a None value.
    interpreter.set(strings[201],temp);
    // today and c28 both get the current date in the library.date.format pattern. An invalid
    // pattern makes SimpleDateFormat throw IllegalArgumentException, which the import loops catch
    // and log as a script error.
    DateFormat frmt = new SimpleDateFormat(settings.getString(strings[204]));
    Date date = new Date();
    temp = frmt.format(date);
    interpreter.set(strings[67], temp);
    interpreter.set(strings[113], temp);

    // c14 and c15 are cleared once more at the end, so each run starts with them empty whatever
    // the steps above set.
    interpreter.set(strings[20],"");
    interpreter.set(strings[30],"");

    return interpreter;
  }

  /**
   * Logs data collected by the interpreter while running a script.
   *
   * @param interpreter PythonInterpreter to query for values it has found
   */
  protected void logInterpreterValues(PythonInterpreter interpreter) {
    // Returns at once for a null interpreter. Each line pairs a label with the raw object from
    // interpreter.get, so a variable the interpreter does not hold is logged as 'null'.
    if (interpreter == null) return;
    // Any exception while reading is logged to the error log and ends the listing early. The
    // import that called it is not affected.
    try {
      // Labels and variables are paired by index in strings, for example label 'title: ' with
      // variable title. Changing one entry of strings requires the matching pair here.
      Log.debugLog.debug(new StringBuffer()
          .append(strings[101]).append(interpreter.get(strings[21])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[97]).append(interpreter.get(strings[31])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[41]).append(interpreter.get(strings[62])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[89]).append(interpreter.get(strings[125])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[99]).append(interpreter.get(strings[136])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[111]).append(interpreter.get(strings[108])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[61]).append(interpreter.get(strings[132])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[120]).append(interpreter.get(strings[104])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[91]).append(interpreter.get(strings[118])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[114]).append(interpreter.get(strings[27])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[37]).append(interpreter.get(strings[102])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[83]).append(interpreter.get(strings[134])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[64]).append(interpreter.get(strings[103])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[26]).append(interpreter.get(strings[77])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[40]).append(interpreter.get(strings[20])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[66]).append(interpreter.get(strings[30])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[81]).append(interpreter.get(strings[98])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[115]).append(interpreter.get(strings[9])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[80]).append(interpreter.get(strings[78])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[94]).append(interpreter.get(strings[32])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[88]).append(interpreter.get(strings[54])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[35]).append(interpreter.get(strings[11])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[137]).append(interpreter.get(strings[106])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[95]).append(interpreter.get(strings[14])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[47]).append(interpreter.get(strings[121])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[110]).append(interpreter.get(strings[75])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[93]).append(interpreter.get(strings[90])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[138]).append(interpreter.get(strings[53])).toString());
      // aux9 and aux10 are logged here although createInterpreter resets aux9 but not aux10. A
      // value of aux10 left by an earlier script run can appear in later logs.
      Log.debugLog.debug(new StringBuffer()
          .append(strings[58]).append(interpreter.get(strings[36])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[22]).append(interpreter.get(strings[38])).toString());
      // today is logged from the date set by createInterpreter unless the script overwrote it.
      Log.debugLog.debug(new StringBuffer()
          .append(strings[55]).append(interpreter.get(strings[67])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[73]).append(interpreter.get(strings[33])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[65]).append(interpreter.get(strings[87])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[63]).append(interpreter.get(strings[100])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[129]).append(interpreter.get(strings[126])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[69]).append(interpreter.get(strings[68])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[42]).append(interpreter.get(strings[49])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[28]).append(interpreter.get(strings[60])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[29]).append(interpreter.get(strings[113])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[131]).append(interpreter.get(strings[86])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[112]).append(interpreter.get(strings[92])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[56]).append(interpreter.get(strings[51])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[82]).append(interpreter.get(strings[34])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[71]).append(interpreter.get(strings[122])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[25]).append(interpreter.get(strings[105])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[24]).append(interpreter.get(strings[79])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[96]).append(interpreter.get(strings[74])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[117]).append(interpreter.get(strings[48])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[57]).append(interpreter.get(strings[109])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[46]).append(interpreter.get(strings[76])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[23]).append(interpreter.get(strings[124])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[135]).append(interpreter.get(strings[119])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[43]).append(interpreter.get(strings[133])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[70]).append(interpreter.get(strings[85])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[128]).append(interpreter.get(strings[116])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[72]).append(interpreter.get(strings[84])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[45]).append(interpreter.get(strings[39])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[130]).append(interpreter.get(strings[107])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[59]).append(interpreter.get(strings[123])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[44]).append(interpreter.get(strings[50])).toString());
      Log.debugLog.debug(new StringBuffer()
          .append(strings[127]).append(interpreter.get(strings[52])).toString());
    }
    catch (Exception exc) {
      Log.errorLog.debug(exc, exc);
    }
  }

  /**
   * First step of the string decoding: a single character is masked with 0x33.
   */
  private static char[] unmask(String s) {
    // Copies the string's characters into a new array. Only a one-character string has that
    // character XORed with 0x33; longer strings come back unchanged.
    char[] chars = s.toCharArray();
    if (chars.length < 2) chars[0] ^= 0x33;
    return chars;
  }

  /**
   * Second step of the string decoding: each character is XORed with a
   * repeating five-value key.
   */
  private static String decode(char[] chars) {
    // Works in place on the array it is given and returns the result as a String.
    int length = chars.length;
    int i = 0;
    // Position i uses key entry i % 5, so positions 0 and 5 share the first entry and position 7
    // uses the third.
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 88;
          break;
        case 1:
          key = 61;
          break;
        case 2:
          key = 6;
          break;
        case 3:
          key = 86;
          break;
        default:
          key = 51;
          break;
      }
      // XOR is its own inverse, so running the same cycle over the output gives back the input
      // characters.
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < length);
    // intern() makes equal results share one String instance, so they can be compared by
    // reference.
    return new String(chars).intern();
  }
}
