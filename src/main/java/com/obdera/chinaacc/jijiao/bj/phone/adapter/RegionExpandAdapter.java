/*
 * Backs a region picker built on an expandable list. Each Course is a group whose header shows its
 * title, its getPosition text and an arrow that flips with the expanded state. Its regions are
 * laid out two per child row: getChildrenCount turns the region count into a row count, and
 * getChildView maps each row's left and right slots back to list indices through getItemIndex.
 * bindChildClicks wires each slot to pass its Region to the ResultHandler. The children field is
 * shared state, reassigned on each child bind to the regions of that row's group.
 */
package com.obdera.chinaacc.jijiao.bj.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.Course;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResultHandler;

import java.util.List;

/**
 * 地区选择 expandlist的adapter 绑定地区显示，每个子项显示两个地区
 * 
 */
public class RegionExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Course> groups;
	private List<Region> children;
	private ResultHandler<Region> listener;

	public RegionExpandAdapter(Context ctx, List<Course> groups,
			ResultHandler<Region> listener) {
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.groups = groups;
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Regions are paired per row: 5 regions give 5/2 = 2 rows plus 1 for the remainder, so 3
		// rows. A count of 0 or 1 is returned unchanged, which is already the row count.
		int childrenCount = groups.get(groupPosition).getRegions() != null ? groups
				.get(groupPosition).getRegions().size() : 0;
		if (childrenCount >= 2) {
			int count = childrenCount / 2;
			if (childrenCount % 2 > 0) {
				count++;
			}
			childrenCount = count;
		}
		return childrenCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getRegions().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Course group = groups.get(groupPosition);
		View root;
		if (convertView != null) {
			root = convertView;
		} else {
			root = LayoutInflater.from(context).inflate(
					R.layout.region_group_item, null);
		}
		RegionGroupHolder groupHolder;
		Object oTag = root.getTag();
		if (oTag != null) {
			groupHolder = (RegionGroupHolder) oTag;
		} else {
			groupHolder = new RegionGroupHolder();
			groupHolder.titleText = (TextView) root
					.findViewById(R.id.titleTextView);
			groupHolder.iconView = (ImageView) root
					.findViewById(R.id.imageView);
			groupHolder.leftText = (TextView) root
					.findViewById(R.id.image_left);
			root.setTag(groupHolder);
		}
		groupHolder.titleText.setText(group.getTitle());
		groupHolder.leftText.setText(group.getPosition());
		// The arrow is set on every bind, so a recycled header never keeps the icon that matched
		// another group's state.
		if (!isExpanded)
			groupHolder.iconView.setImageResource(R.drawable.regon_arrow);
		else
			groupHolder.iconView.setImageResource(R.drawable.region_up);
		return root;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call and convertView is not reused, so no view state
		// carries over from another row.
		View root = View.inflate(context, R.layout.regon_expand_item, null);
		// getItemIndex and the click binding read this field, so it must be set before they run.
		children = groups.get(groupPosition).getRegions();
		TextView leftText = (TextView) root.findViewById(R.id.chiText);
		TextView rightText = (TextView) root.findViewById(R.id.chiText1);
		LinearLayout childLayout = (LinearLayout) root
				.findViewById(R.id.child_liner);
		// Column 0 is the left slot and column 1 the right. A slot whose index is past the end of
		// the list is made INVISIBLE, so it still takes its space and the other slot stays in
		// place.
		int leftCourseIndex = getItemIndex(childPosition, 0);
		int rightCourseIndex = getItemIndex(childPosition, 1);
		if (leftCourseIndex >= 0) {
			leftText.setText("" + children.get(leftCourseIndex).getTitle());
		} else {
			leftText.setVisibility(View.INVISIBLE);
		}
		if (rightCourseIndex >= 0) {
			rightText.setText("" + children.get(rightCourseIndex).getTitle());
		} else {
			rightText.setVisibility(View.INVISIBLE);
		}
		bindChildClicks(childPosition, childLayout);
		return root;
	}

	/**
	 * 子项行号与列号换算为地区列表中的下标，超出范围返回-1
	 */
	private int getItemIndex(int groupPosition, int childPosition) {
		// The first argument is the row and the second is the column. For example, row 2, column 1
		// gives 2*2+1 = 5, which is past the end of a 5-region list, so the method returns -1.
		int courseIndex = groupPosition * 2 + childPosition;
		if (courseIndex >= children.size()) {
			courseIndex = -1;
		}
		return courseIndex;
	}

	private void bindChildClicks(int groupPosition, LinearLayout childLayout) {
		// The list is captured now, so a click resolves against the regions this row was built
		// from even after a later bind reassigns children.
		final List<Region> regions = children;
		for (int i = 0; i < childLayout.getChildCount(); i++) {
			final int itemIndex = getItemIndex(groupPosition, i);
			final int position = i;
			childLayout.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the first two children of the row layout dispatch a Region; a
							// click on any further child does nothing.
							switch (position) {
							case 0:
								listener.handle(regions.get(itemIndex));
								break;
							case 1:
								listener.handle(regions.get(itemIndex));
								break;
							}
						}
					});
		}
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Returning false leaves clicks to the per-slot listeners instead of the list's own
		// child-click callback.
		return false;
	}

	class RegionGroupHolder {
		public TextView titleText;
		public ImageView iconView;
		public TextView leftText;
	}
}
