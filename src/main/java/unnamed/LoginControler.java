/*
 * Logs in from the window. command_login is reached through MenuControler's dispatch and connects
 * the Session with the three login fields. It then refills the upload panel through
 * CheckUploadControler.init, while the status line and the cursor show the progress.
 */
package unnamed;

import javax.swing.JTextField;

public class LoginControler {
  /** Shows the upload panel empty until a login fills it. */
  public static void init() {
    CheckUploadControler.init();
  }

  public static void command_login(java.util.EventObject e) {
    String server = ((JTextField) MenuUtil.find("login_server")).getText().trim();
    try {
      MenuUtil.startWait("connecting to server " + server);
      // The password is passed as typed, not trimmed like the server and user.
      Session.connect(server, ((JTextField) MenuUtil.find("login_user")).getText().trim(), ((JTextField) MenuUtil.find("login_password")).getText());
      CheckUploadControler.init();
      MenuUtil.stopWait("connected to server " + server);
    } catch (Exception ex) {
      MenuUtil.stopWait("unable to connect to server " + server);
      MenuUtil.error(ex);
    }
  }
}
