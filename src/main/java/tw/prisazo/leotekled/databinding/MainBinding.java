/*
 * Gives typed, non-null access to the views of the main layout. inflate builds the view tree from
 * R.layout.main and passes its root to bind, which finds each child by id in a fixed order and
 * then hands all of them to the private constructor. If any id is not found, bind stops at that id
 * and throws a NullPointerException naming it. A MainBinding therefore either exists with every
 * field set or not at all. getRoot returns the top LinearLayout.
 */
package tw.prisazo.leotekled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.prisazo.leotekled.R;

/**
 * Only bind creates instances, since the constructor is private, and both inflate overloads go
 * through bind.
 */
public final class MainBinding implements ViewBinding {
  /**
   * Kept private and exposed by getRoot; bind casts the given view to LinearLayout, so a layout
   * with another root type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field below, assigned once from a lookup in bind that throws rather than
   * leaving null.
   */
  @NonNull
  public final TextView TextView1;

  @NonNull
  public final TextView TextView2;

  @NonNull
  public final TextView TextView3;

  @NonNull
  public final TextView TextView5;

  @NonNull
  public final TextView TextViewSN;

  /**
   * The nine numbered buttons are looked up one after another in bind, in name order from btn01 to
   * btn09.
   */
  @NonNull
  public final Button btn01;

  @NonNull
  public final Button btn02;

  @NonNull
  public final Button btn03;

  @NonNull
  public final Button btn04;

  @NonNull
  public final Button btn05;

  @NonNull
  public final Button btn06;

  @NonNull
  public final Button btn07;

  @NonNull
  public final Button btn08;

  @NonNull
  public final Button btn09;

  @NonNull
  public final Button btnAddr;

  @NonNull
  public final Button btnLED;

  @NonNull
  public final Button btnTAG;

  /**
   * Text fields are found in bind in the same order as they are declared here, so the first absent
   * one is the id reported.
   */
  @NonNull
  public final EditText editText1;

  @NonNull
  public final EditText etLampSN;

  @NonNull
  public final EditText etNumber;

  @NonNull
  public final EditText etSN;

  @NonNull
  public final EditText etTAG;

  @NonNull
  public final EditText etWatt;

  @NonNull
  public final ImageButton imageButton1;

  @NonNull
  public final ImageView imageView1;

  /**
   * Found like the others by its id; a view of another type under R.id.mybrowser would make the
   * assignment in bind throw ClassCastException.
   */
  @NonNull
  public final WebView mybrowser;

  @NonNull
  public final Button scanQR;

  /**
   * Container views also get fields and are looked up the same way as widgets, so their ids must
   * exist too.
   */
  @NonNull
  public final TableLayout tableLayout1;

  @NonNull
  public final TableLayout tableLayout3;

  /**
   * The four numbered rows and tblNext are all TableRow fields bound by id; tblNext is searched
   * for after tableRow4.
   */
  @NonNull
  public final TableRow tableRow1;

  @NonNull
  public final TableRow tableRow2;

  @NonNull
  public final TableRow tableRow3;

  @NonNull
  public final TableRow tableRow4;

  @NonNull
  public final TableRow tblNext;

  /**
   * Found last in bind, so it is the id reported only when every other view exists.
   */
  @NonNull
  public final TextView txtGPSacc;

