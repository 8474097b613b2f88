/*
 * Full-screen popup built from the popup_exit_player layout, with exit and cancel buttons over a
 * translucent dark background and the AnimBottom animation. The caller supplies the click handling
 * and decides when to show it.
 */
package com.obdera.chinaacc.jijiao.bj.phone.player.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdera.chinaacc.jijiao.bj.phone.R;

/**
 * 
 * 退出播放器弹出窗体
 * 
 */
public class ExitPlayerPopup extends PopupWindow {

	private Button exitButton;
	private Button cancelButton;
	
	private View contentView;

	/**
	 * The listener is kept only on the two buttons; the popup itself handles no clicks.
	 */
	public ExitPlayerPopup(Context context, View.OnClickListener exitListener) {
		super(context);
		
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
	    // Inflated with no parent because the popup window hosts the view.
	    contentView = inflater.inflate(R.layout.popup_exit_player, null);
	    
	    exitButton = (Button) contentView.findViewById(R.id.bt_exit);
	    cancelButton = (Button) contentView.findViewById(R.id.bt_cancel);
	    // Both buttons share the caller's listener, so it receives every click in the popup.
	    exitButton.setOnClickListener(exitListener);
	    cancelButton.setOnClickListener(exitListener);
        //设置弹出窗体的View
        this.setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x44000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

	}
	
	
}
