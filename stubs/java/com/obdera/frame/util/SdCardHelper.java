package com.obdera.frame.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the frame's storage-card helper: the storages the system reports for the app. */
public class SdCardHelper {

	private final Context context;

	private SdCardHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SdCardHelper getInstance(Context context) {
		return new SdCardHelper(context);
	}

	/** The root of each mounted storage (the part before Android/data); null when none is mounted. */
	public String[] getStoragePaths() {
		if (!StorageUtil.isSdCardMounted()) {
			return null;
		}
		List<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		for (File dir : context.getExternalFilesDirs(null)) {
			if (dir != null) {
				String path = dir.getAbsolutePath();
				int i = path.indexOf("/Android/data/");
				String root = i > 0 ? path.substring(0, i) : path;
				if (!paths.contains(root)) {
					paths.add(root);
				}
			}
		}
		return paths.toArray(new String[0]);
	}

	/** Whether a file can be written at path (it is written and removed again). */
	public static boolean canWrite(String path) {
		File file = new File(path);
		try {
			new FileOutputStream(file).close();
			return file.delete();
		} catch (Exception e) {
			return false;
		}
	}
}
