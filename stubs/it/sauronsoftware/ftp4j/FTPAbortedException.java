/*
 * Stand-in for ftp4j (not served by the package registries): a transfer stopped by
 * abortCurrentDataTransfer.
 */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
  public FTPAbortedException() {
    super("Data transfer aborted");
  }
}
