/*
 * Performs a file upload with a number of attempts. uploadFile stores the settings in static
 * fields, then each attempt builds an UploadClient that holds only its attempt number and
 * connects, sends the file under its bare name and disconnects. The static connected flag is
 * shared between sendFile and the retry loop, which disconnects if a connection is still open. Log
 * lines carry the attempt number.
 */
package unnamed;

import java.io.File;
import java.net.UnknownHostException;

class UploadClient {
  private static boolean connected;
  private static String server;
  private static String user;
  private static String password;
  private static String filename;
  private static boolean sendStatus;
  private static int timeout;
  private static int buffer_size;
  
  private int run;
  
  public UploadClient(int run) {
    this.run = run;
  }
  
  /**
   * A positive run gives an indented, numbered line such as "   2: message", and run 0 or below
   * prints the message bare.
   */
  private static void log_print(int run,String message) {
    if (run > 0) {
      System.out.print("   "+run+": "+message);
    }else{
      System.out.print(message);
    }
  }
  
  private static void log(int run,String message) {
    log_print(run,message+"\r\n");
  }
  
  private static void error(int run,String message) {
    log(run,"error "+message);
  }
  
  private boolean sendFile() {
    try{
      connected = false;
      try{
        Session.connect(server,user,password);
        connected = true;
        log(run,"connected to server "+server);
      }catch(Exception e){
        // Both branches give up on this attempt. Only the logged message differs.
        if(e instanceof UnknownHostException) {
          error(run,"unable to connect to server "+server+" "+e);
          return false;
        }else{
          error(run,e.getMessage());
        }
        return false;
      }
      
      log_print(run,"sending file "+filename+" ");
      File f = new File(filename);
      // Sends under the name without its directory, so "/data/plan.xtf" goes up as "plan.xtf".
      boolean status = Session.uploadFile(filename,f.getName(),buffer_size);
      Session.disconnect();
      connected = false;
      log(run,"disconnected from server "+server+".");
      return status;
    }catch(Exception e){
      error(run,e.getMessage());
      if(connected){try{
        Session.disconnect();
        log(run,"disconnected from server "+server+".");
        }catch(Exception e1){}
      }
      connected = false;
      return false;
    }
  }
  
  public static boolean uploadFile(String server,String user,String password,String filename, int retry, int timeout,int buffer_size){
    UploadClient.server = server;
    UploadClient.user = user;
    UploadClient.password = password;
    UploadClient.filename = filename;
    UploadClient.timeout = timeout;
    UploadClient.buffer_size = buffer_size;
    
    // retry is the number of attempts, and the loop stops at the first success. With retry at 0 or
    // below the loop does not run and the last stored sendStatus is returned.
    for(int i=0;i<retry;i++) {
      int run = i+1;
      try{
        sendStatus = false;
        UploadClient uploadClient = new UploadClient(run);
        sendStatus = uploadClient.sendFile();
        if(connected){
          Session.disconnect();
          log(run,"disconnected from server "+server+".");
        }
        if(sendStatus)  break;
      }catch(Exception e){
        error(run,e.getMessage());
      }
    }
    return sendStatus;
  }
}
