/*
 * Drives the real window end to end. start launches Uploadmanager.main once with login options,
 * and each test logs in again. Helpers read components through MenuUtil.find, and they press
 * buttons and select rows on the event dispatch thread with invokeAndWait. A dialog that a click
 * opens keeps that click from returning, so answer and confirm must start their polling thread
 * before the click. All tests share one window and one server data copy, so files a test creates
 * or deletes stay for the rest.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The window under a display (xvfb-run), against the server stand-in. */
public class WindowTest {
  @ClassRule
  public static TestServer server = new TestServer();
  static String message;
  static final String LOCAL = "stubs/data/local/plan_1234.itf";

  @BeforeClass
  public static void start() {
    // Fills the login fields from these options once for the whole class.
    Uploadmanager.main(new String[] {"-server", server.address, "-user", "demo", "-passwd", "demo"});
  }

  @Before
  public void login() throws Exception {
    // Each test begins with a fresh login with the right password, so a wrong one left by an
    // earlier test does not carry over.
    text("login_password").setText("demo");
    click("login");
  }

  static JTextField text(String id) {
    return (JTextField) MenuUtil.find(id);
  }

  static String status() {
    return ((JLabel) MenuUtil.find("status")).getText();
  }

  static void click(final String id) throws Exception {
    // invokeAndWait returns only after the click's handler has finished, so the next assertion
    // sees its effect.
    SwingUtilities.invokeAndWait(() -> ((AbstractButton) MenuUtil.find(id)).doClick());
  }

