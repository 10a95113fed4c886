/*
 * Loads images from app resources, by explicit resource id or by an android.resource URI, and
 * decodes them to a bitmap reported as loaded from disk.
 */
package com.lantemex;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

class ResourceRequestHandler extends RequestHandler {
  private final Context context;

  ResourceRequestHandler(Context context) {
    this.context = context;
  }
  private static Bitmap decodeResource(Resources resources, int id, ImageRequest data) {
    final BitmapFactory.Options options = createBitmapOptions(data);
    // When a target size is set, the first decode only measures the resource into options. The
    // sample size can then be computed before the real decode below.
    if (isJustDecodingBounds(options)) {
      BitmapFactory.decodeResource(resources, id, options);
      computeSampleSizeFromOptions(data.targetWidth, data.targetHeight, options, data);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }

  @Override
  public Result load(ImageRequest data, int networkPolicy) throws FileNotFoundException {
    Resources res = Utils.getResources(context, data);
    int id = Utils.getResourceId(res, data);
    return new Result(decodeResource(res, id, data), ImageLoader.LoadedFrom.DISK);
  }

  @Override
  public boolean canHandleRequest(ImageRequest data) {
      // An explicit id wins; otherwise the URI scheme decides.
      if (data.resourceId != 0) {
          return true;
      }

      return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.uri.getScheme());
  }
}