  /**
   * Takes views by position. The argument order here must match the single call in bind, because
   * neighbouring parameters share a type and a swap would still compile.
   */
  private MainBinding(@NonNull LinearLayout rootView, @NonNull TextView TextView1,
      @NonNull TextView TextView2, @NonNull TextView TextView3, @NonNull TextView TextView5,
      @NonNull TextView TextViewSN, @NonNull Button btn01, @NonNull Button btn02,
      @NonNull Button btn03, @NonNull Button btn04, @NonNull Button btn05, @NonNull Button btn06,
      @NonNull Button btn07, @NonNull Button btn08, @NonNull Button btn09, @NonNull Button btnAddr,
      @NonNull Button btnLED, @NonNull Button btnTAG, @NonNull EditText editText1,
      @NonNull EditText etLampSN, @NonNull EditText etNumber, @NonNull EditText etSN,
      @NonNull EditText etTAG, @NonNull EditText etWatt, @NonNull ImageButton imageButton1,
      @NonNull ImageView imageView1, @NonNull WebView mybrowser, @NonNull Button scanQR,
      @NonNull TableLayout tableLayout1, @NonNull TableLayout tableLayout3,
      @NonNull TableRow tableRow1, @NonNull TableRow tableRow2, @NonNull TableRow tableRow3,
      @NonNull TableRow tableRow4, @NonNull TableRow tblNext, @NonNull TextView txtGPSacc) {
    this.rootView = rootView;
    this.TextView1 = TextView1;
    this.TextView2 = TextView2;
    this.TextView3 = TextView3;
    this.TextView5 = TextView5;
    this.TextViewSN = TextViewSN;
    this.btn01 = btn01;
    this.btn02 = btn02;
    this.btn03 = btn03;
    this.btn04 = btn04;
    this.btn05 = btn05;
    this.btn06 = btn06;
    this.btn07 = btn07;
    this.btn08 = btn08;
    this.btn09 = btn09;
    this.btnAddr = btnAddr;
    this.btnLED = btnLED;
    this.btnTAG = btnTAG;
    this.editText1 = editText1;
    this.etLampSN = etLampSN;
    this.etNumber = etNumber;
    this.etSN = etSN;
    this.etTAG = etTAG;
    this.etWatt = etWatt;
    this.imageButton1 = imageButton1;
    this.imageView1 = imageView1;
    this.mybrowser = mybrowser;
    this.scanQR = scanQR;
    this.tableLayout1 = tableLayout1;
    this.tableLayout3 = tableLayout3;
    this.tableRow1 = tableRow1;
    this.tableRow2 = tableRow2;
    this.tableRow3 = tableRow3;
    this.tableRow4 = tableRow4;
    this.tblNext = tblNext;
    this.txtGPSacc = txtGPSacc;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout, the type bind cast it to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree, with no parent and no attaching.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attach false, so the returned view is the layout's own root rather than
    // the parent. The parent is still passed so that its layout params apply.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      // Attaching needs a parent; calling with attachToParent true and a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores the id before the search. When a search returns null, id still names the view
   * that was not found, and break jumps straight to the error.
   */
  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups search below rootView, and this order decides which id the error reports when
      // several are absent.
      id = R.id.TextView1;
      TextView TextView1 = ViewBindings.findChildViewById(rootView, id);
      if (TextView1 == null) {
        break missingId;
      }

      id = R.id.TextView2;
      TextView TextView2 = ViewBindings.findChildViewById(rootView, id);
      if (TextView2 == null) {
        break missingId;
      }

      id = R.id.TextView3;
      TextView TextView3 = ViewBindings.findChildViewById(rootView, id);
      if (TextView3 == null) {
        break missingId;
      }

      id = R.id.TextView5;
      TextView TextView5 = ViewBindings.findChildViewById(rootView, id);
      if (TextView5 == null) {
        break missingId;
      }

      id = R.id.TextViewSN;
      TextView TextViewSN = ViewBindings.findChildViewById(rootView, id);
      if (TextViewSN == null) {
        break missingId;
      }

      // Buttons come after the text views, so a layout missing both a text view and a button
      // reports the text view.
      id = R.id.btn01;
      Button btn01 = ViewBindings.findChildViewById(rootView, id);
      if (btn01 == null) {
        break missingId;
      }

      id = R.id.btn02;
      Button btn02 = ViewBindings.findChildViewById(rootView, id);
      if (btn02 == null) {
        break missingId;
      }

      id = R.id.btn03;
      Button btn03 = ViewBindings.findChildViewById(rootView, id);
      if (btn03 == null) {
        break missingId;
      }

      id = R.id.btn04;
      Button btn04 = ViewBindings.findChildViewById(rootView, id);
      if (btn04 == null) {
        break missingId;
      }

      id = R.id.btn05;
      Button btn05 = ViewBindings.findChildViewById(rootView, id);
      if (btn05 == null) {
        break missingId;
      }

      id = R.id.btn06;
      Button btn06 = ViewBindings.findChildViewById(rootView, id);
      if (btn06 == null) {
        break missingId;
      }

      id = R.id.btn07;
      Button btn07 = ViewBindings.findChildViewById(rootView, id);
      if (btn07 == null) {
        break missingId;
      }

      id = R.id.btn08;
      Button btn08 = ViewBindings.findChildViewById(rootView, id);
      if (btn08 == null) {
        break missingId;
      }

      id = R.id.btn09;
      Button btn09 = ViewBindings.findChildViewById(rootView, id);
      if (btn09 == null) {
        break missingId;
      }

      id = R.id.btnAddr;
      Button btnAddr = ViewBindings.findChildViewById(rootView, id);
      if (btnAddr == null) {
        break missingId;
      }

      id = R.id.btnLED;
      Button btnLED = ViewBindings.findChildViewById(rootView, id);
      if (btnLED == null) {
        break missingId;
      }

      id = R.id.btnTAG;
      Button btnTAG = ViewBindings.findChildViewById(rootView, id);
      if (btnTAG == null) {
        break missingId;
      }

      id = R.id.editText1;
      EditText editText1 = ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      id = R.id.etLampSN;
      EditText etLampSN = ViewBindings.findChildViewById(rootView, id);
      if (etLampSN == null) {
        break missingId;
      }

      id = R.id.etNumber;
      EditText etNumber = ViewBindings.findChildViewById(rootView, id);
      if (etNumber == null) {
        break missingId;
      }

      id = R.id.etSN;
      EditText etSN = ViewBindings.findChildViewById(rootView, id);
      if (etSN == null) {
        break missingId;
      }

      id = R.id.etTAG;
      EditText etTAG = ViewBindings.findChildViewById(rootView, id);
      if (etTAG == null) {
        break missingId;
      }

      id = R.id.etWatt;
      EditText etWatt = ViewBindings.findChildViewById(rootView, id);
      if (etWatt == null) {
        break missingId;
      }

      id = R.id.imageButton1;
      ImageButton imageButton1 = ViewBindings.findChildViewById(rootView, id);
      if (imageButton1 == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.mybrowser;
      WebView mybrowser = ViewBindings.findChildViewById(rootView, id);
      if (mybrowser == null) {
        break missingId;
      }

      id = R.id.scanQR;
      Button scanQR = ViewBindings.findChildViewById(rootView, id);
      if (scanQR == null) {
        break missingId;
      }

      id = R.id.tableLayout1;
      TableLayout tableLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout1 == null) {
        break missingId;
      }

      id = R.id.tableLayout3;
      TableLayout tableLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout3 == null) {
        break missingId;
      }

