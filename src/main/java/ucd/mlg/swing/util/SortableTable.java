/*
 * Shows a table model through a TableSorter, so the view's row order can differ from the model's.
 * Callers translate the selection back with getModelSelectedRow. Pressing Escape clears the
 * selection.
 */
package ucd.mlg.swing.util;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import ucd.mlg.util.DoubleArrays;

public class SortableTable extends JTable {

  private static final long serialVersionUID = 7833895429834179419L;
  protected TableSorter sorter;

  public SortableTable(TableModel model) {
    this.sorter = new TableSorter(model);
    setModel(sorter);
    sorter.setTableHeader(this.getTableHeader());
    addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          SortableTable.this.clearSelection();
        }
      }

      @Override
      public void keyReleased(KeyEvent e) {
      }

      @Override
      public void keyTyped(KeyEvent e) {
      }
    });
  }

  public void setBaseModel(TableModel baseModel) {
    sorter.setTableModel(baseModel);
    setModel(sorter);
  }

  public TableSorter getSorter() {
    return sorter;
  }

  public TableModel getBaseModel() {
    return sorter.getTableModel();
  }

  public void setPreferredColumnWidths(double[] fractions) {
    int width = getWidth();
    // Fractions are normalized by their sum and applied to the current width: width 600 with {1,
    // 2, 3} gives 100, 200 and 300. The array needs an entry for each column, and before layout
    // the width is 0.
    double total = DoubleArrays.sum(fractions);
    for (int colIndex = 0; colIndex < this.getColumnModel().getColumnCount(); colIndex++) {
      this.getColumnModel().getColumn(colIndex)
          .setPreferredWidth((int) (width * (fractions[colIndex] / total)));
    }
  }
  
  public int getModelSelectedRow() {
    int selRow = this.getSelectedRow();
    // Returns -1 for no selection without passing it to the sorter.
    if (selRow == -1) return -1;
    return sorter.modelIndex(selRow);
  }
}
