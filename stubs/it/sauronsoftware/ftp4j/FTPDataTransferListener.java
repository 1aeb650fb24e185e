/*
 * Stand-in for ftp4j (not served by the package registries): told how an upload goes.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
  void started();

  void transferred(int length);

  void completed();

  void aborted();

  void failed();
}
