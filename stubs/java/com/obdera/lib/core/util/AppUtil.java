package com.obdera.lib.core.util;

import com.obdera.frame.util.AppUtils;

/** Stand-in for the lib's app helper: the frame's AppUtils, plus the product code of the app. */
public class AppUtil extends AppUtils {

	private static String productCode;

	public static void setProductCode(String code) {
		productCode = code;
	}
}
