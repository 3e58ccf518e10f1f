/*
 * Renders table cells as text produced by String.format with a configurable pattern, keeping the
 * default renderer's colors and border.
 */
package ucd.mlg.swing.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FormattedCellRenderer extends DefaultTableCellRenderer {

  private static final long serialVersionUID = 2906158636987810824L;
  protected String formatString;

  public FormattedCellRenderer(String formatString, int alignment) {
    this.formatString = formatString;
    setHorizontalAlignment(alignment);
  }

  public FormattedCellRenderer(String formatString) {
    this.formatString = formatString;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    // The superclass sets colors, border and default text first, and the text is then overwritten.
    // For example, "%.2f" with 3.14159 shows 3.14, and a null value or null pattern shows an empty
    // cell.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value != null && this.formatString != null) {
      setText(String.format(this.formatString, value));
    } else {
      setText("");
    }
    return this;
  }

  public String getFormatString() {
    return formatString;
  }

  public void setFormatString(String formatString) {
    this.formatString = formatString;
  }

}
