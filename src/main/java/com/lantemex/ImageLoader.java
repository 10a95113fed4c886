/*
 * Loads images off the main thread and reports to a Callback. Each load wraps the request in an
 * ImageTask with a rising sequence number and queues it on a PriorityExecutor, whose pool size is
 * set once from the network active at construction. Tasks try requestHandlers in list order.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageLoader {

  public enum Priority { LOW, NORMAL, HIGH }

  public enum LoadedFrom { DISK }

  /** Told on the main thread. */
  public interface Callback {
    void onSuccess(Bitmap bitmap, LoadedFrom loadedFrom);

    void onError(Exception e);
  }

  final PriorityExecutor executor = new PriorityExecutor();
  final List<RequestHandler> requestHandlers = new ArrayList<RequestHandler>();
  final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Counts calls to load, so each task carries its place in submission order.
   */
  private int sequence;

  public ImageLoader(Context context, RequestHandler... callerHandlers) {
    requestHandlers.addAll(Arrays.asList(callerHandlers));
    // Appended after the caller's handlers, so a caller handler that accepts a request is chosen
    // over the resource handler.
    requestHandlers.add(new ResourceRequestHandler(context));
    executor.adjustForNetwork(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo());
  }

  public void load(ImageRequest request, Callback callback) {
    executor.submit(new ImageTask(this, request, callback, sequence++));
  }
}
