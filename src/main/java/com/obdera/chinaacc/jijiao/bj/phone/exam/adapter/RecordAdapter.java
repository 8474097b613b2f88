/*
 * Lists past exam records, one row per history entry, showing the time, a type label with a
 * matching color and icon, the score, the correct rate, the time spent and the exam name. Type 1
 * is shown as a formal exam and every other type as a mock exam. Rows reuse their inflated views
 * through a holder stored in the view's tag.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamHistory;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

	private Context context;

	private List<ExamHistory> records;

	public RecordAdapter(Context context, List<ExamHistory> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	/**
	 * These are public static fields, so any class can read them, and a change to them affects
	 * every RecordAdapter.
	 */
	public static int formalColor = Color.parseColor("#00ca6b");
	public static int normalColor = Color.parseColor("#008ee8");

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;
		// The seven view lookups run only when a row is first inflated.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_record, null);
			holder = new RecordHolder();
			// 时间点
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_time_point);

			// 考试类型
			holder.typeText = (TextView) convertView
					.findViewById(R.id.tv_exam_type);

			// 分值
			holder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);

			// 正确率
			holder.correctRateText = (TextView) convertView
					.findViewById(R.id.tv_correct_rate);

			// 耗时
			holder.costTimeText = (TextView) convertView
					.findViewById(R.id.tv_cost_time);

			// 考试名称
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_exam_name);

			// 考试类型icon
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.iv_exam_type);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		ExamHistory record = records.get(position);

		// 设置字段值
		holder.timeText.setText(record.getTimePoint());
		// Only a type of exactly 1 counts as formal, so 0, 2 or any other value gets the mock
		// label.
		boolean isFormal = record.getType() == 1 ? true : false;
		holder.typeText.setText(isFormal ? "正式考试" : "模考");
		// The color and the icon are set on every bind, so a recycled row always matches the
		// current record's type.
		holder.typeText.setTextColor(isFormal ? formalColor : normalColor);
		holder.typeIcon.setImageResource(isFormal ? R.drawable.examinationrecords_roundbg_highlight : R.drawable.examinationrecords_roundbg_normal);
		// The score, the correct rate and the cost time are passed straight to setText from the
		// record's getters.
		holder.scoreText.setText(record.getScore());
		holder.correctRateText.setText(record.getCorrectRate());
		holder.costTimeText.setText(record.getCostTime());
		holder.nameText.setText(record.getExamName());
		return convertView;
	}

	static class RecordHolder {
		TextView timeText;

		TextView typeText;

		TextView scoreText;

		TextView correctRateText;

		TextView costTimeText;

		TextView nameText;

		ImageView typeIcon;
	}

}
