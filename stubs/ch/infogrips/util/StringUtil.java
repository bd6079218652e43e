package ch.infogrips.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the utility library's string helper.
 */
public class StringUtil {
  /** "a, b,c" gives the Vector [a, b, c]. */
  public static Vector toVector(String list) {
    Vector items = new Vector();
    StringTokenizer tokens = new StringTokenizer(list, ",");
    while (tokens.hasMoreTokens()) {
      String item = tokens.nextToken().trim();
      if (item.length() > 0) items.add(item);
    }
    return items;
  }
}
