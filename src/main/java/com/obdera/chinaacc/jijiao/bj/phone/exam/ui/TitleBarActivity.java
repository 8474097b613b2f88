/*
 * Base for screens with a title bar. Once the content view is set, c() binds the title bar, routes
 * its buttons back to this activity and picks up an optional loading view. onClick sends clicks by
 * view id to three empty hooks that subclasses override. The back key is consumed and goes through
 * finishWithAnimation, which passes the activity to application.b.a and sets a leave transition.
 * b_() sets application, and it must be set before either finishing method runs.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.TitleBarView;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.ui.view.LoadingView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

/** 
 * 带标题栏和加载视图的Activity基类
 */
public abstract class TitleBarActivity extends BaseActivity {

    protected ModelApplication application;
    protected TitleBarView titleBar;
    private ImageView leftButton;
    private LoadingView loadingView;



    @Override
    protected void b_() {
        // The cast needs the process's Application object to be a ModelApplication; any other type
        // throws ClassCastException here.
        application = (ModelApplication) this.getApplication();

    }

    @Override
    protected void b() {

    }

    @Override
    protected void c() {
        // Both lookups need the content view to be set already, and getHitRect reads leftButton's
        // parent, so the layout must contain R.id.leftButton.
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        leftButton = (ImageView) findViewById(R.id.leftButton);
        getHitRect(leftButton);

        // A layout without R.id.titlebar stops here with IllegalArgumentException, before
        // setClickListener is called on a null view.
        if (titleBar == null) {
            throw new IllegalArgumentException(" titlebar_layout do not include in your contentview!");
        }
        // Passes this activity as the listener for the left button, right button and right text,
        // so their taps reach onClick; setClickListener also hides the title bar's divider lines.
        titleBar.setClickListener(this);
        // May be null; the loading helpers below check for that and then do nothing.
        loadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    @Override
    protected void f() {
        BaseApplication.g().a(n);

    }



    @Override
    public void onClick(View view) {
        // Routing uses the ids of the title bar's children, so any other view given this listener
        // falls to the default branch and is ignored.
        int id = view.getId();
        switch (id) {
            case R.id.leftButton:
                onLeftButtonClick();
                break;
            case R.id.rightButton:
                onRightButtonClick();
                break;
            case R.id.rightText:
                onRightTextClick();
                break;

            default:
                break;
        }
    }

    /**
     * 通过父视图post调整item的点击区域
     * 
     * @param item
     */
    public void getHitRect(final View item) {
        // Posting to the parent runs the work in a later main-thread message, after the pending
        // layout pass has given the button its size.
        final View parent = (View) item.getParent();
        parent.post(new HitRectRunnable(this, item, parent));
    }

    /**
     * 标题栏左侧按钮被点击
     */
    protected void onLeftButtonClick() {

    }

    /**
     * 标题栏右侧按钮被点击
     */
    protected void onRightButtonClick() {

    }

    /**
     * 标题栏右侧文字被点击
     */
    protected void onRightTextClick() {

    }

    /**
     * 显示交互动画
     */
    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading view and sets its text; like showLoading, it does nothing when the layout
     * has no loading view.
     */
    protected void showLoadingMessage(String message) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setMessage(message);
        }
    }

    /**
     * 隐藏交互动画
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The transition override must come right after startActivity to apply to this switch:
     * anim_left_in for the new screen, anim_left_out for this one.
     */
    protected void startAnimatedActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Returning true for BACK marks the event consumed, so the superclass's default back
        // handling does not run; other keys go to super unchanged.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithAnimation(this);
                returnValue = true;
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }

    protected void finishWithAnimation(Activity activity) {
        // The transition below applies to this activity, not the argument; 0 means no enter
        // animation and anim_right_in is the exit animation.
        application.b.a(activity);
        overridePendingTransition(0, R.anim.anim_right_in);

    }

    /**
     * Makes the same call as finishWithAnimation but leaves the transition unchanged.
     */
    protected void exitActivity() {
        application.b.a(this);
    }

}
