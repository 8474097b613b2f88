package com.obdera.frame.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Stand-in for the frame's file logger: appends lines to files/app.log. */
public class FileLogger extends Logger {

	private final File file;

	public FileLogger(Context context) {
		file = new File(context.getFilesDir(), "app.log");
	}

	@Override
	protected void print(String level, String tag, String msg) {
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(level + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
