package tw.prisazo.leotekled;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import portal.PortalServer;

public class UploadTest extends AppTestBase {
  /**
   * Begins with the zip signature and contains CR, LF, 0 and 0xff, so byte comparison catches any
   * transfer that rewrites line ends or high bytes.
   */
  static final byte[] ZIP = {'P', 'K', 3, 4, '\r', '\n', 0, (byte) 0xff, '\n'};
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File home;
  FtpServer ftp;
  PortalServer portal;
  leotekled main;
  File zips;

  @After
  public void stop() {
    // Either field may be null when a test starts no server.
    if (ftp != null) ftp.stop();
    if (portal != null) portal.stop();
  }

  void open(String db, String... names) throws Exception {
    registered(db);
    zips = new File(app().getExternalFilesDir(null), "_MuseZIP/" + db);
    zips.mkdirs();
    for (String name : names) Files.write(new File(zips, name).toPath(), ZIP);
    main = start();
  }

  void serve(String password) throws Exception {
    home = tmp.getRoot();
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setPort(21);
    listener.setServerAddress("127.0.0.1");
    factory.addListener("default", listener.createListener());
    BaseUser user = new BaseUser();
    // FTP_USER is read from the activity, so open() must run before serve().
    user.setName(main.FTP_USER);
    user.setPassword(password);
    user.setHomeDirectory(home.getPath());
    user.setAuthorities(Collections.singletonList(new WritePermission()));
    factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
    factory.getUserManager().save(user);
    ftp = factory.createServer();
    ftp.start();
  }

  String button() {
    return ((TextView) main.findViewById(R.id.btn03)).getText().toString();
  }

  /**
   * Returns the confirm dialog's message, which holds the file count, before pressing the given
   * button.
   */
  String upload(int answer) {
    main.findViewById(R.id.btn03).performClick();
    idle();
    String files = message(dialog());
    press(dialog(), answer);
    return files;
  }

  @Test
  public void uploadSendsEachZipIntoTheDbFolderThenAsksRegistrationAgain() throws Exception {
    open("ledlight", "a.zip", "b.zip", "note.txt");
    serve(main.FTP_PASS);
    portal = new PortalServer(80, new HashMap<>());
    // Only names ending in .zip are counted, so note.txt is left out.
    assertEquals("Upload(2)", button());
    main.findViewById(R.id.btn03).performClick();
    idle();
    assertEquals("Cancel", button());
    assertEquals(" /Uploading", ((TextView) main.findViewById(R.id.TextView3)).getText().toString());
    assertEquals("Batch upload files", shadowOf(dialog()).getTitle().toString());
    assertEquals("Files=2", message(dialog()));
    press(dialog(), BUTTON_POSITIVE);
    // The portal's empty map leaves registration unanswered, and after the upload the title is
    // expected to turn "<Unauthorized>".
    await(() -> main.getTitle().toString().endsWith("<Unauthorized>"));
    assertEquals("Upload completed\n(Number of files=2)", message(dialog()));
    for (String name : new String[] {"a.zip", "b.zip"}) {
      assertArrayEquals(ZIP, Files.readAllBytes(new File(home, "ledlight/" + name).toPath()));
      assertFalse(new File(zips, name).exists());
    }
    assertTrue(new File(zips, "note.txt").exists());
    assertEquals("Upload(0)", button());
    assertTrue(main.getTitle().toString().endsWith("<Unauthorized>"));
    main.findViewById(R.id.btn03).performClick();
    idle();
    assertEquals("Get authorization first", shadowOf(dialog()).getTitle().toString());
  }

  @Test
  public void uploadDeclinedCancelledOrEmptyGoesBack() throws Exception {
    open("ledlight", "a.zip");
    assertEquals("Files=1", upload(BUTTON_NEGATIVE));
    assertEquals("Upload(1)", button());
    main.findViewById(R.id.btn03).performClick();
    idle();
    assertEquals("Cancel", button());
    // Clicking again while the confirm dialog is open acts as Cancel and restores the count.
    main.findViewById(R.id.btn03).performClick();
    assertEquals("Upload(1)", button());
    new File(zips, "a.zip").delete();
    assertEquals("Files=0", upload(BUTTON_POSITIVE));
    assertEquals("Upload(0)", button());
  }

