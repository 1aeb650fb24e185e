/*
 * Stand-in for ftp4j (not served by the package registries): the server sent no reply that FTP
 * allows.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
  public FTPIllegalReplyException(String message) {
    super(message);
  }
}
