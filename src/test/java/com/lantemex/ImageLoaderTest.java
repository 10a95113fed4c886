/*
 * Robolectric tests of the loader. Each test builds an ImageLoader with a caller handler for one
 * PNG file, queues requests, and records what the callback hears as text: the bitmap width and its
 * source, or the exception's class name. The load helper sets a GPRS network so there is one
 * worker, and holds that worker with a latch until every request is queued. The priority queue
 * therefore sees them all at once. The helper then pumps the main looper until every callback has
 * arrived or about three seconds (300 rounds of 10 ms) have passed.
 */
package com.lantemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.*;
import android.os.Looper;

import hotkiss.freekissimages.R;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest implements ImageLoader.Callback {
  /**
   * The drawable's own file, so resource and file requests decode the same 120 by 56 image.
   */
  private static final Uri FILE = Uri.fromFile(new File("src/main/res/drawable/home.png").getAbsoluteFile()); // 120 x 56
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Appended only by callbacks on the main looper, so its order is delivery order.
   */
  private final List<String> heard = new ArrayList<String>();

  /** A caller's handler: FILE, as a stream */
  private final RequestHandler files = new RequestHandler() {
    @Override
    public boolean canHandleRequest(ImageRequest data) {
      return FILE.equals(data.uri);
    }

    @Override
    public Result load(ImageRequest data, int networkPolicy) throws IOException {
      // Answers with the file as a stream in a two-argument Result; the test expects it sampled to
      // the same width as the drawable.
      return new Result(new FileInputStream(data.uri.getPath()), ImageLoader.LoadedFrom.DISK);
    }
  };

  @Override
  public void onSuccess(Bitmap bitmap, ImageLoader.LoadedFrom loadedFrom) {
    heard.add(bitmap.getWidth() + " " + loadedFrom);
  }

  @Override
  public void onError(Exception e) {
    heard.add(e.getClass().getSimpleName());
  }

  private static NetworkInfo network(int type, int subtype) {
    // A connected NetworkInfo of the given type and subtype; for TYPE_MOBILE, subtype 1 is GPRS
    // and 13 is LTE.
    return ShadowNetworkInfo.newInstance(null, type, subtype, true, NetworkInfo.State.CONNECTED);
  }

  private static ImageRequest request(Object source, int targetWidth, int targetHeight) {
    // An Integer source uses the resource-id constructor; any other source must be a Uri.
    ImageRequest request = source instanceof Uri ? new ImageRequest((Uri) source) : new ImageRequest((Integer) source);
    request.targetWidth = targetWidth;
    request.targetHeight = targetHeight;
    return request;
  }

  /** On GPRS (one worker, held while they queue), what the callback heard */
  private List<String> load(ImageRequest... requests) throws Exception {
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, 1));
    ImageLoader loader = new ImageLoader(context, files);
    CountDownLatch release = new CountDownLatch(1);
    // Occupies the single worker, so the loads that follow wait in the queue together. The
    // five-second await bounds how long this task can block.
    loader.executor.execute(new FutureTask<Object>(() -> release.await(5, TimeUnit.SECONDS)));
    for (ImageRequest request : requests) {
      loader.load(request, this);
    }
    release.countDown();
    // The sleep lets the worker run, and idle runs the callbacks it posted to the paused main
    // looper.
    for (int k = 0; k < 300 && heard.size() < requests.length; k++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return heard;
  }

  @Test
  public void loadsDrawablesAndCallersStreamsSampledDownOrTellsTheError() throws Exception {
    // The 120 by 56 image against 30 by 28 gives a width ratio of 4 and a height ratio of 2.
    // centerInside samples by 4, giving width 30; the same request without it samples by 2, giving
    // width 60.
    ImageRequest inside = request(R.drawable.home, 30, 28); // ratios 4 and 2
    inside.centerInside = true;
    Uri home = Uri.parse("android.resource://hotkiss.freekissimages/drawable/home");
    // The resource id and the android.resource Uri both reach the built-in handler, and FILE
    // reaches the caller's handler. The raw id fails with NotFoundException, and Uri.EMPTY, which
    // no handler accepts, gets IllegalStateException.
    assertEquals(Arrays.asList("30 DISK", "60 DISK", "60 DISK", "60 DISK", "NotFoundException", "IllegalStateException"),
        load(inside, request(R.drawable.home, 30, 28), request(home, 30, 28), request(FILE, 30, 28),
            request(0x7f0fffff, 0, 0), request(Uri.EMPTY, 0, 0)));
  }

  @Test
  public void poolSizeFollowsTheNetworkAndRunsHigherPriorityFirstThenInSubmissionOrder() throws Exception {
    ImageRequest[] requests = new ImageRequest[6];
    // Values index Priority.values(), so 0 is LOW, 1 NORMAL and 2 HIGH.
    int[] priorities = {0, 1, 2, 1, 2, 1}; // LOW, NORMAL, HIGH
    for (int k = 0; k < 6; k++) {
      requests[k] = request(FILE, 120 / (k + 1), 0); // k shows as the width 120 / (k + 1)
      requests[k].priority = ImageLoader.Priority.values()[priorities[k]];
    }
    // Traced: HIGH tasks 2 and 4 (widths 40 and 24) run first, then NORMAL tasks 1, 3 and 5 (60,
    // 30, 20), then LOW task 0 (120). Equal priorities keep submission order.
    assertEquals(Arrays.asList("40 DISK", "24 DISK", "60 DISK", "30 DISK", "20 DISK", "120 DISK"), load(requests));
    PriorityExecutor executor = new ImageLoader(context).executor;
    // The GPRS network set by load is still active, so this loader gets one worker.
    assertEquals(1, executor.getMaximumPoolSize());
    executor.adjustForNetwork(network(ConnectivityManager.TYPE_WIFI, 0));
    // Wi-Fi raises the core size to 4.
    assertEquals(4, executor.getCorePoolSize());
    executor.adjustForNetwork(network(ConnectivityManager.TYPE_MOBILE, 13)); // LTE
    // LTE then sets the maximum to 3.
    assertEquals(3, executor.getMaximumPoolSize());
  }
}
