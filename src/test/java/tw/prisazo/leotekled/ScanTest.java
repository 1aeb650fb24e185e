package tw.prisazo.leotekled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import portal.PortalServer;

public class ScanTest extends AppTestBase {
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
    scan(R.id.scanQR, 11, "070 - 100");
    assertEquals("070/100", text(R.id.etLampSN) + "/" + text(R.id.etWatt));
    assertEquals(Color.YELLOW, color(R.id.etLampSN));
    assertEquals(Color.YELLOW, color(R.id.etWatt));
    String[] note = note();
    assertEquals("100/070", note[2].split(",")[1] + "/" + note[8]);

    scan(R.id.scanQR, 11, "SN00000000000000000X");
    scan(R.id.scanQR, 11, "SN00000000000000000XY");
    assertEquals("SN00000000000000000X/100", text(R.id.etLampSN) + "/" + text(R.id.etWatt));
    assertEquals("SN00000000000000000X", note()[8]);
  }

  @Test
  public void tagScanGetsTheNumberFromTheNumberServer() throws Exception {
    photo("ledlight");
    scan(R.id.btnTAG, 12, SID);
    assertEquals(SID, text(R.id.etTAG));
    await(() -> text(R.id.etNumber).equals("P-31"));
    String[] note = note();
    assertEquals("P-31/" + SID, note[2].split(",")[0] + "/" + note[9].trim());
  }

  @Test
  public void tagNumberRules() throws Exception {
    photo("ledlight");
    scan(R.id.btnTAG, 12, SLSN + "9");
    settle();
    assertEquals("T-42", text(R.id.etNumber));
    scan(R.id.btnTAG, 12, SLSN + "0");
    settle();
    assertEquals("T-42", text(R.id.etNumber));
    scan(R.id.btnTAG, 12, "http://x.example/p?a=1&id=12345678");
    assertEquals("45678", text(R.id.etNumber));
    scan(R.id.btnTAG, 12, "http://x.example/p?a=1&id=123");
    assertEquals("123", text(R.id.etNumber));
    scan(R.id.btnTAG, 12, "PN 77");
    assertEquals("PN77/PN77", text(R.id.etNumber) + "/" + note()[2].split(",")[0]);
  }

  @Test
  public void typeAndDistrictListsFillTheJob() throws Exception {
    photo("leotekgam");
    click(R.id.scanQR);
    pick(dialog(), 1);
    click(R.id.btnLED);
    pick(dialog(), 2);
    click(R.id.btnAddr);
    pick(dialog(), 0);
    assertEquals("100/080/Al-Jubeihah,Road 1",
        text(R.id.etLampSN) + "/" + text(R.id.etWatt) + "/" + text(R.id.editText1));
    assertEquals(Color.YELLOW, color(R.id.etLampSN));
    assertEquals(Color.YELLOW, color(R.id.etWatt));
    assertNull(shadowOf(main).getNextStartedActivityForResult());
  }

  @Test
  public void listsPerProject() throws Exception {
    photo("leotekmpwh");
    Object before = dialog();
    click(R.id.scanQR);
    click(R.id.btnTAG);
    assertSame(before, dialog());
    assertNull(shadowOf(main).getNextStartedActivityForResult());
    click(R.id.btnLED);
    pick(dialog(), 5);
    assertEquals("144", text(R.id.etWatt));

    photo("leotekmom");
    click(R.id.scanQR);
    pick(dialog(), 4);
    click(R.id.btnLED);
    assertEquals(2, dialog().getListView().getCount());
    pick(dialog(), 1);
    assertEquals("250/080", text(R.id.etLampSN) + "/" + text(R.id.etWatt));

    photo("ledlight");
    before = dialog();
    click(R.id.btnLED);
    assertSame(before, dialog());
  }

  @Test
  public void webLogOpensTheProjectsPageAtThePosition() throws Exception {
    registered("ledlight");
    main = start();
    fix();
    click(R.id.imageButton1);
    assertEquals("http://127.0.0.1/ledweb/ledlight.asp?User=Tester&saddr=24.1,120.6",
        shadowOf((WebView) main.findViewById(R.id.mybrowser)).getLastLoadedUrl());
    click(R.id.imageView1);
    assertEquals("Camera function", toast());
  }

  @Test
  public void registrationRefusedAtStartLeavesTheAppUnauthorized() throws Exception {
    prefs().edit().putString(leotekled.XDB, "ledlight").putString(leotekled.HOST, "127.0.0.1")
        .putString(leotekled.USER, "Tester").putInt(leotekled.Valid_1st, 1).commit();
    main = start();
    await(() -> main.getTitle().toString().endsWith("<Unauthorized>"));
    assertEquals("Lantern GPS Management-1.2.4<Unauthorized>", main.getTitle().toString());
    assertEquals("/0", prefs().getString(leotekled.Valid_Date, "?") + "/" + prefs().getInt(leotekled.Valid_1st, 9));
    click(R.id.imageButton1);
    assertEquals("Get authorization first", shadowOf(dialog()).getTitle().toString());
    assertNull(shadowOf((WebView) main.findViewById(R.id.mybrowser)).getLastLoadedUrl());
  }

  private void photo(String db) {
    registered(db);
    main = start();
    fix();
    ((EditText) main.findViewById(R.id.editText1)).setText("Road 1");
    click(R.id.btn04);
  }

  private void fix() {
    Location loc = new Location(LocationManager.GPS_PROVIDER);
    loc.setLatitude(24.1);
    loc.setLongitude(120.6);
    loc.setAltitude(30);
    loc.setAccuracy(5);
    loc.setTime(System.currentTimeMillis());
    shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(loc);
    idle();
  }

  private void scan(int button, int code, String result) {
    click(button);
    ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    assertEquals("com.google.zxing.client.android.SCAN/" + code, started.intent.getAction() + "/" + started.requestCode);
    shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
    idle();
  }

  /** Waits until the app's background requests so far have answered and their answers are shown. */
  private static void settle() throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
    done.await(10, TimeUnit.SECONDS);
    idle();
  }

  private String[] note() throws Exception {
    File[] notes = new File(app().getExternalFilesDir(null), "_MuseJPG/" + prefs().getString(leotekled.XDB, ""))
        .listFiles((dir, name) -> name.endsWith(".txt"));
    assertEquals(1, notes.length);
    return new String(Files.readAllBytes(notes[0].toPath()), "UTF-8").split("\r\n");
  }

  private void click(int id) {
    main.findViewById(id).performClick();
    idle();
  }

  private String text(int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }

  private int color(int id) {
    return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
  }
}
