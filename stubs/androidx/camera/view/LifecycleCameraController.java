/*
 * Stand-in for CameraX (not served by the package registries; a camera is a device): it keeps the
 * analyzer and the lifecycle it is bound to, and as no camera is present here, it hands the
 * analyzer no frames.
 */
package androidx.camera.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;

public class LifecycleCameraController {
  private Executor analysisExecutor;
  private ImageAnalysis.Analyzer analyzer;
  private LifecycleOwner lifecycleOwner;

  public LifecycleCameraController(@NonNull Context context) {}

  public void setImageAnalysisAnalyzer(@NonNull Executor executor,
      @NonNull ImageAnalysis.Analyzer analyzer) {
    this.analysisExecutor = executor;
    this.analyzer = analyzer;
  }

  public void bindToLifecycle(@NonNull LifecycleOwner lifecycleOwner) {
    this.lifecycleOwner = lifecycleOwner;
  }
}
