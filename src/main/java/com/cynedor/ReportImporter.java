/*
 * Imports book records by fetching a catalog page for each ISBN, running a Jython script over the
 * page and turning the script's variables into a row for the record database. importSelected walks
 * a list of ISBNs and tries catalogs in turn until one yields a titled record. It then inserts
 * that record, may download a cover image and may merge fields into existing rows.
 * fetchMissingCovers repeats the fetch-and-script cycle only to save covers for stored rows that
 * lack an image file. Before each script run createInterpreter resets every script variable, and
 * the shared lookup combos turn text values into stored ids.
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

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Imports records by downloading pages and running a Python script that fills in the column values.
 */
public class ReportImporter extends ImportBase {
	// script variable name for each column of a record
	protected static final String[] columnKeys;
	/**
	 * These five combos, together with the title, author, subject and publisher combos inherited
	 * from ImportBase, turn a text value into a lookup-table id: find returns an existing item,
	 * create adds one, and getSelectedId then supplies the number stored in the record. Every
	 * import method shares them, so each call leaves its last selection behind, and a value must
	 * be selected before its id is read.
	 */
	protected AutoCompleteCombo codeCombo;
	protected AutoCompleteCombo linkCombo;
	protected AutoCompleteCombo groupCombo;
	protected AutoCompleteCombo yearCombo;
	protected AutoCompleteCombo noteCombo;
	/**
	 * Every message, setting key, script variable, SQL fragment and file ending in the class is
	 * read from this table by index; for example STRINGS[91] is the title variable and
	 * STRINGS[248] is the delay setting. Inserting or removing an entry shifts every later index
	 * and silently changes the meaning of each STRINGS[n] reference and of columnKeys, so new text
	 * belongs at the end.
	 */
	private static final String[] STRINGS = {"BOOK_PUBLISHERS",
			"BOOK_YEARS", "BOOK_AUTHORS",
			"BOOK_CODES", "BOOK_LINKS",
			"BOOK_TITLES", "BOOK_GROUPS",
			"BOOK_NOTES",
			"BOOK_SUBJECTS", "price_alt1",
			"code cut to 32 characters", "keeping ",
			"books.import.price.alt3",
			"author cut to 128 characters",
			"books.import.price.alt1",
			"price_alt2", ": it has a value",
			"subject cut to 32 characters",
			"no record with ISBN ",
			"group cut to 32 characters", "updating ",
			"updated ", "publisher cut to 128 characters",
			": no new value", "books.import.price.alt2",
			"title list cut to 128 characters", "price_alt3",
			"year cut to 32 characters",
			"note cut to 128 characters",
			"link cut to 32 characters", "ISBN", "field_69",
			"field_33", ".jpg", "field_79",
			"books.import.price.main", "code",
			"books.image.dir", "field_73", "flag_30",
			"field_03", "field_55", "field_82", "field_14",
			"comments", "field_12", "field_52", "field_07", "pub_year",
			"source", "field_05", "cover: ", "field_59",
			"field_71", "books.import.covers", "field_68",
			"field_19", "GIF", "field_72", "flag_39", "field_62",
			"subject", "field_01", "field_65", "price",
			"publisher", "flag_48", "referer", "field_56",
			"field_11", "author", "field_66", ".gif", "field_15",
			"field_58", "field_10", "field_78", "field_51", "field_50",
			"field_67", "field_20", "field_74", "field_27", "flag_38",
			"book_group", "title_list", "isbn", "field_13",
			"code cut to 32 characters", "field_60", "field_63", "title",
			"image_url", "field_75", "field_57", "field_25", "field_54",
			"flag_40", "field_02", "field_77", "field_64", "flag_29",
			"field_70", "flag_47", "field_06", "field_76",
			"referer: ", "field_80", "field_16", "field_26", "field_21",
			"field_53", "note", "copies", "field_61", "field_81",
			"field_22", "link", "date_entered", "field_09",
			"field_24", "field_08", "books.image.separator", "field_04",
			"added", "date_alt2", "date_alt1",
			"date_alt3", "books.import.default.note",
			"price_alt7", "price_alt4",
			"books.today.format", "books.import.default.publisher",
			"books.import.default.comments", "books.import.default.year",
			"books.import.default.author", "price_alt5",
			"books.import.default.field25",
			"books.import.script.option", "page",
			"books.import.default.subject", "books.import.default.title.list",
			"price_alt6", "script_option", " WHERE ID = ",
			"SELECT * FROM ", "catalog.books.", "copies = ",
			"field_01 = ", "field_65 = ", "field_09 = ",
			"field_52 = ", "publisher = ", "field_07 = ", "field_19 = ",
			"field_14 = ", "referer = ", "field_54 = ",
			"price_alt2 = ", "field_03 = ", "book_group = ",
			"field_78 = ", "price_alt3 = ", "field_50 = ", "price_alt6 = ", "field_79 = ",
			"isbn = ", "field_22 = ", "date_alt1 = ", "field_76 = ", "field_74 = ",
			"flag_39 = ", "price_alt5 = ", "field_33 = ", "field_68 = ",
			"field_21 = ", "field_75 = ", "date_entered = ", "field_66 = ",
			"added = ", "field_81 = ", "note = ", "link = ",
			"field_63 = ", "title_list = ", "field_56 = ",
			"field_58 = ", "field_25 = ", "field_20 = ", "field_72 = ",
			"field_57 = ", "field_04 = ", "field_70 = ",
			"field_64 = ", "subject = ", "flag_40 = ", "comments = ",
			"price_alt7 = ", "flag_48 = ", "field_82 = ",
			"field_69 = ", "field_02 = ", "date_alt3 = ",
			"field_11 = ", "field_13 = ", "field_26 = ", "field_08 = ",
			"date_alt2 = ", "price_alt4 = ", "field_05 = ",
			"field_61 = ", "field_67 = ", "field_16 = ",
			"field_62 = ", "pub_year = ", "field_10 = ",
			"field_53 = ", "price = ", "field_73 = ", "code = ",
			"image_url = ", "price_alt1 = ", "field_77 = ", "field_12 = ",
			"title = ", "flag_47 = ", "field_27 = ", "source = ", "field_55 = ",
			"field_15 = ", "field_60 = ", "field_80 = ", "field_51 = ",
			"field_71 = ", "flag_29 = ", "field_24 = ", "field_59 = ",
			"flag_30 = ", "field_06 = ", "author = ", "flag_38 = ",
			"ID", "ID", "ISBN",
			"books.import.msg.loading", "books.import.msg.cover",
			"IMAGE", "books.import.msg.present.text",
			"books.import.delay", "checking for ",
			"books.import.msg.no.url", "adding a placeholder record",
			" at ", "books.import.msg.no.cover", "looking up ",
			"cover URL: ", "-1", "[POST]", "books.import.msg.present",
			"adding ", "books.import.msg.present.title",
			"books.import.msg.add.failed", "books.import.licence",
			"importing the list", "books.import.msg.added",
			" - ", " (item ", "books.import.msg.done",
			"books.import.msg.start", "running the script for ",
			"books.allow.duplicates", "[not found]", "script: ",
			"books.import.msg.catalog", "script done for ",
			"script failed",
			"books.import.msg.no.page",
			"importSelected, update existing: ", "item: ",
			"fetching the page failed ", "waiting between requests",
			"books.import.placeholders", "delay between requests: ",
			"no title for ",
			"SELECT * FROM BOOKS", "found ",
			"looking for ", "books.import.msg.no.isbn",
			"books.import.msg.has.cover"};

	static {
		// Position in this array is the record column index, so columnKeys[17] is STRINGS[70], the
		// author variable, and columnKeys[35] is STRINGS[48], the publication year variable. The
		// 93 entries match the length of the value arrays built below; position 46 is empty, and
		// positions 83 to 92 are names that createInterpreter never assigns.
		columnKeys = new String[]{STRINGS[91], STRINGS[62], STRINGS[98], STRINGS[40], STRINGS[123], STRINGS[50],
				STRINGS[104], STRINGS[47], STRINGS[121], STRINGS[119], STRINGS[75], STRINGS[69], STRINGS[45],
				STRINGS[87], STRINGS[43], STRINGS[73], STRINGS[108], STRINGS[70], STRINGS[86], STRINGS[56],
				STRINGS[80], STRINGS[110], STRINGS[116], STRINGS[85], STRINGS[120], STRINGS[95], STRINGS[109],
				STRINGS[82], STRINGS[36], STRINGS[101], STRINGS[39], STRINGS[117], STRINGS[84], STRINGS[32],
				STRINGS[113], STRINGS[48], STRINGS[61], STRINGS[65], STRINGS[83], STRINGS[59], STRINGS[97],
				STRINGS[64], STRINGS[118], STRINGS[44], STRINGS[124], STRINGS[49], "", STRINGS[103], STRINGS[66],
				STRINGS[112], STRINGS[78], STRINGS[77], STRINGS[46], STRINGS[111], STRINGS[96], STRINGS[41],
				STRINGS[68], STRINGS[94], STRINGS[74], STRINGS[52], STRINGS[89], STRINGS[114], STRINGS[60],
				STRINGS[90], STRINGS[100], STRINGS[63], STRINGS[71], STRINGS[79], STRINGS[55], STRINGS[31],
				STRINGS[102], STRINGS[53], STRINGS[58], STRINGS[38], STRINGS[81], STRINGS[93], STRINGS[105],
				STRINGS[99], STRINGS[76], STRINGS[34], STRINGS[107], STRINGS[115], STRINGS[42],
				"marked", "reserved_84", "reserved_85",
				"reserved_86", "reserved_87", "reserved_88",
				"reserved_89", "reserved_90", "reserved_91",
				"reserved_92"};
	}

	/**
	 * Builds the nine lookup combos from the current AppContext, each with its lookup table name,
	 * item source and a length. That length equals the truncation limit the import methods apply
	 * before find: 128 for titles, authors, publishers and notes, and 32 for subject, year, code,
	 * link and group. Selecting index 0 gives each combo a selection before the first import
	 * replaces it.
	 */
	public ReportImporter() {
		titleCombo = new AutoCompleteCombo(AppContext.current(), STRINGS[5], TitleItems.create(), 128);
		titleCombo.setSelectedIndex(0);
		authorCombo = new AutoCompleteCombo(AppContext.current(), STRINGS[2], AuthorItems.create(), 128);
		authorCombo.setSelectedIndex(0);
		subjectCombo = new AutoCompleteCombo(AppContext.current(), STRINGS[8], SubjectItems.create(), 32);
		subjectCombo.setSelectedIndex(0);
		publisherCombo = new AutoCompleteCombo(AppContext.current(), STRINGS[0], PublisherItems.create(), 128);
		publisherCombo.setSelectedIndex(0);
		yearCombo = new AutoCompleteCombo(AppContext.current(), STRINGS[1], YearItems.create(), 32);
		yearCombo.setSelectedIndex(0);
		noteCombo = new AutoCompleteCombo(AppContext.current(), STRINGS[7], NoteItems.create(), 128);
		noteCombo.setSelectedIndex(0);
		codeCombo = new AutoCompleteCombo(AppContext.current(), STRINGS[3], CodeItems.create(), 32);
		codeCombo.setSelectedIndex(0);
		linkCombo = new AutoCompleteCombo(AppContext.current(), STRINGS[4], LinkItems.create(), 32);
		linkCombo.setSelectedIndex(0);
		groupCombo = new AutoCompleteCombo(AppContext.current(), STRINGS[6], GroupItems.create(), 32);
		groupCombo.setSelectedIndex(0);
	}

