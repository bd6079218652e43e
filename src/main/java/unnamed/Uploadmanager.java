/*
 * Entry point that parses the arguments into Session params. It then either runs a one-shot
 * upload, delete or help command and exits with status 0 on success or 1 on failure, or builds the
 * Swing GUI from SwixML descriptions and shows the main window with the login fields prefilled
 * from the arguments. Closing the window disconnects before the exit command runs.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.swixml.SwingEngine;

public class Uploadmanager {
  public static class windowListener implements WindowListener {
    public void windowActivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    /**
     * Disconnects before handing over to the exit command.
     */
    public void windowClosing(WindowEvent e) {
      Session.disconnect();
      MenuControler.command_exit(null);
    }
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}	
    public void windowDeactivated(WindowEvent e) {}
  }
    
  public static void init() {
    // The locale is set before any description is loaded, and the controllers are initialised only
    // after both descriptions are registered with MenuUtil.
    Locale.setDefault(new Locale("en"));
    SwingEngine root = new SwingEngine("gui/xml/root.xml");
    MenuUtil.init(root);

    JFrame root_frame = (JFrame) root.getRootComponent();
    root_frame.addWindowListener(new windowListener());
    SwingEngine about = new SwingEngine("gui/xml/about.xml");
    MenuUtil.init(about);
    
    MenuControler.init();
    LoginControler.init();
  }
  
  public static void main(String args[]) {
    try {
      Session.initParams(args);
      // Only the first present flag among upload, delete and help is honoured, in that order. Help
      // always exits with status 0.
      if (Session.getParam("upload")!= null) {
	if (CommandControler.command_upload()){
	  System.exit(0);
	}else{
	  System.exit(1);
	}
      }else if(Session.getParam("delete") != null){
	if (CommandControler.command_delete()){
	  System.exit(0);
	}else{
	  System.exit(1);
	}
      }else if(Session.getParam("help") != null){
	CommandControler.command_help();
	System.exit(0);
      }
      init();
      MenuUtil.find("menu_bar_exit").setVisible(true);
      MenuUtil.find("login_server_label").setVisible(true);
      MenuUtil.find("login_server").setVisible(true);
      String server = Session.getParam("server");
      if(server != null) ((JTextField) MenuUtil.find("login_server")).setText(server);
      String user = Session.getParam("user");
      if(user != null) ((JTextField) MenuUtil.find("login_user")).setText(user);
      String passwd = Session.getParam("passwd");
      if(passwd != null) ((JPasswordField) MenuUtil.find("login_password")).setText(passwd);
      // "password" is applied after "passwd", so it wins when both are given.
      String password = Session.getParam("password");
      if(password != null) ((JPasswordField) MenuUtil.find("login_password")).setText(password);
      MenuUtil.getRootFrame().show();
    } catch(Exception exc) {
      exc.printStackTrace();
    }
  }
}
