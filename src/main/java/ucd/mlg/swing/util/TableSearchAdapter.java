/*
 * Implements type-ahead search on a table. Letters and digits typed close together build a
 * lowercase prefix, and the first row whose selectColumn value starts with that prefix is
 * selected.
 */
package ucd.mlg.swing.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TableSearchAdapter extends KeyAdapter {
  public static int DEFAULT_TIMEOUT = 950;
  protected JTable table;
  protected TableModel tableModel;
  protected int selectColumn;
  protected String strKeys;
  protected long lastTime = 0;

  public TableSearchAdapter(JTable table, int selectColumn) {
    this.table = table;
    this.selectColumn = selectColumn;
    this.tableModel = table.getModel();
  }

  @Override
  public void keyTyped(KeyEvent e) {
    if (e.getKeyChar() == (char) KeyEvent.VK_ESCAPE) {
      if (strKeys != null && strKeys.length() > 0) {
        strKeys = "";
        return;
      }
    }
    char c = e.getKeyChar();
    int numRows = tableModel.getRowCount();
    if (numRows == 0 || !Character.isLetterOrDigit(c)) {
      return;
    }
    // A pause longer than DEFAULT_TIMEOUT milliseconds starts a new prefix. lastTime starts at 0,
    // so the first key always does. Typing "a" then "b" quickly searches for "ab".
    if (lastTime + DEFAULT_TIMEOUT < System.currentTimeMillis()) {
      strKeys = "";
    }

    lastTime = System.currentTimeMillis();
    strKeys = strKeys + Character.toLowerCase(c);

    for (int row = 0; row < numRows; row++) {
      // Rows of the model captured at construction are scanned from the top and compared
      // case-insensitively through toString.
      String strRow = tableModel.getValueAt(row, selectColumn).toString().toLowerCase();
      if (strRow.startsWith(strKeys)) {
        table.setRowSelectionInterval(row, row);
        table.changeSelection(row, selectColumn, true, true);
        break;
      }
    }
  }

  public JTable getTable() {
    return table;
  }
}
