/*
 * Keeps the SwingEngines of the rendered windows, added by init, and finds components by id across
 * them, the first engine that knows the id winning. The status and cursor helpers and the error
 * dialog use that search for the "status" label and "root_frame".
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.swixml.SwingEngine;

/**
 * The rendered windows: their components by id, the status line and the error dialog.
 */
public class MenuUtil {
  static Vector engines = new Vector(2);

  public static void init(SwingEngine engine) {
    engines.add(engine);
  }

  public static Component find(String id) {
    for (int i = 0; i < engines.size(); i++) {
      Component component = ((SwingEngine) engines.elementAt(i)).find(id);
      if (component != null) return component;
    }
    // null when no engine knows the id.
    return null;
  }

  public static JFrame getRootFrame() {
    return (JFrame) find("root_frame");
  }

  /**
   * Sets the status text and the wait cursor; stopWait must follow on every path, as
   * LoginControler does after success and failure.
   */
  public static void startWait(String message) {
    ((JLabel) find("status")).setText(message);
    getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static void stopWait(String message) {
    ((JLabel) find("status")).setText(message);
    getRootFrame().setCursor(Cursor.getDefaultCursor());
  }

  public static void error(Exception e) {
    JOptionPane.showMessageDialog(getRootFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  }
}
