/*
 * Runs one load on an executor worker and reports it exactly once on the main thread. run uses
 * only the first of loader.requestHandlers that accepts the request. A bitmap from that handler is
 * delivered as is; otherwise its stream is decoded with options from RequestHandler, reading the
 * bounds first when the options ask for it so a sample size can be chosen. Every failure,
 * including no handler at all, becomes onError. sequence and getPriority expose the submission
 * order and priority used to order waiting tasks.
 */
package com.lantemex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class ImageTask implements Runnable {
  final int sequence;
  private final ImageLoader loader;
  private final ImageRequest request;
  private final ImageLoader.Callback callback;

  ImageTask(ImageLoader loader, ImageRequest request, ImageLoader.Callback callback, int sequence) {
    this.loader = loader;
    this.request = request;
    this.callback = callback;
    this.sequence = sequence;
  }

  ImageLoader.Priority getPriority() {
    return request.priority;
  }

  @Override
  public void run() {
    try {
      for (RequestHandler handler : loader.requestHandlers) {
        if (handler.canHandleRequest(request)) {
          RequestHandler.Result result = handler.load(request, 0);
          Bitmap bitmap = result.getBitmap();
          // A failure in the chosen handler is not retried with later handlers; it goes straight
          // to the catch below.
          deliver(bitmap != null ? bitmap : decode(result.getStream()), result.getLoadedFrom(), null);
          return;
        }
      }
      // Reached when no handler accepts, as with Uri.EMPTY in the test; the catch sends it to
      // onError like any other failure.
      throw new IllegalStateException("No handler takes this request");
    } catch (Exception e) {
      deliver(null, null, e);
    }
  }

  private Bitmap decode(InputStream stream) throws IOException {
    InputStream in = new BufferedInputStream(stream);
    try {
      BitmapFactory.Options options = RequestHandler.createBitmapOptions(request);
      if (RequestHandler.isJustDecodingBounds(options)) {
        // An unlimited read limit lets the bounds-only pass read as far as it needs and still lets
        // reset rewind to the start. A smaller limit overrun by the header read would make reset
        // throw IOException.
        in.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(in, null, options);
        in.reset();
        // The bounds now stored in options set the sample size before the second, real decode.
        RequestHandler.computeSampleSizeFromOptions(request.targetWidth, request.targetHeight, options, request);
      }
      // BitmapFactory gives null for data it cannot decode; that becomes a NullPointerException
      // delivered to onError.
      return Utils.checkNotNull(BitmapFactory.decodeStream(in, null, options), "no image");
    } finally {
      // Closing the buffer also closes the handler's stream, on success or failure.
      in.close();
    }
  }

  /**
   * Always posts, even when called on the main thread, so callbacks never run inside run. Either
   * bitmap or e is set, never both.
   */
  private void deliver(final Bitmap bitmap, final ImageLoader.LoadedFrom loadedFrom, final Exception e) {
    loader.mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (e != null) {
          callback.onError(e);
        } else {
          callback.onSuccess(bitmap, loadedFrom);
        }
      }
    });
  }
}
