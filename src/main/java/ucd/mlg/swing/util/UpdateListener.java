/*
 * Callback interface whose handleUpdate method takes no arguments and returns nothing.
 */
package ucd.mlg.swing.util;

public interface UpdateListener {

  public void handleUpdate();
}