      id = R.id.tableRow1;
      TableRow tableRow1 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow1 == null) {
        break missingId;
      }

      id = R.id.tableRow2;
      TableRow tableRow2 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow2 == null) {
        break missingId;
      }

      id = R.id.tableRow3;
      TableRow tableRow3 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow3 == null) {
        break missingId;
      }

      id = R.id.tableRow4;
      TableRow tableRow4 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow4 == null) {
        break missingId;
      }

      id = R.id.tblNext;
      TableRow tblNext = ViewBindings.findChildViewById(rootView, id);
      if (tblNext == null) {
        break missingId;
      }

      // This is the last lookup; passing it means every required view was found.
      id = R.id.txtGPSacc;
      TextView txtGPSacc = ViewBindings.findChildViewById(rootView, id);
      if (txtGPSacc == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this point, only after all
      // children were found.
      return new MainBinding((LinearLayout) rootView, TextView1, TextView2, TextView3, TextView5,
          TextViewSN, btn01, btn02, btn03, btn04, btn05, btn06, btn07, btn08, btn09, btnAddr,
          btnLED, btnTAG, editText1, etLampSN, etNumber, etSN, etTAG, etWatt, imageButton1,
          imageView1, mybrowser, scanQR, tableLayout1, tableLayout3, tableRow1, tableRow2,
          tableRow3, tableRow4, tblNext, txtGPSacc);
    }
    // getResourceName gives the full name, for example "tw.prisazo.leotekled:id/btn05" when btn05
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The absence is reported as a NullPointerException carrying that name, never as a null
    // return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
