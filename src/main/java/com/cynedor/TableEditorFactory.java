/*
 * A JTable subclass that gives model column 5 a combo-box editor for each row. Each editor is
 * built from the host's cursor entries the first time that row is edited, then stored in the
 * host's editor array. Every other column uses JTable's normal editor lookup.
 */
package com.cynedor;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TableEditorFactory extends JTable {
   private final TableEditorHost owner;

   public TableEditorFactory(TableEditorHost host, TableSource source) {
      super(source);
      this.owner = host;
   }

   @Override
   public TableCellEditor getCellEditor(int row, int col) {
      int loopMode = AppConstants.loopMode;
      // The view column is converted to a model index, so the check below still matches after
      // columns are moved.
      int modelColumn = this.owner.table.convertColumnIndexToModel(col);
      if (modelColumn == 5) {
         // A null array means no combo editors, and returning null leaves the cell without an
         // editor.
         if (TableEditorHost.cellEditors(this.owner) == null) {
            return null;
         } else {
            // The cursor is read only on a row's first edit; later calls reuse the stored editor.
            if (TableEditorHost.cellEditors(this.owner)[row] == null) {
               this.owner.cursor.load();
               this.owner.cursor.rewind();
               Object[] items = new Object[this.owner.cursor.count()];
               int i = 0;
               // With loopMode 0, each pass checks hasNext before calling next. Two entries go:
               // check, next, check, next, then a failed check builds the combo.
               boolean peek = loopMode == 0;

               // Collect every remaining cursor entry, then build the combo editor for this row.
               while (true) {
                  if (peek) {
                     if (!this.owner.cursor.hasNext()) {
                        JComboBox combo = new JComboBox<>(items);
                        combo.setFont(this.owner.table.getFont());
                        // An empty cursor gives an empty combo with nothing selected.
                        if (items.length > 0) {
                           combo.setSelectedIndex(0);
                        }

                        TableEditorHost.cellEditors(this.owner)[row] = new DefaultCellEditor(combo);
                        break;
                     }

                     peek = false;
                  } else {
                     items[i] = this.owner.cursor.next();
                     i++;
                     peek = true;
                  }
               }
            }

            return TableEditorHost.cellEditors(this.owner)[row];
         }
      } else {
         return super.getCellEditor(row, col);
      }
   }
}
