package com.cynedor;

import java.text.MessageFormat;
import java.util.Vector;

/**
 * Resource list of catalog entries loaded from numbered resources.
 */
public class CatalogRecord extends ResourceList {

  // constants

  private static final String[] labels = {
      "com", "co.uk", "",
      "de", "fr",
      "ca", "co.jp", "it",
      "es", "nl", "", "com.au", "com.br",
      "com.mx", "in", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "cn", "", "", "", "", "", "", "", "", "", "", ""
      };

  // class data

 private static final String[] strings = {
      "#",
      "{1}",
      "{0}",
      "catalog.none"
      };

  // instance data

  /** defines the prefix for numbered resource access */
  private String prefix;

  /** defines the list of stored entries */
  private Vector entries;

  /**
   * Instantiates the list from the resources numbered after the given prefix.
   */
  public CatalogRecord(String prefix) {
    super();
    this.prefix = prefix;
    setSorted(false);
    loadEntries();
  }

  /**
  * Force a new load.
  */
  public void reload() {
    beginUpdate();
    clear();
    loadEntries();
    endUpdate();
  }

  /**
   * Returns the name of the selected catalog, or null if there are none.
   */
  public String getName() {
    if (entries.size() == 0) {
      return null;
    }
    String catalog = (String) entries.elementAt(getSelection());
    return catalog.substring(0, catalog.indexOf("|"));
  }

  /** Puts the cursor before the first catalog (the importers' name; also reset and refresh). */
  public void load() { rewind(); }

  public void reset() { rewind(); }

  public void refresh() { rewind(); }

  public String getUrlPart(int inx, String value) { return getFormattedField(inx, value); }

  public String getFormattedField(int inx, String value) {
    return formatField(getSelection(), inx, value);
  }

