/*
 * Tests the main activity's computations directly after a normal start, by setting its fields and
 * calling its methods. Covered are the TW97 grid conversion and pole numbers, the choice between
 * two location fixes, the accuracy bands, the per-project photo buttons, the licence countdown and
 * the daily rotation of backup folders. The pole and grid helpers write their inputs into the
 * activity's fields and read the results back from the same fields, so each call uses only what
 * was set just before it.
 */
package tw.prisazo.leotekled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class MainRulesTest extends AppTestBase {

  /**
   * ConvertSN reads latX and lonX and leaves the pole number in strSN; a false result is reported
   * with an "outside" prefix.
   */
  static String pole(leotekled main, double lat, double lon) {
    main.latX = lat;
    main.lonX = lon;
    return main.ConvertSN() ? main.strSN : "outside " + main.strSN;
  }

  /**
   * A1 is reset to '-' first, so a '-' in the result means TMtoSN assigned no block letter. TMtoSN
   * overwrites X0 and Y0 in place with offsets inside the block.
   */
  static String grid(leotekled main, long x, long y) {
    main.A1 = '-';
    main.X0 = x;
    main.Y0 = y;
    main.TMtoSN();
    return main.A1 + " " + main.X0 + " " + main.Y0;
  }

  @Test
  public void poleNumberFollowsTheTw97Grid() {
    registered("ledlight");
    leotekled main = start();
    assertArrayEquals(new long[] {250000, 0}, leotekled.LatLonToTM(121, 0));
    // A step of 0.001 in longitude changes the pole number from CC2586 to DC2597; a step of 0.0009
    // in latitude on the next line changes CC to CD.
    assertEquals("B7039CC2586", pole(main, 25.033, 121.5654));
    assertEquals("B7039DC2597", pole(main, 25.033, 121.5664));
    assertEquals("B7039CD2586", pole(main, 25.0339, 121.5654));
    assertEquals("Q0906BD6807", pole(main, 22.6273, 120.3014));
    assertEquals("J1716FE4429", pole(main, 23.5711, 119.5793));
    // Both points lie off the grid: ConvertSN returns false and strSN is "0".
    assertEquals("outside 0", pole(main, 35.68, 139.69));
    assertEquals("outside 0", pole(main, 24.0, 124.0));

    assertEquals("B 1 1", grid(main, 250001, 2750001));
    // The block widths follow from these cases. 249999 lands at offset 79999 in A and 2799999 at
    // 49999, so block A starts at 170000 and 2750000, and blocks are 80000 by 50000. 410000 still
    // gives C at 80000, so a block's upper edge belongs to it.
    assertEquals("A 79999 49999", grid(main, 249999, 2799999));
    assertEquals("C 80000 1", grid(main, 410000, 2750001));
    assertEquals("F 1 1", grid(main, 330001, 2700001));
    // East of the last block, and at 89999 west of J, no letter is set and X0 becomes 0, while Y0
    // keeps its offset.
    assertEquals("- 0 1", grid(main, 410001, 2700001));
    assertEquals("J 1 1", grid(main, 90001, 2600001));
    assertEquals("- 0 1", grid(main, 89999, 2600001));
    assertEquals("U 1 1", grid(main, 250001, 2450001));
    // Northings below 2450000 or above 2800000 leave X0 as given and set Y0 to 0.
    assertEquals("- 250001 0", grid(main, 250001, 2449999));
    assertEquals("- 250001 0", grid(main, 250001, 2800001));
  }

  static Location at(String provider, long time, float accuracy) {
    Location fix = new Location(provider);
    fix.setTime(time);
    fix.setAccuracy(accuracy);
    return fix;
  }

  /**
   * Reference fix: t=100000, accuracy 20. A fix 31 s newer wins even at accuracy 900, and one 31 s
   * older loses even at 1. Within that window, a fix that is more accurate wins, and an older fix
   * of equal accuracy loses. A newer fix of equal accuracy wins. A newer fix 150 worse wins from
   * the same provider, while 100 worse from another provider loses, and 201 worse loses.
   */
  @Test
  public void betterLocationRules() {
    registered("ledlight");
    leotekled main = start();
    Location now = at("gps", 100000, 20);
    assertTrue(main.isBetterLocation(now, null));
    assertTrue(main.isBetterLocation(at("gps", 131000, 900), now));
    assertFalse(main.isBetterLocation(at("gps", 69000, 1), now));
    assertTrue(main.isBetterLocation(at("network", 90000, 10), now));
    assertFalse(main.isBetterLocation(at("gps", 90000, 20), now));
    assertTrue(main.isBetterLocation(at("network", 110000, 20), now));
    assertTrue(main.isBetterLocation(at("gps", 110000, 170), now));
    assertFalse(main.isBetterLocation(at("network", 110000, 120), now));
    assertFalse(main.isBetterLocation(at("gps", 110000, 221), now));
  }

  @Test
  public void accuracyBandsAndProjectButtons() {
    registered("ledlight");
    leotekled main = start();
    // Bands: up to 10.0 gives 0, up to 50.0 gives 1, and anything above that, or text that is not
    // a number, gives 2.
    String[] acc = {"3.0", "10.0", "10.1", "50.0", "50.1", "none"};
    int[] band = new int[acc.length];
    for (int i = 0; i < acc.length; i++) {
      main.GPS_Acc = acc[i];
      band[i] = main.Chk_Acc();
    }
    assertArrayEquals(new int[] {0, 0, 1, 1, 2, 2}, band);

    String[][] projects = {
        {"leotekmpwh", "MPWH 5 [HPS, Fuse, Cover, LED, Pole No., , ]"},
        {"leotekgam", "GAM 1 [Photo, , , , , , ]"},
        {"ledlightgam", "GAM 1 [Photo, , , , , , ]"},
        {"leotekmom", "MOM 3 [Old Unit, LED Label, Installed LED, , , , ]"},
        {"ledlight", "Jordan 5 [HPS, Fuse, Cover, LED, Pole No., , ]"}};
    for (String[] project : projects) {
      main.prjBTN(project[0]);
      // BtnTitle always has seven slots with unused ones empty, and cntBTN equals the number of
      // filled slots.
      assertEquals(project[1], main.prjName + " " + main.cntBTN + " " + Arrays.toString(main.BtnTitle));
    }
  }

  @Test
  public void licenceCheckRules() {
    registered("ledlight");
    // With today's date stored, the check passes silently: no toast, and the date stays.
    assertTrue(start().sysValid);
    assertNull(toast());
    assertEquals(TODAY, prefs().getString(leotekled.Valid_Date, null));

    // A stale date with Valid_1st at 3 still authorizes; the counter drops to 2 and the date is
    // rewritten to today.
    prefs().edit().putString(leotekled.Valid_Date, "20240101").putInt(leotekled.Valid_1st, 3).commit();
    leotekled main = start();
    assertTrue(main.getTitle().toString().endsWith("<Authorized>"));
    assertEquals(2, prefs().getInt(leotekled.Valid_1st, 0));
    assertEquals(TODAY, prefs().getString(leotekled.Valid_Date, null));

    // With the counter at 1, a stale date is no longer accepted: sysValid is false and Valid_Date
    // is cleared to empty.
    prefs().edit().putString(leotekled.Valid_Date, "20240101").putInt(leotekled.Valid_1st, 1).commit();
    main = start();
    assertFalse(main.sysValid);
    assertTrue(main.getTitle().toString().endsWith("<Authorizing>"));
    assertEquals("", prefs().getString(leotekled.Valid_Date, null));
  }

  @Test
  public void backupFolderMovesOnOnceADayAndWrapsAfterSeven() throws Exception {
    registered("ledlight");
    File day1 = new File(app().getExternalFilesDir(null), "_MuseZIP/ledlight/1");
    day1.mkdirs();
    new File(day1, "old.zip").createNewFile();
    prefs().edit().putString("CopyDate", "20240101").putInt("backupInx", 7).commit();
    start();
    assertEquals(1, prefs().getInt("backupInx", 0));
    assertEquals(TODAY, prefs().getString("CopyDate", null));
    assertFalse(new File(day1, "old.zip").exists());
    start();
    assertEquals(1, prefs().getInt("backupInx", 0));

    prefs().edit().putString("CopyDate", "20240101").putInt("backupInx", 6).commit();
    start();
    assertTrue(new File(day1.getParentFile(), "7").isDirectory());
    assertEquals(7, prefs().getInt("backupInx", 0));
  }
}
