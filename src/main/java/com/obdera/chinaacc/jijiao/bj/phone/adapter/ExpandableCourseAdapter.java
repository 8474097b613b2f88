/*
 * Lists classes as expandable groups with their coursewares as children. A group row shows the
 * class name and an up or down arrow that matches its expanded state. A child row shows the
 * courseware name, its course hours and, unless the adapter was built for finished courses, the
 * user's study text; the title is dark when the courseware is open and grey otherwise. Group and
 * child rows share one holder type, each filling only its own fields, and recycled views are
 * reused through the view tag.
 */
package com.obdera.chinaacc.jijiao.bj.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.ClassInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;

import java.util.ArrayList;

public class ExpandableCourseAdapter extends BaseExpandableListAdapter
{
  private LayoutInflater inflater;
  private ArrayList<ClassInfo> groups;
  /**
   * Set at construction; when true, the study text is hidden on every child row.
   */
  private boolean finished;

  public ExpandableCourseAdapter(Context context, ArrayList<ClassInfo> groups, boolean finished) {
    this.inflater = LayoutInflater.from(context);
    this.groups = groups;
    this.finished = finished;
  }

  final class ViewHolder {
    public TextView title;
    public TextView groupTitle;
    public TextView studyNum;
    public TextView study;
    public ImageView arrow;
  }

  /**
   * Replaces the groups without notifying, so the caller must call notifyDataSetChanged for the
   * list to redraw.
   */
  public void setGroups(ArrayList<ClassInfo> groups) {
    this.groups = groups;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return groups.get(groupPosition).getCwares().get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // IDs are plain positions, which matches hasStableIds returning false.
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.course_item, null);
      holder.title = (TextView) convertView.findViewById(R.id.titleTextView);
      holder.studyNum = (TextView) convertView.findViewById(R.id.studyNumTextView);
      holder.study = (TextView) convertView.findViewById(R.id.studyTextView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    CwareInfo cw = groups.get(groupPosition).getCwares().get(childPosition);
    holder.title.setText(cw.getCwareName());
    if (finished) {
      holder.studyNum.setText(cw.getCourseHour());
      holder.study.setVisibility(View.GONE);
    } else {
      holder.studyNum.setText(cw.getCourseHour());
      holder.study.setVisibility(View.VISIBLE);
      holder.study.setText(cw.getUserStudy());
    }

    // isOpen is compared as the string "1"; any other value, including null, gives the grey title.
    if ("1".equals(cw.getIsOpen())) { //是否开课
      holder.title.setTextColor(0xFF333333); //课程标题色值
    } else {
      holder.title.setTextColor(0xFF7A7A7A); //课程标题色值
    }
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // A group whose courseware list is null counts as having no children, so getChild and
    // getChildView are never asked for its items.
    return groups.get(groupPosition).getCwares() != null ? groups.get(groupPosition).getCwares().size() : 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.course_cware_group_item, null);
      holder.arrow = (ImageView) convertView.findViewById(R.id.rightImageView);
      holder.groupTitle = (TextView) convertView.findViewById(R.id.groupTitleTextView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    ClassInfo ci = groups.get(groupPosition);
    holder.groupTitle.setText(ci.getClassName());
    if (isExpanded)
      holder.arrow.setImageResource(R.drawable.shitingkecheng1_upward);
    else
      holder.arrow.setImageResource(R.drawable.shitingkecheng1_downward);
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

}