  public String formatField(int index, int inx, String value) {
    if (index == -1) return "";

    String catalog = (String)entries.elementAt(index);
    String firstName = getLabel(catalog);

    // get the string
    for (int i=0; i<4; i++) {
      catalog = catalog.substring(catalog.indexOf("|")+1);
    }
    for (int i=0; i<inx; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    String result = catalog.substring(0, catalog.indexOf("|"));
    if (result.equals("")) return result;

    // format the value
    if (inx != 0 && inx != 1 && inx != 6) result = fillTemplate(result, firstName);
    if (inx == 0 || inx == 1 || inx == 2) {
      if ((getNumberKind().equals("upc") || getNumberKind().equals("upc11"))
          && value.length() == 13) {
        try {
          int i = Integer.parseInt(value.substring(0, 1));
          if (i >= 0 && i <= 9) value = value.substring(1);
        } catch (Exception e) {
        }
      }
      if ((getNumberKind().equals("upc11") || getNumberKind().equals("nocheck"))) {
        value = value.substring(0, value.length() - 1);
      }
      result = MessageFormat.format(result, new Object[]{value});
    }
    return result;
  }

  /**
   * Returns the code for the selected catalog.
   */
  public String getCode() {
    String catalog = (String)entries.elementAt(getSelection());
    catalog = catalog.substring(catalog.indexOf("|") + 1);
    catalog = catalog.substring(catalog.indexOf("|") + 1);
    catalog = catalog.substring(0, catalog.indexOf("|"));
    return catalog;
  }

  /**
   * Returns the number kind (ean, isbn, upc, ...) for the selected catalog.
   */
  public String getNumberKind() {
    String catalog = (String)entries.elementAt(getSelection());
    catalog = catalog.substring(catalog.indexOf("|") + 1);
    catalog = catalog.substring(catalog.indexOf("|") + 1);
    catalog = catalog.substring(catalog.indexOf("|") + 1);
    catalog = catalog.substring(0, catalog.indexOf("|"));
    return catalog;
  }

  /**
   * Returns the sub-field data for a given field of the selected catalog, as stored in the
   * resource list.
   * 
   * @param inx the inx of the field, counting from 0.
   * @return the resource string, without any substitution.
   */
  public String getField(int inx) {
    return getFieldPart(getSelection(), inx);
  }

  /**
   * Returns the sub-field data for a given record, and a given index, as stored in the resource
   * list, and without any
   * substitutions.
   * 
   * @param record the inx of the record, counting from 0.
   * @param inx the inx of the field, counting from 0.
   * @return the resource string, without any substitution.
   */
  public String getFieldPart(int record, int inx) {
    String catalog = (String)entries.elementAt(record);
    for (int i = 0; i < 12; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    for (int i = 0; i < inx; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    return catalog.substring(0, catalog.indexOf("|"));
  }

  /**
   * Returns the template in the fifth field of the selected catalog, filled with a value.
   * 
   * @param value the value to include in the returned text.
   */
  public String getFormattedNumber(String value) {
    String catalog = (String)entries.elementAt(getSelection());
    for (int i = 0; i < 4; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    String template = catalog.substring(0, catalog.indexOf("|"));

    // fill in the template
    if (template != null) {
      if ((getNumberKind().equals("upc") || getNumberKind().equals("upc11"))
          && value.length() == 13) {
        try {
          int i = Integer.parseInt(value.substring(0, 1));
          if (i >= 0 && i <= 9) value = value.substring(1);
        } catch (Exception e) {
        }
      }
      if ((getNumberKind().equals("upc11") || getNumberKind().equals("nocheck"))) {
        value = value.substring(0, value.length() - 1);
      }
      template = MessageFormat.format(template, new Object[]{value});
    }
    return template;
  }

  /**
   * Returns the template in the sixth field of the selected catalog, filled with a value.
   * 
   * @param value the value to include in the returned text.
   */
  public String getFormattedTitle(String value) {
    String catalog = (String)entries.elementAt(getSelection());
    for (int i = 0; i < 5; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    String template = catalog.substring(0, catalog.indexOf("|"));

    // fill in the template
    if (template != null) {
      if ((getNumberKind().equals("upc") || getNumberKind().equals("upc11"))
          && value.length() == 13) {
        try {
          int i = Integer.parseInt(value.substring(0, 1));
          if (i >= 0 && i <= 9) value = value.substring(1);
        } catch (Exception e) {
        }
      }
      if ((getNumberKind().equals("upc11") || getNumberKind().equals("nocheck"))) {
        value = value.substring(0, value.length() - 1);
      }
      template = MessageFormat.format(template, new Object[]{value});
    }
    return template;
  }

  /**
   * Returns the labelled template in the seventh field of the selected catalog, filled with a value.
   * 
   * @param value the value to include in the returned text.
   */
  public String getFormattedAuthor(String value) {
    String catalog = (String)entries.elementAt(getSelection());
    String firstName = getLabel(catalog);
    for (int i = 0; i < 6; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    String template = catalog.substring(0, catalog.indexOf("|"));

    // fill in the template
    if (template != null) {
      template = fillTemplate(template, firstName);
      if ((getNumberKind().equals("upc") || getNumberKind().equals("upc11"))
          && value.length() == 13) {
        try {
          int i = Integer.parseInt(value.substring(0, 1));
          if (i >= 0 && i <= 9) value = value.substring(1);
        } catch (Exception e) {
        }
      }
      if ((getNumberKind().equals("upc11") || getNumberKind().equals("nocheck"))) {
        value = value.substring(0, value.length() - 1);
      }
      template = MessageFormat.format(template, new Object[]{value});
    }
    return template;
  }

  /**
   * Returns the labelled eighth field of the selected catalog.
   */
  public String getPublisher() {
    String catalog = (String)entries.elementAt(getSelection());
    String firstName = getLabel(catalog);
    for (int i = 0; i < 7; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    return fillTemplate(catalog.substring(0, catalog.indexOf("|")), firstName);
  }

  /**
   * Returns the labelled twelfth field of the selected catalog, or null if it is empty.
   */
  public String getIsbnText() {
    String catalog = (String)entries.elementAt(getSelection());
    String firstName = getLabel(catalog);
    for (int i = 0; i < 11; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    String template = catalog.substring(0, catalog.indexOf("|"));
    if (template.equals("")) return null;
    return fillTemplate(template, firstName);
  }

  /**
   * Returns the thirteenth field of the selected catalog: the path of its site script.
   */
  public String getPath() {
    String catalog = (String)entries.elementAt(getSelection());
    for (int i = 0; i < 12; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    return catalog.substring(0, catalog.indexOf("|"));
  }

  /**
   * Returns the fourteenth field of the selected catalog.
   */
  public String getPages() {
    String catalog = (String)entries.elementAt(getSelection());
    for (int i = 0; i < 13; i++) {
      catalog = catalog.substring(catalog.indexOf("|") + 1);
    }
    return catalog.substring(0, catalog.indexOf("|"));
  }

  /** Loads the numbered resources into the list. */
  private void loadEntries() {
    entries = new Vector();
    Vector names = new Vector();
    for (int i = 0; true; i++) {
      String catalog = ResourceList.resources.getString(prefix + i);
      if (catalog == null) break;
      String revision;
      if (!Log.isDebug()) {
        revision = catalog.substring(catalog.indexOf("|") + 1);
        if (Integer.parseInt(revision.substring(0, revision.indexOf("|"))) >= 900) continue;
      }
      if (!catalog.endsWith(strings[0])) {
        entries.addElement(catalog);
        names.addElement(catalog.substring(0, catalog.indexOf("|")));
      }
    }
    setItems(names);
  }

  private String getLabel(String catalog) {
    String catalogDeref = catalog.substring(catalog.indexOf("|") + 1);
    int index = Integer.parseInt(catalogDeref.substring(0, catalogDeref.indexOf("|")));
    if (index >= 900) index -= 900;
    else if (index >= 100) index -= 100;
    if (index == 0) return null;
    return labels[index - 1];
  }

  private String fillTemplate(String template, String name) {
    if (name == null) return template;
    if (template.indexOf(strings[2]) == -1) return ResourceList.resources.getString(strings[3]);
    String result = MessageFormat.format(template, new Object[]{name});
    int inx = result.indexOf(strings[1]);
    if (inx != -1) {
      result = result.substring(0, inx) + strings[2] + result.substring(inx + 3);
    }
    return result;
  }

  /**
   * Returns a displayable description of the object.
   */
  public String toString() {
    String result = "";
    for (rewind(); next(); ) {
      result += "," + getName();
    }
    return result.length() == 0 ? result : result.substring(1);
  }

  // Applies the first step of decoding an encoded string literal.
  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x30;
    }
    return chars;
  }

  // Decodes an encoded string literal.
  private static String decode(char[] chars) {
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0: key = 69; break;
        case 1: key = 69; break;
        case 2: key = 100; break;
        case 3: key = 93; break;
        default: key = 48; break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
