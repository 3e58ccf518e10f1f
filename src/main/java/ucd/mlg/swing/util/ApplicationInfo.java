/*
 * Holds an application's name, version, description and URL, set once in the constructor and read
 * through getters; AbstractMainWindow uses the name as its title.
 */
package ucd.mlg.swing.util;

public class ApplicationInfo {

  protected String name;
  protected double version;
  protected String descrption;
  protected String url;

  public ApplicationInfo(String name, double version, String description, String url) {
    this.name = name;
    this.version = version;
    this.descrption = description;
    this.url = url;
  }

  public String getName() {
    return name;
  }

  public double getVersion() {
    return version;
  }

  public String getDescrption() {
    return descrption;
  }

  public String getUrl() {
    return url;
  }
}
