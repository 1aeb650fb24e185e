/*
 * Keeps the leotekled activity from starting until six runtime permissions are held: camera,
 * external storage read and write, phone state, and coarse and fine location. onCreate checks all
 * six. When every one is granted it starts leotekled and finishes itself; otherwise it asks only
 * for the missing ones. The system's answer comes back through onRequestPermissionsResult, which
 * either launches the same way or makes the button visible with a warning. A click on the button
 * runs the same check-or-request step, so a user who denied once can try again.
 */
package tw.prisazo.leotekled;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashScreenActivity extends Activity
{

  //  This is an SplashScreen
  private static final int PERMISSIONS_REQUEST = 100;
  private static int SPLASH_TIME_OUT = 3000;
  /**
   * Set in onCreate and written later by onRequestPermissionsResult with the outcome, so the
   * callback relies on onCreate having run first.
   */
  TextView textView;
  Button button;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.splashscreen);

    Window window = getWindow();
    window.setBackgroundDrawableResource(R.drawable.prisazo);

    textView = findViewById(R.id.txtWarning);

    button = findViewById(R.id.buttonPermission);
    // Repeats the startup decision on demand: launch if all six are now granted, else request the
    // ones still missing.
    button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (CheckPermission()){
          Intent intent = new Intent(SplashScreenActivity.this, leotekled.class);
          startActivity(intent); //Start the app
          finish(); // This will remove past activity from stack
        }
        else GetPermission();
      }
    });

    // Runs on every creation; if all six are already granted the splash leaves at once, before any
    // request is made.
    if (CheckPermission()){
      Intent intent = new Intent(SplashScreenActivity.this, leotekled.class);
      startActivity(intent); //Start the app
      finish(); // This will remove past activity from stack
    }
    else GetPermission();

  }

  /**
   * Returns true only when all six are granted. Each line ANDs one more result into checkFlag, and
   * the new check sits to the left of &&, so every permission is still queried. Example: with only
   * READ_PHONE_STATE denied, the fourth line makes checkFlag false and it stays false to the end.
   */
  private boolean CheckPermission()
  {
    boolean checkFlag = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    checkFlag = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && checkFlag;
    checkFlag = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && checkFlag;
    checkFlag = (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) && checkFlag;
    checkFlag = (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && checkFlag;
    checkFlag = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && checkFlag;

    return checkFlag;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    // Only answers to PERMISSIONS_REQUEST (100) are handled; any other request code does nothing.
    switch (requestCode)
    {
      case PERMISSIONS_REQUEST:
      {
        // One denied permission, or no answer at all (a cancelled request), stops here: the button
        // and warning are shown and the app is not started.
        if (grantResults.length == 0 || Arrays.stream(grantResults).anyMatch(r -> r == PackageManager.PERMISSION_DENIED))
          {
            // Let the user ask again with the button
            button.setVisibility(View.VISIBLE);
            textView.setText("Insufficient permissions, please re-authorize");
            return;
          }
          textView.setText("Authorization completed...");
          Intent intent = new Intent(SplashScreenActivity.this, leotekled.class);
          startActivity(intent); //Start the app
          finish();
      }

    }
  }

  /**
   * Asks only for permissions not yet granted, so an earlier grant is never asked again. Callers
   * reach this after CheckPermission returned false, so the list normally holds at least one
   * entry.
   */
  private void GetPermission()
  {
    List<String> stringArrayList = new ArrayList<>();
    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
      stringArrayList.add(Manifest.permission.CAMERA);
    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      stringArrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      stringArrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
      stringArrayList.add(Manifest.permission.READ_PHONE_STATE);
    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
      stringArrayList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
      stringArrayList.add(Manifest.permission.ACCESS_FINE_LOCATION);

    String[] str = new String[stringArrayList.size()];
    stringArrayList.toArray(str);

    // The answer arrives later, asynchronously, in onRequestPermissionsResult under this request
    // code.
    requestPermissions(str, PERMISSIONS_REQUEST);
  }

}
