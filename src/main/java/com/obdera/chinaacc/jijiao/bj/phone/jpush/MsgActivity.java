package com.obdera.chinaacc.jijiao.bj.phone.jpush;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.activity.BaseActivity;

/**
 * 消息中心：推送消息列表，新的在前；打开即标为已读
 */
public class MsgActivity extends BaseActivity {

	private ListView listView;
	private TextView emptyView;
	private Cursor cursor;

	@Override
	protected void setContentView() {
		setContentView(R.layout.msg_layout);
	}

	@Override
	protected void findViews() {
		listView = (ListView) findViewById(R.id.msg_list);
		emptyView = (TextView) findViewById(R.id.msg_empty);
		((TextView) findViewById(R.id.titlebarTextView)).setText("消息中心");
		findViewById(R.id.actionButton).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.anim_right_in);
			}
		});
	}

	@Override
	protected void handleMessage() {
		cursor = getContentResolver().query(JPushHistoryContentProvider.URI_JPUSH_HISTORY,
				new String[] { "_id", "title", "content", "time" }, null, null, "_id desc");
		listView.setAdapter(new SimpleCursorAdapter(this, R.layout.msg_item, cursor,
				new String[] { "title", "content", "time" }, new int[] { R.id.msg_title, R.id.msg_content, R.id.msg_time }, 0));
		listView.setEmptyView(emptyView);
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		getContentResolver().update(JPushHistoryContentProvider.URI_JPUSH_HISTORY, values, "isRead = ?", new String[] { "0" });
	}

	@Override
	protected void release() {
		if (cursor != null) {
			cursor.close();
		}
	}
}
