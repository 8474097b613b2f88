/*
 * Builds a centered, non-cancelable dialog three quarters of the display wide from an inflated
 * layout. It hands its list and cancel views to the caller, who must fill the list and wire the
 * cancel view to close the dialog.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.widget.BaseDialog;

public class AccountChooseDialog extends BaseDialog {

	private TextView titleView;
	private ListView listView;
	private TextView cancelView;

	public AccountChooseDialog(Context context) {
		super(context);
		setWidthAndGravity(getWindow().getWindowManager().getDefaultDisplay().getWidth()*3/4, Gravity.CENTER);
        setContentView(R.layout.account_choose_layout);
        titleView=(TextView)findViewById(R.id.account_title);
        listView=(ListView)findViewById(R.id.account_list);
        cancelView=(TextView)findViewById(R.id.account_cancel);
        // The back key and outside taps no longer close the dialog.
        setCancelable(false);
	}

	public TextView getCancelView() {
		return cancelView;
	}
	public ListView getListView() {
		return listView;
	}
}
