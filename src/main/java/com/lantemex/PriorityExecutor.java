/*
 * Runs image tasks on a fixed-size thread pool whose work queue is ordered by task priority, then
 * by submission sequence. submit wraps each ImageTask in a PriorityFuture so the
 * PriorityBlockingQueue can compare queued items, and adjustForNetwork resizes the pool from the
 * current connection type. Core and maximum sizes are always set equal. Because the queue is
 * unbounded, the pool never starts threads beyond the core size anyway.
 */
package com.lantemex;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PriorityExecutor extends ThreadPoolExecutor {
  /**
   * Pool size used at construction, and whenever there is no connection or its type is not one of
   * the listed ones.
   */
  private static final int DEFAULT_THREAD_COUNT = 3;

  PriorityExecutor() {
    super(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_COUNT, 0, TimeUnit.MILLISECONDS,
        new PriorityBlockingQueue<Runnable>(), new Utils.WorkerThreadFactory());
  }

  /**
   * Raises the maximum first so the core size is never set above the current maximum, which
   * ThreadPoolExecutor rejects. Going from 3 to 4 sets max 4, core 4, then max 4. Going to 1
   * leaves max at 3, sets core 1, then max 1.
   */
  private void setPoolSize(int size) {
    setMaximumPoolSize(Math.max(size, getMaximumPoolSize()));
    setCorePoolSize(size);
    setMaximumPoolSize(size);
  }

  /**
   * Maps connection speed to thread count: 4 for WiFi, WiMAX or Ethernet, 3 for fast mobile, 2 for
   * 3G-class mobile, and 1 for GPRS or EDGE. Any other mobile subtype, any other network type, or
   * no connection gets the default.
   */
  void adjustForNetwork(NetworkInfo info) {
    if (info != null && info.isConnectedOrConnecting()) {
      switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
        case ConnectivityManager.TYPE_WIMAX:
        case ConnectivityManager.TYPE_ETHERNET:
          setPoolSize(4);
          break;
        case ConnectivityManager.TYPE_MOBILE:
          switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
              setPoolSize(3);
              break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
              setPoolSize(2);
              break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
              setPoolSize(1);
              break;
            default:
              setPoolSize(DEFAULT_THREAD_COUNT);
              break;
          }
          break;
        default:
          setPoolSize(DEFAULT_THREAD_COUNT);
      }
    } else {
      setPoolSize(DEFAULT_THREAD_COUNT);
    }
  }

  @Override
  public Future<?> submit(Runnable task) {
    // The cast means only ImageTask runnables can be submitted. execute is called directly so the
    // queued item is the comparable PriorityFuture itself.
    PriorityFuture future = new PriorityFuture((ImageTask) task);
    execute(future);
    return future;
  }

  private static final class PriorityFuture extends FutureTask<ImageTask> 
  implements Comparable {
    private final ImageTask task;

    public PriorityFuture(ImageTask t) {
      super(t, null);
      task = t;
    }

    public int compareByPriority(PriorityFuture other) {
      ImageLoader.Priority p1 = task.getPriority();
      ImageLoader.Priority p2 = other.task.getPriority();
      
      // Higher priority first; equal priority falls back to submission order
      return p1 == p2 ? task.sequence - other.task.sequence : p2.ordinal() - p1.ordinal();
    }

    @Override
    public int compareTo(Object another) {
      return compareByPriority((PriorityFuture) another);
    }
  }
}
