package ch.infogrips.util;

import java.util.Collections;
import java.util.Vector;

/**
 * Stand-in for the utility library's sort: sorts a Vector of Strings in place.
 */
public class SortVector {
  public static void sort(Vector strings) {
    Collections.sort(strings);
  }
}
