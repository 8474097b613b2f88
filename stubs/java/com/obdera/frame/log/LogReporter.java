package com.obdera.frame.log;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the frame's log reporter: keeps the debug-mode lines and sends them as text. */
public class LogReporter extends Logger {

	private final StringBuilder lines = new StringBuilder();

	public LogReporter(Context context) {
	}

	@Override
	protected void print(String level, String tag, String msg) {
		lines.append(level).append('/').append(tag).append(": ").append(msg).append('\n');
	}

	void send(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, lines.toString());
		context.startActivity(Intent.createChooser(intent, "发送日志"));
	}
}
