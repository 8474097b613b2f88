package com.obdera.chinaacc.jijiao.bj.phone.jpush;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;

import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收极光推送的消息并存入推送记录
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Logger.info("JPush", "message " + bundle.getString(JPushInterface.EXTRA_MSG_ID));
		ContentValues values = new ContentValues();
		values.put("msgId", bundle.getString(JPushInterface.EXTRA_MSG_ID));
		values.put("title", bundle.getString(JPushInterface.EXTRA_TITLE));
		values.put("content", bundle.getString(JPushInterface.EXTRA_MESSAGE));
		values.put("extras", bundle.getString(JPushInterface.EXTRA_EXTRA));
		values.put("time", DateUtil.format(new Date()));
		values.put("isRead", 0);
		context.getContentResolver().insert(JPushHistoryContentProvider.URI_JPUSH_HISTORY, values);
	}
}
