/*
 * Collects a feedback message and an optional phone number, checks them, and sends them with
 * `AnalysisClient`. `submit` first requires a network. It then calls `collectParams`, whose map
 * holds either a single `INFO_KEY` error or the `PHONE_KEY` and `CONTENT_KEY` pair. On success the
 * callback records the event, clears the fields, shows a thank-you toast and closes the screen.
 * The back button, the hardware back key and a right swipe all finish with the same exit
 * animation.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.chinaacc.jijiao.bj.phone.view.SmileToast;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AnalysisClient;
import com.obdera.frame.event.EventTracker;
import com.obdera.frame.log.Logger;
import com.obdera.frame.model.ContactInfo;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

	private EditText phoneEdit, contentEdit;
	private TextView backButton, titleView, actionButton;
	private Map<String, String> params = new HashMap<String, String>();
	
	/**
	 * Keys of the map built by `collectParams`. `INFO_KEY` carries a validation message, and the
	 * other two carry the values to send.
	 */
	public static String INFO_KEY = "info", PHONE_KEY = "phone", CONTENT_KEY = "content";

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.feedbcak_layout);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void findViews() {
		phoneEdit = (EditText) this.findViewById(R.id.phone);
		contentEdit = (EditText) this.findViewById(R.id.content);
		backButton = (TextView) findViewById(R.id.backButton);
		// Enlarges the back button's touch area by 80 on each side, so it is easier to hit.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);
		titleView.setText("意见反馈");
		titleView.setTextSize(16);
		// Removes the button background so "提交" shows as plain text.
		actionButton.setBackgroundDrawable(null);
		actionButton.setText("提交");
		actionButton.setTextSize(16);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
				FeedBackActivity.this.overridePendingTransition(0, R.anim.anim_right_in);
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.submit();
			}
		});
		// Tapping either field shows the prompt in the content box.
		contentEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.showContentHint();
			}
		});
		phoneEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.showContentHint();
			}
		});
	}

	@Override
	protected void handleMessage() {
	}

	private void showContentHint() {
		// Sets the hint only when none is present, so repeated taps leave an existing hint alone.
		if (TextUtils.isEmpty(contentEdit.getHint())) {
			contentEdit.setHint("说出你的意见及想法");
		}
	}

	private void submit() {
		if (NetUtil.isNetworkAvailable(this)) {
			params = collectParams();
			// The size tells the two outcomes apart. A valid input yields 2 entries (phone and
			// content), while a rejected input yields only `INFO_KEY`.
			if (params.size() > 1) {
				AnalysisClient analysis = new AnalysisClient(mContext);
				// `ContactInfo` takes the content first and the phone second.
				analysis.sendFeedback(new ContactInfo(params.get(CONTENT_KEY), params.get(PHONE_KEY)), analysis.new Callback() {

					@Override
					public void onResponse(Object result) {
						// The raw response is cast to `String` and routed into the same success
						// path.
						onSuccess((String) result);
					}

					@Override
					public void onFailure(String error) {
						super.onFailure(error);
						ToastUtil.show(mContext, "提交失败");
					}

					@Override
					public void onSuccess(String result) {
						EventTracker.onFeedbackSent(mContext);
						clearInput();
						new SmileToast(mContext).setIcon(R.drawable.smile).setMessage("感谢你提出宝贵意见").show();
						FeedBackActivity.this.finish();
					}
				});
			} else {
				// Here the map holds just the validation message, which is shown as the toast.
				ToastUtil.show(mContext, params.get(INFO_KEY));
			}
		} else {
			ToastUtil.show(mContext, "请检查您的网络连接");
		}
	}

	public void clearInput() {
		phoneEdit.setText("");
		contentEdit.setText("");
		phoneEdit.requestFocus();
		// Hides the soft keyboard using the phone field's window token, after focus has moved
		// there.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	}

	public Map<String, String> collectParams() {
		Map<String, String> params = new HashMap<String, String>();
		String phone = getPhone();
		String content = getContent();
		// Checks run in this order: empty, then more than 300, then fewer than 6. For example, "ab
		// cd" becomes "abcd" after spaces are removed, has length 4, and gets the "不能小于6个"
		// message.
		if (TextUtils.isEmpty(content)) {
			params.put(INFO_KEY, "请填写反馈信息，谢谢您的支持");
		} else if (300 < content.length()) {
			params.put(INFO_KEY, "内容字数不能大于300个");
		} else if (6 > content.length()) {
			params.put(INFO_KEY, "内容字数不能小于6个");
		} else {
			// The phone number is not validated, so an empty phone is sent as an empty string.
			params.put(PHONE_KEY, phone);
			params.put(CONTENT_KEY, content);
		}
		return params;
	}

	public String getPhone() {
		// Trims the ends, then removes every ASCII space inside. For example, " 138 0000 " becomes
		// "1380000".
		String phoneNum = phoneEdit.getEditableText().toString().trim();
		if (phoneNum.contains(" ")) {
			phoneNum = phoneNum.replace(" ", "");
		}
		return phoneNum;
	}

	public String getContent() {
		// Content is counted after the same space removal, so spaces never count toward the 6–300
		// limits.
		String content = contentEdit.getEditableText().toString().trim();
		if (content.contains(" ")) {
			content = content.replace(" ", "");
		}
		return content;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isDispatched = true;
		// A right swipe closes the screen and consumes the event, returning true without passing
		// it on to the views.
		if(SwipeDetector.isRightSwipe(ev, true)){
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
		}else{
			isDispatched = super.dispatchTouchEvent(ev);
		}
		return isDispatched;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back closes the screen with the right-slide animation instead of the default behaviour.
		// Other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			isHandled = true;
		}else{
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	protected void release() {
		Logger.log("info", "release " + TAG + "'S  request");
		BaseApplication.getInstance().cancelRequests(TAG);
	}

}
