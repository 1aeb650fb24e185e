/*
 * Tests how scanner results, per-project list dialogs, the web log button and a refused
 * registration change the main screen and its note file. Most tests start with photo(). scan()
 * then clicks a button, checks that the ZXing SCAN intent was started, and returns a SCAN_RESULT
 * to the activity. A PortalServer on port 80 is created before each test with two tag answers and
 * stopped after it. note() reads the single note file that a test produces.
 */
package tw.prisazo.leotekled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import portal.PortalServer;

public class ScanTest extends AppTestBase {
  /**
   * SID and SLSN + "9" are the only keys the portal answers. SLSN is also used as a bare prefix,
   * so a scan ending in "0" gets no entry.
   */
  static final String SID = "http://tag.example/p?SID=A7", SLSN = "http://tn.example/q?slsn=";
  PortalServer portal;
  leotekled main;

  @Before
  public void portal() throws Exception {
    portal = new PortalServer(80, Map.of(SID, "P-31", SLSN + "9", "T-42"));
  }

  @After
  public void stop() {
    portal.stop();
  }

  @Test
  public void qrScanFillsLampSnAndWattAndSavesTheNote() throws Exception {
    photo("ledlight");
    // Request code 11 is the QR scanner. The " - " in the result splits it into lamp number "070"
    // and watt "100".
    scan(R.id.scanQR, 11, "070 - 100");
    assertEquals("070/100", text(main, R.id.etLampSN) + "/" + text(main, R.id.etWatt));
    assertEquals(Color.YELLOW, color(R.id.etLampSN));
    assertEquals(Color.YELLOW, color(R.id.etWatt));
    String[] note = note();
    assertEquals("100/070", note[2].split(",")[1] + "/" + note[8]);

    scan(R.id.scanQR, 11, "SN00000000000000000X");
    scan(R.id.scanQR, 11, "SN00000000000000000XY");
    assertEquals("SN00000000000000000X/100", text(main, R.id.etLampSN) + "/" + text(main, R.id.etWatt));
    assertEquals("SN00000000000000000X", note()[8]);
  }

  @Test
  public void tagScanGetsTheNumberFromTheNumberServer() throws Exception {
    photo("ledlight");
    scan(R.id.btnTAG, 12, SID);
    assertEquals(SID, text(main, R.id.etTAG));
    // Request code 12 is the tag scanner. The URL goes into etTAG at once, but the number arrives
    // later from the portal, so the test has to wait for it.
    await(() -> text(main, R.id.etNumber).equals("P-31"));
    String[] note = note();
    assertEquals("P-31/" + SID, note[2].split(",")[0] + "/" + note[9].trim());
  }

  @Test
  public void tagNumberRules() throws Exception {
    photo("ledlight");
    scan(R.id.btnTAG, 12, SLSN + "9");
    // drainTasks lets the portal lookup finish. The following "0" scan has no portal entry, and
    // the earlier "T-42" is expected to stay.
    drainTasks();
    assertEquals("T-42", text(main, R.id.etNumber));
    scan(R.id.btnTAG, 12, SLSN + "0");
    drainTasks();
    assertEquals("T-42", text(main, R.id.etNumber));
    // Here the id parameter supplies the number: 12345678 yields its last five digits, 45678,
    // while 123 is kept whole.
    scan(R.id.btnTAG, 12, "http://x.example/p?a=1&id=12345678");
    assertEquals("45678", text(main, R.id.etNumber));
    scan(R.id.btnTAG, 12, "http://x.example/p?a=1&id=123");
    assertEquals("123", text(main, R.id.etNumber));
    scan(R.id.btnTAG, 12, "PN 77");
    // The space is dropped from "PN 77", and the note's number field gets the same value.
    assertEquals("PN77/PN77", text(main, R.id.etNumber) + "/" + note()[2].split(",")[0]);
  }

