/*
 * Walks a photo job from start to finish. First come the gates a Photo press must pass; then each
 * photo is taken through a played camera intent and written to the job's text note, with scaling
 * and red marking of finished buttons. The save button builds a zip and a backup copy of it. An
 * unfinished job can be resumed or dropped after a restart, and the number field follows
 * per-project rules. shoot() writes a JPEG to the path the app handed the camera, tells the bitmap
 * factory its size, and returns the camera result. main holds the activity under test, and
 * restart() destroys the previous one first.
 */
package tw.prisazo.leotekled;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import portal.PortalServer;

/** Legacy graphics: MediaStore's stand-in bitmap then takes the size the test gives the camera's picture. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhotoJobTest extends AppTestBase {
  /**
   * Index i is btn0(i+1): btn(3) is Photo, btn(7) is btn08 and btn(8) is btn09, the save buttons
   * used in these tests.
   */
  static final int[] BTN = {R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05,
      R.id.btn06, R.id.btn07, R.id.btn08, R.id.btn09};
  static final String ADDR = "No. 1, Road";
  leotekled main;

  /** FileProvider keeps its roots in a static map, which would hold an earlier test's folder. */
  @Before
  public void forgetFileProviderRoots() throws Exception {
    // The private static sCache field is reached by reflection so each test resolves its own
    // external files folder.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  Button btn(int i) {
    return main.findViewById(BTN[i]);
  }

  boolean red(int i) {
    // A button whose photo has been taken shows red text.
    return btn(i).getCurrentTextColor() == Color.RED;
  }

  static File dir(String path) {
    return new File(app().getExternalFilesDir(null), path);
  }

  /**
   * An unfinished job left in the jobs folder makes start-up ask about it; answer is the dialog
   * button constant to press.
   */
  void restart(int answer) {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
    main = start();
    assertEquals("The last assignment has not been completed.", String.valueOf(shadowOf(dialog()).getTitle()));
    press(dialog(), answer);
  }

  /** Presses photo button i and plays the camera app with a w x h picture; returns its bytes. */
  byte[] shoot(int i, int w, int h) throws Exception {
    btn(i).performClick();
    Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The capture path is the same for every project, as the leotekmom test shows.
    assertEquals("content://tw.prisazo.leotekled.provider/external_files/_MuseJPG/ledlight.jpg",
        String.valueOf(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
    File photo = dir("_MuseJPG/ledlight.jpg");
    // A black JPEG of the given size is written where the camera would save. The size hint makes
    // the app's bitmap decoding report w x h.
    ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(photo), w, h);
    // The data intent is null: the app reads the file it named, not the result's data.
    shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
    idle();
    return Files.readAllBytes(photo.toPath());
  }

  @Test
  public void photoGateWantsAuthorizationAddressAndAccuracy() throws Exception {
    registered("ledlight");
    // A long-past licence date, with a PortalServer on port 80 built from an empty map, brings the
    // title to <Unauthorized>. The server is stopped in finally so it cannot reach later tests.
    prefs().edit().putString(leotekled.Valid_Date, "20000101").commit();
    PortalServer portal = new PortalServer(80, new HashMap<>());
    try {
      main = start();
      await(() -> main.getTitle().toString().endsWith("<Unauthorized>"));
    } finally {
      portal.stop();
    }
    assertTrue(main.getTitle().toString().endsWith("<Unauthorized>"));
    btn(3).performClick();
    assertEquals("Get authorization first", String.valueOf(shadowOf(dialog()).getTitle()));
    // OK copies the identity lines to the clipboard, and the photo table stays hidden.
    press(dialog(), AlertDialog.BUTTON_POSITIVE);
    ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("Name=Tester\nArea=Jordan\nPhone=\nimei=" + main.imei, String.valueOf(clip.getText()));
    assertEquals(View.GONE, main.findViewById(R.id.tblNext).getVisibility());

    // Re-registering restores today's date. The gates then come in order: blank address, no fix
    // (over 50 m), accuracy 30 asking to continue (Cancel keeps the table hidden), and accuracy 5
    // opening it directly.
    registered("ledlight");
    main = start();
    btn(3).performClick();
    assertEquals("Address can not be blank, please enter it manually!", message(dialog()));
    ((TextView) main.findViewById(R.id.editText1)).setText(ADDR);
    btn(3).performClick();
    assertEquals("Accuracy>50m,Inhibit taking photo!", message(dialog()));
    fix("gps", 25.03, 121.56, 12, 30, 1000);
    btn(3).performClick();
    assertEquals("continue ?", message(dialog()));
    press(dialog(), AlertDialog.BUTTON_NEGATIVE);
    assertEquals(View.GONE, main.findViewById(R.id.tblNext).getVisibility());
    fix("gps", 25.03, 121.56, 12, 5, 2000);
    btn(3).performClick();
    assertEquals(View.VISIBLE, main.findViewById(R.id.tblNext).getVisibility());
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < 7; i++) {
      titles.add(btn(i).getVisibility() == View.VISIBLE ? btn(i).getText().toString() : "-");
    }
    assertEquals(asList("HPS", "Fuse", "Cover", "LED", "Pole No.", "-", "-"), titles);
    for (int id : new int[] {R.id.etLampSN, R.id.etWatt, R.id.etNumber, R.id.etTAG, R.id.btn09}) {
      assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
    }
    // Save stays disabled until every photo of the job is taken.
    assertFalse(btn(8).isEnabled());
  }

  @Test
  public void photosAreTakenSavedAndZipped() throws Exception {
    registered("ledlight");
    main = start();
    ((TextView) main.findViewById(R.id.editText1)).setText(ADDR);
    fix("gps", 25.03, 121.56, 12, 30, 1000);
    btn(3).performClick();
    press(dialog(), AlertDialog.BUTTON_POSITIVE);
    String pole = main.GPS_SN;
    File jobs = dir("_MuseJPG/ledlight");
    File zips = dir("_MuseZIP/ledlight");

    shoot(0, 1600, 1200);
    List<String> note = Files.readAllLines(new File(jobs, pole + ".txt").toPath());
    assertEquals(asList(10, "Tester", ",100,30.0", ADDR), asList(note.size(), note.get(0),
        note.get(2).substring(note.get(2).indexOf(',')), note.get(4)));
    File first = new File(jobs, pole + "-0.jpg");
    BufferedImage scaled = ImageIO.read(first);
    // A 1600x1200 picture is stored as 800x600, half its size; 640x480 pictures are stored byte
    // for byte.
    assertEquals(asList(800, 600), asList(scaled.getWidth(), scaled.getHeight()));
    WebView browser = main.findViewById(R.id.mybrowser);
    // The preview page refers to the saved photo by its file path.
    assertTrue(shadowOf(browser).getLastLoadDataWithBaseURL().data.contains("file://" + first.getPath()));
    assertTrue(red(0) && !red(1));
    for (int i = 1; i < 5; i++) {
      assertFalse(btn(8).isEnabled());
      byte[] picture = shoot(i, 640, 480);
      assertArrayEquals(picture, Files.readAllBytes(new File(jobs, pole + "-" + i + ".jpg").toPath()));
      assertTrue(red(i));
    }
    assertTrue(btn(8).isEnabled());

    // With a photo file missing, save reports the path and writes no zip; once that photo is taken
    // again, save succeeds.
    File last = new File(jobs, pole + "-4.jpg");
    last.delete();
    btn(8).performClick();
    assertEquals("File Err=" + last.getPath(), message(dialog()));
    assertEquals(0, zips.list((d, n) -> n.endsWith(".zip")).length);
    shoot(4, 640, 480);
    btn(8).performClick();

    File[] zipped = zips.listFiles((d, n) -> n.endsWith(".zip"));
    assertEquals(1, zipped.length);
    String name = zipped[0].getName();
    // Eight digits, underscore, six digits, then imei.
    assertTrue(name, name.matches("\\d{8}_\\d{6}-" + main.imei + "\\.zip"));
    List<String> entries = new ArrayList<>();
    try (ZipFile zip = new ZipFile(zipped[0])) {
      zip.stream().forEach(e -> entries.add(e.getName()));
    }
    assertEquals(asList(pole + "-0.jpg", pole + "-1.jpg", pole + "-2.jpg", pole + "-3.jpg",
        pole + "-4.jpg", pole + ".txt"), entries);
    // The same bytes are kept in backup folder 1, with -1 added before .zip.
    assertArrayEquals(Files.readAllBytes(zipped[0].toPath()),
        Files.readAllBytes(new File(zips, "1/" + name.replace(".zip", "-1.zip")).toPath()));
    // After saving, the jobs folder is empty, the table is hidden and the upload count is 1.
    assertEquals(0, jobs.list().length);
    assertEquals(View.GONE, main.findViewById(R.id.tblNext).getVisibility());
    assertEquals(asList("Upload(1)", "Photo"), asList(btn(2).getText().toString(), btn(3).getText().toString()));
  }

  @Test
  public void unfinishedJobIsResumedOrDropped() throws Exception {
    registered("leotekmom");
    prefs().edit().putString(leotekled.LAMPSN, "LS77").putString(leotekled.WATT, "150").commit();
    File jobs = dir("_MuseJPG/leotekmom");
    jobs.mkdirs();
    String pole = "B6733BA4401";
    // Note lines map back on resume: 1 is the user; 3 holds number, watt and accuracy; 4 lat,lon;
    // 5 address; 7 SN; 9 lamp; 10 tag.
    Files.write(new File(jobs, pole + ".txt").toPath(), ("Ann\r\n2024/05/01,10:00:00\r\n1234567890,150,8.5\r\n"
        + "25.030000,121.560000\r\n" + ADDR + "\r\nLeotekLED\r\nSN5\r\nJordan\r\nLS77\r\nTAG9\r\n").getBytes());
    for (int i = 0; i < 2; i++) {
      Files.write(new File(jobs, pole + "-" + i + ".jpg").toPath(), new byte[] {1});
    }
    restart(AlertDialog.BUTTON_POSITIVE);
    assertEquals(asList("Ann", "1234567890", "150", "8.5", "Accuracy:\n8.5m", "25.030000,121.560000", ADDR, "SN5", "LS77", "TAG9"),
        asList(main.User, text(main, R.id.etNumber), text(main, R.id.etWatt), main.GPS_Acc, text(main, R.id.txtGPSacc), main.GPS_LatLon,
            text(main, R.id.editText1), text(main, R.id.etSN), text(main, R.id.etLampSN), text(main, R.id.etTAG)));
    // Photos -0 and -1 exist, so buttons 0 and 1 are red; btn08 enables only once the third photo
    // is taken.
    assertTrue(red(0) && red(1) && !red(2));
    assertFalse(btn(7).isEnabled());
    shoot(2, 640, 480);
    assertTrue(btn(7).isEnabled());

    restart(AlertDialog.BUTTON_POSITIVE);
    assertTrue(red(0) && red(2) && btn(7).isEnabled());
    // Dropping the job deletes all of its files.
    restart(AlertDialog.BUTTON_NEGATIVE);
    assertEquals(0, jobs.list().length);
  }

  @Test
  public void numberRulesPerProjectAndPhotoCountGuardTheZip() {
    registered("ledlight");
    main = start();
    TextView number = main.findViewById(R.id.etNumber);
    // Each case lists project, typed text, cleaned text and expected outcome. Spaces, commas and
    // apostrophes are removed. leotekntb needs 7 characters, leotekgam 10 or 11, leotekmom exactly
    // 10, and leotekmpwh at least one, while ledlight takes any length.
    String[][] cases = {
        {"leotekntb", "12 34,567", "1234567", "true"},
        {"leotekntb", "123456", "123456", "請輸入7碼【路燈定位編號】"},
        {"leotekgam", "12'34 567,890", "1234567890", "true"},
        {"leotekgam", "12345678901", "12345678901", "true"},
        {"leotekgam", "123456789", "123456789", "Please enter 10 or 11 characters"},
        {"leotekmom", "1234 567'890", "1234567890", "true"},
        {"leotekmom", "12345678901", "12345678901", "Please enter 10 characters"},
        {"leotekmpwh", " ,'", "", "Please enter at least one character"},
        {"leotekmpwh", "A", "A", "true"},
        {"ledlight", "a b,c'd", "abcd", "true"}};
    for (String[] c : cases) {
      number.setText(c[1]);
      AlertDialog before = dialog();
      boolean ok = main.chkPrj(c[0]);
      // A case counts as passing only when chkPrj returns true and no new dialog appeared.
      assertEquals(c[0] + c[1], asList(c[2], c[3]),
          asList(number.getText().toString(), ok && dialog() == before ? "true" : message(dialog())));
    }
    for (String db : new String[] {"leotekgam", "leotekmom", "ledlight"}) {
      main.prjBTN(db);
      // Marking every photo taken except the job's last one makes SaveZip refuse with a message
      // and write no zip, in each project.
      Arrays.fill(main.photoTaken, 1);
      main.photoTaken[main.cntBTN - 1] = 0;
      main.SaveZip();
      assertEquals(db, "The number of files is incorrect.", message(dialog()));
    }
    assertEquals(0, dir("_MuseZIP/ledlight").list((d, n) -> n.endsWith(".zip")).length);
  }
}
