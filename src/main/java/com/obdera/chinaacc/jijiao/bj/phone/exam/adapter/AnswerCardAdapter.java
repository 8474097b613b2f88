/*
 * Shows the question sections of an answer card, one row per section. Each row has a heading made
 * of a Chinese ordinal and the section name, and a grid of that section's questions built by an
 * ExamIndexAdapter. A tap on a grid cell returns through a nested callback and is passed on to the
 * listener given to the constructor, so the caller gets the question's index without knowing which
 * section row held it. Rows reuse their inflated views through the holder kept in each view's tag.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.QuestionSection;
import com.obdera.chinaacc.jijiao.bj.phone.exam.callback.ItemCallback;
import com.obdera.frame.log.Logger;

import java.util.List;

/**
 * 答题卡适配器
 *
 */
public class AnswerCardAdapter extends BaseAdapter {
	private Context context;

	private List<QuestionSection> groups;

	public AnswerCardAdapter(Context context, List<QuestionSection> groups,
			ItemCallback<Integer> listener) {
		this.context = context;
		this.groups = groups;
		this.listener = listener;
	}

	/**
	 * Receives the index of every question tapped in any section's grid.
	 */
	private ItemCallback<Integer> listener;

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell sections apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnswerCardHolder holder = null;
		// A recycled convertView already carries its holder in the tag, so the lookups run only
		// once per inflated row.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_answercard, null);
			holder = new AnswerCardHolder();
			// 章节标题
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_question_type);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.gv_question_index);
			convertView.setTag(holder);
		} else {
			holder = (AnswerCardHolder) convertView.getTag();
		}
		QuestionSection questionGroup = groups.get(position);
		final List<Question> questions = questionGroup.getQuestions();
		// The heading counts from one, so the first section reads "一、" followed by its name.
		holder.title.setText(toChineseNumber(position + 1) + "、"
				+ questionGroup.getSectionName());
		// 当试题list存在时
		if (questions != null && questions.size() != 0) {
			// A new grid adapter is built on every bind, so the grid always reflects the current
			// section's questions.
			holder.gridView.setAdapter(new ExamIndexAdapter(context, questions,
					new ItemCallback<Integer>() {
						@Override
						public void onResult(Integer object, int... position) {
							Logger.info("AnswerCardAdapter", "点击的试题索引"+object);
							// The tapped index is forwarded with a fixed extra argument of 0, not
							// the 1 that the index adapter sends.
							listener.onResult(object, 0);
						}
					}));
		}
		return convertView;
	}

	static class AnswerCardHolder {
		TextView title;
		GridView gridView;
	}

	/**
	 * 将0~12的数字返回成中文数字
	 */
	public static String toChineseNumber(int chapterNum) {
		String[] index = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九",
				"十", "十一", "十二" };
		// Only 0 to 12 map to Chinese words, so 3 gives "三" while 13 or -1 fall back to "13" or
		// "-1".
		return (chapterNum >= 0 && chapterNum < index.length) ? index[chapterNum]
				: chapterNum + "";
	}

}
