/*
 * Contact screen: each of the two phone rows asks for confirmation and then dials a fixed number,
 * the web row opens WebActivity, and the back button or a right swipe closes the screen with the
 * anim_right_in transition.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.util.PhoneCallUtil;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;

public class ConsultActivity extends BaseUiActivity {
	View phoneLayout1;
	View phoneLayout2;
	View webLayout;
	View backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout must be set before the private initManagers below looks up its views; that
		// method is separate from the base class's private initManagers, which already ran in
		// super.onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_layout);
		initManagers();

	}

	private void initManagers() {

		phoneLayout1 = this.findViewById(R.id.phone_layout1);
		phoneLayout2 = this.findViewById(R.id.phone_layout2);
		webLayout = this.findViewById(R.id.web_layout);
		backButton = this.findViewById(R.id.backButton);
		// Widens the back button's touch area by 50 px on each side.
		getHitRect(backButton);
		phoneLayout1.setOnClickListener(this);
		phoneLayout2.setOnClickListener(this);
		webLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			registerMediaReceiver();
			break;
		case R.id.phone_layout2:
			String phoneNo2 = "400-000-0000";
			callPhone(phoneNo2);

			break;
		case R.id.phone_layout1:
			String phoneNo = "010-00000000";
			callPhone(phoneNo);
			break;
		case R.id.web_layout:
			openActivity(WebActivity.class, null);
			this.overridePendingTransition(R.anim.anim_left_in,
					R.anim.anim_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 触屏事件，重写支持滑屏关闭页面
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A right swipe is consumed and closes the screen; other events are dispatched normally.
		boolean flag = SwipeDetector.isRightSwipe(ev, true);
		if (flag) {
			registerMediaReceiver();
		} else {
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	private void registerMediaReceiver() {
		finish();
		overridePendingTransition(0, R.anim.anim_right_in);
	}

	/**
	 * 拨打电话
	 * 
	 * @param phoneNo
	 *            电话号码
	 */
	private void callPhone(final String phoneNo) {
		// Dialing happens only from the confirm button; cancel has no listener and just dismisses
		// the dialog.
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("亲，要拨打客服电话吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhoneCallUtil.call(ConsultActivity.this, phoneNo);
					}
				})
				.setNegativeButton("取消", null).show();
	}

}
