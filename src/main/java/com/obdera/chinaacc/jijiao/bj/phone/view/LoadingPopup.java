/*
 * Shows a full-screen popup over a half-transparent background, with a loading layout whose
 * spinner starts rotating as the popup is built if that image is visible. Callers can change the
 * message, hide the spinner, or reveal an exit button bound to their own listener.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class LoadingPopup extends PopupWindow {
	private ImageView spinner;
	private TextView messageView;
	private Context context;
	private View contentView;
	private LoadingPopup popup = this;
	private TextView exitButton;
	private LinearLayout layout;

	public LoadingPopup(Context context) {
		super();
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.loading_dialog, null);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Filling the whole screen with this translucent color dims whatever lies beneath the
		// popup.
		this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.trans_half)));
		spinner = (ImageView) contentView
				.findViewById(R.id.tv_loadingImageView);
		exitButton = (TextView) contentView.findViewById(R.id.loading_exit);
		messageView = (TextView) contentView.findViewById(R.id.tv_loadingmsg);
		layout = (LinearLayout) contentView.findViewById(R.id.id_ll_loadingLinearLayout);
		ViewRotator.rotateIfVisible(context, spinner);
	}
	
	public void hideSpinner(){
		// GONE also frees the spinner's space in the layout, unlike INVISIBLE.
		spinner.setVisibility(View.GONE);
	}

	public void setMessage(String msg) {
		messageView.setText(msg);
	}

	public void setExitListener(View.OnClickListener listener) {
		// Shows the exit button together with the listener it will call.
		exitButton.setVisibility(View.VISIBLE);
		exitButton.setOnClickListener(listener);
	}

}
