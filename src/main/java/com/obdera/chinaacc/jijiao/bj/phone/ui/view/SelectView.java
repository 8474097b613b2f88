/*
 * Inflates select_layout, sets the title bar text and hides its back button, then acts as the
 * screen's switch between loading states. A load starts with showLoadingView, or with
 * showProgressDialog for the study time. It ends through getLoadErrorView, which clears the
 * loading view, the pull-to-refresh state and the dialog together. setAdapter then hides the error
 * view and shows the list.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.frame.widget.XListView;

/**
 * SelectActivity's screen: the user's study time, the subject list (pull to refresh) with its
 * loading and error views, and the sync button.
 */
public class SelectView {
	/**
	 * Kept for the progress dialog and for finding the action button.
	 */
	private Activity activity;
	private XListView subjectList;
	private TextView studyTimeText;
	private LoadingView loadingView;
	private LoadError loadError;
	private ProgressDialog progressDialog;

	public View createContentView(Activity activity) {
		this.activity = activity;
		View root = activity.getLayoutInflater().inflate(R.layout.select_layout, null);
		subjectList = (XListView) root.findViewById(R.id.subjectListView);
		studyTimeText = (TextView) root.findViewById(R.id.studyTimeText);
		loadingView = (LoadingView) root.findViewById(R.id.loadingView);
		loadError = (LoadError) root.findViewById(R.id.loaderrView);
		((TextView) root.findViewById(R.id.titlebarTextView)).setText("选择科目");
		((TextView) root.findViewById(R.id.actionButton)).setText("同步");
		root.findViewById(R.id.backButton).setVisibility(View.GONE);
		return root;
	}

	public void initList() {
		// Pull-down refresh is on and load-more at the bottom is off.
		subjectList.setPullRefreshEnable(true);
		subjectList.setPullLoadEnable(false);
	}

	public void setRefreshListener(XListView.RefreshListener listener, int key) {
		subjectList.setRefreshListener(listener, key);
	}

	public void setActionClickListener(View.OnClickListener listener) {
		// Looks the button up in the activity, not in the inflated root, so the root must already
		// be the activity's content view.
		activity.findViewById(R.id.actionButton).setOnClickListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		subjectList.setOnItemClickListener(listener);
	}

	public void showProgressDialog() {
		// Kept so getLoadErrorView can dismiss it later.
		progressDialog = ProgressDialog.show(activity, null, "正在获取学习时长...");
	}

	public void showLoadingView() {
		// Hides any earlier error before the spinner appears.
		loadError.setVisibility(View.GONE);
		loadingView.show();
	}

	public void setStudyTime(String time) {
		studyTimeText.setText("已学习：" + time);
	}

	/** Asked for when the subjects are to be shown: the loading views make way for the list or this view. */
	public LoadError getLoadErrorView() {
		loadingView.hide();
		subjectList.stopRefresh();
		// The dialog exists only after showProgressDialog, hence the null check; a dialog that is
		// already closed is skipped.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		return loadError;
	}

	public void setAdapter(ListAdapter adapter) {
		// Clears an error view left over from an earlier failed load.
		loadError.setVisibility(View.GONE);
		subjectList.setAdapter(adapter);
	}
}
