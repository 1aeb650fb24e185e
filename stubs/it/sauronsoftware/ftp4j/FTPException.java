/*
 * Stand-in for ftp4j (not served by the package registries): an FTP reply that refused a command.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
  private final int code;

  public FTPException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    return getClass().getName() + " [code=" + code + ", message= " + getMessage() + "]";
  }
}
