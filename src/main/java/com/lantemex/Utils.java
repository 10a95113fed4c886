/*
 * Helpers for the loader: a null check that throws with a message, lookup of the Resources and
 * resource id a request names, and a thread factory for low-priority workers. A nonzero resourceId
 * is read from the app's own resources. Otherwise the android.resource Uri's authority names the
 * package and its path names the resource.
 */
package com.lantemex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.ThreadFactory;

final class Utils {

  static <T> T checkNotNull(T value, String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
    return value;
  }

  static Resources getResources(Context context, ImageRequest data) throws FileNotFoundException {
    // A nonzero id means the int constructor was used, so the app's own Resources hold it.
    if (data.resourceId != 0) {
      return context.getResources();
    }
    try {
      // The authority is taken as a package name; a package that is not installed becomes
      // FileNotFoundException.
      return context.getPackageManager().getResourcesForApplication(data.uri.getAuthority());
    } catch (PackageManager.NameNotFoundException e) {
      throw new FileNotFoundException("No package for " + data.uri);
    }
  }

  /** android.resource://package/id or android.resource://package/type/name */
  static int getResourceId(Resources resources, ImageRequest data) throws FileNotFoundException {
    if (data.resourceId != 0) {
      return data.resourceId;
    }
    List<String> segments = data.uri.getPathSegments();
    int id = 0;
    // Two segments are the type and then the name. For example, drawable/home is looked up in the
    // authority's package, and getIdentifier gives 0 when there is no match.
    if (segments.size() == 2) {
      id = resources.getIdentifier(segments.get(1), segments.get(0), data.uri.getAuthority());
    } else if (segments.size() == 1 && segments.get(0).matches("\\d+")) {
      id = Integer.parseInt(segments.get(0));
    }
    // Zero is never accepted as an id, so every miss ends as FileNotFoundException.
    if (id == 0) {
      throw new FileNotFoundException("No resource for " + data.uri);
    }
    return id;
  }

  static class WorkerThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r);
      // Workers get the lowest Java thread priority, so decoding competes less with other threads.
      thread.setPriority(Thread.MIN_PRIORITY);
      return thread;
    }
  }
}
