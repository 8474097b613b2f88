/*
 * Shows the training instruction page for the user's area, preferring a fresh copy from the
 * network and falling back to a locally stored copy. init builds one signed request URL, and
 * findViews starts the first load. The title-bar action button and the error view's retry make the
 * same network-or-cache choice. A successful network reply is stored for the area before it is
 * displayed, and an empty store leads to the error view. Requests carry the activity TAG so
 * release can cancel them.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.service.LocalDataStore;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.view.ExamView;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 显示培训说明页
 */

public class InstrutionActivity extends BaseActivity {

    private TextView backButton;
    private TextView actionButton;
    private TextView titleTextView;
    private LoadError errorView;
    private LoadingView loadingView;
    private ExamView contentView;
    /**
     * Built once in init and reused for every reload, so every load sends the same time and pkey.
     */
    private String instructionUrl = "";

    @Override
    protected void setContentView() {
        setContentView(R.layout.exam_instruction);
    }

    @Override
    protected void init() {
        Map<String, String> param = new HashMap<String, String>();
        String timeStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        String agentId = AppPrefs.getAgentId();
        String areaId = AppPrefs.getAreaId();

        // Only agentId falls back to the configured default; areaId is used as read.
        if (agentId == null) {
            agentId = AppConfig.getInstance().getDefaultAgentId();
        }
        // The signature input is the fixed prefix, agentId, areaId, the platform source "1" and
        // timeStr, matching the agentId, areaId, platformSource and time parameters sent with it.
        String pkey = Md5Utils.md5("SIGN_SALT" + agentId + areaId + "1" + timeStr);

        param.put("agentId", agentId);
        param.put("areaId", areaId);
        param.put("pkey", pkey);
        param.put("platformSource", "1");
        param.put("time", timeStr);
        instructionUrl = HttpUtils.buildUrl("https://training.example/mobileapi/Area/GetAreaTrainInfo", param);
    }

    @Override
    protected void findViews() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        contentView = (ExamView) findViewById(R.id.content);
        errorView = (LoadError) findViewById(R.id.loaderrView);
        backButton = (TextView) findViewById(R.id.backButton);
        ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        actionButton = (TextView) findViewById(R.id.actionButton);
        actionButton.setBackgroundResource(R.drawable.update_button);
        titleTextView.setText("培训说明");

        // The first load starts here, so the views found above must be assigned before either path
        // uses them.
        if (NetUtil.isNetworkAvailable(this)) {
            loadFromNetwork();
        } else {
            loadFromCache(); // 获取缓存
        }

    }

    @Override
    protected void setListeners() {
        // Routed to onClick below, which reloads the page.
        actionButton.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstrutionActivity.this.finish();
                InstrutionActivity.this.overridePendingTransition(0, R.anim.anim_right_in);
            }
        });
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline the error view stays up unless the store has content, because
                // loadFromCache hides it only on a hit.
                if (NetUtil.isNetworkAvailable(mContext)) {
                    errorView.setVisibility(View.GONE);
                    loadFromNetwork();
                } else {
                    loadFromCache();
                }
            }
        });
    }

    @Override
    protected void handleMessage() {

    }

    private void loadFromNetwork() {
        // Clears any earlier error before the spinner shows, because the retry and action paths
        // can reach this point with the error view visible.
        errorView.setVisibility(View.GONE);
        loadingView.show();
        StringRequest request = new StringRequest(instructionUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            public void parseResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    // Any other code, a JSON error or a network error falls back to the stored
                    // copy instead of showing the error view directly.
                    if (code.equals("1")) {
                        LocalDataStore.deleteInstruction(AppPrefs.getAreaId()); // 清除之前保存过的数据
                        String content = object.optString("content");
                        // The content is stored before it is displayed, so a later offline visit
                        // shows this copy.
                        LocalDataStore.insertInstruction(AppPrefs.getAreaId(), content);
                        loadingView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        contentView.loadContent(content);
                    } else {
                        loadFromCache();
                    }

                } catch (JSONException e) {
                    loadFromCache();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFromCache();
                Logger.error(TAG, "no responce");
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionButton:
                if (NetUtil.isNetworkAvailable(this)) {
                    loadFromNetwork();
                } else {
                    loadFromCache();
                }
                break;

            default:
                break;
        }

    }

    private void loadFromCache() {
        String data = LocalDataStore.getInstruction(AppPrefs.getAreaId());
        // Only a non-empty stored string counts as a hit; an empty string shows the error view
        // instead.
        if (!"".equals(data)) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contentView.loadContent(data);
        } else {
            showLoadError();
        }
    }

    private void showLoadError() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setErrMessage("获取数据失败，请稍后再试~");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is consumed and closes the screen with the title-bar button's exit
        // animation; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(0, R.anim.anim_right_in);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void release() {
        Logger.info("info", "release " + TAG + "'S  request");
        BaseApplication.getInstance().cancelRequests(TAG);
    }

}
