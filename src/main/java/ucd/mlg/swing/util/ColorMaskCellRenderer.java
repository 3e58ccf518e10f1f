/*
 * Wraps another table cell renderer and recolors the component it returns, so that rows reported
 * by a MaskProvider stand out. The delegate still produces the text, icon and border, and this
 * class only replaces the foreground and background colors. Selection takes priority over masking.
 */
package ucd.mlg.swing.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorMaskCellRenderer implements TableCellRenderer {

  private static final long serialVersionUID = -5720365291088228633L;
  protected TableCellRenderer delegate;
  protected MaskProvider provider;
  protected Color maskForeground;
  protected Color maskBackground;
  protected boolean mask[];

  public ColorMaskCellRenderer(TableCellRenderer delegate, MaskProvider provider, Color foreground,
      Color background) {
    this.delegate = delegate;
    this.provider = provider;
    this.maskForeground = foreground;
    this.maskBackground = background;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    Component comp = 
      delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // Colors are set on every branch, so a delegate component reused across cells never carries a
    // mask color into an unmasked row.
    if (isSelected) {
      comp.setForeground(table.getSelectionForeground());
      comp.setBackground(table.getSelectionBackground());
    } else {
      // The provider receives the view row index the table is rendering, not a model index.
      if (provider.isMasked(row)) {
        comp.setForeground(maskForeground);
        comp.setBackground(maskBackground);
      } else {
        comp.setForeground(table.getForeground());
        comp.setBackground(table.getBackground());
      }
    }
    return comp;
  }

  public TableCellRenderer getDelegate() {
    return delegate;
  }

  public void setDelegate(TableCellRenderer delegate) {
    this.delegate = delegate;
  }

  public MaskProvider getProvider() {
    return provider;
  }

  public void setProvider(MaskProvider provider) {
    this.provider = provider;
  }

  public Color getMaskForeground() {
    return maskForeground;
  }

  public void setMaskForeground(Color maskForeground) {
    this.maskForeground = maskForeground;
  }

  public Color getMaskBackground() {
    return maskBackground;
  }

  public void setMaskBackground(Color maskBackground) {
    this.maskBackground = maskBackground;
  }
}
