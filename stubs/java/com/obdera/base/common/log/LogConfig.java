package com.obdera.base.common.log;

/** Stand-in for the base library's log switch. */
public class LogConfig {

	public static boolean debug = false;
}
