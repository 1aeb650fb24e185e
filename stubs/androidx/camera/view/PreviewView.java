/*
 * Stand-in for CameraX (not served by the package registries; a camera is a device): the view that
 * would show the camera's preview; here it stays empty.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PreviewView extends FrameLayout {
  private LifecycleCameraController controller;

  public PreviewView(@NonNull Context context) {
    this(context, null);
  }

  public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public void setController(@Nullable LifecycleCameraController controller) {
    this.controller = controller;
  }
}
