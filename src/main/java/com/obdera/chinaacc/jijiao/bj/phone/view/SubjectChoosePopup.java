/*
 * Shows a full-screen, focusable popup listing study records. Tapping a row hands that record to
 * the callback and closes the popup, while tapping the background closes it without a choice. The
 * list stays empty until setCurrentSubject attaches a new adapter built from the same records, so
 * that call must come before the popup is shown. For the "user_of_listener" role, the choice panel
 * gets full width, content height and a white background.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.YearAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResultHandler;

import java.util.List;

public class SubjectChoosePopup extends PopupWindow {

	private Context context;
	private View contentView;
	private ListView listView;
	private RelativeLayout backgroundLayout;
	private LinearLayout chooseLayout;
	private SubjectChoosePopup popup = this;
	private List<StudyRecord> items;
	private ResultHandler<StudyRecord> callback;
	public YearAdapter adapter;
	private String userRole;

	public SubjectChoosePopup(Context context, List<StudyRecord> items,
			ResultHandler<StudyRecord> callback, String userRole) {
		super();
		this.userRole = userRole;
		this.callback = callback;
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.subject_poplayout, null);
		listView = (ListView) contentView.findViewById(R.id.subject_choose_list);
		backgroundLayout = (RelativeLayout) contentView
				.findViewById(R.id.subject_choose_bg);
		chooseLayout = (LinearLayout) contentView.findViewById(R.id.subject_choose_layout);
		// userRole must not be null, since equals is called on it here and in setCurrentSubject.
		if(userRole.equals("user_of_listener")){
			chooseLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			chooseLayout.setBackgroundColor(Color.WHITE);
		}
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A fully transparent drawable leaves the popup's look to the inflated layout.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.items = items;
		// Being focusable lets the list and the back key reach the popup.
		this.setFocusable(true);
		this.setTouchable(true);
		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The row position is used directly as an index into items, so the adapter's rows must
			// follow the list's order.
			StudyRecord item = items.get(arg2);
			callback.handle(item);
			popup.dismiss();
		}
	};

	public void setCurrentSubject(StudyRecord currentSubject) {
		if(userRole.equals("user_of_listener")){
			// Repeats the constructor's role-based layout so it still holds after each subject
			// change.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			chooseLayout.setLayoutParams(params);
			chooseLayout.setBackgroundColor(Color.WHITE);
		}
		// Each call builds a fresh adapter and replaces the previous one.
		this.adapter = new YearAdapter(context, currentSubject, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
}
