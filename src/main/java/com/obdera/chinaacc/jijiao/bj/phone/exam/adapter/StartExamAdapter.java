/*
 * Shows one exam question per row, with its HTML text and a column of answer options built fresh
 * on every bind. Each option is labelled by letter, or Y/N for type 3, and styled by question
 * type: types 1 and 3 as single choice and 2 as multiple choice. An option starts in the selected
 * style when the question's select array marks it. A tap toggles the option on the Question and
 * then calls back into the hosting StartExamActivity, either to advance or to update the done
 * count. An explanation view is shown or hidden for every row from one shared flag.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.Question;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.StartExamActivity;

import java.util.List;

/**
 * 开始测试页面的适配器
 *
 */
public class StartExamAdapter extends BaseAdapter {

    private Context context;

    private List<Question> questions;
    /**
     * A single flag for the whole adapter that decides whether every row's description view is
     * shown.
     */
    private boolean descriptionHidden = true;

    public StartExamAdapter(Context context, List<Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Takes effect only on rows bound afterwards, so the caller has to refresh the list to change
     * rows already on screen.
     */
    public void setDescriptionHidden(boolean descriptionHidden)
    {
        this.descriptionHidden = descriptionHidden;
    }

    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StartExamHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_start_exam, null);
            holder = new StartExamHolder();
            holder.webView = (WebView) convertView.findViewById(R.id.webview_content);
            holder.optionsContainer = (ViewGroup) convertView.findViewById(R.id.tv_options);
            // 题目内容
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_exam_content);
            // The WebView settings are applied once per inflated row, not on every bind.
            holder.webView.getSettings().setDefaultTextEncodingName("utf-8");
            holder.webView.getSettings().setUseWideViewPort(true);
            holder.descriptionView = convertView.findViewById(R.id.tv_exam_description);
            convertView.setTag(holder);
        } else {
            holder = (StartExamHolder) convertView.getTag();
        }
        // Recycled rows still hold the previous question's option views, so they are cleared
        // before this question's options are added.
        holder.optionsContainer.removeAllViews();
        Question question = questions.get(position);
        // 内容
        holder.contentText.setText(Html.fromHtml(question.content));
        // 题目选项
        int optionNum = question.getOptionNum();
        final int quesType = question.getQuesType();
        // 选项内容
        for (int i = 0; i < optionNum; i++) {
            // Every bind inflates fresh option views, so the cost grows with optionNum each time a
            // row is bound.
            View optionView = View.inflate(context, R.layout.answer_opion_item, null);
            // Each option gets weight 1, so the options share the container's space equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    1f);
            optionView.setLayoutParams(params);
            
            final RelativeLayout optionBackground = (RelativeLayout) optionView.findViewById(R.id.option_background);
            final TextView optionText = (TextView) optionView.findViewById(R.id.answer_option);
            if (quesType == 1 || quesType == 3) {
                // 单选题和判断题的样式
            	optionBackground.setBackgroundResource(R.drawable.exam_option);
            } else if (quesType == 2) {
                // 多选题的样式
            	optionBackground.setBackgroundResource(R.drawable.exam_check_option);
            }
            optionText.setTextColor(Color.parseColor("#008ee8"));
            // For example, option 2 of a type 1 question is labelled "C", and option 0 of a type 3
            // question is labelled "Y".
            optionText.setText(optionLabel(i, quesType));
            // The option index is stored as the view id, which the click handler passes to
            // toggleOption.
            optionText.setId(i);
            // The handler reads the question from the tag rather than capturing it.
            optionText.setTag(question);
            // The select array must have at least optionNum entries.
            if (question.select[i]) {
                optionText.setSelected(true);
                if (quesType == 1 || quesType == 3) {
                   optionBackground.setBackgroundResource(R.drawable.judge_no_selected);
                } else if (quesType == 2) {

                    optionBackground.setBackgroundResource(R.drawable.checkbox_a_selected);
                }
                optionText.setTextColor(Color.WHITE);
            }
            optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the activity's static examFinished flag is set, taps change nothing.
                    if (!StartExamActivity.examFinished) {
                        Question question = (Question) v.getTag();
                          // The view's selected state and the question's option are toggled
                          // together, which keeps the UI and the model in step.
                          v.setSelected(!v.isSelected());
                          question.toggleOption(v.getId());
                        // Single-choice and judge questions move to the next question at once.
                        // Multiple-choice questions stay on screen and only update the done count.
                        // Both paths cast the context to StartExamActivity, so this adapter works
                        // only inside that activity.
                        if (question.quesType == 1 || question.quesType == 3) {
                    		optionBackground.setBackgroundResource(R.drawable.judge_no_selected);
                        	optionText.setTextColor(Color.WHITE);
                            ((StartExamActivity) context).nextQuestion();
                        } else {
                        	((StartExamActivity) context).updateDoneCount();
                            // 判断是否选中
                            if (v.isSelected()) {
                            	optionBackground.setBackgroundResource(R.drawable.checkbox_a_selected);
                            	optionText.setTextColor(Color.WHITE);
                            } else {
                            	optionBackground.setBackgroundResource(R.drawable.checkbox_a);
                            	optionText.setTextColor(Color.parseColor("#008ee8"));
                            }
                        }
                        // The list is not refreshed here, so the hidden description takes effect
                        // the next time a row is bound.
                        descriptionHidden = true;
                    }
                }
            });
            holder.optionsContainer.addView(optionView);
        }
        // The same flag applies to every row, so all descriptions are shown or hidden together.
        if (!descriptionHidden) {
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class StartExamHolder {
        WebView webView;
        ViewGroup optionsContainer;
        TextView contentText;
        View descriptionView;
    }

    private String optionLabel(int num, int quesType) {
        String[] strings = {
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
                "V", "W", "X", "Y", "Z"
        };
        // Any index above 23 returns an empty label, so "Y" and "Z" in the letter table are never
        // used.
        if (num < 0 || num > 23) {
            return "";
        }
        String[] judgeStrings = {
                "Y", "N"
        };
        // A type other than 1, 2 or 3 gets an empty label. Type 3 questions must have at most two
        // options, since judgeStrings holds only "Y" and "N".
        String str = "";
        if (quesType == 1 || quesType == 2) {
            str = strings[num];
        } else if (quesType == 3) {
            str = judgeStrings[num];
        }
        return str;
    }
}
