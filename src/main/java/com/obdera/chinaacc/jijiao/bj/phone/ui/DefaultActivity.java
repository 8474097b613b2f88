/*
 * A splash screen that leaves every BaseSplashActivity hook empty. onCreate calls
 * prepareBeforeCreate before super.onCreate, so a subclass can do synchronous setup before the
 * base class starts.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.os.Bundle;

import com.obdera.frame.activity.BaseSplashActivity;

public class DefaultActivity extends BaseSplashActivity {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initConfig() {

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * 在onCreate方法之前执行的初始同步化操作
     */
    protected void prepareBeforeCreate() {

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prepareBeforeCreate();
        super.onCreate(savedInstanceState);
    }

}
