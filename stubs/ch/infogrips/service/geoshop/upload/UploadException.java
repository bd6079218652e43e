package ch.infogrips.service.geoshop.upload;

/**
 * Stand-in for the upload client library's exception: every failure of UploadSession, with the
 * server's message.
 */
public class UploadException extends Exception {
  public UploadException(String message) {
    super(message);
  }
}
