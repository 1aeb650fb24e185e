/*
 * Shared Robolectric helpers for the app's screen tests. They seed the settings file, grant
 * permissions, start leotekled, and run the main looper; they also read views, press dialog
 * buttons, pick list items and read toasts. The app's AsyncTasks run on real threads while their
 * UI callbacks wait on the main looper, so await and drainTasks alternate between waiting and
 * idling. controller keeps the latest started main activity so subclasses can pause, stop or
 * destroy it.
 */
package tw.prisazo.leotekled;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app's screens as the host does, and plays the user's part in its dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  /**
   * Same yyyyMMdd form as the stored date settings, so tests can check that the app wrote today's
   * date into Valid_Date or CopyDate. It is computed once, when the class loads.
   */
  static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
  /**
   * The runtime permissions grantAll grants in a single call before a screen is started.
   */
  static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION};

  /**
   * Replaced by each start(), so it always refers to the newest main activity.
   */
  ActivityController<leotekled> controller;

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  static SharedPreferences prefs() {
    // Mode 0 is MODE_PRIVATE; this is the same file the app opens under leotekled.SETTING_PREF.
    return app().getSharedPreferences(leotekled.SETTING_PREF, 0);
  }

  static void grantAll() {
    shadowOf(app()).grantPermissions(PERMISSIONS);
  }

  /** The settings a successful registration leaves, for a user already named. */
  static void registered(String db) {
    // commit writes at once, so the values are in place before the next activity start reads them.
    // Because Valid_Date and CopyDate are both today, start-up treats the licence check and the
    // day's backup step as already done.
    prefs().edit().putString(leotekled.XDB, db).putString(leotekled.HOST, "127.0.0.1")
        .putString(leotekled.Valid_Date, TODAY).putString("CopyDate", TODAY)
        .putString(leotekled.USER, "Tester").commit();
  }

  leotekled start() {
    grantAll();
    // setup() runs create, start, resume and makes the window visible; a later call replaces
    // controller.
    controller = Robolectric.buildActivity(leotekled.class).setup();
    // Runs the main-thread work posted during start-up, such as dialogs and first screen updates,
    // before the test looks at the screen.
    idle();
    return controller.get();
  }

  static void idle() {
    // Runs every task now due on the main looper; work that background threads post later needs
    // another call.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the main looper run until done holds (the app's AsyncTasks work on real threads). */
  static void await(BooleanSupplier done) throws InterruptedException {
    // At most 200 rounds of 50 ms, about 10 seconds. When time runs out it returns without
    // failing, so callers assert the condition again afterwards.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      idle();
    }
  }

  /** Waits for the AsyncTasks queued so far, then shows their answers. */
  static void drainTasks() throws Exception {
    // SERIAL_EXECUTOR runs its tasks one at a time in order, so this empty task completes only
    // after every AsyncTask queued before it. The wait is capped at 20 seconds, and idle() then
    // delivers the results those tasks posted.
    FutureTask<Void> last = new FutureTask<>(() -> null);
    AsyncTask.SERIAL_EXECUTOR.execute(last);
    last.get(20, TimeUnit.SECONDS);
    idle();
  }

  static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  static void click(Activity screen, int id) {
    // The idle after the click lets dialogs and updates posted by the click handler appear.
    screen.findViewById(id).performClick();
    idle();
  }

  static String url(Activity screen) {
    // The URL the app last loaded into its mybrowser WebView; data loaded with loadDataWithBaseURL
    // is not reported here.
    return shadowOf((WebView) screen.findViewById(R.id.mybrowser)).getLastLoadedUrl();
  }

  /** A location fix as the device's provider would report it. */
  static void fix(String provider, double lat, double lon, double alt, float accuracy, long time) {
    Location fix = new Location(provider);
    fix.setLatitude(lat);
    fix.setLongitude(lon);
    fix.setAccuracy(accuracy);
    fix.setAltitude(alt);
    fix.setTime(time);
    // The fix reaches the app's registered location listeners; the idle then runs the screen
    // updates they post.
    shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
    idle();
  }

  static AlertDialog dialog() {
    // The cast fails if the latest alert dialog is not an android.app.AlertDialog.
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  static String message(AlertDialog dialog) {
    // String.valueOf turns a missing message into the text "null", so asserts compare strings
    // instead of failing on null.
    return String.valueOf(shadowOf(dialog).getMessage());
  }

  static void press(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    idle();
  }

  static void pick(AlertDialog dialog, int item) {
    // Selects list item `item` (zero-based) as a tap would, for dialogs built with setItems.
    shadowOf(dialog).clickOnItem(item);
    idle();
  }

  static String toast() {
    // Null when no toast has been shown during the test.
    return ShadowToast.getTextOfLatestToast();
  }
}
