package com.obdera.frame.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the frame library's logger: static calls go to every added logger while enabled.
 * Subclasses (ConsoleLogger, FileLogger) write the lines.
 */
public class Logger {

	public static boolean enabled = false;
	/** The debug-mode switch of the settings screen. */
	public static boolean debug = false;
	private static LogReporter reporter;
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

	public static void log(String tag, String msg) {
		write("I", tag, msg);
	}

	public static void i(String tag, String msg) {
		write("I", tag, msg);
	}

	public static void e(String tag, String msg) {
		write("E", tag, msg);
	}

	/** Debug mode keeps the lines in this reporter, whatever enabled says. */
	public static synchronized void setReporter(LogReporter logReporter) {
		reporter = logReporter;
	}

	/** Offers the reporter's lines to the apps that can send text. */
	public static synchronized void sendLog(android.content.Context context) {
		if (reporter != null) {
			reporter.send(context);
		}
	}

	private static synchronized void write(String level, String tag, String msg) {
		if (debug && reporter != null) {
			reporter.print(level, tag, msg);
		}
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
