/*
 * Wraps the text recognition layout, whose only bound view is its FrameLayout root, offered both
 * by getRoot and as container. bind does no child lookups, so it has no missing-id error.
 */
package tw.prisazo.leotekled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tw.prisazo.leotekled.R;

public final class TextRecognitionMainActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  private TextRecognitionMainActivityBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextRecognitionMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextRecognitionMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text_recognition_main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextRecognitionMainActivityBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds; without this check a null root would yield a binding
    // whose fields are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // container and rootView are one object, and a root of another type throws ClassCastException.
    FrameLayout container = (FrameLayout) rootView;

    return new TextRecognitionMainActivityBinding((FrameLayout) rootView, container);
  }
}
