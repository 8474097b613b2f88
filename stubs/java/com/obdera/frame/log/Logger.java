package com.obdera.frame.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the frame library's logger: static calls go to every added logger while enabled.
 * Subclasses (ConsoleLogger, FileLogger) write the lines.
 */
public class Logger {

	public static boolean enabled = false;
	private static final List<Logger> loggers = new ArrayList<Logger>();

	public static synchronized void addLogger(Logger logger) {
		loggers.add(logger);
	}

	public static void debug(String tag, String msg) {
		write("D", tag, msg);
	}

	public static void info(String tag, String msg) {
		write("I", tag, msg);
	}

	public static void warn(String tag, String msg) {
		write("W", tag, msg);
	}

	public static void error(String tag, String msg) {
		write("E", tag, msg);
	}

	private static synchronized void write(String level, String tag, String msg) {
		if (!enabled) {
			return;
		}
		for (Logger logger : loggers) {
			logger.print(level, tag, msg);
		}
	}

	protected void print(String level, String tag, String msg) {
	}
}
