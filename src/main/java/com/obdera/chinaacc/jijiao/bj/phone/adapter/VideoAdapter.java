/*
 * Renders a course playlist in which chapter titles and videos share one list: String entries
 * become chapter headers, and every other entry is cast to VideoItem. A video row shows its name,
 * a study-time line that depends on timeMode, and a circular download indicator. The indicator's
 * state comes from matching the video against the DownloadManager's task queue and current task,
 * falling back to the video's own download status. Taps on the download area go to the
 * OnVideoClickListener given to setListener.
 */
package com.obdera.chinaacc.jijiao.bj.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * 视频列表adapter，列表中包含章节名和视频（含下载状态）
 * 
 */
public class VideoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Raw list mixing String chapter titles and VideoItem entries, in display order.
	 */
	private ArrayList items;
	/**
	 * When true, rows show only the total length and grey out videos whose demotype is not "1";
	 * when false, they show studied time over total time.
	 */
	private boolean timeMode;
	protected OnVideoClickListener listener;
	private DownloadManager downloader;

	public VideoAdapter(Activity activity, ArrayList items,
			DownloadManager downloader, boolean timeMode) {
		inflater = LayoutInflater.from(activity);
		this.downloader = downloader;
		this.context = activity;
		this.timeMode = timeMode;
		this.items = items;
	}

	/**
	 * 设置adapter的数据
	 */
	public void setItems(ArrayList items) {
		// Only swaps the reference; the list redraws only after the caller invokes
		// notifyDataSetChanged.
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setItems(null) leaves an empty list view.
		return items == null ? 0 : items.size();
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
		View root;
		VideoHolder videoHolder = null;
		if (convertView != null) {
			root = convertView;
		} else {
			videoHolder = new VideoHolder();
			root = inflater.inflate(R.layout.video_item, null);
			videoHolder.videoLayout = (LinearLayout) root
					.findViewById(R.id.videoLayout);
			videoHolder.chapterLayout = (LinearLayout) root
					.findViewById(R.id.chapterLayout);
			videoHolder.cwareName = (TextView) root
					.findViewById(R.id.cware_name);
			videoHolder.studyTime = (TextView) root.findViewById(R.id.studyTime);
			videoHolder.videoStatusText = (TextView) root
					.findViewById(R.id.videoDownloadStatusTextView);
			videoHolder.progressLayout = (LinearLayout) root
					.findViewById(R.id.progressLayout);
			videoHolder.downloadProgress = (CircleProgress) root
					.findViewById(R.id.download_progress);
			videoHolder.downloadProgressText = (TextView) root
					.findViewById(R.id.downloadProgressTextView);
			videoHolder.statusText = (TextView) root
					.findViewById(R.id.downloadStatusTextView);
			videoHolder.chapterName = (TextView) root
					.findViewById(R.id.chaptername);
			root.setTag(videoHolder);
		}

		// A recycled row supplies its holder here; for a freshly built row this reads back the
		// holder just stored.
		if (root.getTag() instanceof VideoHolder) {
			videoHolder = (VideoHolder) root.getTag();
		}

		Object item = items.get(position);

		// Chapter rows hide the whole video section, so none of the download widgets below are
		// touched for them.
		if (item instanceof String) {// 章节
			String chapter = (String) item;
			videoHolder.chapterName.setText(chapter);

			videoHolder.videoLayout.setVisibility(View.GONE);
			videoHolder.chapterLayout.setVisibility(View.VISIBLE);
		} else {
			videoHolder.videoLayout.setVisibility(View.VISIBLE);
			videoHolder.chapterLayout.setVisibility(View.GONE);

			final VideoItem video = (VideoItem) item;
			videoHolder.cwareName.setText(video.getCwareName());

			if (timeMode) {
				videoHolder.studyTime.setText("时长："
						+ TimeUtil.formatTime(video.getLength()));
			} else {
				videoHolder.studyTime.setText("已学："
						+ TimeUtil.formatTime(video.getStudyLength()) + " / "
						+ TimeUtil.formatTime(video.getLength()));
			}

			// These resets give the not-downloaded look, and the branches below change only what
			// differs from it; without them a recycled row would keep another video's download
			// state.
			videoHolder.progressLayout.setVisibility(View.VISIBLE);// 默认是这种状态可以下载
			videoHolder.downloadProgress
					.setBackgroundResource(R.drawable.course_btn_download);
			videoHolder.videoStatusText.setVisibility(View.GONE);
			videoHolder.downloadProgressText.setVisibility(View.GONE);

			// This local is the task now running and may be null, which is checked below; it
			// shadows the manager field, which is reached through this.downloader.
			DownloadTask downloader = DownloadManager.getCurrentTask();
			DownloadIndex key = new DownloadIndex(video.getCwId(),
					video.getVideoId());
			// Queue membership and the current task are both matched by the key built from
			// courseware id and video id.
			if (this.downloader.getTasks().contains(key)) {// 在下载队列中
				videoHolder.downloadProgressText.setVisibility(View.VISIBLE);
				videoHolder.downloadProgressText.setBackgroundResource(0);
				videoHolder.downloadProgress
						.setBackgroundResource(R.drawable.course_btn_downloading);
				// The running task hides the status label; every other queued video shows 等待 with
				// progress computed from its sizes.
				if (downloader != null && downloader.getKey().equals(key)) {// 正在下载的项

					if (video.getDownloadedSize() > 0) {
						// A non-zero stored progress is used as is; otherwise the progress is
						// derived from the byte counts.
						int progress = video.getProgress();
						if (progress == 0) {
							progress = calcProgress(video);
						}
						videoHolder.downloadProgress
								.setMainProgress(progress);
						videoHolder.downloadProgress.setSubProgress(progress);
						videoHolder.downloadProgressText.setText(progress + "%");
					} else {
						videoHolder.downloadProgress.setMainProgress(0);
						videoHolder.downloadProgress.setSubProgress(0);
						videoHolder.downloadProgressText.setText("0%");
					}
					videoHolder.statusText.setVisibility(View.GONE);
				} else {
					// 在队列中等待下载
					if (video.getDownloadedSize() > 0) {
						videoHolder.downloadProgress
								.setMainProgress(calcProgress(video));
						videoHolder.downloadProgress
								.setSubProgress(calcProgress(video));
						videoHolder.downloadProgressText.setText(calcProgress(video)
								+ "%");
					} else {
						videoHolder.downloadProgress.setMainProgress(0);
						videoHolder.downloadProgress.setSubProgress(0);
						videoHolder.downloadProgressText.setText("0%");
					}
					videoHolder.statusText.setVisibility(View.VISIBLE);
					videoHolder.statusText.setText("等待");
				}
			} else {
				// 不在下载队列中：未下载、已下载或暂停
				videoHolder.downloadProgress
						.setBackgroundResource(R.drawable.course_btn_download);
				videoHolder.statusText.setVisibility(View.GONE);

				// Outside the queue only statuses 0, 1 and 4 change the row; any other value
				// leaves the defaults set above.
				if (video.getDownloadStatus() == 0) {
					// 未下载只显示默认－－可以下载
					videoHolder.downloadProgress.setMainProgress(0);
					videoHolder.downloadProgress.setSubProgress(0);
					videoHolder.downloadProgressText.setText("0%");
				} else if (video.getDownloadStatus() == 1) {
					// 已下载
					videoHolder.progressLayout.setVisibility(View.GONE);
					videoHolder.videoStatusText.setVisibility(View.VISIBLE);
				} else if (video.getDownloadStatus() == 4) {
					// 暂停
					videoHolder.downloadProgress
							.setBackgroundResource(R.drawable.course_btn_downloading);
					videoHolder.downloadProgressText.setVisibility(View.VISIBLE);
					// The text is cleared so that the pause image set as its background is what
					// shows.
					videoHolder.downloadProgressText.setText("");
					videoHolder.downloadProgressText
							.setBackgroundResource(R.drawable.course_btn_download_pause_img);
					if (video.getDownloadedSize() > 0) {
						videoHolder.downloadProgress
								.setMainProgress(calcProgress(video));
						videoHolder.downloadProgress.setSubProgress(calcProgress(video));
					} else {
						videoHolder.downloadProgress.setMainProgress(0);
						videoHolder.downloadProgress.setSubProgress(0);
					}
					videoHolder.statusText.setVisibility(View.VISIBLE);
					videoHolder.statusText.setText("暂停");
				}
			}

			// Set on every bind so a recycled row reports its current video; the listener receives
			// the VideoItem captured for this row.
			videoHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onVideoClick(video);
					}
				}
			});

			// In timeMode only demotype "1" keeps the dark name color. Both branches set a color,
			// so a recycled row never keeps the grey.
			if (timeMode && !"1".equals(video.getDemotype())) {
				videoHolder.cwareName.setTextColor(0xffb0b0b0);
			} else {
				videoHolder.cwareName.setTextColor(0xff333333);
			}
		}
		return root;
	}

	/**
	 * 计算下载进度
	 * 
	 * @param video
	 *            视频
	 * @return 已下载的百分比
	 */
	private int calcProgress(VideoItem video) {
		int newRate = 0;
		try {
			// The divisor is one percent of the file size in integer math. A file under 100 bytes
			// makes it 0, and the guard then leaves the result at 0 instead of dividing. For
			// example, 2000000 bytes gives a divisor of 20000, and 500000 bytes downloaded gives
			// 25.
			if ((video.getFileSize() > 0 && (video.getFileSize() / 100 != 0))) {
				newRate = video.getDownloadedSize()
						/ (video.getFileSize() / 100);
			}

		} catch (ArithmeticException e) {
			// The exception is only printed, and 0 is returned.
			e.printStackTrace();
		}
		return newRate;
	}

	public void setListener(OnVideoClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the VideoItem whose progress area was tapped; it is called only while a listener is
	 * set.
	 */
	public interface OnVideoClickListener {
		public void onVideoClick(VideoItem video);
	}

	final class VideoHolder {
		public TextView cwareName;
		public TextView studyTime;
		public TextView videoStatusText;// 已下载
		public CircleProgress downloadProgress;
		public TextView downloadProgressText;// 下载进度
		public LinearLayout progressLayout;
		public TextView statusText;// 暂停和等待
		public TextView chapterName;// 章节名
		public LinearLayout videoLayout;
		public LinearLayout chapterLayout;
	}
}
