/*
 * Shows one row per courseware in the study history, with its name and minutes studied. When local
 * study records exist for the current user, the row gets a distinct image and the unsynced minutes
 * from those records. Rows reuse recycled views through a holder kept in the view tag; setItems
 * swaps the list without notifying, so the caller must refresh.
 */
package com.obdera.chinaacc.jijiao.bj.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CwareInfo> items;

	final class ViewHolder {
		public TextView name;
		public ImageView image;
		public TextView total;
		public TextView studyTimeText;
	}

	public HistoryAdapter(Context context, ArrayList<CwareInfo> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void setItems(ArrayList<CwareInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < items.size() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.history_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.imageViewLeft);
			holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.total = (TextView) convertView.findViewById(R.id.mTotal);
			holder.studyTimeText = (TextView) convertView
					.findViewById(R.id.localStudyTimeTextView);
			convertView.setTag(holder);
		}

		if (convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		}

		CwareInfo item = items.get(position);
		holder.name.setText(item.getCwareName());
		// Queries the record store on every bind; the else branch hides the minutes line so a
		// recycled row keeps no other item's text.
		if (CourseRecordDao.hasCwareResult(AppPrefs.getUid(), item.getCwId())) {
			holder.image.setImageResource(R.drawable.record_image_bg_normal);
			int studyTime = CourseRecordDao.getTotalMinutes(AppPrefs.getUid(),
					item.getCwId());
			holder.studyTimeText.setVisibility(View.VISIBLE);
			holder.studyTimeText.setText("未同步时长：" + studyTime + "分钟");
		} else {
			holder.image.setImageResource(R.drawable.record_image_bg_hight);
			holder.studyTimeText.setVisibility(View.GONE);
		}

		// The study time comes as a string, and parseInt throws NumberFormatException on
		// non-numeric text. A value of "0" shows 已学不足1分钟.
		if (Integer.parseInt(item.getStudyTime()) > 0) {
			holder.total.setText("已学" + item.getStudyTime() + "分钟");
		} else {
			holder.total.setText("已学不足1分钟");
		}
		return convertView;
	}

}
