/*
 * Lets the user choose a region before logging in. Init registers the activity in the
 * application's activity list, asks for location permission and may offer an app download once per
 * day. Region groups are fetched over the network with a timestamp and an MD5 signature. On any
 * failure, non-"0" code or empty result, they fall back to provinces from AreaDao, and an error
 * view shows if those are empty too. A located city decides which group is expanded. Picking a
 * region stores its id and opens LoginActivity, and the back key asks whether to exit the whole
 * app.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.j;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.RegionExpandAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.dialog.DownloadAppDialog;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Course;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResponseParser;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResultHandler;
import com.obdera.chinaacc.jijiao.bj.phone.service.AreaDao;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.util.LastUploadTime;
import com.obdera.chinaacc.jijiao.bj.phone.util.LocationHelper;
import com.obdera.chinaacc.jijiao.bj.phone.view.ConfirmWithCancelDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.chinaacc.jijiao.bj.phone.view.SideBar;
import com.obdera.dlpermison.permison.callback.PermissionCallback;
import com.obdera.dlpermison.permison.dialog.PermissionDialog;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.data.DataManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地区Activity
 */
public class RegionActivity extends BaseActivity implements EListView.OnRefreshListener
{
    private EListView regionList;
    private LoadingView loadingView;
    private LoadError loadErrorView;
    private ModelApplication app;
    private View titleBar;
    private TextView backButton, actionButton, titleTextView, dialogTextView;
    private SideBar sideBar;
    /**
     * The list currently shown: replaced by network or local data, and read by the side bar and
     * location listeners.
     */
    private List<Course> groups = new ArrayList();
    private LocationHelper locationHelper;
    private RegionExpandAdapter regionAdapter;
    /**
     * Starts empty, so no group is auto-expanded until a location fix supplies the city.
     */
    private String city = "";
    private BDLocation location;
    /**
     * Day-level format used to compare the stored prompt date with today in checkAppUpdate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Collects the package name of every installed app and checks membership; a null package list
     * yields false.
     */
    private boolean isPackageInstalled(Context context,String pkg){
        PackageManager packageManager = context.getPackageManager();
        //查询所有已经安装的应用程序
        List<PackageInfo> list = packageManager.getInstalledPackages(0);
        //保存所有已安装应用包名的集合
        List pkgList = new ArrayList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PackageInfo pi = list.get(i);

                pkgList.add(pi.packageName);
            }
        }
        return pkgList.contains(pkg);
    }

    private void showDownloadDialog(Context context){
        final DownloadAppDialog dialog = DownloadAppDialog.create(context);
        // The download button opens the address through any app that handles ACTION_VIEW; only
        // cancelling records today's date, so only a cancel suppresses the prompt for the rest of
        // the day.
        dialog.setDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://download.example/android/school.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                dialog.dismiss();
            }
        }).
        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LastUploadTime.setLastUploadTime(todayDate());
            }
        }).setTouchCancelable(false).show();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.region_layout);

    }

    @Override
    protected void init() {
        // The cast requires the application to be ModelApplication; registering here lets
        // showExitDialog finish this screen, and release removes it again.
        app = (ModelApplication) getApplication();
        app.getActivityList().add(this);
        // The permission result arrives asynchronously: granted starts locating, denied only shows
        // a toast, and the region list still loads through handleMessage.
        requestLocationPermission();
        checkAppUpdate();
    }

    private void requestLocationPermission() {
        PermissionDialog.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                startLocating();
            }

            @Override
            public void onDenied() {
                ToastUtil.show(RegionActivity.this, getString(R.string.request_location_fail));
            }
        }, getString(R.string.request_location_title_hint), getString(R.string.request_location_hint), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    private void checkAppUpdate(){
        String oldDate = LastUploadTime.getLastUploadTime();
        // The prompt appears only when a date is stored and differs from today, e.g. yesterday's
        // string against today's; a null or same-day value skips it.
        boolean upload = oldDate != null && !oldDate.equals(todayDate())?true:false;
        if (upload) {
            if (!isPackageInstalled(this,"com.obdera.accmobile")) {
                showDownloadDialog(this);
            }
        }
    }
    private String todayDate(){
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();
        return dateFormat.format(today);
    }

    private void startLocating() {
        // Created lazily and reused, so retries and returns from settings do not build a second
        // helper.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }
        // With GPS off, the user is sent to system settings, and onActivityResult with request
        // code 2 resumes locating.
        if (locationHelper.isGpsEnabled(mContext)) {
            locationHelper.start();
            locationHelper.registerListener(locationListener);
        } else {
            openGpsSettings();
        }
    }

    @Override
    protected void findViews() {
        regionList = (EListView) findViewById(R.id.regionList);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadErrorView = (LoadError) findViewById(R.id.loaderrView);
        titleBar = findViewById(R.id.regon_title);
        backButton = (TextView) findViewById(R.id.backButton);
        backButton.setVisibility(View.GONE);
        sideBar = (SideBar) findViewById(R.id.regon_sidebar);
        dialogTextView = (TextView) findViewById(R.id.regon_dialog);
        // The side bar shows the currently touched letter in this overlay text view.
        sideBar.setTextView(dialogTextView);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        actionButton = (TextView) findViewById(R.id.actionButton);

        titleTextView.setText("地区选择");
        // Pull-to-load-more is disabled; only pull-to-refresh is used, which is why onLoadMore is
        // empty.
        regionList.setPullLoadEnable(false);
        actionButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showExitDialog(false);
            }
        });

        regionList.setRefreshListener(this, 9526);

        loadErrorView.setRetryListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Retry does nothing while the network is still unavailable; otherwise it hides
                // the error view, restarts locating and reloads.
                if (NetUtil.isNetworkAvailable(mContext)) {
                    loadErrorView.setVisibility(View.GONE);
                    startLocating();
                    loadRegions(false);
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(sideBarListener);
    }

    @Override
    protected void handleMessage() {
        // Initial load: the network list when online, otherwise the local provinces.
        if (NetUtil.isNetworkAvailable(mContext)) {
            loadRegions(false);
        } else {
            showLocalRegions();
        }
    }

    private void loadRegions(final boolean isloanmore) {
        Map<String, String> reqParams = new HashMap();
        // The same timestamp string is sent as ptime and, after a fixed prefix, hashed with MD5
        // into pkey, so both parameters must come from one params1 value.
        final String params1 = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String params = "SALT_PLACEHOLDER" + params1;
        reqParams.put("pkey", Md5Utils.md5(params));
        reqParams.put("ptime", params1);
        String url = HttpUtils.buildUrl("http://region.example/MobileApi/JxjyLogin/GetArea", reqParams);
        // A true argument means pull-to-refresh, which shows the list's refresh header instead of
        // the full-screen loading view.
        if (isloanmore) {
            regionList.startRefresh();
        } else {
            loadingView.show();
        }
        j jsonRequest = new j(0, url, new Response.Listener()
        {
            @Override
            public void onResponse(Object response) {
                this.handleStream((InputStream) response);
            }

            public void handleStream(InputStream result) {
                // stopRefresh runs on every outcome here and in the error listener, so the pull
                // header never stays spinning.
                regionList.stopRefresh();

                if (result != null) {
                    // A null parse result is handled the same as a null stream: log and fall back
                    // to local regions.
                    Map response = ResponseParser.parseGroups(result);
                    if (response != null) {
                        Logger.info("info", "获取地区成功");
                        RegionActivity.this.handleRegionResponse(response);
                    } else {
                        Logger.info("info", "获取地区失败");
                        showLocalRegions();
                    }
                } else {
                    Logger.info("info", "获取地区失败");
                    showLocalRegions();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error message is logged only when present; either way the local list is
                // shown.
                if (error != null && error.getMessage() != null) {
                    Logger.error(TAG, error.getMessage());
                }
                Logger.info("info", "获取地区失败");
                regionList.stopRefresh();
                showLocalRegions();
            }
        });
        Logger.info(TAG, "getRegion = " + url);
        // Tagged with TAG so release can cancel the request when the screen goes away.
        BaseApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
    }

    private void showLocalRegions() {
        // Overwrites groups with the local provinces; when these are null or empty, the loading
        // view and list are hidden and the error message is shown.
        groups = AreaDao.loadProvinces();
        if (groups != null && !groups.isEmpty() && groups.size() >= 0) {
            showRegions(groups);
        } else {
            loadErrorView.setVisibility(View.VISIBLE);
            loadingView.hide();
            regionList.setVisibility(View.GONE);
            loadErrorView.setErrMessage("数据加载失败,请稍后重试");
        }
    }

    @SuppressWarnings("unchecked")
    private void handleRegionResponse(Map<String, Object> response) {
        // Only the string "0" counts as success; a missing code, any other code, or a null or
        // empty "groups" list falls back to local data.
        if (response.get("code") != null && response.get("code").equals("0")) {
            groups = (List) response.get("groups");
            if (groups != null && !groups.isEmpty()) {
                showRegions(groups);
            } else {
                showLocalRegions();
            }
        } else {
            showLocalRegions();
        }
    }

    /**
     * Null or empty input is ignored. Each call builds a new adapter, so a later location fix
     * rebuilds the list to expand the city's group.
     */
    private void showRegions(List<Course> regions) {
        if (regions != null && !regions.isEmpty()) {
            loadingView.hide();
            regionList.setVisibility(View.VISIBLE);
            regionAdapter = new RegionExpandAdapter(mContext, regions, regionCallback);
            regionList.setAdapter(regionAdapter);

            for (int i = 0; i < regionAdapter.getGroupCount(); i++) {
                // Matching is by substring: a city "Beijing City" matches a group titled
                // "Beijing". Every match is expanded and selected, so with several matches the
                // last one ends up selected.
                if (city != null && city.contains(regions.get(i).getTitle())) {
                    regionList.expandGroup(i);
                    regionList.setSelection(i);
                }
            }
            // Keeps only one group open: expanding a group collapses all the others. It reads the
            // regionAdapter field, so it always counts the current adapter's groups.
            regionList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
            {
                @Override
                public void onGroupExpand(int groupPosition) {
                    for (int i = 0; i < regionAdapter.getGroupCount(); i++) {
                        if (groupPosition != i) {
                            regionList.collapseGroup(i);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is consumed and opens the exit confirmation instead of closing only this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog(false);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Every call in this file passes false, so the auto-login flag is never cleared from here.
     */
    public void showExitDialog(final boolean isAutoLogin) {
        ConfirmWithCancelDialog dialog = new ConfirmWithCancelDialog(mContext);
        dialog.setTitle("您真的要退出吗?").setConfirm("确定", new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Finishes every registered activity, then closes DataManager before killing the
                // process, so the data store is closed before the app ends.
                for (Activity activity : RegionActivity.this.app.getActivityList()) {
                    activity.finish();
                }
                if (isAutoLogin) {
                    AppConfig.getInstance().setAutoLogin(false);
                }
                DataManager.getInstance().close();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).show2();
    }

    @Override
    public void onRefresh() {
        // Without network the refresh header is stopped at once and the local list is shown
        // instead of waiting on a request.
        if (NetUtil.isNetworkAvailable(mContext)) {
            loadRegions(true);
        } else {
            regionList.stopRefresh();
            showLocalRegions();
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Invoked by the adapter when a region is chosen: the id is saved both in AppPrefs and
     * AppConfig before LoginActivity starts with the Region in the extras under "region". This
     * screen is not finished, so it stays underneath.
     */
    private ResultHandler<Region> regionCallback = new ResultHandler<Region>()
    {
        @Override
        public void handle(Region result) {
            AppPrefs.setAgentId(result.getId());
            AppConfig.getInstance().setRegionId(result.getId());
            Intent intent = new Intent(mContext, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("region", result);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(com.obdera.chinaacc.jijiao.bj.phone.R.anim.anim_left_in, com.obdera.chinaacc.jijiao.bj.phone.R.anim.anim_left_out);
        }
    };

    /**
     * Compares the touched letter with each group's position. A match selects that group, an empty
     * position matches "#", and any other group is collapsed. Groups with a null position are
     * skipped, and the loop does not stop early, so the last match is the final selection.
     */
    private SideBar.OnTouchingLetterChangedListener sideBarListener = new SideBar.OnTouchingLetterChangedListener()
    {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (groups != null) {
                for (int i = 0; i < groups.size(); i++) {
                    Course course = groups.get(i);
                    if (course.getPosition() != null) {
                        if (s.equals(course.getPosition())) {
                            regionList.setSelection(i);
                        } else if (course.getPosition().equals("") && s.equals("#")) {
                            regionList.setSelection(i);
                        } else {
                            regionList.collapseGroup(i);
                        }
                    }
                }
            }
        }
    };
    private BDLocationListener locationListener = new BDLocationListener()
    {
        // A non-empty city redraws the current groups so the city's group expands, or loads them
        // if none are held yet. An empty city shows a toast and stops the helper. A null location
        // is only logged, and locating continues.
        @Override
        public void onReceiveLocation(BDLocation location) {
            RegionActivity.this.location = location;
            if (RegionActivity.this.location != null) {
                city = RegionActivity.this.location.getCity();
                if (city != null && !city.equals("")) {
                    if (groups != null && !groups.isEmpty()) {
                        showRegions(groups);
                    } else {
                        if (NetUtil.isNetworkAvailable(RegionActivity.this)) {
                            loadRegions(false);
                        } else {
                            showLocalRegions();
                        }
                    }
                } else {
                    ToastUtil.show(mContext, "获取位置信息失败");
                    locationHelper.stop();
                }
            } else {
                Logger.warn(TAG, "获取位置信息失败");
            }
        }
    };

    /**
     * Opens the system location settings with request code 2, which onActivityResult checks. The
     * dialog is dismissed only from the confirm button.
     */
    private void openGpsSettings() {
        final ConfirmWithCancelDialog dialog = new ConfirmWithCancelDialog(mContext);
        dialog.setTitle("需要打开GPS定位，确定打开吗？").setConfirm("确定", new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        }).show2();
    }

    @Override
    protected void release() {
        // Unregisters from the activity list, stops locating and cancels this screen's pending
        // requests.
        if (app.getActivityList().contains(this)) {
            app.getActivityList().remove(this);
        }
        if (locationHelper != null) {
            locationHelper.stop();
        }
        Logger.info("info", "release " + TAG + "'S  request");
        BaseApplication.getInstance().cancelRequests(TAG);

    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        // On return from settings: if GPS is now on, locating starts; if not, the settings prompt
        // is shown again. In both cases the list is then redrawn from groups, or loaded from the
        // network or local data.
        if (requestCode == 2) {
            if (locationHelper.isGpsEnabled(mContext)) {
                if (locationHelper != null) {
                    locationHelper.start();
                    locationHelper.registerListener(locationListener);
                }
            } else {
                openGpsSettings();
            }
            if (groups != null && !groups.isEmpty()) {
                showRegions(groups);
            } else {
                if (NetUtil.isNetworkAvailable(mContext)) {
                    loadRegions(false);
                }else{
                    showLocalRegions();
                }
            }
        }
        super.onActivityResult(requestCode, result, data);
    }
}
