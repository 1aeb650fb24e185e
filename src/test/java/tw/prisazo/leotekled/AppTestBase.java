package tw.prisazo.leotekled;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Starts the app's screens as the host does, and plays the user's part in its dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
  static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION};

  ActivityController<leotekled> controller;

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  static SharedPreferences prefs() {
    return app().getSharedPreferences(leotekled.SETTING_PREF, 0);
  }

  static void grantAll() {
    shadowOf(app()).grantPermissions(PERMISSIONS);
  }

  /** The settings a successful registration leaves, for a user already named. */
  static void registered(String db) {
    prefs().edit().putString(leotekled.XDB, db).putString(leotekled.HOST, "127.0.0.1")
        .putString(leotekled.Valid_Date, TODAY).putString("CopyDate", TODAY)
        .putString(leotekled.USER, "Tester").commit();
  }

  leotekled start() {
    grantAll();
    controller = Robolectric.buildActivity(leotekled.class).setup();
    idle();
    return controller.get();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the main looper run until done holds (the app's AsyncTasks work on real threads). */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      idle();
    }
  }

  static AlertDialog dialog() {
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  static String message(AlertDialog dialog) {
    return String.valueOf(shadowOf(dialog).getMessage());
  }

  static void press(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    idle();
  }

  static void pick(AlertDialog dialog, int item) {
    shadowOf(dialog).clickOnItem(item);
    idle();
  }

  static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }
}
