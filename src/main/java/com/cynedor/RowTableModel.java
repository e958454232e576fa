package com.cynedor;

import javax.swing.ImageIcon;

/**
 * Table model with three icon columns whose rows follow a delegate model.
 */
class RowTableModel extends TableSource {

	// class data
	private static final String[] strings = {
		"rowheader.icon.blank", "rowheader.icon.plain", "rowheader.icon.edit", "rowheader.icon.editing", "rowheader.text."
	};

    private AppConfig config;
    private ImageIcon iconPlain, iconEdit, iconEditing, iconBlank;
    private final TableHost host;

    // instance data
	private TableSource delegate;

	/**
	 * Constructs an instance for a host and a delegate model.
	 * @param host the owning host.
	 * @param delegate the model that supplies the rows.
	 */
	public RowTableModel(TableHost host, TableSource delegate) {
		super();
        this.host = host;
		this.delegate = delegate;
        loadIcons();
	}

    private void loadIcons() {
        config = AppConfig.getInstance();
        iconPlain = config.getIcon(strings[1]);
        iconEdit = config.getIcon(strings[2]);
        iconEditing = config.getIcon(strings[3]);
        iconBlank = config.getIcon(strings[0]);
    }

	// Returns the number of columns.
	public int getColumnCount() {
		return 3;
	}

	// Returns a column name.
	public String getColumnName(int column) {
		return " ";
	}

    /**
    * This method is unimplemented.
    * @return -1
    */
    public int getSelectedIndex(int row) {
        return -1;
    }

	// Returns the number of rows.
	public int getRowCount() {
		return delegate.getRowCount();
	}

	// Returns an object (value) at a given location.
	public Object getValueAt(int row, int column) {
		switch (column) {
			case 0: return iconBlank;
			case 1: return iconEditing;
			case 2:
                // the editing row comes from the host's table
                if (row == TableHost.getTable(host).getEditingRow()) {
                    return iconEdit;
                } else {
                    return iconPlain;
                }
		}
		return null;
	}

    // this operation has no effect
	public void setData(String[][] data) {
    }

	// Returns no field data.
	public String[][] getData() {
		return null;
	}

	// Returns the text in a given row.
	public String getText(int row) {
		return config.getString(strings[4] + row);
	}

    // Returns the data for the indicated row.
	public String[] getRowData(int row) {
    	return delegate.getRowData(row);
	}

    // Returns the view value for the indicated row
	public Object getRowValue(int row) {
    	return delegate.getRowValue(row);
	}

	// Decodes an encoded string literal.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0: key = 26; break;
				case 1: key = 78; break;
				case 2: key = 67; break;
				case 3: key = 47; break;
				default: key = 6; break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
