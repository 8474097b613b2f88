/*
 * Content provider that hands out a single file in the app's private files folder, named by
 * ChatWebActivity.tempPhotoFileName, so a camera app can write a photo through CONTENT_URI. Every
 * URI maps to that same file. The table operations do nothing.
 */
package com.obdera.chinaacc.jijiao.bj.phone.cropper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.obdera.chinaacc.jijiao.bj.phone.ui.ChatWebActivity;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 无外部存储时，拍照结果写入应用私有目录的 temp_photo_chat.jpg
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.obdera.chinaacc.jijiao.bj.phone.cropper/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The uri is ignored, so every request opens the same file.
		File file = new File(getContext().getFilesDir(), ChatWebActivity.tempPhotoFileName);
		// The file is opened read-write and created if missing, so a camera can write to it before
		// it exists; without a truncate flag, old bytes past the new data stay in place.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Query and insert return null and delete and update return 0, since this provider only
		// serves the file.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
