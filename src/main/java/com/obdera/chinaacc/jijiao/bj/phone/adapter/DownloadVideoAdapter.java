/*
 * Fills a list that mixes chapter headings and video entries: a String item shows only the chapter
 * row, and any other item is cast to VideoItem and shows the video row. For a video it draws the
 * name, the studied and total time, and in edit mode a selection mark whose state comes from
 * selectedKeys. It also draws a circular progress widget whose look depends on the download queue:
 * the queue's current task, a waiting task, or, outside the queue, the item's own status. setData
 * swaps items, edit mode and selection together, and the caller must then refresh the list.
 */
package com.obdera.chinaacc.jijiao.bj.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.view.CircleProgress;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.util.TimeUtil;

import java.util.ArrayList;

public class DownloadVideoAdapter extends BaseAdapter {
	private boolean editMode;
	private DownloadManager downloader;
	private LayoutInflater inflater;
	/**
	 * Holds String chapter titles and VideoItem entries in display order; getView relies on every
	 * non-String item being a VideoItem.
	 */
	private ArrayList items;
	/**
	 * Keys are the value of vi.getCwId() + vi.getVideoId(), so whoever fills this list must build
	 * keys with the same expression.
	 */
	private ArrayList<String> selectedKeys;
	private Context context;

	final class ViewHolder {
		public LinearLayout videoLayout;
		public LinearLayout chapterLayout;
		public TextView cwareName;
		public ImageView editStatus;
		public ImageView icon;
		public TextView studyTime;
		public TextView downloadStatus;
		public LinearLayout progressLayout;
		public CircleProgress progress;
		public TextView progressText;
		public TextView statusText;
		public TextView chapterName;
	}

	public DownloadVideoAdapter(Activity context, ArrayList items,
			boolean editMode, ArrayList<String> selectedKeys,
			DownloadManager downloader) {
		this.inflater = LayoutInflater.from(context);
		this.downloader = downloader;
		this.context = context;
		this.editMode = editMode;
		this.selectedKeys = selectedKeys;
		this.items = items;
	}

