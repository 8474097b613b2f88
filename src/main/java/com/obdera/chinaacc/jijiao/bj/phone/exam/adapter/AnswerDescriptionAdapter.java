/*
 * Builds a review list with one row per question, showing the question text, whether the user's
 * answer matched, and the correct answer. Question text is rendered from HTML. The verdict is
 * colored with the answer_right or answer_wrong color resource. Rows reuse their inflated views
 * through a holder stored in each view's tag.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;

import java.util.List;

/**
 * 包含回答结果、正确答案、题目内容的展示单元适配器
 * 
 */
public class AnswerDescriptionAdapter extends BaseAdapter {
	private Context context;
	private List<Question> questions;

	public AnswerDescriptionAdapter(Context context, List<Question> questions) {
		this.context = context;
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns null instead of the question, so callers must read from their own list by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnswerDescriptionHolder holder = null;
		// The view lookups run only when a row is first inflated, and recycled rows take their
		// holder from the tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_answer_description, null);
			holder = new AnswerDescriptionHolder();
			// 回答结果（回答正确和回答错误）
			holder.resultText = (TextView) convertView
					.findViewById(R.id.answer_result);
			// 正确答案
			holder.answerText = (TextView) convertView
					.findViewById(R.id.correct_answer);
			holder.webView = (WebView) convertView
					.findViewById(R.id.webview_content);
			// 内容
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_exam_content);
			convertView.setTag(holder);
		} else {
			holder = (AnswerDescriptionHolder) convertView.getTag();
		}
		// The question must have a non-null correct answer, because the comparison below calls
		// equals on it.
		Question question = questions.get(position);
		// 题目内容
		holder.contentText.setText(Html.fromHtml(question.content));
		// 判断回答的结果正确与错误
		if (question.getAnswer().equals(question.getUserAnswer())) {
			// The match is an exact, case-sensitive string comparison, so a stored answer "AB"
			// against a user answer "BA" counts as wrong.
			holder.resultText.setText("你回答正确");
			holder.resultText.setTextColor(context.getResources().getColor(
					R.color.answer_right));
		} else {
			// The text and the color are both set on every bind, so a recycled row never keeps the
			// previous question's verdict.
			holder.resultText.setText("你回答错误");
			holder.resultText.setTextColor(context.getResources().getColor(
					R.color.answer_wrong));
		}

		// 正确答案
		holder.answerText.setText(question.getAnswer());
		return convertView;
	}

	class AnswerDescriptionHolder {
		WebView webView;
		TextView resultText;
		TextView answerText;
		TextView contentText;
	}
}