	/**
	 * Turns the variables a script left in the interpreter into one new record. It returns -2 when
	 * the title variable is empty, before any combo is touched or anything is inserted, and -1
	 * when insertRecord reports -1. Otherwise it returns the new id, after deleting any old cover
	 * files for that id and, when the covers setting is on, downloading the cover. Lookup entries
	 * created on the way stay in their tables even when the insert fails.
	 */
	protected long importPage(PythonInterpreter interpreter) {
		// DebugFlags.debug is read once here. When it is true, several chains below do not stop at
		// the first matching branch but fall through to later alternatives, and a Y flag turns
		// into an empty string.
		boolean debug = DebugFlags.debug;
		// The title variable is the one required value; it becomes column 0 unchanged, without the
		// 128-character cut applied to the combo-backed text values.
		String requiredValue = TextUtil.asString(interpreter.get(STRINGS[91]));
		long unusedId = -1L;
		if (requiredValue.equals("")) {
			return -2L;
		}
		// The ISBN stored in column 18 here is whatever the script left in its isbn variable;
		// importSelected stores its own normalized ISBN in that column instead.
		String isbn = TextUtil.asString(interpreter.get(STRINGS[86]));
		String title = TextUtil.asString(interpreter.get(STRINGS[85]));
		Object titleItem = null;
		// Values over 128 characters keep the first 128 and are then trimmed, so the result can be
		// shorter: a 130-character title list whose 128th character is a space ends up 127
		// characters long. Only the debug log records the cut.
		if (title.length() > 128) {
			title = title.substring(0, 128).trim();
			Log.debugLog.debug(STRINGS[25]);
		}
		// An empty value leaves the item null and clears the selection. A non-empty one reuses a
		// matching lookup entry or creates one, so importing the same title list twice yields the
		// same id in column 23.
		if (title.length() > 0) {
			titleItem = titleCombo.find(title);
			if (titleItem == null) {
				titleItem = titleCombo.create((Object) title);
			}
		}
		titleCombo.setSelectedItem(titleItem);
		// Same find-or-create step for the author variable with the 128 limit; the resulting
		// author id goes to column 17.
		String authors = TextUtil.asString(interpreter.get(STRINGS[70]));
		Object authorItem = null;
		if (authors.length() > 128) {
			authors = authors.substring(0, 128).trim();
			Log.debugLog.debug(STRINGS[13]);
		}
		if (authors.length() > 0) {
			authorItem = authorCombo.find(authors);
			if (authorItem == null) {
				authorItem = authorCombo.create((Object) authors);
			}
		}
		authorCombo.setSelectedItem(authorItem);
		// The publication year goes through the year combo with a 32-character limit and is stored
		// as an id in column 35, not as the year text.
		String year = TextUtil.asString(interpreter.get(STRINGS[48]));
		Object yearItem = null;
		if (year.length() > 32) {
			year = year.substring(0, 32).trim();
			Log.debugLog.debug(STRINGS[27]);
		}
		if (year.length() > 0) {
			yearItem = yearCombo.find(year);
			if (yearItem == null) {
				yearItem = yearCombo.create((Object) year);
			}
		}
		yearCombo.setSelectedItem(yearItem);
		// Subject, 32-character limit, id stored in column 36.
		String subject = TextUtil.asString(interpreter.get(STRINGS[61]));
		Object subjectItem = null;
		if (subject.length() > 32) {
			subject = subject.substring(0, 32).trim();
			Log.debugLog.debug(STRINGS[17]);
		}
		if (subject.length() > 0) {
			subjectItem = subjectCombo.find(subject);
			if (subjectItem == null) {
				subjectItem = subjectCombo.create((Object) subject);
			}
		}
		subjectCombo.setSelectedItem(subjectItem);
		// Publisher, 128-character limit, id stored in column 37.
		String publisher = TextUtil.asString(interpreter.get(STRINGS[65]));
		Object publisherItem = null;
		if (publisher.length() > 128) {
			publisher = publisher.substring(0, 128).trim();
			Log.debugLog.debug(STRINGS[22]);
		}
		if (publisher.length() > 0) {
			publisherItem = publisherCombo.find(publisher);
			if (publisherItem == null) {
				publisherItem = publisherCombo.create((Object) publisher);
			}
		}
		publisherCombo.setSelectedItem(publisherItem);
		// Despite its local name this reads the note variable; it goes through the note combo with
		// a 128 limit, and its id lands in column 49.
		String edition = TextUtil.asString(interpreter.get(STRINGS[112]));
		Object noteItem = null;
		if (edition.length() > 128) {
			edition = edition.substring(0, 128).trim();
			Log.debugLog.debug(STRINGS[28]);
		}
		if (edition.length() > 0) {
			noteItem = noteCombo.find(edition);
			if (noteItem == null) {
				noteItem = noteCombo.create((Object) edition);
			}
		}
		noteCombo.setSelectedItem(noteItem);
		// Reads the link variable, not the cover address. Link text is cut to 32 characters and
		// stored as a link-combo id in column 31, while the cover address comes from image_url
		// further down.
		String url = TextUtil.asString(interpreter.get(STRINGS[117]));
		Object linkItem = null;
		if (url.length() > 32) {
			url = url.substring(0, 32).trim();
			Log.debugLog.debug(STRINGS[29]);
		}
		if (url.length() > 0) {
			linkItem = linkCombo.find(url);
			if (linkItem == null) {
				linkItem = linkCombo.create((Object) url);
			}
		}
		linkCombo.setSelectedItem(linkItem);
		// Reads the book_group variable into the group combo, 32-character limit, id stored in
		// column 32.
		String category = TextUtil.asString(interpreter.get(STRINGS[84]));
		Object groupItem = null;
		if (category.length() > 32) {
			category = category.substring(0, 32).trim();
			Log.debugLog.debug(STRINGS[19]);
		}
		if (category.length() > 0) {
			groupItem = groupCombo.find(category);
			if (groupItem == null) {
				groupItem = groupCombo.create((Object) category);
			}
		}
		groupCombo.setSelectedItem(groupItem);
		// Reads the code variable into the code combo, 32-character limit, id stored in column 28.
		String path = TextUtil.asString(interpreter.get(STRINGS[36]));
		Object codeItem = null;
		if (path.length() > 32) {
			path = path.substring(0, 32).trim();
			Log.debugLog.debug(STRINGS[88]);
		}
		if (path.length() > 0) {
			codeItem = codeCombo.find(path);
			if (codeItem == null) {
				codeItem = codeCombo.create((Object) path);
			}
		}
		codeCombo.setSelectedItem(codeItem);
		// Flag columns are normalized to two values: y or Y becomes Y, and anything else,
		// including an empty or absent value, becomes N. This one reads flag_38 for column 38.
		String column38;
		if (TextUtil.asString(interpreter.get(STRINGS[83])).equalsIgnoreCase("Y")) {
			column38 = "Y";
			if (debug) {
				column38 = "";
			}
		} else {
			column38 = "N";
		}
		String column29;
		// flag_29 for column 29, same Y or N rule.
		if (TextUtil.asString(interpreter.get(STRINGS[101])).equalsIgnoreCase("Y")) {
			column29 = "Y";
			if (debug) {
				column29 = "";
			}
		} else {
			column29 = "N";
		}
		String column30;
		// flag_30 for column 30, same Y or N rule.
		if (TextUtil.asString(interpreter.get(STRINGS[39])).equalsIgnoreCase("Y")) {
			column30 = "Y";
			if (debug) {
				column30 = "";
			}
		} else {
			column30 = "N";
		}
		// The copies value is kept only if InputValidator.isValid accepts it; an empty value, or
		// one it rejects, is stored as an empty string in column 34.
		String column34 = TextUtil.asString(interpreter.get(STRINGS[113]));
		checkColumn34: {
			if (column34 == null || column34.equals("")) {
				column34 = "";
				if (!debug) {
					break checkColumn34;
				}
			}
			if (!InputValidator.isValid(column34)) {
				column34 = "";
			}
		}
		// One slot per columnKeys entry. Lookup columns 17, 23, 28, 31, 32, 35, 36, 37 and 49
		// receive combo ids; 29, 30 and 38 get the normalized flags; 34 gets the checked copies
		// value; the rest get raw script text. Slots 44, 46 and 83 to 92 are never assigned here
		// and stay null.
		String[] values = new String[93];
		values[0] = requiredValue;
		values[1] = TextUtil.asString(interpreter.get(STRINGS[62]));
		values[2] = TextUtil.asString(interpreter.get(STRINGS[98]));
		values[3] = TextUtil.asString(interpreter.get(STRINGS[40]));
		values[4] = TextUtil.asString(interpreter.get(STRINGS[123]));
		values[5] = TextUtil.asString(interpreter.get(STRINGS[50]));
		values[6] = TextUtil.asString(interpreter.get(STRINGS[104]));
		values[7] = TextUtil.asString(interpreter.get(STRINGS[47]));
		values[8] = TextUtil.asString(interpreter.get(STRINGS[121]));
		values[9] = TextUtil.asString(interpreter.get(STRINGS[119]));
		values[10] = TextUtil.asString(interpreter.get(STRINGS[75]));
		values[11] = TextUtil.asString(interpreter.get(STRINGS[69]));
		values[12] = TextUtil.asString(interpreter.get(STRINGS[45]));
		values[13] = TextUtil.asString(interpreter.get(STRINGS[87]));
		values[14] = TextUtil.asString(interpreter.get(STRINGS[43]));
		values[15] = TextUtil.asString(interpreter.get(STRINGS[73]));
		values[16] = TextUtil.asString(interpreter.get(STRINGS[108]));
		// getSelectedId is read only after all combos were set above, so each id reflects this
		// record's value. Appending it to an empty string yields its decimal text, so an id of 42
		// is stored as the text 42.
		values[17] = new StringBuffer().append("").append(authorCombo.getSelectedId()).toString();
		values[18] = isbn;
		values[19] = TextUtil.asString(interpreter.get(STRINGS[56]));
		values[20] = TextUtil.asString(interpreter.get(STRINGS[80]));
		values[21] = TextUtil.asString(interpreter.get(STRINGS[110]));
		values[22] = TextUtil.asString(interpreter.get(STRINGS[116]));
		values[23] = new StringBuffer().append("").append(titleCombo.getSelectedId()).toString();
		values[24] = TextUtil.asString(interpreter.get(STRINGS[120]));
		values[25] = TextUtil.asString(interpreter.get(STRINGS[95]));
		values[26] = TextUtil.asString(interpreter.get(STRINGS[109]));
		values[27] = TextUtil.asString(interpreter.get(STRINGS[82]));
		values[29] = column29;
		values[30] = column30;
		values[28] = new StringBuffer().append("").append(codeCombo.getSelectedId()).toString();
		values[31] = new StringBuffer().append("").append(linkCombo.getSelectedId()).toString();
		values[32] = new StringBuffer().append("").append(groupCombo.getSelectedId()).toString();
		values[33] = TextUtil.asString(interpreter.get(STRINGS[32]));
		values[34] = column34;
		values[35] = new StringBuffer().append("").append(yearCombo.getSelectedId()).toString();
		values[36] = new StringBuffer().append("").append(subjectCombo.getSelectedId()).toString();
		values[37] = new StringBuffer().append("").append(publisherCombo.getSelectedId()).toString();
		values[38] = column38;
		values[39] = TextUtil.asString(interpreter.get(STRINGS[59]));
		values[40] = TextUtil.asString(interpreter.get(STRINGS[97]));
		// Column 41 takes the script variable of the first enabled price setting, checked in the
		// order main, alt1, alt2, alt3. With only alt2 enabled it gets price_alt2; with main and
		// alt3 both enabled it gets price. With none enabled the slot stays null.
		chooseColumn41: {
			if (ImportBase.settings.isFlagSet(STRINGS[35])) {
				values[41] = TextUtil.asString(interpreter.get(STRINGS[64]));
				if (!debug) {
					break chooseColumn41;
				}
			}
			if (ImportBase.settings.isFlagSet(STRINGS[14])) {
				values[41] = TextUtil.asString(interpreter.get(STRINGS[9]));
				if (!debug) {
					break chooseColumn41;
				}
			}
			if (ImportBase.settings.isFlagSet(STRINGS[24])) {
				values[41] = TextUtil.asString(interpreter.get(STRINGS[15]));
				if (!debug) {
					break chooseColumn41;
				}
			}
			if (ImportBase.settings.isFlagSet(STRINGS[12])) {
				values[41] = TextUtil.asString(interpreter.get(STRINGS[26]));
			}
		}
		// Column 42 gets date_entered and column 43 gets comments. createInterpreter presets
		// date_entered to today's formatted date, so it holds that date unless the script changed
		// it.
		values[42] = TextUtil.asString(interpreter.get(STRINGS[118]));
		values[43] = TextUtil.asString(interpreter.get(STRINGS[44]));
		// Column 45 is the source variable, which createInterpreter sets to the catalog name it is
		// given.
		values[45] = TextUtil.asString(interpreter.get(STRINGS[49]));
		values[47] = TextUtil.asString(interpreter.get(STRINGS[103]));
		values[48] = TextUtil.asString(interpreter.get(STRINGS[66]));
		values[49] = new StringBuffer().append("").append(noteCombo.getSelectedId()).toString();
		values[50] = TextUtil.asString(interpreter.get(STRINGS[78]));
		values[51] = TextUtil.asString(interpreter.get(STRINGS[77]));
		values[52] = TextUtil.asString(interpreter.get(STRINGS[46]));
		values[53] = TextUtil.asString(interpreter.get(STRINGS[111]));
		values[54] = TextUtil.asString(interpreter.get(STRINGS[96]));
		values[55] = TextUtil.asString(interpreter.get(STRINGS[41]));
		values[56] = TextUtil.asString(interpreter.get(STRINGS[68]));
		values[57] = TextUtil.asString(interpreter.get(STRINGS[94]));
		values[58] = TextUtil.asString(interpreter.get(STRINGS[74]));
		values[59] = TextUtil.asString(interpreter.get(STRINGS[52]));
		values[60] = TextUtil.asString(interpreter.get(STRINGS[89]));
		values[61] = TextUtil.asString(interpreter.get(STRINGS[114]));
		values[62] = TextUtil.asString(interpreter.get(STRINGS[60]));
		values[63] = TextUtil.asString(interpreter.get(STRINGS[90]));
		values[64] = TextUtil.asString(interpreter.get(STRINGS[100]));
		values[65] = TextUtil.asString(interpreter.get(STRINGS[63]));
		values[66] = TextUtil.asString(interpreter.get(STRINGS[71]));
		values[67] = TextUtil.asString(interpreter.get(STRINGS[79]));
		values[68] = TextUtil.asString(interpreter.get(STRINGS[55]));
		values[69] = TextUtil.asString(interpreter.get(STRINGS[31]));
		values[70] = TextUtil.asString(interpreter.get(STRINGS[102]));
		values[71] = TextUtil.asString(interpreter.get(STRINGS[53]));
		values[72] = TextUtil.asString(interpreter.get(STRINGS[58]));
		values[73] = TextUtil.asString(interpreter.get(STRINGS[38]));
		values[74] = TextUtil.asString(interpreter.get(STRINGS[81]));
		values[75] = TextUtil.asString(interpreter.get(STRINGS[93]));
		values[76] = TextUtil.asString(interpreter.get(STRINGS[105]));
		values[77] = TextUtil.asString(interpreter.get(STRINGS[99]));
		values[78] = TextUtil.asString(interpreter.get(STRINGS[76]));
		values[79] = TextUtil.asString(interpreter.get(STRINGS[34]));
		values[80] = TextUtil.asString(interpreter.get(STRINGS[107]));
		values[81] = TextUtil.asString(interpreter.get(STRINGS[115]));
		values[82] = TextUtil.asString(interpreter.get(STRINGS[42]));
		// A result of -1 is handed back at once, before any file is deleted or downloaded, so
		// callers can tell a refused insert from the -2 empty-title case.
		long id = AppContext.current().insertRecord(values);
		if (id == -1L) {
			return id;
		}
		// Cover file names are built from the root directory, a dot, the image directory and
		// separator settings, the record id and an ending. With those parts written R, D and S and
		// id 17, the two names are R.DS17.gif and R.DS17.jpg. Both are deleted first, so an image
		// left under a reused id cannot show up for the new record.
		FileList.delete(new StringBuffer().append(AppContext.current().getRootDir()).append(".")
				.append(ImportBase.settings.getText(STRINGS[37])).append(ImportBase.settings.getText(STRINGS[122]))
				.append(id).append(STRINGS[72]).toString());
		FileList.delete(new StringBuffer().append(AppContext.current().getRootDir()).append(".")
				.append(ImportBase.settings.getText(STRINGS[37])).append(ImportBase.settings.getText(STRINGS[122]))
				.append(id).append(STRINGS[33]).toString());
		// A cover is fetched only when the books.import.covers setting is on and the script set a
		// non-empty image_url.
		if (ImportBase.settings.isFlagSet(STRINGS[54])) {
			String fulltextURL = TextUtil.asString(interpreter.get(STRINGS[92]));
			if (fulltextURL != null && !fulltextURL.equals("")) {
				// A blank referer leaves the Downloader's referer as it was before this method
				// runs; importSelected calls resetReferer before each page request.
				String referer = interpreter.get(STRINGS[67]).toString();
				Log.debugLog.debug(new StringBuffer().append(STRINGS[51]).append(fulltextURL).toString());
				Log.debugLog.debug(new StringBuffer().append(STRINGS[106]).append(referer).toString());
				try {
					String fileStr = new StringBuffer().append("").append(id).toString();
					if (!TextUtil2.isBlank(referer)) {
						Downloader.setReferer(referer);
					}
					// The image address is the text catalog.getFormattedField(6, null) returns,
					// followed by image_url, so image_url is taken relative to that prefix. The
					// file is saved first under the bare id stem, without an ending.
					Downloader.save(new URL(catalog.getFormattedField(6, null) + fulltextURL),
							new StringBuffer().append(AppContext.current().getRootDir()).append(".")
							.append(ImportBase.settings.getText(STRINGS[37]))
							.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).toString());
					File downloadedFile = new File(new StringBuffer().append(AppContext.current().getRootDir())
							.append(".").append(ImportBase.settings.getText(STRINGS[37]))
							.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).toString());
					if (downloadedFile.exists()) {
						// Only the first three bytes are read, and the stream is closed before
						// renaming.
						FileInputStream stream = new FileInputStream(downloadedFile);
						byte[] bytes = new byte[3];
						stream.read(bytes);
						stream.close();
						// the first bytes of the file decide its extension
						chooseEnding: {
							// A file starting with GIF in any letter case gets .gif. Anything else
							// gets .jpg, including a file shorter than three bytes, whose unread
							// positions stay zero.
							if (new String(bytes).equalsIgnoreCase(STRINGS[57])) {
								fileStr = new StringBuffer().append(fileStr).append(STRINGS[72]).toString();
								if (!debug) {
									break chooseEnding;
								}
							}
							fileStr = new StringBuffer().append(fileStr).append(STRINGS[33]).toString();
						}
						// After the rename the file carries one of the two names deleted above,
						// which are also the names fetchMissingCovers checks for.
						downloadedFile.renameTo(new File(new StringBuffer().append(AppContext.current().getRootDir())
								.append(".").append(ImportBase.settings.getText(STRINGS[37]))
								.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).toString()));
					}
				} catch (Exception e) {
					// Any failure in the download, the read or the rename is logged and the new id
					// is still returned, so a cover problem never removes the inserted record.
					Log.errorLog.debug(e, e);
				}
			}
		}
		return id;
	}

	/**
	 * Refreshes one stored record, picked by its ID, from the current interpreter variables. With
	 * overwrite false only columns that are still empty or unset are filled; with it true, every
	 * column with a non-blank new value is replaced. Lookup columns are converted to combo ids as
	 * in importPage, and the row is written back once, only if at least one column changed.
	 */
	protected void updateRecordFields(long id, PythonInterpreter interpreter, boolean overwrite) {
		boolean debug = DebugFlags.debug;
		RecordDatabase book = AppContext.current();
		String[] values = null;
		// The id is a long, so the WHERE clause holds only its digits. For id 17 the query is
		// SELECT * FROM, then the table name, then WHERE ID = 17.
		String query = new StringBuffer().append(STRINGS[145]).append(book.getTableName()).append(STRINGS[144])
				.append(id).append("").toString();
		try {
			ResultSet rs = AppContext.current().executeQuery(query);
			// Only the first row is used. No matching row, or an SQLException while reading,
			// leaves values null, and the method returns without touching the record.
			if (AppContext.current().countRows(rs) > 0) {
				rs.next();
				values = AppContext.current().readRows(rs)[0];
			}
		} catch (SQLException e) {
			Log.errorLog.debug(e, e);
		}
		if (values == null) {
			return;
		}
		Log.debugLog.debug(new StringBuffer().append(STRINGS[20]).append(id).append("").append(values[0]).toString());
		int valuesUpdated = 0;
		int i = 0;
		// The flag turns this loop into a counted loop over the columns: the bounds test runs
		// before each column. Once i reaches the row length, the row is saved if anything changed
		// and the method returns. With DebugFlags.debug set, the test is skipped before column 0.
		boolean checkBounds = !debug;
		while (true) {
			if (checkBounds) {
				if (i >= values.length) {
					if (valuesUpdated == 1) {
						book.update(values);
					}
					return;
				}
				checkBounds = false;
				continue;
			}
			// values[i] and columnKeys[i] are paired by position, so the table's column order has
			// to match the columnKeys order; the column name itself is used only in log messages.
			String fieldName = book.getColumnName(i);
			String value = TextUtil.asString(interpreter.get(columnKeys[i]));
			nextColumn: {
				checkExisting: {
					// Without overwrite, an existing value wins: lookup columns are judged by
					// StringChecks.isUnset on the stored id, and other columns by
					// TextUtil2.isBlank. For example, a stored comments text is kept, while a year
					// column whose id counts as unset is replaced by a non-blank new value.
					if (!overwrite) {
						if (i == 35 || i == 36 || i == 37 || i == 23 || i == 32 || i == 31 || i == 28 || i == 49
								|| i == 17) {
							if (StringChecks.isUnset(values[i])) {
								break checkExisting;
							}
							Log.debugLog.debug(new StringBuffer().append(STRINGS[11]).append(fieldName).append(STRINGS[16]).toString());
							if (!debug) {
								break nextColumn;
							}
						}
						if (!TextUtil2.isBlank(values[i])) {
							Log.debugLog.debug(new StringBuffer().append(STRINGS[11]).append(fieldName).append(STRINGS[16]).toString());
							if (!debug) {
								break nextColumn;
							}
						}
					}
				}
				Log.debugLog.debug(new StringBuffer().append(STRINGS[20]).append(fieldName).toString());
				chooseColumn41: {
					// For the price column, the alternative variables replace the price value in
					// the order alt1, alt2, alt3, and the first enabled one wins. The main price
					// setting is not consulted here, unlike in importPage, so with alt1 enabled
					// price_alt1 is used even when main is also enabled.
					if (i == 41) {
						if (ImportBase.settings.isFlagSet(STRINGS[14])) {
							value = TextUtil.asString(interpreter.get(STRINGS[9]));
							if (!debug) {
								break chooseColumn41;
							}
						}
						if (ImportBase.settings.isFlagSet(STRINGS[24])) {
							value = TextUtil.asString(interpreter.get(STRINGS[15]));
							if (!debug) {
								break chooseColumn41;
							}
						}
						if (ImportBase.settings.isFlagSet(STRINGS[12])) {
							value = TextUtil.asString(interpreter.get(STRINGS[26]));
						}
					}
				}
				// A blank new value is never written, even with overwrite true, so the script
				// cannot clear a stored column.
				if (TextUtil2.isBlank(value)) {
					Log.debugLog.debug(new StringBuffer().append(STRINGS[11]).append(fieldName).append(STRINGS[23]).toString());
					if (!debug) {
						break nextColumn;
					}
				}
				// each break to a label runs the code that follows that labelled block
				stored: {
					toPlain: {
						toAuthor: {
							toNote: {
								toCode: {
									toGroup: {
										toLink: {
											toTitle: {
												toPublisher: {
													// Maps the column to its lookup: 17 author, 23 title
													// list, 28 code, 31 link, 32 group, 35 year inline,
													// 36 subject by leaving the switch, 37 publisher, 49
													// note. Every other column is stored as plain text
													// without truncation. For example, column 37 breaks
													// out of toPublisher and lands in the publisher
													// block, which cuts the value to 128 characters
													// before find.
													switch (i) {
														case 17:
															break toAuthor;
														case 23:
															break toTitle;
														case 28:
															break toCode;
														case 31:
															break toLink;
														case 32:
															break toGroup;
														// Year is handled inside the switch: 32-character
														// cut, find-or-create, id stored, then break stored
														// skips every later block.
														case 35:
															{
																Object item = null;
																if (value.length() > 32) {
																	value = value.substring(0, 32).trim();
																	Log.debugLog.debug(STRINGS[27]);
																}
																if (value.length() > 0) {
																	item = yearCombo.find(value);
																	if (item == null) {
																		item = yearCombo.create((Object) value);
																	}
																}
																yearCombo.setSelectedItem(item);
																values[i] = new StringBuffer().append("").append(yearCombo.getSelectedId())
																		.toString();
																if (debug) {
																	break;
																}
																break stored;
															}
														case 36:
															// Leaving the switch here runs the subject block
															// placed right after it.
															break;
														case 37:
															break toPublisher;
														case 49:
															break toNote;
														default:
															break toPlain;
													}
													// Subject block, reached only for column 36:
													// 32-character cut, then the subject combo's id
													// replaces the text.
													Object item = null;
													if (value.length() > 32) {
														value = value.substring(0, 32).trim();
														Log.debugLog.debug(STRINGS[17]);
													}
													if (value.length() > 0) {
														item = subjectCombo.find(value);
														if (item == null) {
															item = subjectCombo.create((Object) value);
														}
													}
													subjectCombo.setSelectedItem(item);
													values[i] = new StringBuffer().append("").append(subjectCombo.getSelectedId()).toString();
													if (!debug) {
														break stored;
													}
												}
												// Publisher block, reached only from column 37, with
												// the 128-character limit.
												Object item = null;
												if (value.length() > 128) {
													value = value.substring(0, 128).trim();
													Log.debugLog.debug(STRINGS[22]);
												}
												if (value.length() > 0) {
													item = publisherCombo.find(value);
													if (item == null) {
														item = publisherCombo.create((Object) value);
													}
												}
												publisherCombo.setSelectedItem(item);
												values[i] = new StringBuffer().append("").append(publisherCombo.getSelectedId()).toString();
												if (!debug) {
													break stored;
												}
											}
											// Title list block for column 23, 128-character limit.
											Object item = null;
											if (value.length() > 128) {
												value = value.substring(0, 128).trim();
												Log.debugLog.debug(STRINGS[25]);
											}
											if (value.length() > 0) {
												item = titleCombo.find(value);
												if (item == null) {
													item = titleCombo.create((Object) value);
												}
											}
											titleCombo.setSelectedItem(item);
											values[i] = new StringBuffer().append("").append(titleCombo.getSelectedId()).toString();
											if (!debug) {
												break stored;
											}
										}
										// Link block for column 31, 32-character limit.
										Object item = null;
										if (value.length() > 32) {
											value = value.substring(0, 32).trim();
											Log.debugLog.debug(STRINGS[29]);
										}
										if (value.length() > 0) {
											item = linkCombo.find(value);
											if (item == null) {
												item = linkCombo.create((Object) value);
											}
										}
										linkCombo.setSelectedItem(item);
										values[i] = new StringBuffer().append("").append(linkCombo.getSelectedId()).toString();
										if (!debug) {
											break stored;
										}
									}
									// Group block for column 32, 32-character limit.
									Object item = null;
									if (value.length() > 32) {
										value = value.substring(0, 32).trim();
										Log.debugLog.debug(STRINGS[19]);
									}
									if (value.length() > 0) {
										item = groupCombo.find(value);
										if (item == null) {
											item = groupCombo.create((Object) value);
										}
									}
									groupCombo.setSelectedItem(item);
									values[i] = new StringBuffer().append("").append(groupCombo.getSelectedId()).toString();
									if (!debug) {
										break stored;
									}
								}
								// Code block for column 28, 32-character limit.
								Object item = null;
								if (value.length() > 32) {
									value = value.substring(0, 32).trim();
									Log.debugLog.debug(STRINGS[10]);
								}
								if (value.length() > 0) {
									item = codeCombo.find(value);
									if (item == null) {
										item = codeCombo.create((Object) value);
									}
								}
								codeCombo.setSelectedItem(item);
								values[i] = new StringBuffer().append("").append(codeCombo.getSelectedId()).toString();
								if (!debug) {
									break stored;
								}
							}
							// Note block for column 49, 128-character limit.
							Object item = null;
							if (value.length() > 128) {
								value = value.substring(0, 128).trim();
								Log.debugLog.debug(STRINGS[28]);
							}
							if (value.length() > 0) {
								item = noteCombo.find(value);
								if (item == null) {
									item = noteCombo.create((Object) value);
								}
							}
							noteCombo.setSelectedItem(item);
							values[i] = new StringBuffer().append("").append(noteCombo.getSelectedId()).toString();
							if (!debug) {
								break stored;
							}
						}
						// Author block for column 17, 128-character limit.
						Object item = null;
						if (value.length() > 128) {
							value = value.substring(0, 128).trim();
							Log.debugLog.debug(STRINGS[13]);
						}
						if (value.length() > 0) {
							item = authorCombo.find(value);
							if (item == null) {
								item = authorCombo.create((Object) value);
							}
						}
						authorCombo.setSelectedItem(item);
						values[i] = new StringBuffer().append("").append(authorCombo.getSelectedId()).toString();
						if (!debug) {
							break stored;
						}
					}
					// Plain columns take the script text as it is, with no length cut.
					values[i] = value;
				}
				// Any stored column marks the row as changed; the update call at the end of the
				// loop writes the whole row once.
				valuesUpdated = 1;
				Log.debugLog.debug(new StringBuffer().append(STRINGS[21]).append(fieldName).append("").append(value).toString());
			}
			i++;
			checkBounds = true;
		}
	}

	/**
	 * Merges interpreter values into every stored record with the given ISBN. Each key of
	 * hashTable names a column: an empty string as its value means fill that column only if it is
	 * empty or unset, and any other value means replace it. Columns whose new value is blank are
	 * left alone. Returns false when no record has the ISBN; otherwise returns true only if some
	 * column of some row changed.
	 */
	protected boolean updateRecords(String isbn, Hashtable hashTable, PythonInterpreter interpreter) {
		boolean debug = DebugFlags.debug;
		RecordDatabase book = AppContext.current();
		boolean hasData = false;
		// A count of zero ends the call before any row is read; otherwise the rows from getRows
		// are the ones processed below.
		if (book.countByField(STRINGS[30], isbn, (int[]) null) == 0) {
			Log.debugLog.debug(new StringBuffer().append(STRINGS[18]).append(isbn).toString());
			return false;
		}
		String[][] values = book.getRows();
		int i = 0;
		// A counted loop over the rows, in the same style as updateRecordFields: the row index is
		// tested before each row, and the method returns hasData once all rows are done.
		boolean checkRows = !debug;
		while (true) {
			if (checkRows) {
				if (i >= values.length) {
					return hasData;
				}
				checkRows = false;
				continue;
			}
			// A fresh key enumeration is taken for each row because one pass consumes it.
			// Hashtable gives no fixed key order, so columns are handled in an arbitrary order,
			// each key once per row.
			Enumeration keys = hashTable.keys();
			Log.debugLog.debug(new StringBuffer().append(STRINGS[20]).append(isbn).append("").append(values[i][0]).toString());
			int valuesUpdated = 0;
			boolean checkKeys = !debug;
			while (true) {
				if (checkKeys) {
					if (!keys.hasMoreElements()) {
						// Each changed row is written on its own when its keys run out; unchanged
						// rows are not written.
						if (valuesUpdated == 1) {
							book.update(values[i]);
						}
						i++;
						checkRows = true;
						break;
					}
					checkKeys = false;
					continue;
				}
				String key = (String) keys.nextElement();
				String tableValue = (String) hashTable.get(key);
				// Keys that name no column are skipped without a log entry.
				int idx = book.indexOfColumn(key);
				if (idx == -1) {
					checkKeys = true;
					continue;
				}
				Log.debugLog.debug(new StringBuffer().append(STRINGS[20]).append(key).append("").append(tableValue).toString());
				// The script variable is chosen by the column's position, through columnKeys, not
				// by the key text.
				String value = TextUtil.asString(interpreter.get(columnKeys[idx]));
				chooseColumn41: {
					if (idx == 41) {
						if (ImportBase.settings.isFlagSet(STRINGS[14])) {
							value = TextUtil.asString(interpreter.get(STRINGS[9]));
							if (!debug) {
								break chooseColumn41;
							}
						}
						if (ImportBase.settings.isFlagSet(STRINGS[24])) {
							value = TextUtil.asString(interpreter.get(STRINGS[15]));
							if (!debug) {
								break chooseColumn41;
							}
						}
						if (ImportBase.settings.isFlagSet(STRINGS[12])) {
							value = TextUtil.asString(interpreter.get(STRINGS[26]));
						}
					}
				}
				// Here the blank check comes before the existing-value check. The order makes no
				// difference to the stored result, only to which message is logged.
				if (TextUtil2.isBlank(value)) {
					Log.debugLog.debug(new StringBuffer().append(STRINGS[11]).append(key).append(STRINGS[23]).toString());
					if (!debug) {
						checkKeys = true;
						continue;
					}
				}
				checkExisting: {
					// An empty hashTable value asks for fill-only behaviour, judged per column as
					// in updateRecordFields; any non-empty value skips this block and overwrites.
					if (tableValue.equals("")) {
						if (idx == 35 || idx == 36 || idx == 37 || idx == 23 || idx == 32 || idx == 31 || idx == 28
								|| idx == 49 || idx == 17) {
							if (StringChecks.isUnset(values[i][idx])) {
								break checkExisting;
							}
							Log.debugLog.debug(new StringBuffer().append(STRINGS[11]).append(key).append(STRINGS[16]).toString());
							if (!debug) {
								checkKeys = true;
								continue;
							}
						}
						if (!TextUtil2.isBlank(values[i][idx])) {
							Log.debugLog.debug(new StringBuffer().append(STRINGS[11]).append(key).append(STRINGS[16]).toString());
							if (!debug) {
								checkKeys = true;
								continue;
							}
						}
					}
				}
				// each break to a label runs the code that follows that labelled block
				stored: {
					toPlain: {
						toAuthor: {
							toNote: {
								toCode: {
									toGroup: {
										toLink: {
											toTitle: {
												toPublisher: {
													// Same column-to-lookup dispatch as
													// updateRecordFields, writing into the current row,
													// values[i].
													switch (idx) {
														case 17:
															break toAuthor;
														case 23:
															break toTitle;
														case 28:
															break toCode;
														case 31:
															break toLink;
														case 32:
															break toGroup;
														case 35:
															{
																Object item = null;
																if (value.length() > 32) {
																	value = value.substring(0, 32).trim();
																	Log.debugLog.debug(STRINGS[27]);
																}
																if (value.length() > 0) {
																	item = yearCombo.find(value);
																	if (item == null) {
																		item = yearCombo.create((Object) value);
																	}
																}
																yearCombo.setSelectedItem(item);
																values[i][idx] = new StringBuffer().append("").append(yearCombo.getSelectedId())
																		.toString();
																if (debug) {
																	break;
																}
																break stored;
															}
														case 36:
															break;
														case 37:
															break toPublisher;
														case 49:
															break toNote;
														default:
															break toPlain;
													}
													Object item = null;
													if (value.length() > 32) {
														value = value.substring(0, 32).trim();
														Log.debugLog.debug(STRINGS[17]);
													}
													if (value.length() > 0) {
														item = subjectCombo.find(value);
														if (item == null) {
															item = subjectCombo.create((Object) value);
														}
													}
													subjectCombo.setSelectedItem(item);
													values[i][idx] = new StringBuffer().append("").append(subjectCombo.getSelectedId())
															.toString();
													if (!debug) {
														break stored;
													}
												}
												Object item = null;
												if (value.length() > 128) {
													value = value.substring(0, 128).trim();
													Log.debugLog.debug(STRINGS[22]);
												}
												if (value.length() > 0) {
													item = publisherCombo.find(value);
													if (item == null) {
														item = publisherCombo.create((Object) value);
													}
												}
												publisherCombo.setSelectedItem(item);
												values[i][idx] = new StringBuffer().append("").append(publisherCombo.getSelectedId()).toString();
												if (!debug) {
													break stored;
												}
											}
											Object item = null;
											if (value.length() > 128) {
												value = value.substring(0, 128).trim();
												Log.debugLog.debug(STRINGS[25]);
											}
											if (value.length() > 0) {
												item = titleCombo.find(value);
												if (item == null) {
													item = titleCombo.create((Object) value);
												}
											}
											titleCombo.setSelectedItem(item);
											values[i][idx] = new StringBuffer().append("").append(titleCombo.getSelectedId()).toString();
											if (!debug) {
												break stored;
											}
										}
										Object item = null;
										if (value.length() > 32) {
											value = value.substring(0, 32).trim();
											Log.debugLog.debug(STRINGS[29]);
										}
										if (value.length() > 0) {
											item = linkCombo.find(value);
											if (item == null) {
												item = linkCombo.create((Object) value);
											}
										}
										linkCombo.setSelectedItem(item);
										values[i][idx] = new StringBuffer().append("").append(linkCombo.getSelectedId()).toString();
										if (!debug) {
											break stored;
										}
									}
									Object item = null;
									if (value.length() > 32) {
										value = value.substring(0, 32).trim();
										Log.debugLog.debug(STRINGS[19]);
									}
									if (value.length() > 0) {
										item = groupCombo.find(value);
										if (item == null) {
											item = groupCombo.create((Object) value);
										}
									}
									groupCombo.setSelectedItem(item);
									values[i][idx] = new StringBuffer().append("").append(groupCombo.getSelectedId()).toString();
									if (!debug) {
										break stored;
									}
								}
								Object item = null;
								if (value.length() > 32) {
									value = value.substring(0, 32).trim();
									Log.debugLog.debug(STRINGS[10]);
								}
								if (value.length() > 0) {
									item = codeCombo.find(value);
									if (item == null) {
										item = codeCombo.create((Object) value);
									}
								}
								codeCombo.setSelectedItem(item);
								values[i][idx] = new StringBuffer().append("").append(codeCombo.getSelectedId()).toString();
								if (!debug) {
									break stored;
								}
							}
							Object item = null;
							if (value.length() > 128) {
								value = value.substring(0, 128).trim();
								Log.debugLog.debug(STRINGS[28]);
							}
							if (value.length() > 0) {
								item = noteCombo.find(value);
								if (item == null) {
									item = noteCombo.create((Object) value);
								}
							}
							noteCombo.setSelectedItem(item);
							values[i][idx] = new StringBuffer().append("").append(noteCombo.getSelectedId()).toString();
							if (!debug) {
								break stored;
							}
						}
						Object item = null;
						if (value.length() > 128) {
							value = value.substring(0, 128).trim();
							Log.debugLog.debug(STRINGS[13]);
						}
						if (value.length() > 0) {
							item = authorCombo.find(value);
							if (item == null) {
								item = authorCombo.create((Object) value);
							}
						}
						authorCombo.setSelectedItem(item);
						values[i][idx] = new StringBuffer().append("").append(authorCombo.getSelectedId()).toString();
						if (!debug) {
							break stored;
						}
					}
					values[i][idx] = value;
				}
				valuesUpdated = 1;
				// hasData stays true once set, so the return value reports a change in any row,
				// not just the last one.
				hasData = true;
				Log.debugLog.debug(new StringBuffer().append(STRINGS[21]).append(key).append("").append(value).toString());
				checkKeys = true;
			}
		}
	}

	/**
	 * Shows the record with the given ID in the record view. The first row of getRows is shown
	 * only after countByField reports at least one match; a zero count returns with the view
	 * unchanged. The context must also be an AppConstants, since it is cast to reach the record
	 * view.
	 */
	protected void openRecord(AppContext context, long id) {
		if (AppContext.current().countByField(STRINGS[241], new StringBuffer().append("").append(id).toString(),
				(int[]) null) == 0) {
			return;
		}
		((AppConstants) context).setShowRecords(false);
		((AppConstants) context).getRecordView().showRecord(AppContext.current().getRows()[0]);
		context.refresh();
	}

	protected SourceModel createCatalogs() {
		return new SourceModel(STRINGS[146]);
	}

	/**
	 * Imports each entry of list as an ISBN. For every entry it skips or reports existing records,
	 * then tries catalogs one after another until a page and its script yield a titled record. It
	 * inserts that record, may save its cover and may merge fields into existing rows. Entry
	 * statuses, the counters and failedItems record the outcome, and pl gets progress events. An
	 * abort or an interrupted wait returns early without calling finish.
	 */
	public void importSelected(CatalogRecord task, ItemListView list, boolean updateExisting, boolean useItemCounter,
			ProgressListener pl) {
		boolean debug = DebugFlags.debug;
		Log.debugLog.debug(new StringBuffer().append(STRINGS[277]).append(updateExisting).toString());
		this.catalog = task;
		PythonInterpreter interp = null;
		// All counters and both item vectors are reset first, so their values after the call
		// describe this run only.
		itemCount = 0;
		existingCount = 0;
		coverCount = 0;
		importedCount = 0;
		failedCount = 0;
		skippedCount = 0;
		failedItems = new Vector<>();
		skippedItems = new Vector<>();
		if (isAborted()) {
			return;
		}
		Object[] messageArgs = {"", ""};
		task.refresh();
		Log.debugLog.debug(ImportBase.settings.getText(STRINGS[268]));
		// Before importing, nextCatalog is called until it returns false, and the catalog message
		// is logged with task's name after each true return. The import itself runs inside the
		// false branch, which ends by returning.
		boolean checkState = !debug;
		while (true) {
			if (checkState) {
				if (!nextCatalog()) {
					Log.debugLog.debug("");
					// Import marks are cleared before the loop; each record or placeholder
					// inserted in this run is then marked with markImported.
					AppContext.current().clearImportMarks();
					Log.debugLog.debug(STRINGS[263]);
					itemCount = list.getModel().getSize();
					lastFetchTime = 0L;
					// Delay between page requests in milliseconds; 5000 when the setting is
					// absent.
					int delay = ImportBase.settings.getInt(STRINGS[248], 5000);
					Log.debugLog.debug(new StringBuffer().append(STRINGS[282]).append(delay).toString());
					long id = -1L;
					items: for (int i = 0; i < itemCount; i++) {
						if (pl != null) {
							this.progressEvent = new PanelEvent(this);
							this.progressEvent.setCurrent(i + 1);
							this.progressEvent.setTotal(itemCount);
							pl.onSelect(this.progressEvent);
						}
						// The wait is the full delay, not the remainder: with a 5000 ms delay and
						// 1200 ms since the last fetch, it still sleeps 5000 ms. The first entry
						// never waits because lastFetchTime starts at 0. An interrupt ends the
						// whole import without finish.
						if (System.currentTimeMillis() - lastFetchTime <= delay) {
							try {
								Log.debugLog.debug(STRINGS[280]);
								Thread.sleep(delay);
							} catch (InterruptedException e) {
								Log.errorLog.debug(e);
								return;
							}
						}
						lastFetchTime = System.currentTimeMillis();
						task.refresh();
						// The entry text is trimmed and cut at its first space, so an entry of
						// 0123456789 followed by a space and a title yields 0123456789 before
						// normalizing. A null result from NameUtil.normalize skips the entry with
						// no status change or count.
						String itemText = ((ListEntry) list.getModel().getElementAt(i)).toString().trim();
						int idx = itemText.indexOf(" ");
						if (idx != -1) {
							itemText = itemText.substring(0, idx);
						}
						String normalizedIsbn = NameUtil.normalize(itemText);
						Log.debugLog.debug(new StringBuffer().append(STRINGS[278]).append(normalizedIsbn).toString());
						int forbidden = 0;
						int insertDone = 0;
						if (normalizedIsbn != null) {
							int retry;
							// Unless a setting allows duplicates, an ISBN already stored is
							// counted as existing. It optionally has its counter raised, gets
							// status 4 with the stored text, shows a message, and the loop moves
							// on without any page fetch.
							if (!ImportBase.settings.isFlagSet(STRINGS[270])) {
								Log.debugLog.debug(new StringBuffer().append(STRINGS[249]).append(normalizedIsbn).toString());
								if (AppContext.current().exists(normalizedIsbn)) {
									existingCount++;
									if (useItemCounter) {
										AppContext.current().incrementCounter(normalizedIsbn);
									}
									ListEntry entry = (ListEntry) list.getModel().getElementAt(i);
									entry.setStatus(4);
									entry.setText(new StringBuffer().append(normalizedIsbn).append(STRINGS[265])
											.append(AppContext.current().lookupFirst(normalizedIsbn)).toString());
									MessageBox.show(null, null, true, ImportBase.settings.getText(STRINGS[260]),
											ImportBase.settings.getText(STRINGS[247]));
									messageArgs[0] = normalizedIsbn;
									Log.debugLog.debug(ImportBase.settings.format(STRINGS[258], messageArgs));
									if (isAborted()) {
										return;
									}
									// No request was made for this entry, so the last fetch time
									// moves back by one delay and the next entry can skip its
									// wait. With delay 5000 and lastFetchTime 100000 it becomes
									// 95000, and a next check at 100020 sees 5020, which is above
									// the delay.
									lastFetchTime -= delay;
									if (!debug) {
										continue;
									}
									retry = 0;
								} else {
									retry = 1;
								}
							} else {
								retry = 1;
							}
							// retry drives catalog rotation. A value of 1 means call nextCatalog
							// and, if it returns true, set retry to 0 and make an attempt; every
							// failed attempt sets 1 and continues. The loop ends on success, on a
							// licence stop, or when nextCatalog returns false, which leaves
							// insertDone at 0.
							while (true) {
								if (retry == 0) {
									if (isAborted()) {
										return;
									}
									Log.debugLog.debug(new StringBuffer().append(STRINGS[254]).append(normalizedIsbn)
											.append(STRINGS[252]).append(task.getName()).toString());
									Log.debugLog.debug("");
									try {
										messageArgs[0] = normalizedIsbn;
										messageArgs[1] = task.getName();
										// getFormattedNumber gives the catalog's request text for
										// this ISBN; an empty result means this catalog offers no
										// request, so the next catalog is tried.
										String taskName = task.getFormattedNumber(normalizedIsbn);
										if (taskName.equals("")) {
											Log.debugLog.debug(ImportBase.settings.format(STRINGS[250], messageArgs));
											if (!debug) {
												retry = 1;
												continue;
											}
										}
										messageArgs[1] = taskName;
										Log.debugLog.debug(ImportBase.settings.format(STRINGS[244], messageArgs));
										// resetReferer runs before each page request, while
										// setReferer is called in this class only for cover
										// downloads.
										Downloader.resetReferer();
										Downloader.blockForLoad();
										// A request of the form A[POST]B is split at the marker: A
										// is opened as the URL, and the text after the
										// six-character [POST] marker is passed as the third open
										// argument. Without the marker, the whole text is opened
										// as a URL.
										int index = taskName.indexOf(STRINGS[257]);
										openPage: {
											if (index != -1) {
												URL url = new URL(taskName.substring(0, index));
												this.pageContent = Downloader.open(url, "", taskName.substring(index + 6));
												if (!debug) {
													break openPage;
												}
											}
											URL url = new URL(taskName);
											this.pageContent = Downloader.open(url);
										}
										// When Licensing reports restricted use and no licence
										// setting exists, attempts for the entry stop with
										// forbidden set, after its page load. The entry then gets
										// status 7 instead of being counted as failed.
										if (Licensing.isRestricted() && ImportBase.settings.getValue(STRINGS[262], null) == null) {
											forbidden = 1;
											if (!debug) {
												break;
											}
										}
										if (isAborted()) {
											return;
										}
										// A null page moves on to the next catalog; an exception
										// from the URL or the download logs the failure and does
										// the same.
										if (this.pageContent == null) {
											Log.debugLog.debug(ImportBase.settings.getText(STRINGS[276]));
											if (!debug) {
												retry = 1;
												continue;
											}
										}
										StringUtil.logPage(this.pageContent);
									} catch (Exception e) {
										Log.debugLog.debug(STRINGS[279], e);
										if (isAborted()) {
											return;
										}
										retry = 1;
										continue;
									}
									Log.debugLog.debug(new StringBuffer().append(STRINGS[269]).append(normalizedIsbn).toString());
									try {
										// createInterpreter reads this.pageContent, so it has to
										// run after the page load above. The interpreter is reused
										// between entries and catalogs, with its known variables
										// reset.
										interp = createInterpreter(interp, task.getName());
										Log.debugLog.debug(new StringBuffer().append(STRINGS[272]).append(task.getPath()).toString());
										// A script exception is only logged. The values the script
										// set before failing are still read, and a title among
										// them is enough for an insert.
										interp.execfile(task.getPath());
									} catch (Exception e) {
										Log.debugLog.debug(STRINGS[275], e);
									}
									if (isAborted()) {
										return;
									}
									Log.debugLog.debug(new StringBuffer().append(STRINGS[274]).append(normalizedIsbn).toString());
									logValues(interp);
									// An empty title after the script counts as no usable record
									// from this catalog, and the next catalog is tried.
									String requiredValue = TextUtil.asString(interp.get(STRINGS[91]));
									if (requiredValue.equals("")) {
										Log.debugLog.debug(new StringBuffer().append(STRINGS[283]).append(normalizedIsbn).toString());
										if (!debug) {
											retry = 1;
											continue;
										}
									}
									// The combo lookups below repeat those of importPage, so both
									// paths store the same ids for the same text.
									String title = TextUtil.asString(interp.get(STRINGS[85]));
									Object titleItem = null;
									if (title.length() > 128) {
										title = title.substring(0, 128).trim();
										Log.debugLog.debug(STRINGS[25]);
									}
									if (title.length() > 0) {
										titleItem = titleCombo.find(title);
										if (titleItem == null) {
											titleItem = titleCombo.create((Object) title);
										}
									}
									titleCombo.setSelectedItem(titleItem);
									String author = TextUtil.asString(interp.get(STRINGS[70]));
									Object authorItem = null;
									if (author.length() > 128) {
										author = author.substring(0, 128).trim();
										Log.debugLog.debug(STRINGS[13]);
									}
									if (author.length() > 0) {
										authorItem = authorCombo.find(author);
										if (authorItem == null) {
											authorItem = authorCombo.create((Object) author);
										}
									}
									authorCombo.setSelectedItem(authorItem);
									String year = TextUtil.asString(interp.get(STRINGS[48]));
									Object yearItem = null;
									if (year.length() > 32) {
										year = year.substring(0, 32).trim();
										Log.debugLog.debug(STRINGS[27]);
									}
									if (year.length() > 0) {
										yearItem = yearCombo.find(year);
										if (yearItem == null) {
											yearItem = yearCombo.create((Object) year);
										}
									}
									yearCombo.setSelectedItem(yearItem);
									String subject = TextUtil.asString(interp.get(STRINGS[61]));
									Object subjectItem = null;
									if (subject.length() > 32) {
										subject = subject.substring(0, 32).trim();
										Log.debugLog.debug(STRINGS[17]);
									}
									if (subject.length() > 0) {
										subjectItem = subjectCombo.find(subject);
										if (subjectItem == null) {
											subjectItem = subjectCombo.create((Object) subject);
										}
									}
									subjectCombo.setSelectedItem(subjectItem);
									String publisher = TextUtil.asString(interp.get(STRINGS[65]));
									Object publisherItem = null;
									if (publisher.length() > 128) {
										publisher = publisher.substring(0, 128).trim();
										Log.debugLog.debug(STRINGS[22]);
									}
									if (publisher.length() > 0) {
										publisherItem = publisherCombo.find(publisher);
										if (publisherItem == null) {
											publisherItem = publisherCombo.create((Object) publisher);
										}
									}
									publisherCombo.setSelectedItem(publisherItem);
									String edition = TextUtil.asString(interp.get(STRINGS[112]));
									Object noteItem = null;
									if (edition.length() > 128) {
										edition = edition.substring(0, 128).trim();
										Log.debugLog.debug(STRINGS[28]);
									}
									if (edition.length() > 0) {
										noteItem = noteCombo.find(edition);
										if (noteItem == null) {
											noteItem = noteCombo.create((Object) edition);
										}
									}
									noteCombo.setSelectedItem(noteItem);
									String work = TextUtil.asString(interp.get(STRINGS[117]));
									Object linkItem = null;
									if (work.length() > 32) {
										work = work.substring(0, 32).trim();
										Log.debugLog.debug(STRINGS[29]);
									}
									if (work.length() > 0) {
										linkItem = linkCombo.find(work);
										if (linkItem == null) {
											linkItem = linkCombo.create((Object) work);
										}
									}
									linkCombo.setSelectedItem(linkItem);
									String element = TextUtil.asString(interp.get(STRINGS[84]));
									Object groupItem = null;
									if (element.length() > 32) {
										element = element.substring(0, 32).trim();
										Log.debugLog.debug(STRINGS[19]);
									}
									if (element.length() > 0) {
										groupItem = groupCombo.find(element);
										if (groupItem == null) {
											groupItem = groupCombo.create((Object) element);
										}
									}
									groupCombo.setSelectedItem(groupItem);
									String doc = TextUtil.asString(interp.get(STRINGS[36]));
									Object codeItem = null;
									if (doc.length() > 32) {
										doc = doc.substring(0, 32).trim();
										Log.debugLog.debug(STRINGS[88]);
									}
									if (doc.length() > 0) {
										codeItem = codeCombo.find(doc);
										if (codeItem == null) {
											codeItem = codeCombo.create((Object) doc);
										}
									}
									codeCombo.setSelectedItem(codeItem);
									String column38;
									if (TextUtil.asString(interp.get(STRINGS[83])).equalsIgnoreCase("Y")) {
										column38 = "Y";
										if (debug) {
											column38 = "";
										}
									} else {
										column38 = "N";
									}
									String column29;
									if (TextUtil.asString(interp.get(STRINGS[101])).equalsIgnoreCase("Y")) {
										column29 = "Y";
										if (debug) {
											column29 = "";
										}
									} else {
										column29 = "N";
									}
									String column30;
									if (TextUtil.asString(interp.get(STRINGS[39])).equalsIgnoreCase("Y")) {
										column30 = "Y";
										if (debug) {
											column30 = "";
										}
									} else {
										column30 = "N";
									}
									String column34 = TextUtil.asString(interp.get(STRINGS[113]));
									checkColumn34: {
										if (column34 == null || column34.equals("")) {
											column34 = "";
											if (!debug) {
												break checkColumn34;
											}
										}
										if (!InputValidator.isValid(column34)) {
											column34 = "";
										}
									}
									try {
										Log.debugLog.debug(new StringBuffer().append(STRINGS[259]).append(normalizedIsbn).toString());
										// Same column layout as importPage, except column 18,
										// which gets the normalized ISBN from the list instead of
										// the script's isbn variable.
										String[] values = new String[93];
										values[0] = requiredValue;
										values[1] = TextUtil.asString(interp.get(STRINGS[62]));
										values[2] = TextUtil.asString(interp.get(STRINGS[98]));
										values[3] = TextUtil.asString(interp.get(STRINGS[40]));
										values[4] = TextUtil.asString(interp.get(STRINGS[123]));
										values[5] = TextUtil.asString(interp.get(STRINGS[50]));
										values[6] = TextUtil.asString(interp.get(STRINGS[104]));
										values[7] = TextUtil.asString(interp.get(STRINGS[47]));
										values[8] = TextUtil.asString(interp.get(STRINGS[121]));
										values[9] = TextUtil.asString(interp.get(STRINGS[119]));
										values[10] = TextUtil.asString(interp.get(STRINGS[75]));
										values[11] = TextUtil.asString(interp.get(STRINGS[69]));
										values[12] = TextUtil.asString(interp.get(STRINGS[45]));
										values[13] = TextUtil.asString(interp.get(STRINGS[87]));
										values[14] = TextUtil.asString(interp.get(STRINGS[43]));
										values[15] = TextUtil.asString(interp.get(STRINGS[73]));
										values[16] = TextUtil.asString(interp.get(STRINGS[108]));
										values[17] = new StringBuffer().append("").append(authorCombo.getSelectedId()).toString();
										values[18] = normalizedIsbn;
										values[19] = TextUtil.asString(interp.get(STRINGS[56]));
										values[20] = TextUtil.asString(interp.get(STRINGS[80]));
										values[21] = TextUtil.asString(interp.get(STRINGS[110]));
										values[22] = TextUtil.asString(interp.get(STRINGS[116]));
										values[23] = new StringBuffer().append("").append(titleCombo.getSelectedId()).toString();
										values[24] = TextUtil.asString(interp.get(STRINGS[120]));
										values[25] = TextUtil.asString(interp.get(STRINGS[95]));
										values[26] = TextUtil.asString(interp.get(STRINGS[109]));
										values[27] = TextUtil.asString(interp.get(STRINGS[82]));
										values[29] = column29;
										values[30] = column30;
										values[28] = new StringBuffer().append("").append(codeCombo.getSelectedId()).toString();
										values[31] = new StringBuffer().append("").append(linkCombo.getSelectedId()).toString();
										values[32] = new StringBuffer().append("").append(groupCombo.getSelectedId()).toString();
										values[33] = TextUtil.asString(interp.get(STRINGS[32]));
										values[34] = column34;
										values[35] = new StringBuffer().append("").append(yearCombo.getSelectedId()).toString();
										values[36] = new StringBuffer().append("").append(subjectCombo.getSelectedId()).toString();
										values[37] = new StringBuffer().append("").append(publisherCombo.getSelectedId()).toString();
										values[38] = column38;
										values[39] = TextUtil.asString(interp.get(STRINGS[59]));
										values[40] = TextUtil.asString(interp.get(STRINGS[97]));
										chooseColumn41: {
											if (ImportBase.settings.isFlagSet(STRINGS[35])) {
												values[41] = TextUtil.asString(interp.get(STRINGS[64]));
												if (!debug) {
													break chooseColumn41;
												}
											}
											if (ImportBase.settings.isFlagSet(STRINGS[14])) {
												values[41] = TextUtil.asString(interp.get(STRINGS[9]));
												if (!debug) {
													break chooseColumn41;
												}
											}
											if (ImportBase.settings.isFlagSet(STRINGS[24])) {
												values[41] = TextUtil.asString(interp.get(STRINGS[15]));
												if (!debug) {
													break chooseColumn41;
												}
											}
											if (ImportBase.settings.isFlagSet(STRINGS[12])) {
												values[41] = TextUtil.asString(interp.get(STRINGS[26]));
											}
										}
										values[42] = TextUtil.asString(interp.get(STRINGS[118]));
										values[43] = TextUtil.asString(interp.get(STRINGS[44]));
										values[45] = TextUtil.asString(interp.get(STRINGS[49]));
										values[47] = TextUtil.asString(interp.get(STRINGS[103]));
										values[48] = TextUtil.asString(interp.get(STRINGS[66]));
										values[49] = new StringBuffer().append("").append(noteCombo.getSelectedId()).toString();
										values[50] = TextUtil.asString(interp.get(STRINGS[78]));
										values[51] = TextUtil.asString(interp.get(STRINGS[77]));
										values[52] = TextUtil.asString(interp.get(STRINGS[46]));
										values[53] = TextUtil.asString(interp.get(STRINGS[111]));
										values[54] = TextUtil.asString(interp.get(STRINGS[96]));
										values[55] = TextUtil.asString(interp.get(STRINGS[41]));
										values[56] = TextUtil.asString(interp.get(STRINGS[68]));
										values[57] = TextUtil.asString(interp.get(STRINGS[94]));
										values[58] = TextUtil.asString(interp.get(STRINGS[74]));
										values[59] = TextUtil.asString(interp.get(STRINGS[52]));
										values[60] = TextUtil.asString(interp.get(STRINGS[89]));
										values[61] = TextUtil.asString(interp.get(STRINGS[114]));
										values[62] = TextUtil.asString(interp.get(STRINGS[60]));
										values[63] = TextUtil.asString(interp.get(STRINGS[90]));
										values[64] = TextUtil.asString(interp.get(STRINGS[100]));
										values[65] = TextUtil.asString(interp.get(STRINGS[63]));
										values[66] = TextUtil.asString(interp.get(STRINGS[71]));
										values[67] = TextUtil.asString(interp.get(STRINGS[79]));
										values[68] = TextUtil.asString(interp.get(STRINGS[55]));
										values[69] = TextUtil.asString(interp.get(STRINGS[31]));
										values[70] = TextUtil.asString(interp.get(STRINGS[102]));
										values[71] = TextUtil.asString(interp.get(STRINGS[53]));
										values[72] = TextUtil.asString(interp.get(STRINGS[58]));
										values[73] = TextUtil.asString(interp.get(STRINGS[38]));
										values[74] = TextUtil.asString(interp.get(STRINGS[81]));
										values[75] = TextUtil.asString(interp.get(STRINGS[93]));
										values[76] = TextUtil.asString(interp.get(STRINGS[105]));
										values[77] = TextUtil.asString(interp.get(STRINGS[99]));
										values[78] = TextUtil.asString(interp.get(STRINGS[76]));
										values[79] = TextUtil.asString(interp.get(STRINGS[34]));
										values[80] = TextUtil.asString(interp.get(STRINGS[107]));
										values[81] = TextUtil.asString(interp.get(STRINGS[115]));
										values[82] = TextUtil.asString(interp.get(STRINGS[42]));
										id = AppContext.current().insertRecord(values);
										messageArgs[0] = normalizedIsbn;
										// A refused insert is counted as existing, not failed, and
										// gets status 4. continue items skips the status block and
										// the final progress event for this entry, and the fetch
										// time moves back one delay, as for a stored ISBN.
										if (id == -1L) {
											existingCount++;
											ListEntry entry = (ListEntry) list.getModel().getElementAt(i);
											entry.setStatus(4);
											entry.setText(new StringBuffer().append(normalizedIsbn).append(STRINGS[265])
													.append(AppContext.current().lookupFirst(normalizedIsbn)).toString());
											Log.debugLog.debug(ImportBase.settings.format(STRINGS[258], messageArgs));
											lastFetchTime -= delay;
											if (!debug) {
												continue items;
											}
										}
										// insertDone makes the status block mark the new id as
										// imported even if a later step in this try throws.
										insertDone = 1;
										importedCount++;
										ListEntry entry = (ListEntry) list.getModel().getElementAt(i);
										entry.setStatus(3);
										entry.setText(new StringBuffer().append(normalizedIsbn).append(STRINGS[265])
												.append(AppContext.current().lookupFirst(normalizedIsbn)).toString());
										// The cover name uses the new id; the old .gif and .jpg
										// files under it are removed as in importPage.
										String fileStr = new StringBuffer().append("").append(id).toString();
										FileList.delete(new StringBuffer().append(AppContext.current().getRootDir()).append(".")
												.append(ImportBase.settings.getText(STRINGS[37]))
												.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).append(STRINGS[72])
												.toString());
										FileList.delete(new StringBuffer().append(AppContext.current().getRootDir()).append(".")
												.append(ImportBase.settings.getText(STRINGS[37]))
												.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).append(STRINGS[33])
												.toString());
										// With the covers setting on, a successful download adds
										// to coverCount and gives the entry status 2. A blank
										// image_url or a failed download only logs the no-cover
										// message and keeps the status set above.
										downloadFullText: {
											if (ImportBase.settings.isFlagSet(STRINGS[54])) {
												// A null image_url object counts as a blank address.
												PyObject fulltextURLObject = interp.get(STRINGS[92]);
												String fulltextURL = null;
												if (fulltextURLObject != null) {
													fulltextURL = fulltextURLObject.toString();
												}
												if (!TextUtil2.isBlank(fulltextURL)) {
													String referer = interp.get(STRINGS[67]).toString();
													Log.debugLog.debug(new StringBuffer().append(STRINGS[51]).append(fulltextURL).toString());
													Log.debugLog.debug(new StringBuffer().append(STRINGS[106]).append(referer).toString());
													messageArgs[0] = fulltextURL;
													try {
														String linkURLStr = new StringBuffer().append(task.getFormattedField(6, null))
																.append(fulltextURL).toString();
														Log.debugLog.debug(new StringBuffer().append(STRINGS[255]).append(linkURLStr)
																.toString());
														if (!TextUtil2.isBlank(referer)) {
															Downloader.setReferer(referer);
														}
														Downloader.save(new URL(linkURLStr),
																new StringBuffer().append(AppContext.current().getRootDir()).append(".")
																.append(ImportBase.settings.getText(STRINGS[37]))
																.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).toString());
														File downloadedFile = new File(new StringBuffer()
																.append(AppContext.current().getRootDir()).append(".")
																.append(ImportBase.settings.getText(STRINGS[37]))
																.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).toString());
														if (downloadedFile.exists()) {
															FileInputStream stream = new FileInputStream(downloadedFile);
															byte[] bytes = new byte[3];
															stream.read(bytes);
															stream.close();
															// the first bytes of the file decide its extension
															chooseEnding: {
																if (new String(bytes).equalsIgnoreCase(STRINGS[57])) {
																	fileStr = new StringBuffer().append(fileStr).append(STRINGS[72])
																			.toString();
																	if (!debug) {
																		break chooseEnding;
																	}
																}
																fileStr = new StringBuffer().append(fileStr).append(STRINGS[33])
																		.toString();
															}
															downloadedFile.renameTo(new File(new StringBuffer()
																	.append(AppContext.current().getRootDir()).append(".")
																	.append(ImportBase.settings.getText(STRINGS[37]))
																	.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr)
																	.toString()));
														}
														Log.debugLog.debug(ImportBase.settings.format(STRINGS[245], messageArgs));
														coverCount++;
														list.setItemStatus(i, 2);
														break downloadFullText;
													} catch (Exception e) {
														Log.errorLog.debug(e, e);
														Log.debugLog.debug(ImportBase.settings.format(STRINGS[253], messageArgs));
														if (!debug) {
															break downloadFullText;
														}
													}
												}
												// Reached when the address is blank; success and
												// failure both leave the block before this line.
												Log.debugLog.debug(ImportBase.settings.format(STRINGS[253], messageArgs));
											}
										}
										messageArgs[0] = normalizedIsbn;
										Log.debugLog.debug(ImportBase.settings.format(STRINGS[264], messageArgs));
										if (isAborted()) {
											return;
										}
										// With updateExisting, every column except ISBN and ID,
										// plus the IMAGE key, goes into changes with an empty
										// value, which in updateRecords means fill only empty
										// columns.
										if (updateExisting) {
											Hashtable changes = new Hashtable<>();
											String[] columnNames = AppContext.current().listNames();
											int j = 0;
											boolean checkNames = !debug;
											while (true) {
												if (checkNames) {
													if (j >= columnNames.length) {
														changes.put(STRINGS[246], "");
														updateRecord(task, normalizedIsbn, changes);
														// coverUpdated is read right after updateRecord
														// returns; when it is true, the cover count rises
														// and the entry gets status 2.
														if (coverUpdated) {
															coverCount++;
															entry.setStatus(2);
														}
														break;
													}
													checkNames = false;
												} else {
													String name = columnNames[j];
													if (!name.equals(STRINGS[243]) && !name.equals(STRINGS[242])) {
														changes.put(name, "");
													}
													j++;
													checkNames = true;
												}
											}
										}
									} catch (Exception e) {
										// Errors from the insert onward are logged as an add
										// failure; if insertDone was already set, the entry still
										// counts as imported.
										Log.errorLog.debug(e, e);
										Log.debugLog.debug(ImportBase.settings.format(STRINGS[261], messageArgs));
									}
									// After a finished attempt a progress event is sent and the
									// catalog loop is left; another event follows once the status
									// block runs.
									if (pl != null) {
										this.progressEvent = new PanelEvent(this);
										this.progressEvent.setCurrent(i + 1);
										this.progressEvent.setTotal(itemCount);
										pl.onSelect(this.progressEvent);
										if (debug) {
											retry = 1;
											continue;
										}
									}
									break;
								}
								// nextCatalog returning false ends the attempts for this entry,
								// with insertDone and forbidden as they stand.
								if (!nextCatalog()) {
									break;
								}
								retry = 0;
							}
							// One outcome per entry in the normal path: marked imported, a licence
							// stop with status 7, or a failure. A failure gets status 0, a
							// failedItems entry made of the ISBN, the item label and its position
							// counted from 1, and an optional placeholder.
							recordStatus: {
								if (insertDone == 1) {
									AppContext.current().markImported(new StringBuffer().append("").append(id).toString());
									if (!debug) {
										break recordStatus;
									}
								}
								if (forbidden == 1) {
									list.setItemStatus(i, 7);
									if (!debug) {
										break recordStatus;
									}
								}
								failedCount++;
								list.setItemStatus(i, 0);
								failedItems.addElement(new StringBuffer().append(normalizedIsbn).append(STRINGS[266]).append(i + 1)
										.append("").toString());
								// With the placeholders setting on, a failed entry still gets a
								// record, so its ISBN appears in the database. The record has
								// title [not found], the ISBN in column 18, -1 in each lookup
								// column, empty strings for the flag and copies columns, and null
								// elsewhere. Its id is marked imported too.
								if (ImportBase.settings.isFlagSet(STRINGS[281])) {
									Log.debugLog.debug(STRINGS[251]);
									String[] testValues = new String[93];
									testValues[0] = STRINGS[271];
									testValues[1] = null;
									testValues[2] = null;
									testValues[3] = null;
									testValues[4] = null;
									testValues[5] = null;
									testValues[6] = null;
									testValues[7] = null;
									testValues[8] = null;
									testValues[9] = null;
									testValues[10] = null;
									testValues[11] = null;
									testValues[12] = null;
									testValues[13] = null;
									testValues[14] = null;
									testValues[15] = null;
									testValues[16] = null;
									testValues[17] = STRINGS[256];
									testValues[18] = normalizedIsbn;
									testValues[19] = null;
									testValues[20] = null;
									testValues[21] = null;
									testValues[22] = null;
									testValues[23] = STRINGS[256];
									testValues[24] = null;
									testValues[25] = null;
									testValues[26] = null;
									testValues[27] = null;
									testValues[29] = "";
									testValues[30] = "";
									testValues[28] = STRINGS[256];
									testValues[31] = STRINGS[256];
									testValues[32] = STRINGS[256];
									testValues[33] = null;
									testValues[34] = "";
									testValues[35] = STRINGS[256];
									testValues[36] = STRINGS[256];
									testValues[37] = STRINGS[256];
									testValues[38] = "";
									testValues[39] = "";
									testValues[40] = "";
									testValues[41] = null;
									testValues[42] = null;
									testValues[43] = null;
									testValues[45] = null;
									testValues[47] = "";
									testValues[48] = "";
									testValues[49] = STRINGS[256];
									testValues[50] = null;
									testValues[51] = null;
									testValues[52] = null;
									testValues[53] = null;
									testValues[54] = null;
									testValues[55] = null;
									testValues[56] = null;
									testValues[57] = null;
									testValues[58] = null;
									testValues[59] = null;
									testValues[60] = null;
									testValues[61] = null;
									testValues[62] = null;
									testValues[63] = null;
									testValues[64] = null;
									testValues[65] = null;
									testValues[66] = null;
									testValues[67] = null;
									testValues[68] = null;
									testValues[69] = null;
									testValues[70] = null;
									testValues[71] = null;
									testValues[72] = null;
									testValues[73] = null;
									testValues[74] = null;
									testValues[75] = null;
									testValues[76] = null;
									testValues[77] = null;
									testValues[78] = null;
									testValues[79] = null;
									testValues[80] = null;
									testValues[81] = null;
									testValues[82] = null;
									id = AppContext.current().insertRecord(testValues);
									AppContext.current().markImported(new StringBuffer().append("").append(id).toString());
								}
							}
							if (pl != null) {
								this.progressEvent = new PanelEvent(this);
								this.progressEvent.setCurrent(i + 1);
								this.progressEvent.setTotal(itemCount);
								pl.onSelect(this.progressEvent);
							}
						}
					}
					// finish runs only when every entry has been handled; early returns skip it.
					finish();
					Log.debugLog.debug(ImportBase.settings.getText(STRINGS[267]));
					return;
				}
				checkState = false;
				continue;
			}
			messageArgs[0] = task.getName();
			Log.debugLog.debug(ImportBase.settings.format(STRINGS[273], messageArgs));
			checkState = true;
		}
	}

	/**
	 * Downloads covers for stored records that have no .gif or .jpg image. Rows come from a query
	 * over BOOKS. For each row with an ISBN and no image file, it fetches catalog pages and runs
	 * the script as importSelected does, but uses only image_url, trying the next catalog when the
	 * page, the script or the download gives no cover. No record is inserted or changed, and
	 * coverCount counts the saved images.
	 */
	public void fetchMissingCovers(CatalogRecord task, ProgressListener pl) {
		boolean debug = DebugFlags.debug;
		this.catalog = task;
		PythonInterpreter interp = null;
		itemCount = 0;
		existingCount = 0;
		coverCount = 0;
		importedCount = 0;
		failedCount = 0;
		skippedCount = 0;
		failedItems = new Vector<>();
		skippedItems = new Vector<>();
		if (isAborted()) {
			return;
		}
		Object[] messageArgs = {"", ""};
		task.refresh();
		Log.debugLog.debug(ImportBase.settings.getText(STRINGS[268]));
		boolean checkState = !debug;
		while (true) {
			if (checkState) {
				if (!nextCatalog()) {
					Log.debugLog.debug("");
					// The table name is fixed text here, while updateRecordFields asks the
					// database for its table name.
					String query = STRINGS[284];
					String[][] fields;
					try {
						ResultSet rs = AppContext.current().executeQuery(query);
						if (isAborted()) {
							return;
						}
						itemCount = AppContext.current().countRows(rs);
						// When there are no rows, the method returns at once, without finish and
						// without progress events; any error while reading also returns.
						if (itemCount <= 0) {
							return;
						}
						// readRows is given the result set after its first next call, as in
						// updateRecordFields, and all of its rows are used.
						rs.next();
						fields = AppContext.current().readRows(rs);
					} catch (Exception e) {
						Log.errorLog.debug(e, e);
						return;
					}
					lastFetchTime = 0L;
					int delay = ImportBase.settings.getInt(STRINGS[248], 5000);
					Log.debugLog.debug(new StringBuffer().append(STRINGS[282]).append(delay).toString());
					for (int i = 0; i < itemCount; i++) {
						if (pl != null) {
							progressEvent = new PanelEvent(this);
							progressEvent.setCurrent(i + 1);
							progressEvent.setTotal(itemCount);
							pl.onSelect(progressEvent);
						}
						// Column 18 holds the ISBN in the layout importPage writes.
						String normalizedIsbn = fields[i][18].trim();
						// Column 46 of the stored row supplies the image file stem here, where the
						// import methods use the record id. A row whose .gif or .jpg file exists
						// is skipped without any request.
						String filePath = new StringBuffer().append(AppContext.current().getRootDir()).append(".")
								.append(ImportBase.settings.getText(STRINGS[37])).append(ImportBase.settings.getText(STRINGS[122]))
								.append(fields[i][46]).append(STRINGS[72]).toString();
						Log.debugLog.debug(new StringBuffer().append(STRINGS[286]).append(filePath).toString());
						if (new File(filePath).exists()) {
							Log.debugLog.debug(new StringBuffer().append(STRINGS[285]).append(filePath).toString());
							messageArgs[0] = normalizedIsbn;
							Log.debugLog.debug(ImportBase.settings.format(STRINGS[288], messageArgs));
							if (!debug) {
								continue;
							}
						}
						String otherPath = new StringBuffer().append(AppContext.current().getRootDir()).append(".")
								.append(ImportBase.settings.getText(STRINGS[37])).append(ImportBase.settings.getText(STRINGS[122]))
								.append(fields[i][46]).append(STRINGS[33]).toString();
						Log.debugLog.debug(new StringBuffer().append(STRINGS[286]).append(otherPath).toString());
						if (new File(otherPath).exists()) {
							Log.debugLog.debug(new StringBuffer().append(STRINGS[285]).append(otherPath).toString());
							messageArgs[0] = normalizedIsbn;
							Log.debugLog.debug(ImportBase.settings.format(STRINGS[288], messageArgs));
							if (!debug) {
								continue;
							}
						}
						// A row with a blank ISBN is skipped and reported by its zero-based row
						// index.
						if (fields[i][18].trim().equals("")) {
							messageArgs[0] = new StringBuffer().append("").append(i).toString();
							Log.debugLog.debug(ImportBase.settings.format(STRINGS[287], messageArgs));
							if (!debug) {
								continue;
							}
						}
						// The wait comes after the skip checks, so rows that need no fetch never
						// cause a delay.
						if (System.currentTimeMillis() - lastFetchTime <= delay) {
							try {
								Log.debugLog.debug(STRINGS[280]);
								Thread.sleep(delay);
							} catch (InterruptedException e) {
								Log.errorLog.debug(e);
								return;
							}
						}
						lastFetchTime = System.currentTimeMillis();
						task.refresh();
						// Starting at 1 means the first attempt happens only after nextCatalog
						// returns true. The rotation works as in importSelected, but without the
						// licence check.
						int retry;
						if (debug) {
							retry = 0;
						} else {
							retry = 1;
						}
						while (true) {
							if (retry == 0) {
								if (isAborted()) {
									return;
								}
								Log.debugLog.debug(new StringBuffer().append(STRINGS[254]).append(normalizedIsbn).append(STRINGS[252])
										.append(task.getName()).toString());
								Log.debugLog.debug("");
								try {
									messageArgs[0] = normalizedIsbn;
									messageArgs[1] = task.getName();
									String taskName = task.getFormattedNumber(normalizedIsbn);
									if (taskName.equals("")) {
										Log.debugLog.debug(ImportBase.settings.format(STRINGS[250], messageArgs));
										if (!debug) {
											retry = 1;
											continue;
										}
									}
									messageArgs[1] = taskName;
									Log.debugLog.debug(ImportBase.settings.format(STRINGS[244], messageArgs));
									Downloader.resetReferer();
									Downloader.blockForLoad();
									int index = taskName.indexOf(STRINGS[257]);
									openPage: {
										if (index != -1) {
											URL url = new URL(taskName.substring(0, index));
											pageContent = Downloader.open(url, "", taskName.substring(index + 6));
											if (!debug) {
												break openPage;
											}
										}
										URL url = new URL(taskName);
										pageContent = Downloader.open(url);
									}
									if (isAborted()) {
										return;
									}
									if (pageContent == null) {
										Log.debugLog.debug(ImportBase.settings.getText(STRINGS[276]));
										if (!debug) {
											retry = 1;
											continue;
										}
									}
									StringUtil.logPage(pageContent);
								} catch (Exception e) {
									Log.errorLog.debug(e, e);
									Log.debugLog.debug(new StringBuffer().append(STRINGS[279]).append(TextUtil2.describe(e)).toString());
									if (isAborted()) {
										return;
									}
									retry = 1;
									continue;
								}
								Log.debugLog.debug(new StringBuffer().append(STRINGS[269]).append(normalizedIsbn).toString());
								try {
									interp = createInterpreter(interp, task.getName());
									Log.debugLog.debug(new StringBuffer().append(STRINGS[272]).append(task.getPath()).toString());
									interp.execfile(task.getPath());
								} catch (Exception e) {
									Log.debugLog.debug(STRINGS[275], e);
								}
								if (isAborted()) {
									return;
								}
								Log.debugLog.debug(new StringBuffer().append(STRINGS[274]).append(normalizedIsbn).toString());
								logValues(interp);
								// Only image_url is used; title and the other variables are logged
								// but otherwise ignored.
								String work = TextUtil.asString(interp.get(STRINGS[92]));
								if (work != null && !work.equals("")) {
									String referer = interp.get(STRINGS[67]).toString();
									Log.debugLog.debug(new StringBuffer().append(STRINGS[51]).append(work).toString());
									Log.debugLog.debug(new StringBuffer().append(STRINGS[106]).append(referer).toString());
									messageArgs[0] = work;
									try {
										String linkURLStr = new StringBuffer().append(task.getFormattedField(6, null)).append(work)
												.toString();
										Log.debugLog.debug(new StringBuffer().append(STRINGS[255]).append(linkURLStr).toString());
										// The file is saved under the stem from column 46 and then
										// renamed to .gif or .jpg according to its first three
										// bytes.
										String fileStr = fields[i][46];
										if (!TextUtil2.isBlank(referer)) {
											Downloader.setReferer(referer);
										}
										Downloader.save(new URL(linkURLStr),
												new StringBuffer().append(AppContext.current().getRootDir()).append(".")
												.append(ImportBase.settings.getText(STRINGS[37]))
												.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).toString());
										File downloadedFile = new File(new StringBuffer().append(AppContext.current().getRootDir())
												.append(".").append(ImportBase.settings.getText(STRINGS[37]))
												.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).toString());
										if (downloadedFile.exists()) {
											FileInputStream stream = new FileInputStream(downloadedFile);
											byte[] bytes = new byte[3];
											stream.read(bytes);
											stream.close();
											// the first bytes of the file decide its extension
											chooseEnding: {
												if (new String(bytes).equalsIgnoreCase(STRINGS[57])) {
													fileStr = new StringBuffer().append(fileStr).append(STRINGS[72]).toString();
													if (!debug) {
														break chooseEnding;
													}
												}
												fileStr = new StringBuffer().append(fileStr).append(STRINGS[33]).toString();
											}
											downloadedFile.renameTo(new File(new StringBuffer()
													.append(AppContext.current().getRootDir()).append(".")
													.append(ImportBase.settings.getText(STRINGS[37]))
													.append(ImportBase.settings.getText(STRINGS[122])).append(fileStr).toString()));
										}
										Log.debugLog.debug(ImportBase.settings.format(STRINGS[245], messageArgs));
										coverCount++;
									} catch (Exception e) {
										Log.errorLog.debug(e, e);
										Log.debugLog.debug(ImportBase.settings.format(STRINGS[253], messageArgs));
										// A failed download tries the next catalog rather than
										// ending the row.
										retry = 1;
										continue;
									}
									if (isAborted()) {
										return;
									}
									if (pl != null) {
										progressEvent = new PanelEvent(this);
										progressEvent.setCurrent(i + 1);
										progressEvent.setTotal(itemCount);
										pl.onSelect(progressEvent);
										if (debug) {
											retry = 1;
											continue;
										}
									}
									break;
								}
								// No image_url from this catalog: the no-cover message is logged
								// and the next catalog is tried.
								Log.debugLog.debug(ImportBase.settings.format(STRINGS[253], messageArgs));
								retry = 1;
								continue;
							}
							if (!nextCatalog()) {
								break;
							}
							retry = 0;
						}
						if (pl != null) {
							progressEvent = new PanelEvent(this);
							progressEvent.setCurrent(i + 1);
							progressEvent.setTotal(itemCount);
							pl.onSelect(progressEvent);
						}
					}
					finish();
					Log.debugLog.debug(ImportBase.settings.getText(STRINGS[267]));
					return;
				}
				checkState = false;
				continue;
			}
			messageArgs[0] = task.getName();
			Log.debugLog.debug(ImportBase.settings.format(STRINGS[273], messageArgs));
			checkState = true;
		}
	}

	/**
	 * Prepares an interpreter for one script run, creating it only when interp is null and
	 * otherwise reusing it. Every variable the import code reads is first reset to an empty
	 * string, so a value from the previous entry cannot be read for this one. Other names the
	 * script defined earlier stay in a reused interpreter. Call it after pageContent holds the
	 * fetched page.
	 */
	protected PythonInterpreter createInterpreter(PythonInterpreter interp, String source) {
		if (interp == null) {
			interp = new PythonInterpreter();
		}
		interp.set(STRINGS[91], "");
		interp.set(STRINGS[62], "");
		interp.set(STRINGS[98], "");
		interp.set(STRINGS[40], "");
		interp.set(STRINGS[123], "");
		interp.set(STRINGS[50], "");
		interp.set(STRINGS[104], "");
		interp.set(STRINGS[47], "");
		interp.set(STRINGS[121], "");
		interp.set(STRINGS[119], "");
		interp.set(STRINGS[75], "");
		interp.set(STRINGS[69], "");
		interp.set(STRINGS[45], "");
		interp.set(STRINGS[87], "");
		interp.set(STRINGS[43], "");
		interp.set(STRINGS[73], "");
		interp.set(STRINGS[108], "");
		interp.set(STRINGS[70], "");
		interp.set(STRINGS[86], "");
		interp.set(STRINGS[56], "");
		interp.set(STRINGS[80], "");
		interp.set(STRINGS[110], "");
		interp.set(STRINGS[116], "");
		interp.set(STRINGS[85], "");
		interp.set(STRINGS[120], "");
		interp.set(STRINGS[95], "");
		interp.set(STRINGS[109], "");
		interp.set(STRINGS[82], "");
		interp.set(STRINGS[36], "");
		interp.set(STRINGS[101], "");
		interp.set(STRINGS[39], "");
		interp.set(STRINGS[117], "");
		interp.set(STRINGS[84], "");
		interp.set(STRINGS[32], "");
		interp.set(STRINGS[113], "");
		interp.set(STRINGS[48], "");
		interp.set(STRINGS[61], "");
		interp.set(STRINGS[65], "");
		interp.set(STRINGS[83], "");
		interp.set(STRINGS[59], "");
		interp.set(STRINGS[97], "");
		interp.set(STRINGS[64], "");
		interp.set(STRINGS[9], "");
		interp.set(STRINGS[130], "");
		interp.set(STRINGS[136], "");
		interp.set(STRINGS[142], "");
		interp.set(STRINGS[15], "");
		interp.set(STRINGS[129], "");
		interp.set(STRINGS[26], "");
		interp.set(STRINGS[118], "");
		interp.set(STRINGS[126], "");
		interp.set(STRINGS[125], "");
		interp.set(STRINGS[127], "");
		interp.set(STRINGS[44], "");
		interp.set(STRINGS[124], "");
		interp.set(STRINGS[103], "");
		interp.set(STRINGS[66], "");
		interp.set(STRINGS[112], "");
		interp.set(STRINGS[78], "");
		interp.set(STRINGS[77], "");
		interp.set(STRINGS[46], "");
		interp.set(STRINGS[111], "");
		interp.set(STRINGS[96], "");
		interp.set(STRINGS[41], "");
		interp.set(STRINGS[68], "");
		interp.set(STRINGS[94], "");
		interp.set(STRINGS[74], "");
		interp.set(STRINGS[52], "");
		interp.set(STRINGS[89], "");
		interp.set(STRINGS[114], "");
		interp.set(STRINGS[60], "");
		interp.set(STRINGS[90], "");
		interp.set(STRINGS[100], "");
		interp.set(STRINGS[63], "");
		interp.set(STRINGS[71], "");
		interp.set(STRINGS[79], "");
		interp.set(STRINGS[55], "");
		interp.set(STRINGS[31], "");
		interp.set(STRINGS[102], "");
		interp.set(STRINGS[53], "");
		interp.set(STRINGS[58], "");
		interp.set(STRINGS[38], "");
		interp.set(STRINGS[81], "");
		interp.set(STRINGS[93], "");
		interp.set(STRINGS[105], "");
		interp.set(STRINGS[99], "");
		interp.set(STRINGS[76], "");
		interp.set(STRINGS[34], "");
		interp.set(STRINGS[107], "");
		interp.set(STRINGS[115], "");
		interp.set(STRINGS[42], "");
		interp.set(STRINGS[92], "");
		interp.set(STRINGS[67], "");
		// page carries the fetched page text, and source carries the catalog name passed by the
		// caller.
		interp.set(STRINGS[139], pageContent);
		interp.set(STRINGS[49], source);
		// Configured defaults replace the empty resets only when their setting is non-null: title
		// list, author, field_25, publisher, subject, year, note and comments. A script that does
		// not set these variables leaves the defaults in the record.
		String title = ImportBase.settings.getText(STRINGS[141]);
		if (title != null) {
			interp.set(STRINGS[85], title);
		}
		String authors = ImportBase.settings.getText(STRINGS[135]);
		if (authors != null) {
			interp.set(STRINGS[70], authors);
		}
		String field25 = ImportBase.settings.getText(STRINGS[137]);
		if (field25 != null) {
			interp.set(STRINGS[95], field25);
		}
		String publisher = ImportBase.settings.getText(STRINGS[132]);
		if (publisher != null) {
			interp.set(STRINGS[65], publisher);
		}
		String subject = ImportBase.settings.getText(STRINGS[140]);
		if (subject != null) {
			interp.set(STRINGS[61], subject);
		}
		String year = ImportBase.settings.getText(STRINGS[134]);
		if (year != null) {
			interp.set(STRINGS[48], year);
		}
		String note = ImportBase.settings.getText(STRINGS[128]);
		if (note != null) {
			interp.set(STRINGS[112], note);
		}
		String comments = ImportBase.settings.getText(STRINGS[133]);
		if (comments != null) {
			interp.set(STRINGS[44], comments);
		}
		// script_option receives the setting's text unconditionally, without the null test the
		// defaults use.
		interp.set(STRINGS[143], ImportBase.settings.getText(STRINGS[138]));
		// added and date_entered both get today's date in the books.today.format pattern; both are
		// formatted from the same Date, so they are equal.
		DateFormat format = new SimpleDateFormat(ImportBase.settings.getText(STRINGS[131]));
		Date now = new Date();
		interp.set(STRINGS[124], format.format(now));
		interp.set(STRINGS[118], format.format(now));
		interp.set(STRINGS[59], "");
		interp.set(STRINGS[97], "");
		return interp;
	}

	/**
	 * Writes one debug line per script variable, in the form name = value. A null interpreter logs
	 * nothing, and any exception during logging is logged and swallowed.
	 */
	protected void logInterpreterValues(PythonInterpreter interp) {
		if (interp == null) {
			return;
		}
		try {
			Log.debugLog.debug(new StringBuffer().append(STRINGS[224]).append(interp.get(STRINGS[91])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[148]).append(interp.get(STRINGS[62])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[201]).append(interp.get(STRINGS[98])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[159]).append(interp.get(STRINGS[40])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[191]).append(interp.get(STRINGS[123])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[209]).append(interp.get(STRINGS[50])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[238]).append(interp.get(STRINGS[104])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[153]).append(interp.get(STRINGS[47])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[206]).append(interp.get(STRINGS[121])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[150]).append(interp.get(STRINGS[119])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[215]).append(interp.get(STRINGS[75])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[203]).append(interp.get(STRINGS[69])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[223]).append(interp.get(STRINGS[45])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[204]).append(interp.get(STRINGS[87])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[155]).append(interp.get(STRINGS[43])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[229]).append(interp.get(STRINGS[73])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[212]).append(interp.get(STRINGS[108])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[239]).append(interp.get(STRINGS[70])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[166]).append(interp.get(STRINGS[86])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[154]).append(interp.get(STRINGS[56])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[188]).append(interp.get(STRINGS[80])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[175]).append(interp.get(STRINGS[110])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[167]).append(interp.get(STRINGS[116])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[184]).append(interp.get(STRINGS[85])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[235]).append(interp.get(STRINGS[120])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[187]).append(interp.get(STRINGS[95])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[205]).append(interp.get(STRINGS[109])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[226]).append(interp.get(STRINGS[82])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[219]).append(interp.get(STRINGS[36])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[234]).append(interp.get(STRINGS[101])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[237]).append(interp.get(STRINGS[39])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[182]).append(interp.get(STRINGS[117])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[160]).append(interp.get(STRINGS[84])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[173]).append(interp.get(STRINGS[32])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[147]).append(interp.get(STRINGS[113])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[214]).append(interp.get(STRINGS[48])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[194]).append(interp.get(STRINGS[61])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[152]).append(interp.get(STRINGS[65])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[240]).append(interp.get(STRINGS[83])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[171]).append(interp.get(STRINGS[59])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[195]).append(interp.get(STRINGS[97])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[217]).append(interp.get(STRINGS[64])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[221]).append(interp.get(STRINGS[9])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[208]).append(interp.get(STRINGS[130])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[172]).append(interp.get(STRINGS[136])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[164]).append(interp.get(STRINGS[142])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[158]).append(interp.get(STRINGS[15])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[197]).append(interp.get(STRINGS[129])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[162]).append(interp.get(STRINGS[26])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[177]).append(interp.get(STRINGS[118])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[168]).append(interp.get(STRINGS[126])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[207]).append(interp.get(STRINGS[125])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[202]).append(interp.get(STRINGS[127])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[196]).append(interp.get(STRINGS[44])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[179]).append(interp.get(STRINGS[124])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[227]).append(interp.get(STRINGS[49])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[225]).append(interp.get(STRINGS[103])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[198]).append(interp.get(STRINGS[66])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[147]).append(interp.get(STRINGS[113])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[181]).append(interp.get(STRINGS[112])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[163]).append(interp.get(STRINGS[78])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[232]).append(interp.get(STRINGS[77])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[151]).append(interp.get(STRINGS[46])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[216]).append(interp.get(STRINGS[111])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[157]).append(interp.get(STRINGS[96])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[228]).append(interp.get(STRINGS[41])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[185]).append(interp.get(STRINGS[68])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[190]).append(interp.get(STRINGS[94])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[186]).append(interp.get(STRINGS[74])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[236]).append(interp.get(STRINGS[52])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[230]).append(interp.get(STRINGS[89])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[210]).append(interp.get(STRINGS[114])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[213]).append(interp.get(STRINGS[60])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[183]).append(interp.get(STRINGS[90])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[193]).append(interp.get(STRINGS[100])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[149]).append(interp.get(STRINGS[63])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[178]).append(interp.get(STRINGS[71])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[211]).append(interp.get(STRINGS[79])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[174]).append(interp.get(STRINGS[55])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[200]).append(interp.get(STRINGS[31])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[192]).append(interp.get(STRINGS[102])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[233]).append(interp.get(STRINGS[53])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[189]).append(interp.get(STRINGS[58])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[218]).append(interp.get(STRINGS[38])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[170]).append(interp.get(STRINGS[81])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[176]).append(interp.get(STRINGS[93])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[169]).append(interp.get(STRINGS[105])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[222]).append(interp.get(STRINGS[99])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[161]).append(interp.get(STRINGS[76])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[165]).append(interp.get(STRINGS[34])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[231]).append(interp.get(STRINGS[107])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[180]).append(interp.get(STRINGS[115])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[199]).append(interp.get(STRINGS[42])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[220]).append(interp.get(STRINGS[92])).toString());
			Log.debugLog.debug(new StringBuffer().append(STRINGS[156]).append(interp.get(STRINGS[67])).toString());
		} catch (Exception e) {
			Log.errorLog.debug(e, e);
		}
	}

	// first step of decoding a string constant
	private static char[] mask(String x) {
		// Only a one-character string is changed: its one char is XORed with a fixed value. For
		// longer strings the chars are returned unchanged.
		char[] text = x.toCharArray();
		if (text.length < 2) {
			text[0] ^= 0x75;
		}
		return text;
	}

	// second step of decoding a string constant
	private static String decode(char[] c) {
		int i = 0;
		do {
			int key;
			// The key repeats with period five over the positions: positions 0, 5 and 10 share the
			// case 0 key, and position 7 uses the case 2 key.
			switch (i % 5) {
				case 0:
					key = 22;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 117;
					break;
			}
			c[i] = (char) (c[i] ^ key);
			i++;
		} while (i < c.length);
		// intern returns the pooled instance, so equal results share one String object.
		return new String(c).intern();
	}
}
