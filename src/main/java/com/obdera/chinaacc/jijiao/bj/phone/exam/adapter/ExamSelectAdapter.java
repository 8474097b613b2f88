/*
 * Lists the exams that can be taken, showing each exam's title, how many times the user has taken
 * it, and the maximum number of attempts. A maximum above 500 is shown as unlimited rather than as
 * a number. Rows reuse their inflated views through a holder in the view's tag.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamInfo;

import java.util.List;

/**
 * 考试列表
 *
 */
public class ExamSelectAdapter extends BaseAdapter {

    private Context context;

    private List<ExamInfo> summaries;

    private int highlightColor = Color.parseColor("#1196EA");
    private int normalColor = Color.parseColor("#666666");

    public ExamSelectAdapter(Context context, List<ExamInfo> summaries) {
        this.context = context;
        this.summaries = summaries;
    }

    /**
     * Only the reference is replaced. The list redraws with the new data only after the caller
     * calls notifyDataSetChanged.
     */
    public void setSummaries(List<ExamInfo> summaries) {
        this.summaries = summaries;
    }

    @Override
    public int getCount() {
        return summaries.size();
    }

    @Override
    public Object getItem(int position) {
        return summaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamSelectHolder holder = null;
        // The lookups run only on first inflation, and recycled rows take their holder from the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_exam, null);
            holder = new ExamSelectHolder();
            // 考试的名称
            holder.nameText = (TextView) convertView.findViewById(R.id.exam_name);
            // 当前已经考试的次数
            holder.alreadyTimesText = (TextView) convertView.findViewById(R.id.tv_already_times);
            // 总共可以考试的次数
            holder.totalCountText = (TextView) convertView.findViewById(R.id.tv_total_count);
            convertView.setTag(holder);
        } else {
            holder = (ExamSelectHolder) convertView.getTag();
        }
        ExamInfo summary = summaries.get(position);
        holder.nameText.setText(summary.getTitle());
        // The count is printed as given with "次" appended, so 3 shows "3次".
        holder.alreadyTimesText.setText(summary.getUserExamNum() + "次");
        // The maximum must be a decimal integer string, or parseInt throws NumberFormatException.
        // For example, "999" shows 不限次数 while "500" shows "500次".
        if (Integer.parseInt(summary.getExamMaxNum()) > 500) {
            holder.totalCountText.setText("不限次数");
        } else {
            holder.totalCountText.setText(summary.getExamMaxNum() + "次");
        }
        return convertView;
    }

    class ExamSelectHolder {
        // 考试的名称
        TextView nameText;
        // 当前已经考试的次数
        TextView alreadyTimesText;
        // 总共可以考试的次数
        TextView totalCountText;
    }

}
