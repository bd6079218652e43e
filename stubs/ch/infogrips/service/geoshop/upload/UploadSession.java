/*
 * Talks to UploadServer over HTTP. connect keeps the session id that the server returns, and every
 * other method is one request to url/operation carrying that id. Any non-200 answer or I/O error
 * becomes an UploadException with the server's message.
 */
package ch.infogrips.service.geoshop.upload;

import ch.infogrips.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;

/**
 * Stand-in for the upload client library: one connection to the upload server over HTTP (the
 * server stand-in is uploadserver.UploadServer). Every failure is thrown as an UploadException.
 */
public class UploadSession {
  private String url;
  private String session = "";

  public void connect(String url, String user, String password) throws UploadException {
    this.url = url;
    session = call("connect", "user=" + encode(user) + "&password=" + encode(password), null);
  }

  public void disconnect() throws UploadException {
    try {
      call("disconnect", "", null);
    } finally {
      session = "";
    }
  }

  /** The privileges of the connected user, such as "upload_av". */
  public Vector getPrivileges() throws UploadException {
    return StringUtil.toVector(call("privileges", "", null));
  }

  public Hashtable getPreferences() throws UploadException {
    Properties preferences = new Properties();
    try {
      preferences.load(new StringReader(call("preferences", "", null)));
    } catch (IOException e) {
      throw new UploadException(e.toString());
    }
    return preferences;
  }

  /** One row a file of the model: a Vector of name, size and date. */
  public Vector getFiles(String model) throws UploadException {
    Vector files = new Vector();
    String[] lines = call("files", "model=" + encode(model), null).split("\n");
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].length() > 0) files.add(new Vector(Arrays.asList(lines[i].split("\t"))));
    }
    return files;
  }

  /** Sends the next chunk of the file; a null chunk ends it. */
  public void uploadFileWithOptions(String name, byte[] chunk, Hashtable options) throws UploadException {
    call("upload", "name=" + encode(name) + (chunk == null ? "&end=1" : ""), chunk);
  }

  public void deleteFile(String model, String name) throws UploadException {
    call("delete", "model=" + encode(model) + "&name=" + encode(name), null);
  }

  private static String encode(String value) throws UploadException {
    try {
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (IOException e) {
      throw new UploadException(e.toString());
    }
  }

  private String call(String operation, String query, byte[] body) throws UploadException {
    if (url == null) throw new UploadException("not connected");
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + operation + "?session=" + encode(session) + "&" + query).openConnection();
      if (body != null) {
        connection.setDoOutput(true);
        connection.getOutputStream().write(body);
      }
      boolean ok = connection.getResponseCode() == 200;
      InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
      Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
      String answer = scanner.hasNext() ? scanner.next() : "";
      in.close();
      if (!ok) throw new UploadException(answer);
      return answer;
    } catch (IOException e) {
      throw new UploadException(e.toString());
    }
  }
}
