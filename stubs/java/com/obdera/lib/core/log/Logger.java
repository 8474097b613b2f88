package com.obdera.lib.core.log;

/** Stand-in for the lib's logger: the same logger as the frame's, under the lib's name. */
public class Logger extends com.obdera.frame.log.Logger {
}
