package com.obdera.base.common.util;

import java.util.List;

/** Stand-in for the base library's list helper. */
public class ListUtil {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
