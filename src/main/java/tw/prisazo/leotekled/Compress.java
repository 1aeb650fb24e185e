package tw.prisazo.leotekled;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes every path in _files into the single zip at _zipFile, in array order.
 */
public class Compress
{
  private static final int BUFFER = 2048;

  private String[] _files;
  private String _zipFile;

  public Compress(String[] files, String zipFile)
  {
    _files = files;
    _zipFile = zipFile;
  }

  /** Returns false, and leaves no zip, when a file could not be added. */
  public boolean zip()
  {
    // Closing writes the zip's central directory and also closes dest.
    try (FileOutputStream dest = new FileOutputStream(_zipFile);
         ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest)))
    {
      byte[] data = new byte[BUFFER];

      for (int i = 0; i < _files.length; i++)
      {
        Log.v("Compress", "Adding: " + _files[i]);
        FileInputStream fi = new FileInputStream(_files[i]);
        try (BufferedInputStream origin = new BufferedInputStream(fi, BUFFER))
        {
          // Only the text after the last "/" is kept, so "/a/b/log.txt" becomes "log.txt". A second
          // file with that name makes putNextEntry throw, which fails the zip.
          ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
          out.putNextEntry(entry);
          int count;

          while ((count = origin.read(data, 0, BUFFER)) != -1) { out.write(data, 0, count); }
        }
      }
    }
    catch (Exception e) { e.printStackTrace(); new File(_zipFile).delete(); return false; }
    return true;
  }
}
