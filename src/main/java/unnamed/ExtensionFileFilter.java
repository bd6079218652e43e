package unnamed;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * Lets a file chooser show folders and the files with one of the extensions, in any case.
 */
public class ExtensionFileFilter extends FileFilter {
  private Vector extensions = new Vector(0);

  public void setExtensions(Vector extensions) {
    this.extensions = extensions;
  }

  public boolean accept(File f) {
    if (f.isDirectory()) return true;
    String name = f.getName().toLowerCase();
    for (int i = 0; i < extensions.size(); i++) {
      if (name.endsWith("." + extensions.elementAt(i).toString().toLowerCase())) return true;
    }
    return false;
  }

  public String getDescription() {
    return "files " + extensions;
  }
}
