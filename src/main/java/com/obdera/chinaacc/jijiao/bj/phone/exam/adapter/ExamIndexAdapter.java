/*
 * Fills a grid of numbered cells, one per question, and styles each cell by the question's display
 * result code. Each holder keeps the layout's original backgrounds and text colors, captured when
 * its view is first inflated, so every bind can restore the defaults before applying a status
 * style. A tap on a cell sends the question's own position to the listener. AnswerCardAdapter uses
 * this adapter for each section's grid.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.callback.ItemCallback;

import java.util.List;

/**
 * 试题索引列表的适配器
 * 
 */
public class ExamIndexAdapter extends BaseAdapter {

	private Context context;

	private List<Question> questions;

	public ExamIndexAdapter(Context context, List<Question> questions,
			ItemCallback<Integer> listener) {
		this.context = context;
		this.questions = questions;
		this.listener = listener;
	}

	/**
	 * Gets the question position on each cell tap.
	 */
	private ItemCallback<Integer> listener;

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	/**
	 * 根据试题的状态显示不同的颜色和样式
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExamIndexHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exam_index, null);
			holder = new ExamIndexHolder();
			// 试题索引
			holder.circleText = (TextView) convertView
					.findViewById(R.id.tv_circle);
			holder.indexLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_exam_index);
			holder.cardBackground = (RelativeLayout) convertView
					.findViewById(R.id.card_bg);
			// These defaults are captured before any status style is applied, so they hold the
			// layout's own look that later binds reset to.
			holder.defaultCircleBg = holder.circleText.getBackground();
			holder.defaultCircleColors = holder.circleText.getTextColors();
			holder.defaultCardBg = holder.cardBackground.getBackground();
			convertView.setTag(holder);
		} else {
			holder = (ExamIndexHolder) convertView.getTag();
		}
		Question question = questions.get(position);
		// The stored position is zero-based, so position 0 shows "1". The number comes from the
		// question, not from the cell's index in this grid.
		holder.circleText.setText((question.position + 1) + "");
		// Copying the position into a final local lets the click handler report the question's
		// position across the whole exam.
		final int questionPosition = question.position;
		// Code 0 restyles the card background, while codes 2, 3 and 4 restyle the number circle.
		// Any other code, including 1, keeps the layout's default style.
		holder.cardBackground.setBackgroundDrawable(holder.defaultCardBg);
		// The reset has to come before the switch, because convertView may come from a cell with
		// another status. Without it, a recycled cell that last showed code 3 would keep its green
		// circle and white text.
		holder.circleText.setBackgroundDrawable(holder.defaultCircleBg);
		holder.circleText.setTextColor(holder.defaultCircleColors);
		switch (question.getDisplayResult()) {
		case 0:
			holder.cardBackground.setBackgroundResource(R.drawable.judge_yes);
			// Code 0 changes only the card background and the text color, and leaves the circle's
			// default background in place.
			holder.circleText.setTextColor(Color.parseColor("#008ee8"));
			break;
		case 2:
			holder.circleText.setBackgroundResource(R.drawable.judge_no_selected);
			holder.circleText.setTextColor(context.getResources().getColor(
					R.color.white));
			break;
		case 3:
			holder.circleText.setBackgroundResource(R.drawable.answer_right);
			holder.circleText.setTextColor(context.getResources().getColor(
					R.color.white));
			break;
		case 4:
			holder.circleText.setBackgroundResource(R.drawable.answer_error);
			holder.circleText.setTextColor(context.getResources().getColor(
					R.color.white));
			break;
		default:
			break;
		}
		// The listener is set again on every bind, so a recycled cell reports the question it
		// shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extra argument is always 1.
				listener.onResult(questionPosition, 1);
			}
		});
		return convertView;
	}

	static class ExamIndexHolder {
		TextView circleText;
		LinearLayout indexLayout;
		RelativeLayout cardBackground;
		Drawable defaultCircleBg;
		ColorStateList defaultCircleColors;
		Drawable defaultCardBg;
	}

}