  @Test
  public void serverDownOrWrongPasswordKeepsTheZips() throws Exception {
    open("ledlight", "a.zip");
    // null must come first: that pass runs with no server, and home is set only by serve() in the
    // second pass.
    for (String password : new String[] {null, "wrong"}) {
      if (password != null) serve(password);
      upload(BUTTON_POSITIVE);
      drainTasks();
      // The toast text is passed as the assertion message so a failure shows it. No server gives
      // an IOException, while a refused login gives "err=".
      assertTrue(toast(), toast().startsWith(password == null ? "IOException" : "err="));
      assertTrue(new File(zips, "a.zip").exists());
      assertEquals("Files=1", message(dialog()));
      assertEquals("Cancel", button());
      // The button stays "Cancel" after a failure until it is clicked.
      main.findViewById(R.id.btn03).performClick();
      assertEquals("Upload(1)", button());
    }
    assertEquals(0, home.list().length);
  }

  @Test
  public void uploadMakesNestedDbFoldersAndReusesThem() throws Exception {
    // The only setup this test adds beyond the first upload test is Valid1stDate set to TODAY, and
    // here the second upload is expected to go through.
    prefs().edit().putString("Valid1stDate", TODAY).commit();
    open("prj/led", "a.zip");
    serve(main.FTP_PASS);
    // "prj" already exists on the server. Checking that it holds only "led" shows the second
    // upload reused the folder the first one made.
    new File(home, "prj").mkdir();
    upload(BUTTON_POSITIVE);
    await(() -> "Upload(0)".equals(button()));
    Files.write(new File(zips, "b.zip").toPath(), ZIP);
    upload(BUTTON_POSITIVE);
    await(() -> "Upload(0)".equals(button()));
    assertTrue(new File(home, "prj/led/a.zip").exists() && new File(home, "prj/led/b.zip").exists());
    assertArrayEquals(new String[] {"led"}, new File(home, "prj").list());
  }

  @Test
  public void restoreAndCheckCopyABackupZipIntoTheUploadFolder() throws Exception {
    open("ledlight");
    new File(zips, "3").mkdirs();
    Files.write(new File(zips, "3/x.zip").toPath(), ZIP);
    for (int item : new int[] {2, 4}) {
      main.findViewById(R.id.btn02).performClick();
      idle();
      // Both menu items 2 and 4 lead to the same 7-entry list. In it, index 4 finds no zip, while
      // index 2 lists the one stored in subfolder 3.
      pick(dialog(), item);
      assertEquals(7, shadowOf(dialog()).getItems().length);
      pick(dialog(), 4);
      assertEquals("No File !", message(dialog()));
      main.findViewById(R.id.btn02).performClick();
      idle();
      pick(dialog(), item);
      pick(dialog(), 2);
      assertEquals("x.zip", shadowOf(dialog()).getItems()[0].toString());
      pick(dialog(), 0);
      assertEquals("Upload(1)", button());
      assertArrayEquals(ZIP, Files.readAllBytes(new File(zips, "x.zip").toPath()));
      // Deleting the copy makes the next pass prove the copy again through "Upload(1)".
      new File(zips, "x.zip").delete();
    }
  }

  @Test
  public void killFilesAndZipCountGoByType() throws Exception {
    open("ledlight", "a.zip", "b.txt", "c.jpg", "d.zip.bak");
    String dir = zips + "/";
    // Only a.zip counts; "d.zip.bak" does not end in .zip.
    assertEquals(1, main.getZipFileCnt(dir));
    String[] byType = {"a.zip", "b.txt", "c.jpg"};
    for (int type = 0; type < 3; type++) {
      int left = zips.list().length;
      // Types 0, 1 and 2 delete .zip, .txt and .jpg files respectively, one file each pass here.
      // The backup file survives every pass.
      main.killFiles(dir, type);
      assertFalse(new File(zips, byType[type]).exists());
      assertEquals(left - 1, zips.list().length);
    }
    assertEquals(0, main.getZipFileCnt(dir));
    assertTrue(new File(zips, "d.zip.bak").exists());
  }
}
