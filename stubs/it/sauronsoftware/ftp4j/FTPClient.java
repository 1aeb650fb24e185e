/*
 * Stand-in for ftp4j's FTPClient (not served by the package registries): the members the app calls,
 * handing on to commons-net's FTP client, which does the real work in passive mode. A refused
 * command throws FTPException with the server's reply.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
  public static final int TYPE_TEXTUAL = 1;
  public static final int TYPE_BINARY = 2;

  private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
  private boolean authenticated;
  private volatile boolean aborted;

  public void connect(String host, int port) throws IOException, FTPException {
    ftp.connect(host, port);
    check(org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.getReplyCode()));
    ftp.enterLocalPassiveMode();
  }

  public boolean isConnected() {
    return ftp.isConnected();
  }

  public void login(String user, String password)
      throws IOException, FTPIllegalReplyException, FTPException {
    check(ftp.login(user, password));
    authenticated = true;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  public void setType(int type) throws IOException, FTPException {
    // Any value other than TYPE_TEXTUAL selects binary. ftp4j starts in TYPE_AUTO and picks the
    // type per file by extension; this stub has no auto type, and until setType is called,
    // commons-net transfers in ASCII.
    check(ftp.setFileType(type == TYPE_TEXTUAL
        ? org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE
        : org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE));
  }

  public void createDirectory(String directory) throws IOException, FTPException {
    check(ftp.makeDirectory(directory));
  }

  public void changeDirectory(String path) throws IOException, FTPException {
    check(ftp.changeWorkingDirectory(path));
  }

  public void upload(File file) throws IOException, FTPIllegalReplyException, FTPException,
      FTPDataTransferException, FTPAbortedException {
    upload(file, null);
  }

  /** Stores file under its own name in the current directory. */
  public void upload(File file, FTPDataTransferListener listener) throws IOException,
      FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
    aborted = false;
    try (InputStream in = new FileInputStream(file)) {
      OutputStream out = ftp.storeFileStream(file.getName());
      if (out == null) {
        if (listener != null) listener.failed();
        check(false);
      }
      if (listener != null) listener.started();
      byte[] buffer = new byte[65536];
      try {
        int count;
        while (!aborted && (count = in.read(buffer)) != -1) {
          out.write(buffer, 0, count);
          if (listener != null) listener.transferred(count);
        }
        out.close();
      } catch (IOException e) {
        if (listener != null) listener.failed();
        throw new FTPDataTransferException("I/O error in data transfer", e);
      }
      if (aborted) {
        if (listener != null) listener.aborted();
        throw new FTPAbortedException();
      }
      if (!ftp.completePendingCommand()) {
        if (listener != null) listener.failed();
        check(false);
      }
      if (listener != null) listener.completed();
    }
  }

  public void abortCurrentDataTransfer(boolean sendAborCommand)
      throws IOException, FTPIllegalReplyException {
    aborted = true;
    if (sendAborCommand) {
      ftp.abort();
    }
  }

  /** Ends the user's session and keeps the connection open (REIN). */
  public void logout() throws IOException, FTPIllegalReplyException, FTPException {
    check(org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.rein()));
    authenticated = false;
  }

  public void disconnect(boolean sendQuitCommand)
      throws IOException, FTPIllegalReplyException, FTPException {
    if (sendQuitCommand && ftp.isConnected()) {
      ftp.logout();
    }
    authenticated = false;
    ftp.disconnect();
  }

  private void check(boolean positive) throws FTPException {
    if (!positive) {
      throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
    }
  }
}
