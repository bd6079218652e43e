/*
 * Wires every button and table of the rendered windows to handler methods by name. init adds one
 * listener per component, and each event becomes a reflective call to a static
 * command_NAME(EventObject) on the first class in controlers that has one. Buttons supply the
 * event's action command. A table's listener carries the "actionCommand" client property it had at
 * init. MenuUtil.init must have added the engines before init runs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.swixml.SwingEngine;

/**
 * Hands each button's action command, and each table's "actionCommand" attribute when a row is
 * chosen, to the controllers' command_&lt;action command&gt; handler. Holds the menu's handlers.
 */
public class MenuControler implements ActionListener, ListSelectionListener {
  /**
   * Search order of the dispatch: a handler name defined in more than one class runs only in the
   * first.
   */
  private static Class[] controlers = {MenuControler.class, LoginControler.class, CheckUploadControler.class};
  private String command;

  private MenuControler(String command) {
    this.command = command;
  }

  public static void init() {
    for (int i = 0; i < MenuUtil.engines.size(); i++) {
      Iterator components = ((SwingEngine) MenuUtil.engines.elementAt(i)).getAllComponentItertor();
      while (components.hasNext()) {
        Object component = components.next();
        if (component instanceof AbstractButton) ((AbstractButton) component).addActionListener(new MenuControler(null));
        if (component instanceof JTable) {
          JTable table = (JTable) component;
          table.getSelectionModel().addListSelectionListener(new MenuControler((String) table.getClientProperty("actionCommand")));
        }
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    command(e.getActionCommand(), e);
  }

  public void valueChanged(ListSelectionEvent e) {
    // Skips the events of a selection that is still changing, so a handler runs once for each
    // finished choice.
    if (!e.getValueIsAdjusting()) command(command, e);
  }

  private static void command(String name, EventObject e) {
    for (int i = 0; i < controlers.length; i++) {
      try {
        // The handler must be public and static, since getMethod finds only public methods and
        // invoke gets no instance.
        controlers[i].getMethod("command_" + name, EventObject.class).invoke(null, e);
        return;
      } catch (NoSuchMethodException ex) {
      } catch (Exception ex) {
        // An exception thrown by a found handler arrives wrapped in InvocationTargetException and
        // is rethrown unchecked. A name that no class defines falls through every class and does
        // nothing.
        throw new RuntimeException(ex);
      }
    }
  }

  public static void command_exit(EventObject e) {
    System.exit(0);
  }

  public static void command_about(EventObject e) {
    MenuUtil.find("about_dialog").setVisible(true);
  }

  public static void command_close_about(EventObject e) {
    MenuUtil.find("about_dialog").setVisible(false);
  }
}
