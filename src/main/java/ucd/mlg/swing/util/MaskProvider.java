/*
 * Tells a ColorMaskCellRenderer which table rows to draw in mask colors.
 */
package ucd.mlg.swing.util;

public interface MaskProvider {
  
  public boolean isMasked(int row);
}
