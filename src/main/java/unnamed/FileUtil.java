package unnamed;

import java.io.File;

public class FileUtil {
  /** "plan.xtf" with extension "itf" gives "plan.itf"; a name without one gets it added. */
  public static String replaceExtension(String filename, String extension) {
    int dot = filename.lastIndexOf('.');
    return (dot < 0 ? filename : filename.substring(0, dot)) + "." + extension;
  }

  public static boolean fileExists(String path) {
    return new File(path).isFile();
  }
}
