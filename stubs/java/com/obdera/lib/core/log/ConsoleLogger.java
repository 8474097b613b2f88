package com.obdera.lib.core.log;

/** Stand-in for the lib's console logger: the frame's console logger under the lib's name. */
public class ConsoleLogger extends com.obdera.frame.log.ConsoleLogger {
}
