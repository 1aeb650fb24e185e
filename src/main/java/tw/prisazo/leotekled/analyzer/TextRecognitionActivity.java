/*
 * Each camera frame is posted to the main thread and passed to a lazily created ML Kit Latin text
 * recognizer. Every successful read overwrites srcText and srcLang, so the screen always shows the
 * latest frame's result. The frame is closed when recognition completes, whether it succeeded or
 * failed, and only then can the next frame follow. The recognizer lives until onDestroy closes it.
 */
package tw.prisazo.leotekled.analyzer;

import android.content.Intent;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.ImageProxy;
import androidx.camera.view.LifecycleCameraController;
import androidx.core.app.ComponentActivity;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import tw.prisazo.leotekled.databinding.TextRecognitionMainActivityBinding;
import tw.prisazo.leotekled.databinding.TextRecognitionMainFragmentBinding;

/**
 * OCR screen started by leotekled.OCRmlkit: the camera's frames, shown in viewfinder, go to ML
 * Kit's text recognizer and the text it reads is shown in srcText. Check returns that text in the
 * extra "textresult".
 */
public class TextRecognitionActivity extends ComponentActivity {
  /**
   * Bindings of the fragment layout that sits inside the activity layout's container; analyze,
   * showText and the Check button all reach their views through it.
   */
  private TextRecognitionMainFragmentBinding binding;
  private TextRecognizer recognizer;   // made with the first frame: ML Kit's engine is native

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextRecognitionMainActivityBinding main = TextRecognitionMainActivityBinding.inflate(getLayoutInflater());
    setContentView(main.getRoot());
    // Passing true attaches the fragment views to main.container, so they appear on screen without
    // a fragment transaction.
    binding = TextRecognitionMainFragmentBinding.inflate(getLayoutInflater(), main.container, true);

    LifecycleCameraController cameraController = new LifecycleCameraController(this);
    // The executor posts onto the main looper, so analyze and showText run on the UI thread and
    // may set view text directly.
    cameraController.setImageAnalysisAnalyzer(new Handler(Looper.getMainLooper())::post, this::analyze);
    // Binding to the activity's lifecycle starts and stops the camera with the screen.
    cameraController.bindToLifecycle(this);
    binding.viewfinder.setController(cameraController);

    binding.btnCheck.setOnClickListener(v -> {
      // The text is read when the button is pressed. It may come from an earlier frame, may be
      // text the user edited, or may be empty if nothing was read yet.
      setResult(RESULT_OK, new Intent().putExtra("textresult", binding.srcText.getText().toString()));
      finish();
    });
  }

  /**
   * The camera delivers no newer frame to the analyzer until this one is closed, so each path here
   * must close imageProxy exactly once.
   */
  private void analyze(ImageProxy imageProxy) {
    Image image = imageProxy.getImage();
    // With no underlying media image there is nothing to recognize; the frame is closed at once so
    // analysis can go on.
    if (image == null) {
      imageProxy.close();
      return;
    }
    if (recognizer == null) {
      recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    }
    // The rotation degrees let ML Kit read the image upright. The complete listener closes the
    // frame after both success and failure; a failure leaves the previous text on screen.
    recognizer.process(InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees()))
        .addOnSuccessListener(this::showText)
        .addOnCompleteListener(task -> imageProxy.close());
  }

  private void showText(Text text) {
    binding.srcText.setText(text.getText());
    // With no text blocks the language is shown as empty; otherwise only the first block's
    // recognized language is used.
    binding.srcLang.setText(text.getTextBlocks().isEmpty() ? "" : text.getTextBlocks().get(0).getRecognizedLanguage());
  }

  @Override
  protected void onDestroy() {
    // The recognizer is still null if no frame reached analyze, for example when the camera never
    // started.
    if (recognizer != null) {
      recognizer.close();
    }
    super.onDestroy();
  }
}
