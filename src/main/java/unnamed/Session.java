/*
 * Static facade over one shared UploadSession that holds the connection details, reads per-model
 * settings from the server's preference table and streams files to the server in chunks. Models
 * are derived from privileges prefixed "upload_", and per-model preferences are keyed
 * "upload.<model>_<setting>". Command-line arguments live in params, and the options table is sent
 * with every chunk of every upload. Every server call goes through the single static session
 * object.
 */
package unnamed;

import ch.infogrips.service.geoshop.upload.UploadException;
import ch.infogrips.service.geoshop.upload.UploadSession;
import ch.infogrips.util.ArgumentUtil;
import ch.infogrips.util.SortVector;
import ch.infogrips.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Session
{
  private static UploadSession session = new UploadSession();
  private static String server;
  private static String user;
  private static String password;

  private static Hashtable options = new Hashtable(10);
  private static Hashtable params = new Hashtable(10);

  public Session()
  {
  }

  public
  static void connect(String server,String user,String password)
    throws UploadException
    {
      Session.server = server;
      Session.user = user;
      Session.password = password;
      if (!server.startsWith("http://") && !server.startsWith("https://")) {
	int index = server.indexOf(":");
	if (index == -1) server = "http://"+server+":3501";
	else if (index > 0) server = "http://"+server;
      }
      session.connect(server,user,password);
    }


  public
  static void disconnect()
  {
    // The stored details are cleared only when session.disconnect succeeds, and any exception is
    // dropped.
    if (session != null) try {
      session.disconnect();
      Session.server = null;
      Session.user = null;
      Session.password = null;
    } catch(Exception e) {
    }
  }

  public
  static Vector getPrivileges()
    throws UploadException
    {
      return session.getPrivileges();
    }

  public
  static Hashtable getPreferences()
    throws UploadException
    {
      return session.getPreferences();
    }
  
  public
  static Vector getFiles(String model)
    throws UploadException
    {
      try {
	return session.getFiles(model);
      } catch  (Exception e) {
	throw e;
      }
    }

  private
  static void uploadFileWithOptions(String upload_name,byte[] b,Hashtable options)
    throws Exception
    {
      // Each chunk is tried up to four times, printing "0" per failed attempt and "#" on success,
      // and the fourth failure is rethrown. Three failures followed by a success print "000#".
      for (int i=0;i<4;i++) {
	try {
	  session.uploadFileWithOptions(upload_name,b,options);
	  System.out.print("#");
	  return;
	} catch(Exception e) {
	  System.out.print("0");
	  if (i >= 3) throw(e);
	}
      }
    }
  
  /**
   * Each read is copied into an array of exactly len bytes, so a short last chunk is not padded. A
   * null chunk follows the data, so an empty file sends only that. Any exception, including a
   * missing file or a chunk failing four times, returns false. A buffer_size of 0 reads nothing
   * and sends only the null chunk.
   */
  public
  static boolean uploadFile(String fname,String upload_name,int buffer_size)
    {
      BufferedInputStream input = null;
      try {
	input =
	new BufferedInputStream(new FileInputStream(fname));
        
	int len;
	while (true) {
	  byte[] buffer= new byte[buffer_size];
	  len= input.read(buffer);
	  if (len <= 0) break;
	  byte[] b = new byte[len];
	  for (int i=0;i<len;i++) b[i] = buffer[i];
	  uploadFileWithOptions(upload_name,b,options);
	}
	// a null chunk marks the end of the upload
	uploadFileWithOptions(upload_name,null,options);
	System.out.println(".");

	input.close();
	return true;
      } catch(Exception e) {
	System.out.println("\n"+e.toString());
	if (input != null) try { input.close(); } catch(Exception e1) {}
	return false;
      }
    }

  public
  static void deleteFile(String model,String fname)
    throws UploadException
    {
      session.deleteFile(model,fname);
    }


  public
  static String getServer()
  {
    return server;
  }


  public
  static String getDataDir(String model)
  {
    try {
      // Preferences are fetched from the session again for the fallback key.
      String data_dir = (String) getPreferences().get("upload."+model+"_data_dir");
      if (data_dir != null) return data_dir;
      return (String) getPreferences().get("upload.data_dir");
    }catch(Exception e) {
      return null;
    }
    
  }


  public
  static Vector getExtensions(String model)
  {
    String extensions = null;
    try {
      extensions = (String) getPreferences().get("upload."+model+"_extensions");
    }catch(Exception e) {
    }
    // The same default applies when the key is missing and when the preference lookup throws.
    if (extensions == null) extensions = "zip,itf,xtf";
    return StringUtil.toVector(extensions);
  }


  public
  static String getFormat(String model)
  {
    try {
      // Null when the preference is unset or cannot be read, and the same holds for getPattern.
      return (String) getPreferences().get("upload."+model+"_format");
    } catch(Exception e) {
    }
    return null;
  }


  public
  static String getPattern(String model)
  {
    try {
      return (String) getPreferences().get("upload."+model+"_pattern");
    } catch(Exception e) {
    }
    return null;
  }

  /**
   * Expands the "upload_<model>" preference into keys, so model "m" with item "a" gives
   * "upload_m_a". The result is empty when the key is missing, and on error the failure is also
   * reported through MenuUtil.
   */
  public
  static Vector getPreferences(String selectedmodel)
  {
     try {
	  Vector input  = new Vector();
	  Vector output = new Vector();
      Hashtable input_table = getPreferences();
      String value = "upload_"+selectedmodel;
      if(input_table.get(value)==null) return output;
      String inputs = input_table.get(value).toString().trim();
      input = StringUtil.toVector(inputs);
	  for (int i=0; i<input.size();i++){
		String concat = input.elementAt(i).toString();
		output.addElement(value+"_"+concat);
	  }
	  return output;
     } catch (Exception e) {
    	 MenuUtil.stopWait("unable to get preferences for filefilter");
    	 MenuUtil.error(e);
    	 return new Vector(0);
     }
  }

  /**
   * Keeps privileges starting with "upload_" and strips those 7 characters, so "upload_roads"
   * becomes model "roads". The result is sorted, and empty when privileges cannot be read.
   */
  public
  static Vector getModels()
    {
      Vector privileges;
      try {
	privileges = getPrivileges();
      } catch (Exception e) {
	return new Vector(0);
      }
      Vector models = new Vector(10);
      for (int i=0;i<privileges.size();i++) {
	if (privileges.elementAt(i).toString().startsWith("upload_")) {
	  String value = (String) privileges.elementAt(i);
	  models.add(value.substring(7));
	}
      }
      SortVector.sort(models);
      return models;
    }
    
  public static void setOption(String name, String value)
  {
    // A null name is ignored and a null value is stored as "", because Hashtable rejects null keys
    // and values.
    if(name==null) return;
    if(value==null) value="";
    options.put(name,value);
  }

  public static void initParams(String args[])
  {
    // Replaces the whole params table and sets up the proxy from the parsed arguments.
    params = ArgumentUtil.getArguments(args);
    ArgumentUtil.setProxy(params);
  }
  
  public static String getParam(String param)
  {
    return (String) params.get(param);
  }

  public static Hashtable getParams()
  {
    return params;
  }
  public static void setParam(String param,String value)
  {
    params.put(param,value);
  }
}
