/*
 * Binds the views of the text recognition main layout to typed fields, either by inflating that
 * layout or by looking up children of a root that is already inflated. Both inflate overloads end
 * in bind, which finds each required child by id and throws if any is absent, so a binding it
 * builds never holds a null view. The root view also serves as the textRecognitionMain field.
 */
package tw.prisazo.leotekled.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.prisazo.leotekled.R;

public final class TextRecognitionMainFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCheck;

  @NonNull
  public final Guideline middle;

  @NonNull
  public final SurfaceView overlay;

  @NonNull
  public final TextView srcLang;

  @NonNull
  public final TextView srcText;

  @NonNull
  public final ScrollView srcTextScrollView;

  @NonNull
  public final ConstraintLayout textRecognitionMain;

  @NonNull
  public final PreviewView viewfinder;

  private TextRecognitionMainFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCheck, @NonNull Guideline middle, @NonNull SurfaceView overlay,
      @NonNull TextView srcLang, @NonNull TextView srcText, @NonNull ScrollView srcTextScrollView,
      @NonNull ConstraintLayout textRecognitionMain, @NonNull PreviewView viewfinder) {
    this.rootView = rootView;
    this.btnCheck = btnCheck;
    this.middle = middle;
    this.overlay = overlay;
    this.srcLang = srcLang;
    this.srcText = srcText;
    this.srcTextScrollView = srcTextScrollView;
    this.textRecognitionMain = textRecognitionMain;
    this.viewfinder = viewfinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextRecognitionMainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a parent and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextRecognitionMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the view itself; when attachToParent is true, parent
    // must be non-null or the addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.text_recognition_main_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextRecognitionMainFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in a fixed order, and id is set before each one so the exception names the
      // first missing view; if btnCheck is found but middle is not, id holds R.id.middle at the
      // break.
      id = R.id.btnCheck;
      Button btnCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnCheck == null) {
        break missingId;
      }

      id = R.id.middle;
      Guideline middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.overlay;
      SurfaceView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.srcLang;
      TextView srcLang = ViewBindings.findChildViewById(rootView, id);
      if (srcLang == null) {
        break missingId;
      }

      id = R.id.srcText;
      TextView srcText = ViewBindings.findChildViewById(rootView, id);
      if (srcText == null) {
        break missingId;
      }

      id = R.id.srcTextScrollView;
      ScrollView srcTextScrollView = ViewBindings.findChildViewById(rootView, id);
      if (srcTextScrollView == null) {
        break missingId;
      }

      // The root is itself the textRecognitionMain view, so no lookup is needed; the cast requires
      // the root to be a ConstraintLayout and throws ClassCastException otherwise.
      ConstraintLayout textRecognitionMain = (ConstraintLayout) rootView;

      id = R.id.viewfinder;
      PreviewView viewfinder = ViewBindings.findChildViewById(rootView, id);
      if (viewfinder == null) {
        break missingId;
      }

      return new TextRecognitionMainFragmentBinding((ConstraintLayout) rootView, btnCheck, middle,
          overlay, srcLang, srcText, srcTextScrollView, textRecognitionMain, viewfinder);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