  static void select(String id, final Object row) throws Exception {
    final JTable table = (JTable) MenuUtil.find(id);
    // Rows are matched with equals in the table's data Vector: a String in the models table, and a
    // Vector of name, size and date in the files table.
    final int index = SwingUtil.getTableData(table).indexOf(row);
    SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(index, index));
  }

  static Vector files() {
    return SwingUtil.getTableData((JTable) MenuUtil.find("geoshop_files"));
  }

  static Vector row(String name) {
    for (int i = 0; i < files().size(); i++) if (((Vector) files().elementAt(i)).elementAt(0).equals(name)) return (Vector) files().elementAt(i);
    return null;
  }

  /** Answers the next dialog that holds a component of the type, from another thread. */
  static <T> void answer(final Class<T> type, final Consumer<T> action) {
    new Thread(() -> {
      // Polls up to 200 times, 50 ms apart, roughly ten seconds, then gives up without answering.
      for (int i = 0; i < 200; i++) {
        for (Window window : Window.getWindows()) {
          // Only a showing JDialog is searched, which skips the root frame and any hidden dialog.
          final T found = window instanceof JDialog && window.isShowing() ? find(window, type) : null;
          if (found != null) {
            SwingUtilities.invokeLater(() -> action.accept(found));
            return;
          }
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    }).start();
  }

  static void confirm(final int option) {
    answer(JOptionPane.class, pane -> {
      // Setting the value makes the dialog close with that option as its answer. The message is
      // kept for the test to check.
      message = pane.getMessage().toString();
      pane.setValue(option);
    });
  }

  static <T> T find(Container container, Class<T> type) {
    for (Component child : container.getComponents()) {
      if (type.isInstance(child)) return type.cast(child);
      T found = child instanceof Container ? find((Container) child, type) : null;
      if (found != null) return found;
    }
    return null;
  }

  @Test
  public void startFillsTheLoginFields() {
    assertEquals(server.address, text("login_server").getText());
    assertEquals("demo", text("login_user").getText());
    assertTrue(MenuUtil.getRootFrame().isShowing());
  }

  @Test
  public void loginListsTheSortedModelsAndAWrongPasswordShowsTheError() throws Exception {
    assertEquals(Arrays.asList("av", "dm01"), SwingUtil.getTableData((JTable) MenuUtil.find("geoshop_models")));
    text("login_password").setText("wrong");
    confirm(JOptionPane.OK_OPTION);
    // The refused login shows the server's message in the error dialog that confirm answers, and
    // the fields keep their text.
    click("login");
    assertEquals("login refused for user demo", message);
    assertEquals(server.address, text("login_server").getText());
    assertEquals("wrong", text("login_password").getText());
  }

  @Test
  public void aModelListsItsFilesAndRefreshListsThemAgain() throws Exception {
    select("geoshop_models", "av");
    assertNotNull(row("1234.itf"));
    // A file written straight into the model folder appears only after refresh, and its size cell
    // holds the text 3.
    Files.write(new File(server.data, "av/new.itf").toPath(), new byte[3]);
    click("refresh_geoshop_files");
    assertEquals("3", row("new.itf").elementAt(1));
  }

  @Test
  public void deleteAsksAndOnlyYesDeletes() throws Exception {
    File file = new File(server.data, "av/gone.itf");
    Files.write(file.toPath(), new byte[1]);
    select("geoshop_models", "av");
    click("delete_geoshop_file");
    assertEquals("no file selected", status());
    select("geoshop_files", row("gone.itf"));
    // No and closing the dialog both keep the file; only Yes deletes it and drops its row.
    confirm(JOptionPane.NO_OPTION);
    click("delete_geoshop_file");
    assertTrue(file.exists());
    confirm(JOptionPane.CLOSED_OPTION);
    click("delete_geoshop_file");
    assertTrue(file.exists());
    confirm(JOptionPane.YES_OPTION);
    click("delete_geoshop_file");
    assertFalse(file.exists());
    assertNull(row("gone.itf"));
  }

  @Test
  public void chooserOpensInTheDataFolderWithTheModelsExtensionsAndNamesByPatternAndFormat() throws Exception {
    final Object[] seen = new Object[2];
    select("geoshop_models", "dm01");
    answer(JFileChooser.class, chooser -> {
      seen[0] = chooser.getCurrentDirectory();
      seen[1] = chooser.getFileFilter();
      chooser.setSelectedFile(new File(LOCAL).getAbsoluteFile());
      chooser.approveSelection();
    });
    click("select_local_file");
    // Compared canonically, since the chooser's directory and the relative path may differ in
    // form.
    assertEquals(new File("stubs/data/local").getCanonicalFile(), ((File) seen[0]).getCanonicalFile());
    // The filter ignores case, so A.ITF passes, while a zip file falls outside dm01's extensions.
    assertTrue(((ExtensionFileFilter) seen[1]).accept(new File("A.ITF")));
    assertFalse(((ExtensionFileFilter) seen[1]).accept(new File("a.zip")));
    assertEquals(new File(LOCAL).getAbsolutePath(), text("local_file").getText());
    // For dm01 the local name plan_1234.itf turns into the upload name plan.xtf.
    assertEquals("plan.xtf", text("upload_file").getText());
  }

  @Test
  public void aServerFileGivesTheUploadName() throws Exception {
    select("geoshop_models", "av");
    text("local_file").setText(LOCAL);
    select("geoshop_files", row("1234.itf"));
    assertEquals("1234.itf", text("upload_file").getText());
  }

  @Test
  public void checkSendsTheFileAsCheckNameOrShowsTheFailure() throws Exception {
    select("geoshop_models", "av");
    text("local_file").setText(LOCAL);
    click("check_local_file");
    assertEquals("no upload filename selected", status());
    text("upload_file").setText("1234.itf");
    text("local_file").setText("missing.itf");
    click("check_local_file");
    assertEquals("unable to send file to GeoShop", status());
    text("local_file").setText(LOCAL);
    click("check_local_file");
    // A successful check stores the file on the server as check_ plus the upload name.
    assertArrayEquals(Files.readAllBytes(new File(LOCAL).toPath()), Files.readAllBytes(new File(server.data, "upload/check_1234.itf").toPath()));
  }

  @Test
  public void uploadAsksOverwriteForAnyCaseAndCreateOtherwiseAndShowsAFailure() throws Exception {
    select("geoshop_models", "av");
    text("local_file").setText(LOCAL);
    // 1234.ITF differs only in case from the existing 1234.itf and still counts as existing, so
    // the question says overwrite.
    text("upload_file").setText("1234.ITF");
    confirm(JOptionPane.NO_OPTION);
    click("upload_local_file");
    assertEquals("overwrite 1234.ITF in GeoShop model av ?", message);
    confirm(JOptionPane.CLOSED_OPTION);
    click("upload_local_file");
    assertFalse(new File(server.data, "upload/1234.ITF").exists());
    text("upload_file").setText("nodir/fresh.itf");
    confirm(JOptionPane.YES_OPTION);
    click("upload_local_file");
    // The server cannot write into a folder that is missing under upload/, and that failure shows
    // as this status.
    assertEquals("unable to upload file to GeoShop", status());
    text("upload_file").setText("fresh.itf");
    confirm(JOptionPane.YES_OPTION);
    click("upload_local_file");
    // A new name asks create rather than overwrite.
    assertEquals("create fresh.itf in GeoShop model av ?", message);
    assertArrayEquals(Files.readAllBytes(new File(LOCAL).toPath()), Files.readAllBytes(new File(server.data, "upload/fresh.itf").toPath()));
  }

  @Test
  public void aboutShowsTheDialogAndExitOrClosingEndTheProgram() throws Exception {
    click("menu_bar_about");
    assertTrue(MenuUtil.find("about_dialog").isShowing());
    click("close_about");
    assertFalse(MenuUtil.find("about_dialog").isShowing());
    // A manager that allows everything but exit turns System.exit into a SecurityException, so the
    // exit is seen without ending the JVM. finally removes the manager again.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission permission) {}
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      assertExits(() -> ((AbstractButton) MenuUtil.find("menu_bar_exit")).doClick());
      assertExits(() -> MenuUtil.getRootFrame().dispatchEvent(new WindowEvent(MenuUtil.getRootFrame(), WindowEvent.WINDOW_CLOSING)));
      assertNull(Session.getServer());
    } finally {
      System.setSecurityManager(null);
    }
  }

  static void assertExits(Runnable action) throws Exception {
    try {
      SwingUtilities.invokeAndWait(action);
      fail();
    } catch (Exception e) {
      // invokeAndWait wraps what the event thread threw in InvocationTargetException, so the
      // causes are walked down to the SecurityException carrying the exit status.
      Throwable cause = e;
      while (!(cause instanceof SecurityException)) cause = cause.getCause();
      assertEquals("exit 0", cause.getMessage());
    }
  }
}