	public void setData(ArrayList items, boolean editMode,
			ArrayList<String> selectedKeys) {
		this.items = items;
		this.editMode = editMode;
		this.selectedKeys = selectedKeys;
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
			convertView = inflater.inflate(R.layout.download_video_child_item,
					null);
			holder.videoLayout = (LinearLayout) convertView
					.findViewById(R.id.videoLayout);
			holder.chapterLayout = (LinearLayout) convertView
					.findViewById(R.id.chapterLayout);
			holder.cwareName = (TextView) convertView
					.findViewById(R.id.cware_name);
			holder.editStatus = (ImageView) convertView
					.findViewById(R.id.edit_status);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iconImageView);
			holder.studyTime = (TextView) convertView
					.findViewById(R.id.studyTime);
			holder.downloadStatus = (TextView) convertView
					.findViewById(R.id.videoDownloadStatusTextView);
			holder.progressLayout = (LinearLayout) convertView
					.findViewById(R.id.progressLayout);
			holder.progress = (CircleProgress) convertView
					.findViewById(R.id.download_progress);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.downloadProgressTextView);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.downloadStatusTextView);
			holder.chapterName = (TextView) convertView
					.findViewById(R.id.chaptername);
			convertView.setTag(holder);
		}

		// A newly inflated view already has its holder in the tag, so both new and recycled views
		// get their holder from here.
		if (convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		}

		Object obj = items.get(position);
		if (obj instanceof String) {
			String chapterName = (String) obj;
			holder.chapterName.setText(chapterName);
			holder.videoLayout.setVisibility(View.GONE);
			holder.chapterLayout.setVisibility(View.VISIBLE);
		} else {
			holder.videoLayout.setVisibility(View.VISIBLE);
			holder.chapterLayout.setVisibility(View.GONE);

			VideoItem vi = (VideoItem) obj;
			holder.cwareName.setText(vi.getVideoName());
			holder.studyTime.setText("已学："
					+ TimeUtil.formatTime(vi.getStudyLength()) + " / "
					+ TimeUtil.formatTime(vi.getLength()));
			// 编辑状态
			if (this.editMode) {
				holder.editStatus.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
				if (selectedKeys.contains(vi.getCwId() + vi.getVideoId())) { // 选中
					holder.editStatus
							.setImageResource(R.drawable.delete2_select);
				} else { // 没选中
					holder.editStatus
							.setImageResource(R.drawable.delete2_border);
				}
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.editStatus.setVisibility(View.GONE);
			}

			// 下载状态 进度条信息
			holder.progressLayout.setVisibility(View.VISIBLE);
			// Resets the row to the plain download look first, because a recycled row may still
			// show a downloading, paused or finished state; the branches below change only what
			// differs.
			holder.progress.setBackgroundResource(R.drawable.course_btn_download);
			holder.downloadStatus.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);

			// getCurrentTask is static, so the active task is read from the manager class rather
			// than from the instance passed in.
			DownloadTask currentTask = DownloadManager.getCurrentTask();
			// 判断更新进度
			DownloadIndex key = new DownloadIndex(vi.getCwId(),
					vi.getVideoId());
			// Membership in the queue's keys means downloading or waiting, and DownloadIndex
			// equality decides the match. Only the queue's current task counts as actively
			// downloading.
			if (downloader.getTasks().contains(key)) { // 正在下载中或等待下载
				holder.progressText.setVisibility(View.VISIBLE);
				// Clears any pause image left on a recycled row, so the percentage text shows on a
				// plain background.
				holder.progressText.setBackgroundResource(0);
				holder.progress
						.setBackgroundResource(R.drawable.course_btn_downloading);
				if (null != currentTask && currentTask.getKey().equals(key)) { // 当前下载
					if (vi.getDownloadedSize() > 0) { // 已经有下载大小，大于0就判断进度
						// The item's stored progress is used first; a stored 0 falls back to the
						// size-based value, e.g. 500 of 2000 bytes gives 25%.
						int baifen = vi.getProgress();
						if (baifen == 0) {
							baifen = calcProgress(vi);
						}
						holder.progress.setMainProgress(baifen);
						holder.progress.setSubProgress(baifen);
						holder.progressText.setText(baifen + "%");
					} else {
						holder.progress.setMainProgress(0);
						holder.progress.setSubProgress(0);
						holder.progressText.setText("0%");
					}
					holder.statusText.setVisibility(View.GONE);
				} else { // 等待下载
					// Waiting items always use the size-based value, computed afresh for each
					// setter.
					if (vi.getDownloadedSize() > 0) {
						holder.progress.setMainProgress(calcProgress(vi));
						holder.progress.setSubProgress(calcProgress(vi));
						holder.progressText
								.setText(calcProgress(vi) + "%");
					} else {
						holder.progress.setMainProgress(0);
						holder.progress.setSubProgress(0);
						holder.progressText.setText("0%");
					}
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText("等待");
				}
			} else { // 未在下载队列中
				holder.progress
						.setBackgroundResource(R.drawable.course_btn_download);
				holder.statusText.setVisibility(View.GONE);
				// Only statuses 0, 1 and 4 are handled; any other status keeps the defaults set
				// before the queue check, and sets no progress values here.
				if (vi.getStatus() == 0) { // 等待下载
					holder.progress.setMainProgress(0);
					holder.progress.setSubProgress(0);
					holder.progressText.setText("0%");
				} else if (vi.getStatus() == 1) { // 下载完成 隐藏进度条，显示完成图标
					holder.progressLayout.setVisibility(View.GONE);
					holder.downloadStatus.setVisibility(View.VISIBLE);
				} else if (vi.getStatus() == 4) { // 暂停
					holder.progress
							.setBackgroundResource(R.drawable.course_btn_downloading);
					holder.progressText.setVisibility(View.VISIBLE);
					// A paused row shows an image instead of a percentage, so the text is emptied
					// and the pause image becomes its background.
					holder.progressText.setText("");
					holder.progressText
							.setBackgroundResource(R.drawable.course_btn_download_pause_img); // 暂停的按钮
					if (vi.getDownloadedSize() > 0) {
						holder.progress.setMainProgress(calcProgress(vi));
						holder.progress.setSubProgress(calcProgress(vi));
					} else {
						holder.progress.setMainProgress(0);
						holder.progress.setSubProgress(0);
					}
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText("暂停");
				}
			}
		}

		return convertView;
	}

	/**
	 * Uses integer math and divides the total by 100 first, so 250 of 1000 bytes gives 250 / 10 =
	 * 25. A total of 0 or under 100 makes the guard fail, and the method returns 0 instead of
	 * dividing.
	 */
	private int calcProgress(VideoItem vi) {
		int progress = 0;
		try {
			if (vi.getTotalSize() > 0 && vi.getTotalSize() / 100 != 0) {
				progress = vi.getDownloadedSize() / (vi.getTotalSize() / 100);
			}
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
		return progress;
	}
}
