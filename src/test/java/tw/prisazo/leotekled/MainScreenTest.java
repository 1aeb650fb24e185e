/*
 * Drives the main screen as a user would. It checks the saved settings shown on start-up, the
 * first-run dialogs, a licence request with no server, and location fixes that update position,
 * pole number, map URL and address. It also covers the settings list, the options menu and back
 * key, restoring state after a stop, and button layout on a small phone screen. Several dialogs
 * can be stacked, so titled() looks them up by title among all shown dialogs. HostGeocoder
 * replaces address lookups with a fixed list filled by the test.
 */
package tw.prisazo.leotekled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainScreenTest extends AppTestBase {
  /**
   * The pole number ConvertSN gives for 25.033, 121.5654, as checked in MainRulesTest.
   */
  static final String TAIPEI_101 = "B7039CC2586";
  /**
   * Default map page pattern; the two %s take latitude and longitude exactly as the app prints
   * them, e.g. 25.033 and 121.5654.
   */
  static final String GOOGLE = "http://maps.portal.example/leotekweb/map.asp?N=%s&E=%s&T=0&Z=17";

  /** The host's geocoder answer. */
  @Implements(Geocoder.class)
  public static class HostGeocoder {
    /**
     * Returned for every lookup whatever the coordinates or maximum asked for.
     */
    static final List<Address> answer = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
      return answer;
    }
  }

  /**
   * Searches from the newest shown dialog back, matching on the start of the title, so the most
   * recent match wins; an AssertionError is thrown when none matches.
   */
  static AlertDialog titled(String title) {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.get(i) instanceof AlertDialog
          && String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()).startsWith(title)) {
        return (AlertDialog) shown.get(i);
      }
    }
    throw new AssertionError("no dialog " + title);
  }

  /**
   * Assumes the dialog's custom view is the EditText the app asks with; the text is typed and OK
   * pressed.
   */
  static void answer(String title, String typed) {
    AlertDialog box = titled(title);
    ((EditText) shadowOf(box).getView()).setText(typed);
    press(box, AlertDialog.BUTTON_POSITIVE);
  }

  @Test
  public void startUpShowsSavedSettingsMakesTheFoldersAndCountsUploads() throws Exception {
    registered("ledlight");
    prefs().edit().putString(leotekled.LATX, "25.033").putString(leotekled.LONX, "121.5654")
        .putString(leotekled.SN, TAIPEI_101).putString(leotekled.LAMPSN, "L-77").putString(leotekled.WATT, "150")
        .putString(leotekled.PHONEX, "0912p1@x").putInt("backupInx", 3).commit();
    File base = app().getExternalFilesDir(null);
    File zips = new File(base, "_MuseZIP/ledlight");
    zips.mkdirs();
    // Two .zip files and one .txt are created, and the upload count later reads 2, so only zip
    // files are counted.
    for (String name : new String[] {"a.zip", "b.zip", "c.txt"}) new File(zips, name).createNewFile();

    leotekled main = start();
    // Before any fix, the saved position is shown with six decimals under the labels used at
    // start-up; a GPS fix switches them to Lat/Lon.
    assertEquals("緯度:25.033000", text(main, R.id.TextView1));
    assertEquals(" / 經度:121.565400", text(main, R.id.TextView2));
    assertEquals(TAIPEI_101, text(main, R.id.TextViewSN));
    assertEquals("L-77", text(main, R.id.etLampSN));
    assertEquals("150", text(main, R.id.etWatt));
    assertEquals("0912p1@x", main.Phone);
    assertEquals("Lantern GPS Management-1.2.4<Authorized>", main.getTitle().toString());
    // The backup subfolder is named after the stored backupInx, here 3.
    for (String dir : new String[] {"_MuseSYS", "_MuseJPG/ledlight", "_MuseZIP/ledlight/3"}) {
      assertTrue(dir, new File(base, dir).isDirectory());
    }
    assertEquals("Upload(2)", text(main, R.id.btn03));
  }

  @Test
  public void firstRunAsksPhoneProjectAndUserAndSavesTheAnswers() {
    registered("ledlight");
    // With no user stored, start-up asks for the missing details; ENGR is preset to show that an
    // empty answer keeps it.
    prefs().edit().remove(leotekled.USER).putString(leotekled.ENGR, "Tainan").commit();
    start();
    assertTrue(String.valueOf(shadowOf(dialog()).getTitle()).startsWith("Project=Tainan , 1"));
    // The trailing newline is dropped before the number is stored.
    answer("Please enter phone number", "0912345678\n");
    // An empty project answer leaves the preset ENGR unchanged.
    answer("Please enter project name", "");
    answer("Project=", "Amy");
    assertEquals("0912345678", prefs().getString(leotekled.LINENUMBER, null));
    assertEquals("Tainan", prefs().getString(leotekled.ENGR, null));
    assertEquals("Amy", prefs().getString(leotekled.USER, null));
  }

  @Test
  public void withNoStoredAuthorizationTheLicenceIsRequestedAndNotGranted() throws Exception {
    registered("ledlight");
    // A stale date with no countdown stored is cleared, and a licence request goes out. With no
    // server, the WebView gets a page reporting the lost connection; await polls for it and the
    // next line asserts it.
    prefs().edit().putString(leotekled.Valid_Date, "20240101").commit();
    leotekled main = start();
    WebView web = main.findViewById(R.id.mybrowser);
    assertEquals("<Authorizing>", toast());
    assertEquals("", prefs().getString(leotekled.Valid_Date, null));
    await(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Internet disconnected"));
    assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Internet disconnected"));
    assertTrue(main.getTitle().toString().endsWith("<Authorizing>"));
    // Menu item 2 opens the about dialog, whose message starts with the licence state.
    shadowOf(main).clickMenuItem(2);
    assertTrue(message(dialog()).startsWith("<Unauthorized>\n"));
  }

  @Test
  @Config(shadows = HostGeocoder.class)
  public void gpsFixShowsPositionPoleNumberMapUrlAndAddress() {
    registered("ledlight");
    Address address = new Address(Locale.TRADITIONAL_CHINESE);
    address.setAddressLine(0, "台北市信義區信義路五段7號");
    HostGeocoder.answer.add(address);
    leotekled main = start();
    long now = System.currentTimeMillis();
    // The first GPS fix fills position, accuracy ("5.0m"), altitude with two decimals, pole number
    // and map URL. The address stays empty until the map button has been pressed and a later fix
    // arrives.
    fix("gps", 25.033, 121.5654, 12.5, 5, now);
    assertEquals("Lat:25.033000", text(main, R.id.TextView1));
    assertEquals(" / Lon:121.565400", text(main, R.id.TextView2));
    assertEquals("Accuracy:\n5.0m", text(main, R.id.txtGPSacc));
    assertEquals(" /Altitude:12.50 m", text(main, R.id.TextView3));
    assertEquals(TAIPEI_101, text(main, R.id.TextViewSN));
    assertEquals(String.format(GOOGLE, "25.033", "121.5654"), text(main, R.id.TextView5));
    assertEquals("", text(main, R.id.editText1));

    click(main, R.id.btn01);
    fix("gps", 25.0339, 121.5654, 12.5, 5, now + 60000);
    assertEquals("B7039CD2586", text(main, R.id.TextViewSN));
    assertEquals("台北市信義區信義路五段7號", text(main, R.id.editText1));

    // A network fix outside the grid shows " /Network" instead of altitude and sets strSN to "0".
    // The pole field then shows the coordinates with six decimals, while the map URL uses them as
    // plain numbers.
    fix("network", 35.68, 139.69, 0, 5, now + 120000);
    assertEquals(" /Network", text(main, R.id.TextView3));
    assertEquals("0", main.strSN);
    assertEquals("35.680000,139.690000", text(main, R.id.TextViewSN));
    assertEquals(String.format(GOOGLE, "35.68", "139.69"), text(main, R.id.TextView5));
  }

  @Test
  public void mapButtonLoadsTheGoogleMapOfThePosition() {
    registered("ledlight");
    leotekled main = start();
    click(main, R.id.btn01);
    // With no fix and no saved position, the map opens at the default position 25.00404171,
    // 121.54061094.
    assertEquals(String.format(GOOGLE, "25.00404171", "121.54061094"), url(main));
  }

  @Test
  public void settingsListOffersProfileImeiBackupsMapTypeAndPoleNumbers() throws Exception {
    registered("ledlight");
    // imei is read from ANDROID_ID, as the clipboard text after item 1 shows.
    Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    File day2 = new File(app().getExternalFilesDir(null), "_MuseZIP/ledlight/2");
    day2.mkdirs();
    new File(day2, "B7039CC2586_1.zip").createNewFile();
    leotekled main = start();

    click(main, R.id.btn02);
    CharSequence[] options = shadowOf(dialog()).getItems();
    assertEquals(6, options.length);
    // Six options; the third reports backup folder 1 and today's uploads.
    assertEquals("3.Backup directory=[1],\n  Uploaded today=0\n  Select files to upload", options[2].toString());
    pick(dialog(), 1);
    assertEquals("imei=a1b2c3d4", ((ClipboardManager) main.getSystemService(ClipboardManager.class)).getText().toString());

    click(main, R.id.btn02);
    // Item 3 sets the map type; the negative button stores "1", after which the map button opens
    // the other map host.
    pick(dialog(), 3);
    press(dialog(), AlertDialog.BUTTON_NEGATIVE);
    assertEquals("1", prefs().getString("map_type", null));
    click(main, R.id.btn01);
    assertEquals("http://bdmap.example/MapDoc/BD_MAP.asp?N=25.00404171&E=121.54061094&T=0&Z=17", url(main));

    click(main, R.id.btn02);
    // Item 2 offers seven restore folders. Picking index 1 lists folder 2, so index i stands for
    // folder i+1.
    pick(dialog(), 2);
    assertEquals("Select restore directory\nToday's Directory=1", shadowOf(dialog()).getTitle().toString());
    assertEquals(7, shadowOf(dialog()).getItems().length);
    pick(dialog(), 1);
    assertEquals("[B7039CC2586_1.zip]", Arrays.toString(shadowOf(dialog()).getItems()));
    click(main, R.id.btn02);
    pick(dialog(), 4);
    assertEquals("Select check directory\nToday's Directory=1", shadowOf(dialog()).getTitle().toString());
    // Index 6 is folder 7, which holds nothing.
    pick(dialog(), 6);
    assertEquals("No File !", message(dialog()));

    click(main, R.id.btn02);
    pick(dialog(), 5);
    assertEquals("d1801019424", shadowOf(dialog()).getItems()[0].toString());

    click(main, R.id.btn02);
    // Item 0 asks for phone, project and user, then asks about reauthorizing. OK clears Valid_Date
    // and closes the screen.
    pick(dialog(), 0);
    titled("Please enter phone number");
    titled("Please enter project name");
    titled("Project=");
    press(titled("Reauthorize:"), AlertDialog.BUTTON_POSITIVE);
    assertEquals("", prefs().getString(leotekled.Valid_Date, null));
    assertTrue(main.isFinishing());
  }

  @Test
  public void optionsMenuAndBackKey() {
    registered("ledlight");
    leotekled main = start();
    shadowOf(main).clickMenuItem(0);
    idle();
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    // The three input dialogs are stacked with the user name newest; titleEnd compares only the
    // last line, because a title may hold several lines.
    assertEquals("Please enter user name:", titleEnd(shown.get(shown.size() - 1)));
    assertEquals("Please enter project name", titleEnd(shown.get(shown.size() - 2)));
    assertEquals("Please enter phone number", titleEnd(shown.get(shown.size() - 3)));

    WebView web = main.findViewById(R.id.mybrowser);
    Object page = shadowOf(web).getLastLoadDataWithBaseURL();
    shadowOf(main).clickMenuItem(1);
    // Menu item 1 loads a new page into the WebView.
    assertNotSame(page, shadowOf(web).getLastLoadDataWithBaseURL());
    assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("QuickMark QRCode"));

    shadowOf(main).clickMenuItem(2);
    AlertDialog about = dialog();
    assertEquals("Lantern GPS Management - 1.2.4", shadowOf(about).getTitle().toString());
    assertTrue(message(about).startsWith("<Authorized>\n"));
    assertTrue(message(about).contains("\nProject=Jordan\nName=Tester\nArea=Jordan\nPhone=\nimei=" + main.imei + "\n"));
    // Opening the about dialog in this test also clears Valid_Date and sets Valid_1st to 0.
    assertEquals("", prefs().getString(leotekled.Valid_Date, null));
    assertEquals(0, prefs().getInt(leotekled.Valid_1st, -1));

    // Back asks to exit; the negative button keeps the screen, and the positive one finishes it
    // and removes every location listener.
    main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals("Exit system", shadowOf(dialog()).getTitle().toString());
    press(dialog(), AlertDialog.BUTTON_NEGATIVE);
    assertFalse(main.isFinishing());
    main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    press(dialog(), AlertDialog.BUTTON_POSITIVE);
    assertTrue(main.isFinishing());
    assertTrue(shadowOf(main.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());

    leotekled again = start();
    // Menu item 3 closes the screen at once.
    shadowOf(again).clickMenuItem(3);
    assertTrue(again.isFinishing());
  }

  static String titleEnd(Dialog box) {
    String[] lines = String.valueOf(shadowOf((AlertDialog) box).getTitle()).split("\n");
    return lines[lines.length - 1];
  }

  @Test
  public void positionMapTypeAndPoleNumberComeBackAfterStop() {
    registered("ledlight");
    leotekled main = start();
    fix("gps", 25.033, 121.5654, 12.5, 5, System.currentTimeMillis());
    click(main, R.id.btn02);
    pick(dialog(), 3);
    press(dialog(), AlertDialog.BUTTON_NEGATIVE);
    // Stopping saves position, pole number and map type; the next start restores them and builds
    // the map URL from the saved values.
    controller.pause().stop();

    leotekled next = start();
    assertEquals("緯度:25.033000", text(next, R.id.TextView1));
    assertEquals(" / 經度:121.565400", text(next, R.id.TextView2));
    assertEquals(TAIPEI_101, text(next, R.id.TextViewSN));
    click(next, R.id.btn01);
    assertEquals("http://bdmap.example/MapDoc/BD_MAP.asp?N=25.033&E=121.5654&T=0&Z=17", url(next));
  }

  /** The buttons shown, each of which must lie whole within the screen's width. */
  static List<String> shownButtons(leotekled main) {
    View decor = main.getWindow().getDecorView();
    DisplayMetrics screen = main.getResources().getDisplayMetrics();
    int width = screen.widthPixels;
    // The view tree is measured and laid out at the exact screen size, so positions and widths
    // match the configured screen before they are checked.
    decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
    List<String> shown = new ArrayList<>();
    for (int id : new int[] {R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05, R.id.btn06, R.id.btn07,
        R.id.btn08, R.id.btn09, R.id.scanQR, R.id.btnLED, R.id.btnTAG, R.id.btnAddr}) {
      Button button = main.findViewById(id);
      int[] at = new int[2];
      button.getLocationInWindow(at);
      // isShown is false if the button or any of its parents is hidden, so buttons inside a hidden
      // table are skipped.
      if (button.isShown()) {
        assertTrue(button.getText() + " at " + at[0], at[0] >= 0 && at[0] + button.getWidth() <= width);
        shown.add(main.getResources().getResourceEntryName(id));
      }
    }
    return shown;
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void everyShownButtonFitsAPhoneScreenWithOneSaveButtonInPhotoMode() {
    registered("leotekmom");
    leotekled main = start();
    ((EditText) main.findViewById(R.id.editText1)).setText("No. 1, Road");
    fix("gps", 25.03, 121.56, 12, 5, 1000);
    // Before a job, only the four main buttons show; the address, and a fix with accuracy 5, let
    // the Photo press open the job directly.
    assertEquals(Arrays.asList("btn01", "btn02", "btn03", "btn04"), shownButtons(main));
    click(main, R.id.btn04);
    // In this project a job shows three photo buttons, the scan and label buttons, and btn08 as
    // its single save button.
    assertEquals(Arrays.asList("btn01", "btn02", "btn03", "btn08", "scanQR", "btnLED", "btnTAG"), shownButtons(main));
  }
}
