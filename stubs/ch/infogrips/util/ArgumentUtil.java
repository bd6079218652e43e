package ch.infogrips.util;

import java.util.Hashtable;

/**
 * Stand-in for the utility library's command-line helper.
 */
public class ArgumentUtil {
  /** "-name value" pairs by name; a "-name" with no value (such as -help) gets "". */
  public static Hashtable getArguments(String[] args) {
    Hashtable arguments = new Hashtable();
    for (int i = 0; i < args.length; i++) {
      if (!args[i].startsWith("-")) continue;
      if (i + 1 < args.length && !args[i + 1].startsWith("-")) arguments.put(args[i].substring(1), args[++i]);
      else arguments.put(args[i].substring(1), "");
    }
    return arguments;
  }

  /** -proxyHost and -proxyPort set the JVM's HTTP and HTTPS proxy. */
  public static void setProxy(Hashtable arguments) {
    String[] names = {"proxyHost", "proxyPort"};
    for (int i = 0; i < names.length; i++) {
      String value = (String) arguments.get(names[i]);
      if (value == null) continue;
      System.setProperty("http." + names[i], value);
      System.setProperty("https." + names[i], value);
    }
  }
}
