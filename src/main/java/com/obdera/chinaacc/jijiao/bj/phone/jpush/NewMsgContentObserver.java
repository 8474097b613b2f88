package com.obdera.chinaacc.jijiao.bj.phone.jpush;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * 推送消息的未读提示：有未读消息时向 handler 发 9876，没有时发 6576
 */
public class NewMsgContentObserver extends ContentObserver {

	public static final int MSG_UNREAD = 9876;
	public static final int MSG_NONE = 6576;
	private final Context context;
	private final Handler handler;

	public NewMsgContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		updateMsg(context, handler);
	}

	public void updateMsg(Context context, Handler handler) {
		Cursor cursor = context.getContentResolver().query(JPushHistoryContentProvider.URI_JPUSH_HISTORY,
				new String[] { "_id" }, "isRead = ?", new String[] { "0" }, null);
		boolean unread = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		handler.sendEmptyMessage(unread ? MSG_UNREAD : MSG_NONE);
	}
}
