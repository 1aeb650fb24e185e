/*
 * Robolectric start-up checks in two steps. First, the splash screen must hand over to leotekled
 * and finish, and the main screen must then show its title, its four main buttons and a hidden
 * photo table. Second, the main screen's OCR call must start TextRecognitionActivity for a result.
 * Text set in that screen is returned by its Check button, and when the result is fed back to the
 * main screen, it appears in a toast.
 */
package tw.prisazo.leotekled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import tw.prisazo.leotekled.analyzer.TextRecognitionActivity;
import tw.prisazo.leotekled.databinding.MainBinding;
import tw.prisazo.leotekled.databinding.SplashscreenBinding;
import tw.prisazo.leotekled.databinding.TextRecognitionMainFragmentBinding;

public class AppStartTest extends AppTestBase {

  @Test
  public void launcherOpensTheMainScreenWithItsButtons() {
    grantAll();
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    // bind throws when the layout lacks the views the binding expects, so this line checks that
    // the splash layout was inflated.
    SplashscreenBinding.bind(splash.findViewById(R.id.checkRelativeLayout));
    // The splash screen's handover is read from the shadow's record of started activities; the
    // main screen is then built from that same intent.
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(leotekled.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());

    leotekled main = Robolectric.buildActivity(leotekled.class, next).setup().get();
    idle();
    MainBinding screen = MainBinding.bind(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
    // No registration settings were stored before this start, so the title carries the
    // <Authorizing> state.
    assertEquals("Lantern GPS Management-1.2.4<Authorizing>", main.getTitle().toString());
    assertEquals("Map", screen.btn01.getText().toString());
    assertEquals("Settings", screen.btn02.getText().toString());
    // The upload count reads 0 because the upload folder holds no zip files.
    assertEquals("Upload(0)", screen.btn03.getText().toString());
    assertEquals("Photo", screen.btn04.getText().toString());
    assertEquals(View.GONE, screen.tblNext.getVisibility());
  }

  @Test
  public void ocrScreenReturnsTheTextItShows() {
    registered("ledlight");
    leotekled main = start();
    main.OCRmlkit(0);
    // The OCR screen is started for a result, so it is taken from the for-result record rather
    // than from getNextStartedActivity.
    Intent ocr = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(TextRecognitionActivity.class.getName(), ocr.getComponent().getClassName());

    TextRecognitionActivity screen = Robolectric.buildActivity(TextRecognitionActivity.class, ocr).setup().get();
    // No camera frame is analyzed under Robolectric, so the test types into srcText itself, as a
    // recognition would.
    TextRecognitionMainFragmentBinding views = TextRecognitionMainFragmentBinding.bind(screen.findViewById(R.id.textRecognitionMain));
    views.srcText.setText("D1801019424");
    views.btnCheck.performClick();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    Intent result = shadowOf(screen).getResultIntent();
    assertEquals("D1801019424", result.getStringExtra("textresult"));

    // The result is delivered against the same request intent, so the main screen's result
    // handling sees the OCR request it made.
    shadowOf(main).receiveResult(ocr, Activity.RESULT_OK, result);
    assertEquals("辯識結果: D1801019424", toast());
  }
}
