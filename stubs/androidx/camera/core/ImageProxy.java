/*
 * Stand-in for CameraX (not served by the package registries; a camera is a device): one camera
 * frame, to be closed when its analysis is done.
 */
package androidx.camera.core;

import android.media.Image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ImageProxy extends AutoCloseable {
  @Nullable
  Image getImage();

  @NonNull
  ImageInfo getImageInfo();

  @Override
  void close();
}
