/*
 * Runs the batch commands: each command_ method reads its options through Session.getParam, so
 * Session.initParams must have filled them first. It then does one upload, delete or help print
 * and reports on System.out or through its boolean result. Upload hands everything to
 * UploadClient.uploadFile, with the numbers parsed by getParam. Delete opens its own Session
 * connection and disconnects in finally.
 */
package unnamed;

/**
 * Batch mode: the -upload, -delete and -help commands, with the options read by Session.initParams.
 */
public class CommandControler {
  /** Both "passwd" and "password" are accepted, as in the window; "password" wins. */
  private static String getPassword() {
    String password = Session.getParam("password");
    return password != null ? password : Session.getParam("passwd");
  }

  private static int getParam(String name, int value) {
    String param = Session.getParam(name);
    // An absent option gives the default, so no -retry gives 3. A value that is not a number makes
    // Integer.parseInt throw NumberFormatException out to the caller.
    return param == null ? value : Integer.parseInt(param);
  }

  /** Sends the file in chunks of 200000 bytes, the window's chunk size. */
  public static boolean command_upload() {
    // Returns whatever UploadClient.uploadFile reports, with 3 tries and 60 seconds when -retry
    // and -timeout are absent, as the help text states.
    return UploadClient.uploadFile(Session.getParam("server"), Session.getParam("user"), getPassword(),
        Session.getParam("upload"), getParam("retry", 3), getParam("timeout", 60), 200000);
  }

  public static boolean command_delete() {
    String model = Session.getParam("model");
    String name = Session.getParam("delete");
    try {
      // Any failure of connect or deleteFile, such as a name missing from the model, lands in the
      // catch, prints its message and gives false.
      Session.connect(Session.getParam("server"), Session.getParam("user"), getPassword());
      Session.deleteFile(model, name);
      System.out.println("file " + name + " deleted from model " + model);
      return true;
    } catch (Exception e) {
      System.out.println("error " + e.getMessage());
      return false;
    } finally {
      // Runs after success and failure alike, including a connect that failed.
      Session.disconnect();
    }
  }

  public static void command_help() {
    System.out.println("usage: java -jar uploadmanager.jar [options]\n"
        + "  -upload FILE           send FILE to the server and exit\n"
        + "  -delete NAME           delete the file NAME of -model from the server and exit\n"
        + "  -model MODEL           the model of -delete\n"
        + "  -server HOST[:PORT]    the upload server (port 3501 when none is given) or its URL\n"
        + "  -user USER             the user name\n"
        + "  -password PASSWORD     the password (-passwd too; -password wins)\n"
        + "  -retry N               tries of -upload (default 3)\n"
        + "  -timeout SECONDS       timeout of -upload (default 60)\n"
        + "  -proxyHost HOST        HTTP proxy\n"
        + "  -proxyPort PORT        HTTP proxy port\n"
        + "  -help                  this text\n"
        + "Without -upload, -delete or -help the window opens, its login filled from -server, -user and -password.");
  }
}
