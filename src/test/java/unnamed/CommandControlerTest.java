/*
 * Runs the batch commands against a live upload server that TestServer starts for the class. Each
 * test sets its options through Session.initParams before calling a CommandControler method. The
 * server's model folders and its upload folder are then read directly on disk to confirm what
 * arrived or was removed.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.ClassRule;
import org.junit.Test;

public class CommandControlerTest {
  @ClassRule
  public static TestServer server = new TestServer();

  private static void params(String... args) {
    Session.initParams(args);
  }

  @Test
  public void uploadSendsTheFileAndPasswordWinsOverPasswd() throws Exception {
    String local = "stubs/data/local/plan_1234.itf";
    // Both password options are given with different values, so a successful upload shows that
    // -password was the one used.
    params("-upload", local, "-server", server.address, "-user", "demo", "-passwd", "wrong", "-password", "demo");
    assertTrue(CommandControler.command_upload());
    assertArrayEquals(Files.readAllBytes(Paths.get(local)), Files.readAllBytes(new File(server.data, "upload/plan_1234.itf").toPath()));
  }

  @Test
  public void uploadWithAWrongPasswordFailsAfterItsTries() {
    params("-upload", "stubs/data/local/plan_1234.itf", "-server", server.address, "-user", "demo", "-password", "wrong", "-retry", "2");
    assertFalse(CommandControler.command_upload());
  }

  @Test
  public void deleteRemovesTheFileAndFailsOnAMissingOne() {
    params("-delete", "plan.xtf", "-model", "dm01", "-server", server.address, "-user", "demo", "-password", "demo");
    assertTrue(CommandControler.command_delete());
    assertFalse(new File(server.data, "dm01/plan.xtf").exists());
    // A second delete of the same name fails, because the server answers that the file is not
    // found.
    assertFalse(CommandControler.command_delete());
  }

  @Test
  public void helpNamesEveryOption() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped for a buffer so the help text can be searched. finally restores it
    // even when an assertion fails.
    System.setOut(new PrintStream(printed));
    try {
      params("-help");
      assertNotNull(Session.getParam("help"));
      CommandControler.command_help();
    } finally {
      System.setOut(out);
    }
    String[] options = {"-upload", "-delete", "-model", "-server", "-user", "-password", "-passwd", "-retry", "-timeout", "-proxyHost", "-proxyPort", "-help"};
    for (int i = 0; i < options.length; i++) assertTrue(options[i], printed.toString().contains(options[i] + " "));
  }
}
