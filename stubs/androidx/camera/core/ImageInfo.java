/*
 * Stand-in for CameraX (not served by the package registries; a camera is a device): how a frame
 * must be turned to stand upright.
 */
package androidx.camera.core;

public interface ImageInfo {
  int getRotationDegrees();
}
