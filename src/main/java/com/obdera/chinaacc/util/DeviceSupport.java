/*
 * Reports support only when the inherited platform level is not -1 and is at least 8, and the OS
 * API level is at least 19; any exception counts as unsupported.
 */
package com.obdera.chinaacc.util;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class DeviceSupport extends BaseDevice
{
  public static List excludedModels
    = Arrays.asList(new String[] {
      "MI-ONE Plus"
    });

  public static boolean isSupported() {
    boolean supported = false;

    try {
      final int platformLevel = getPlatformLevel();
      if (platformLevel != -1 && platformLevel >= 8
          && Build.VERSION.SDK_INT >= 19) {
        supported = true;
      }
    } catch (final Exception ignored) {
    }
    return supported;
  }
}
