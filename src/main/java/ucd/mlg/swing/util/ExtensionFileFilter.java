package ucd.mlg.swing.util;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that passes directories and files whose names end in "." plus one of the
 * extensions, in any case.
 */
public class ExtensionFileFilter extends FileFilter {

  protected String description;
  protected String[] extensions;

  public ExtensionFileFilter(String description, String[] extensions) {
    this.description = description;
    this.extensions = extensions;
  }

  @Override
  public boolean accept(File f) {
    if (f.isDirectory()) return true;
    String name = f.getName().toLowerCase(Locale.ROOT);
    for (String ext : extensions) {
      if (name.endsWith("." + ext.toLowerCase(Locale.ROOT))) return true;
    }
    return false;
  }

  @Override
  public String getDescription() {
    return description;
  }
}
