package ucd.mlg.swing.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorted view of another TableModel, by one column at a time. Numbers compare as numbers, other
 * Comparable values through compareTo, anything else by its text; nulls come first and ties keep
 * the base order. Every change in the base model re-sorts the rows and reaches the table as a
 * data change, so columns and their renderers stay as they are.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

  private static final long serialVersionUID = -3405235839137604836L;
  public static final int DESCENDING = -1;
  public static final int NOT_SORTED = 0;
  public static final int ASCENDING = 1;

  protected TableModel tableModel;
  protected int sortColumn = -1;
  protected int sortStatus = NOT_SORTED;
  /**
   * View row to base row, or null when it has to be rebuilt.
   */
  private int[] viewToModel;

  public TableSorter(TableModel tableModel) {
    setTableModel(tableModel);
  }

  public TableModel getTableModel() {
    return tableModel;
  }

  /**
   * Replaces the base model. The sort is dropped, since the new model may have other columns.
   */
  public void setTableModel(TableModel tableModel) {
    if (this.tableModel != null) {
      this.tableModel.removeTableModelListener(this);
    }
    this.tableModel = tableModel;
    tableModel.addTableModelListener(this);
    sortColumn = -1;
    sortStatus = NOT_SORTED;
    viewToModel = null;
    fireTableStructureChanged();
  }

  /**
   * A click on a column header sorts by that column: ascending first, and the other way round on
   * each further click.
   */
  public void setTableHeader(JTableHeader tableHeader) {
    tableHeader.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        JTableHeader header = (JTableHeader) e.getSource();
        int viewColumn = header.columnAtPoint(e.getPoint());
        if (viewColumn < 0) return;
        int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
        setSortingStatus(column, column == sortColumn && sortStatus == ASCENDING ? DESCENDING : ASCENDING);
        header.repaint();
      }
    });
  }

  /**
   * @param status ASCENDING (1), DESCENDING (-1) or NOT_SORTED (0)
   */
  public void setSortingStatus(int column, int status) {
    sortColumn = status == NOT_SORTED ? -1 : column;
    sortStatus = status;
    viewToModel = null;
    fireTableDataChanged();
  }

  /**
   * The base model row shown at the given view row.
   */
  public int modelIndex(int viewIndex) {
    return getViewToModel()[viewIndex];
  }

  private int[] getViewToModel() {
    int rowCount = tableModel.getRowCount();
    if (viewToModel == null || viewToModel.length != rowCount) {
      Integer[] rows = new Integer[rowCount];
      for (int row = 0; row < rowCount; row++) {
        rows[row] = row;
      }
      if (sortStatus != NOT_SORTED) {
        // Arrays.sort on objects is stable, so equal values keep their base order.
        Arrays.sort(rows, new Comparator<Integer>() {
          @Override
          public int compare(Integer row1, Integer row2) {
            return sortStatus * compareValues(tableModel.getValueAt(row1, sortColumn),
                tableModel.getValueAt(row2, sortColumn));
          }
        });
      }
      viewToModel = new int[rowCount];
      for (int row = 0; row < rowCount; row++) {
        viewToModel[row] = rows[row];
      }
    }
    return viewToModel;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected int compareValues(Object o1, Object o2) {
    if (o1 == null || o2 == null) {
      return o1 == null ? (o2 == null ? 0 : -1) : 1;
    } else if (o1 instanceof Number && o2 instanceof Number) {
      return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
    } else if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
      return ((Comparable) o1).compareTo(o2);
    }
    return o1.toString().compareTo(o2.toString());
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    viewToModel = null;
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
      fireTableStructureChanged();
    } else {
      fireTableDataChanged();
    }
  }

  @Override
  public int getRowCount() {
    return tableModel.getRowCount();
  }

  @Override
  public int getColumnCount() {
    return tableModel.getColumnCount();
  }

  @Override
  public String getColumnName(int column) {
    return tableModel.getColumnName(column);
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return tableModel.getColumnClass(column);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return tableModel.isCellEditable(modelIndex(row), column);
  }

  @Override
  public Object getValueAt(int row, int column) {
    return tableModel.getValueAt(modelIndex(row), column);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    tableModel.setValueAt(value, modelIndex(row), column);
  }
}
