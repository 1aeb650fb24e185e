/*
 * Stand-in for ftp4j (not served by the package registries): a file transfer broke off.
 */
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {
  public FTPDataTransferException(String message, Throwable cause) {
    super(message, cause);
  }
}
