/*
 * Writes errors, with their throwable, to the Android log under one fixed tag.
 */
package com.obdera.chinaacc.util;

import android.util.Log;

public class Logger
{
  private static final String TAG = "example-player";

  public static void log(String message, Object... args) {
  }

  public static void logError(String context, Throwable throwable) {
    Log.e(TAG, context, throwable);
  }
}
