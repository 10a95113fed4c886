/*
 * Describes one image to load: a resource id or a Uri, never both from these constructors. It also
 * holds an optional target size, decode settings and a priority that defaults to NORMAL.
 */
package com.lantemex;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImageRequest {
  public final Uri uri;
  public final int resourceId;
  public int targetWidth, targetHeight;
  public boolean centerInside;
  public Bitmap.Config config;
  public ImageLoader.Priority priority = ImageLoader.Priority.NORMAL;

  public ImageRequest(int resourceId) {
    this.uri = null;
    this.resourceId = resourceId;
  }

  public ImageRequest(Uri uri) {
    this.uri = uri;
    this.resourceId = 0;
  }

  /**
   * Either dimension alone counts as a target, and 0 means none.
   */
  boolean hasSize() {
    return targetWidth != 0 || targetHeight != 0;
  }
}
