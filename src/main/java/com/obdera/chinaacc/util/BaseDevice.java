package com.obdera.chinaacc.util;

import android.os.Build;

/**
 * 设备信息
 */
public class BaseDevice
{
  /**
   * The platform's API level.
   */
  public static int getPlatformLevel() {
    return Build.VERSION.SDK_INT;
  }
}
