/*
 * Lists downloaded coursewares, one row each with the courseware name and a downloaded/total
 * count. Rows are reused: a view without a holder in its tag gets one built from its child views,
 * so new and recycled views are filled the same way. getItemAt gives callers typed access and
 * returns null past the end.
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
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;

import java.util.List;

public class DownloadedLessonAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CwareInfo> items;

	final class ViewHolder {
		public TextView title;
		public ImageView lastPlayImage;
		public TextView downloadNum;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public DownloadedLessonAdapter(Context context, List<CwareInfo> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public CwareInfo getItemAt(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < items.size() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_child_item, null);
		}

		// A freshly inflated view has no tag yet, so holder is null here and the block below sets
		// it up.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.lastPlayImage = (ImageView) convertView
					.findViewById(R.id.lastPlayImageView);
			holder.downloadNum = (TextView) convertView
					.findViewById(R.id.downloadNumTextView);
			convertView.setTag(holder);
		}

		CwareInfo item = items.get(position);
		holder.title.setText(item.getCwareName());
		// The item's two counts become text such as 已下载3/10 when 3 of 10 are downloaded.
		holder.downloadNum.setText("已下载" + item.getDownloadNum() + "/"
				+ item.getTotalNum());

		return convertView;
	}

}