  @Test
  public void typeAndDistrictListsFillTheJob() throws Exception {
    photo("leotekgam");
    // For leotekgam, the QR, LED and address buttons open lists instead of the scanner. Picks 1, 2
    // and 0 together give 100, 080 and a district placed in front of the typed "Road 1".
    click(main, R.id.scanQR);
    pick(dialog(), 1);
    click(main, R.id.btnLED);
    pick(dialog(), 2);
    click(main, R.id.btnAddr);
    pick(dialog(), 0);
    assertEquals("100/080/Al-Jubeihah,Road 1",
        text(main, R.id.etLampSN) + "/" + text(main, R.id.etWatt) + "/" + text(main, R.id.editText1));
    assertEquals(Color.YELLOW, color(R.id.etLampSN));
    assertEquals(Color.YELLOW, color(R.id.etWatt));
    assertNull(shadowOf(main).getNextStartedActivityForResult());
  }

  @Test
  public void listsPerProject() throws Exception {
    photo("leotekmpwh");
    // Comparing against the latest dialog shows whether a click opened a new one. For leotekmpwh,
    // the QR and tag buttons open nothing.
    Object before = dialog();
    click(main, R.id.scanQR);
    click(main, R.id.btnTAG);
    assertSame(before, dialog());
    assertNull(shadowOf(main).getNextStartedActivityForResult());
    click(main, R.id.btnLED);
    pick(dialog(), 5);
    assertEquals("144", text(main, R.id.etWatt));

    photo("leotekmom");
    click(main, R.id.scanQR);
    pick(dialog(), 4);
    click(main, R.id.btnLED);
    // After the leotekmom QR pick, the LED list holds 2 entries.
    assertEquals(2, dialog().getListView().getCount());
    pick(dialog(), 1);
    assertEquals("250/080", text(main, R.id.etLampSN) + "/" + text(main, R.id.etWatt));

    photo("ledlight");
    before = dialog();
    click(main, R.id.btnLED);
    assertSame(before, dialog());
  }

  @Test
  public void webLogOpensTheProjectsPageAtThePosition() throws Exception {
    registered("ledlight");
    main = start();
    // The fix's latitude and longitude become saddr in the page URL.
    fix("gps", 24.1, 120.6, 30, 5, System.currentTimeMillis());
    click(main, R.id.imageButton1);
    assertEquals("http://127.0.0.1/ledweb/ledlight.asp?User=Tester&saddr=24.1,120.6",
        url(main));
    click(main, R.id.imageView1);
    assertEquals("Camera function", toast());
  }

  @Test
  public void registrationRefusedAtStartLeavesTheAppUnauthorized() throws Exception {
    prefs().edit().putString(leotekled.XDB, "ledlight").putString(leotekled.HOST, "127.0.0.1")
        .putString(leotekled.USER, "Tester").putInt(leotekled.Valid_1st, 1).commit();
    main = start();
    await(() -> main.getTitle().toString().endsWith("<Unauthorized>"));
    assertEquals("Lantern GPS Management-1.2.4<Unauthorized>", main.getTitle().toString());
    // Refusal empties Valid_Date and resets Valid_1st to 0. The defaults "?" and 9 would expose a
    // missing key.
    assertEquals("/0", prefs().getString(leotekled.Valid_Date, "?") + "/" + prefs().getInt(leotekled.Valid_1st, 9));
    click(main, R.id.imageButton1);
    assertEquals("Get authorization first", shadowOf(dialog()).getTitle().toString());
    assertNull(url(main));
  }

  /**
   * btn04 is clicked with a fix and the address in place. After this, note() expects exactly one
   * note for the database.
   */
  private void photo(String db) {
    registered(db);
    main = start();
    fix("gps", 24.1, 120.6, 30, 5, System.currentTimeMillis());
    ((EditText) main.findViewById(R.id.editText1)).setText("Road 1");
    click(main, R.id.btn04);
  }

  private void scan(int button, int code, String result) {
    click(main, button);
    ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    assertEquals("com.google.zxing.client.android.SCAN/" + code, started.intent.getAction() + "/" + started.requestCode);
    shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
    idle();
  }

  /**
   * More or fewer than one .txt file fails the test. Lines are split on CRLF.
   */
  private String[] note() throws Exception {
    File[] notes = new File(app().getExternalFilesDir(null), "_MuseJPG/" + prefs().getString(leotekled.XDB, ""))
        .listFiles((dir, name) -> name.endsWith(".txt"));
    assertEquals(1, notes.length);
    return new String(Files.readAllBytes(notes[0].toPath()), "UTF-8").split("\r\n");
  }

  /**
   * The cast throws if the background is not a ColorDrawable.
   */
  private int color(int id) {
    return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
  }
}
