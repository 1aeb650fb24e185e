/*
 * Stand-in for CameraX (not served by the package registries; a camera is a device): the analyzer
 * that is handed each camera frame.
 */
package androidx.camera.core;

import androidx.annotation.NonNull;

public final class ImageAnalysis {
  private ImageAnalysis() {}

  public interface Analyzer {
    void analyze(@NonNull ImageProxy image);
  }
}
