/*
 * Shows a flat list of Category entries. Each row fills a title TextView from getSortOrder and a
 * content TextView from getStatus rendered as HTML. Rows are reused through a LoginHolder stored
 * in the view tag.
 */
package com.obdera.chinaacc.jijiao.bj.phone.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.Category;

import java.util.List;

/***
 * 列表adapter，每项显示标题和HTML格式的内容
 */
public class LoginAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Category> items;

	public LoginAdapter(Activity activity, List<Category> items) {
		inflater = activity.getLayoutInflater();
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position gives null here and id 0 below, instead of an exception.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < items.size() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoginHolder holder = null;
		// Only newly inflated rows get a holder; recycled rows are expected to carry the
		// LoginHolder set here.
		if (null == convertView) {
			holder = new LoginHolder();
			convertView = inflater.inflate(R.layout.login_item, null);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.contentTextView);
			convertView.setTag(holder);
		} else {
			holder = (LoginHolder) convertView.getTag();
		}

		Category item = items.get(position);
		holder.titleText.setText(item.getSortOrder());

		// getStatus is parsed as HTML, so any markup in it is rendered instead of shown as literal
		// text.
		holder.contentText.setText(Html.fromHtml(item.getStatus()));

		return convertView;
	}

	public class LoginHolder {
		public TextView titleText;
		public TextView contentText;
	}
}
