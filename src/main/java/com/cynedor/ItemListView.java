/*
 * Shows a DefaultListModel of ListEntry items, each drawn with its status name; setItemStatus
 * changes an entry in place and then repaints, since the model fires no event.
 */
package com.cynedor;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * The list of items to import, each shown with its status.
 */
public class ItemListView extends JList {

	public ItemListView(DefaultListModel entries) {
		super(entries);
		setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
					boolean focus) {
				// An empty status name, such as that of the starting status 1, leaves the text
				// bare; status 3 gives "text  [imported]".
				String status = ListEntry.STATUS[((ListEntry) value).getStatus()];
				return super.getListCellRendererComponent(list, status.equals("") ? value : value + "  [" + status + "]",
						index, selected, focus);
			}
		});
	}

	public void setItemStatus(int index, int status) {
		((ListEntry) getModel().getElementAt(index)).setStatus(status);
		repaint();
	}
}
