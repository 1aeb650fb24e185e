/*
 * Gives typed, non-null access to the splash layout: its RelativeLayout root, the permission
 * button and the warning text. bind finds the button and the text by id and throws, naming the
 * first one absent. The root itself is reused as checkRelativeLayout rather than searched for.
 */
package tw.prisazo.leotekled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.prisazo.leotekled.R;

public final class SplashscreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonPermission;

  /**
   * This is the same object as rootView, set by a cast in bind, not a separate child.
   */
  @NonNull
  public final RelativeLayout checkRelativeLayout;

  @NonNull
  public final TextView txtWarning;

  private SplashscreenBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonPermission,
      @NonNull RelativeLayout checkRelativeLayout, @NonNull TextView txtWarning) {
    this.rootView = rootView;
    this.buttonPermission = buttonPermission;
    this.checkRelativeLayout = checkRelativeLayout;
    this.txtWarning = txtWarning;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so bind receives the layout's root, not the parent.
    View root = inflater.inflate(R.layout.splashscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashscreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The id is stored first, so a failed search leaves it naming the missing view.
      id = R.id.buttonPermission;
      Button buttonPermission = ViewBindings.findChildViewById(rootView, id);
      if (buttonPermission == null) {
        break missingId;
      }

      // The root plays this role; a root that is not a RelativeLayout throws ClassCastException
      // here, before txtWarning is searched.
      RelativeLayout checkRelativeLayout = (RelativeLayout) rootView;

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      return new SplashscreenBinding((RelativeLayout) rootView, buttonPermission,
          checkRelativeLayout, txtWarning);
    }
    // Reports the name from getResourceName, such as "tw.prisazo.leotekled:id/txtWarning".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
