/*
 * Base for image loaders: subclasses report which requests they accept and return a Result holding
 * either a decoded bitmap or a raw stream. The static helpers support a two-pass BitmapFactory
 * decode. createBitmapOptions asks for a bounds-only pass when the request has a target size.
 * computeSampleSize then picks inSampleSize from the measured dimensions and switches the options
 * to a full decode. Retry support is off unless a subclass overrides it.
 */
package com.lantemex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public abstract class RequestHandler {

  /**
   * Leaves the sample size at 1 when the image already fits. A zero target dimension means only
   * the other one constrains. Example: a 4000x3000 image for a 1000x1000 target gives height ratio
   * 3 and width ratio 4; centerInside takes 4, otherwise 3 is used.
   */
  static void computeSampleSize(int targetWidth, int targetHeight, int width, int height,
          BitmapFactory.Options options, ImageRequest data) {
    int sampleSize = 1;
    if (height > targetHeight || width > targetWidth) {
      if (targetHeight == 0) {
        sampleSize = (int) Math.floor((float) width / (float) targetWidth);
      } else if (targetWidth == 0) {
        sampleSize = (int) Math.floor((float) height / (float) targetHeight);
      } else {
        int heightRatio = (int) Math.floor((float) height / (float) targetHeight);
        int widthRatio = (int) Math.floor((float) width / (float) targetWidth);
        sampleSize = data.centerInside
                ? Math.max(heightRatio, widthRatio)
                : Math.min(heightRatio, widthRatio);
      }
    }
    options.inSampleSize = sampleSize;
    // Clearing the flag makes the next decode with these options return pixels rather than only
    // bounds.
    options.inJustDecodeBounds = false;
  }
  static void computeSampleSizeFromOptions(int targetWidth, int targetHeight,
          BitmapFactory.Options options, ImageRequest data) {
    computeSampleSize(targetWidth, targetHeight, options.outWidth,
            options.outHeight, options, data);
  }

  static boolean isJustDecodingBounds(BitmapFactory.Options options) {
    return options != null && options.inJustDecodeBounds;
  }

  /**
   * Returns null when there is neither a target size nor a config, so the caller decodes with
   * default settings.
   */
  static BitmapFactory.Options createBitmapOptions(ImageRequest data) {
    final boolean justBounds = data.hasSize();
    final boolean hasConfig = data.config != null;
    BitmapFactory.Options options = null;
    if (justBounds || hasConfig) {
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = justBounds;
      if (hasConfig) {
        options.inPreferredConfig = data.config;
      }
    }
    return options;
  }

  public static final class Result {
    private final Bitmap bitmap;
    private final InputStream stream;
    private final ImageLoader.LoadedFrom loadedFrom;
    private final int exifRotation; 

    public Result(Bitmap bitmap, ImageLoader.LoadedFrom loadedFrom) {
      this(Utils.checkNotNull(bitmap, "bitmap == null"), null, loadedFrom, 0);
    }

    Result(Bitmap bitmap, InputStream stream, ImageLoader.LoadedFrom loadedFrom, int exifRotation) {
      // Exactly one of stream and bitmap must be non-null; having both or neither fails.
      if (!((stream != null) ^ (bitmap != null))) {
        throw new AssertionError();
      }
      this.bitmap = bitmap;
      this.stream = stream;
      this.loadedFrom = Utils.checkNotNull(loadedFrom, "loadedFrom == null");
      this.exifRotation = exifRotation;
    }

    public Result(InputStream stream, ImageLoader.LoadedFrom loadedFrom) {
      this(null, Utils.checkNotNull(stream, "stream == null"), loadedFrom, 0);
    }

    public Bitmap getBitmap() {
      return bitmap;
    }

    public InputStream getStream() {
      return stream;
    }

    public ImageLoader.LoadedFrom getLoadedFrom() {
      return loadedFrom;
    }

    int getExifRotation() {
      return exifRotation;
    }
  }

  public abstract boolean canHandleRequest(ImageRequest data);
 
  public abstract Result load(ImageRequest data, int networkPolicy) throws IOException;

  /**
   * By default a handler never retries; subclasses can override these three hooks to enable
   * retries.
   */
  int getRetryCount() {
    return 0;
  }

  boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
    return false;
  }

  boolean supportsRetry() {
    return false;
  }
}
