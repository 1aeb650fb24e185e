/*
 * Builds the splash with every permission granted, then passes the intent it started to the main
 * activity, so main gets the same intent it would in the app. Once the title no longer ends with
 * "<Authorizing>", it prints the title, each visible non-empty text view by resource name, the
 * browser's last URL or loaded data, and the title of any showing dialog. The portal's empty map
 * gives it no tag answers, and it is stopped in the finally block even when a step throws.
 */
package tw.prisazo.leotekled;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;

import portal.PortalServer;

/**
 * The README's start command (not part of the test run): does the host's part, starting the web
 * server's stand-in and the launcher with all permissions granted, then prints the main screen.
 */
public class StartApp extends AppTestBase {

  @Test
  public void startAndPrintMainScreen() throws Exception {
    PortalServer portal = new PortalServer(80, new HashMap<>());
    try {
      grantAll();
      SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
      Intent next = shadowOf(splash).getNextStartedActivity();
      leotekled main = Robolectric.buildActivity(leotekled.class, next).setup().get();
      await(() -> !main.getTitle().toString().endsWith("<Authorizing>"));
      System.out.println("== " + main.getTitle());
      print(main.findViewById(android.R.id.content));
      ShadowWebView page = shadowOf((WebView) main.findViewById(R.id.mybrowser));
      System.out.println("Browser: " + (page.getLastLoadedUrl() != null ? page.getLastLoadedUrl()
          : page.getLastLoadDataWithBaseURL().data));
      AlertDialog dialog = dialog();
      if (dialog != null && dialog.isShowing()) {
        System.out.println("Dialog: " + shadowOf(dialog).getTitle());
      }
    } finally {
      portal.stop();
    }
  }

  private static void print(View view) {
    // An invisible group hides its whole subtree, so its children are skipped too.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
    }
  }
}
