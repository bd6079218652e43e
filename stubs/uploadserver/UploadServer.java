/*
 * Serves the upload calls on the loopback address. handle turns the path into an operation and the
 * query into decoded parameters. answer checks the password on connect or the session id on later
 * calls, then lists, deletes or stores files under the data folder. Any exception becomes a 400
 * reply with its message as the body.
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the upload server, on loopback, for the client stand-in UploadSession. The data
 * folder holds server.properties (user.NAME.password, user.NAME.privileges; every other key is a
 * preference), one folder a model with its files, and upload/, where finished uploads go.
 * Usage: java -cp uploadmanager.jar uploadserver.UploadServer PORT DATA_FOLDER
 */
public class UploadServer implements HttpHandler {
  private File data;
  private Properties settings = new Properties();
  private Hashtable sessions = new Hashtable();
  private Hashtable uploads = new Hashtable();

  public UploadServer(File data) throws IOException {
    this.data = data;
    InputStream in = new FileInputStream(new File(data, "server.properties"));
    settings.load(in);
    in.close();
  }

  public static HttpServer start(int port, File data) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new UploadServer(data));
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("upload server on localhost:" + server.getAddress().getPort() + " with data " + args[1]);
  }

  public void handle(HttpExchange exchange) throws IOException {
    int code = 200;
    String answer;
    try {
      answer = answer(exchange.getRequestURI().getPath().substring(1), exchange.getRequestURI().getRawQuery(), exchange.getRequestBody());
    } catch (Exception e) {
      code = 400;
      answer = e.getMessage();
    }
    byte[] bytes = answer.getBytes("UTF-8");
    // An empty answer is sent with length -1, which HttpServer takes as a reply with no body.
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  private String answer(String operation, String rawQuery, InputStream body) throws Exception {
    Hashtable query = new Hashtable();
    String[] pairs = rawQuery == null ? new String[0] : rawQuery.split("&");
    for (int i = 0; i < pairs.length; i++) {
      int equals = pairs[i].indexOf('=');
      if (equals > 0) query.put(pairs[i].substring(0, equals), URLDecoder.decode(pairs[i].substring(equals + 1), "UTF-8"));
    }
    if (operation.equals("connect")) {
      if (!String.valueOf(query.get("password")).equals(settings.getProperty("user." + query.get("user") + ".password"))) {
        throw new Exception("login refused for user " + query.get("user"));
      }
      String session = UUID.randomUUID().toString();
      sessions.put(session, query.get("user"));
      return session;
    }
    String session = (String) query.get("session");
    String user = (String) sessions.get(session);
    if (user == null) throw new Exception("not connected");
    String model = (String) query.get("model");
    String name = (String) query.get("name");
    if (operation.equals("disconnect")) {
      sessions.remove(session);
    } else if (operation.equals("privileges")) {
      return settings.getProperty("user." + user + ".privileges", "");
    } else if (operation.equals("preferences")) {
      Properties preferences = new Properties();
      for (Enumeration keys = settings.propertyNames(); keys.hasMoreElements();) {
        String key = (String) keys.nextElement();
        if (!key.startsWith("user.")) preferences.setProperty(key, settings.getProperty(key));
      }
      StringWriter out = new StringWriter();
      preferences.store(out, null);
      return out.toString();
    } else if (operation.equals("files")) {
      File[] files = new File(data, model).listFiles();
      if (files == null) throw new Exception("no model " + model);
      Arrays.sort(files);
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      StringBuffer list = new StringBuffer();
      for (int i = 0; i < files.length; i++) {
        list.append(files[i].getName() + "\t" + files[i].length() + "\t" + format.format(new Date(files[i].lastModified())) + "\n");
      }
      return list.toString();
    } else if (operation.equals("delete")) {
      if (!new File(new File(data, model), name).delete()) throw new Exception("file " + name + " not found in model " + model);
    } else if (operation.equals("upload")) {
      // Chunks of one upload are kept by session and name until the closing call writes the file.
      String key = session + "/" + name;
      ByteArrayOutputStream file = (ByteArrayOutputStream) uploads.get(key);
      if (file == null) uploads.put(key, file = new ByteArrayOutputStream());
      byte[] buffer = new byte[8192];
      for (int n; (n = body.read(buffer)) > 0;) file.write(buffer, 0, n);
      if (query.get("end") != null) {
        uploads.remove(key);
        new File(data, "upload").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(new File(data, "upload"), name));
        file.writeTo(out);
        out.close();
      }
    } else {
      throw new Exception("unknown call " + operation);
    }
    return "";
  }
}
