/*
 * Tests the splash screen's permission gate. Missing permissions are requested with code 100; a
 * full grant opens the main activity and finishes the splash, while a denial shows a warning and a
 * retry button. systemAnswers imitates the system's reply by returning the request intent's names
 * together with a result per name. started() drains the activities the splash has launched, so
 * each check sees only what happened since the previous one.
 */
package tw.prisazo.leotekled;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SplashGateTest extends AppTestBase {
  /**
   * Taken by position from the base class's PERMISSIONS array.
   */
  static final String COARSE = PERMISSIONS[4], FINE = PERMISSIONS[5];
  static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

  static SplashScreenActivity splash() {
    return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
  }

  /** The permission request the splash sends (code 100), after checking that it opened no main screen. */
  static Intent asked(SplashScreenActivity splash, String... missing) {
    List<Intent> started = started(splash);
    assertEquals(1, started.size());
    assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
    assertArrayEquals(missing, started.get(0).getStringArrayExtra(NAMES));
    return started.get(0);
  }

  static List<Intent> started(SplashScreenActivity splash) {
    List<Intent> started = new ArrayList<>();
    // Each getNextStartedActivity call removes the intent it returns, so the loop ends once all
    // have been read.
    for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) started.add(next);
    return started;
  }

  /**
   * The results are matched to the names by position.
   */
  static void systemAnswers(SplashScreenActivity splash, Intent request, int... results) {
    shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
        .putExtra(NAMES, request.getStringArrayExtra(NAMES))
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
  }

  static void opensMain(SplashScreenActivity splash) {
    List<Intent> started = started(splash);
    assertEquals(1, started.size());
    assertEquals(leotekled.class.getName(), started.get(0).getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  static String warning(SplashScreenActivity splash) {
    return ((TextView) splash.findViewById(R.id.txtWarning)).getText().toString();
  }

  @Test
  public void missingPermissionsAreAskedThenTheAnswerOpensMainOrTheRetryButton() {
    grantAll();
    // Only these two permissions are denied, so the request must list exactly them, in this order.
    shadowOf(app()).denyPermissions(COARSE, FINE);
    SplashScreenActivity first = splash();
    Intent request = asked(first, COARSE, FINE);
    // Granting the permissions before answering keeps the app's permission state in line with the
    // granted results.
    grantAll();
    systemAnswers(first, request, PERMISSION_GRANTED, PERMISSION_GRANTED);
    assertEquals("Authorization completed...", warning(first));
    opensMain(first);

    shadowOf(app()).denyPermissions(FINE);
    SplashScreenActivity second = splash();
    View button = second.findViewById(R.id.buttonPermission);
    assertEquals(View.GONE, button.getVisibility());
    systemAnswers(second, asked(second, FINE), PERMISSION_DENIED);
    assertEquals(View.VISIBLE, button.getVisibility());
    assertEquals("Insufficient permissions, please re-authorize", warning(second));
    // A denial must neither open main nor close the splash.
    assertTrue(started(second).isEmpty());
    assertFalse(second.isFinishing());

    button.performClick();
    // The retry button asks again for FINE alone.
    systemAnswers(second, asked(second, FINE), PERMISSION_DENIED);
    grantAll();
    // With everything granted, the click opens main directly, without a new request.
    button.performClick();
    opensMain(second);
  }
}
