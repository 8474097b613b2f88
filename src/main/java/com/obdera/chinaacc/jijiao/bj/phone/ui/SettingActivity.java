/*
 * Settings screen for playback and download preferences, download storage, clearing data and debug
 * logging. findViews reads the saved settings into the controls, and setListeners attaches the
 * handlers, relying on the arrays and layouts that findViews has filled, so findViews has to run
 * first. After that, user changes go straight back into AppConfig or DownloadConfig. The
 * storagePaths field is shared by three steps: the path-row click fills it, a worker thread in
 * searchStorage overwrites it, and the main-thread handler then reads it before showing the path
 * chooser. Wiping all data deletes the app's data directory and restarts the app after a
 * one-second delay.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.chinaacc.jijiao.bj.phone.view.ConfirmWithCancelDialog;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadPathUtil;
import com.obdera.dlpermison.permison.callback.PermissionCallback;
import com.obdera.dlpermison.permison.dialog.PermissionDialog;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.info.AppInfo;
import com.obdera.frame.info.DeviceInfo;
import com.obdera.frame.log.LogReporter;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppExitUtil;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.SdCardHelper;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.util.Properties;

/**
 * 设置中心
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    public static String updateInfoPath = "/getUpdateInfo.shtm";
    private ModelApplication app;
    /**
     * Both read and write storage permissions are requested together before the "delete all local
     * data" flow is allowed to start.
     */
    private final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    ProgressDialog progressDialog;
    private View[] views;// 存放所有条目
    private CheckBox[] checkBoxes; // 存放所有选择框
    private TextView sizeText; // 下载缓存的文件大小
    private CheckBox downWifiCheck; // 仅限Wifi下载
    private TextView debugText; // 调试模式文字
    private RelativeLayout playModeLayout; // 默认播放模式
    private RelativeLayout downModeLayout; // 默认下载模式
    private RelativeLayout deleteModeLayout; // 删除所有本地数据
    private RelativeLayout downDeleteLayout; // 删除下载内容
    private long cacheSize; // 下载缓存的文件大小
    private TextView downloadModeName;
    private TextView titleTextView;
    private TextView actionButton;
    private TextView backButton;
    private TextView playModeName;
    private RelativeLayout debugModeLayout; // 调试模式
    private TextView sdcardPathText; // sdcard显示路径
    private RelativeLayout pathLayout;
    private CheckBox playWifiCheck;// 仅限Wifi播放
    private CheckBox debugModeCheck; // 调试模式开关
    private TextView androidHintView;// android 4.4及以上版本的提示
    private RelativeLayout privacyPolicyZone;// 隐私政策区域
    private String[] storagePaths;
    /**
     * Receives the single empty message that searchStorage's worker thread posts once it has
     * stored its results, so the dialog work happens on the main thread. With fewer than two paths
     * it only shows a toast; otherwise it opens the chooser. A BadTokenException, thrown if the
     * window is gone by then, is caught and printed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (storagePaths == null || storagePaths.length < 2) {
                ToastUtil.show(mContext, "未能识别其他存储卡！");
            } else {
                try {
                    showStoragePathDialog();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.setting);
    }

    @Override
    protected void init() {
        // The activity adds itself to the application's activity list here, and release removes it
        // again.
        app = (ModelApplication) getApplication();
        app.getActivityList().add(this);
    }

    /**
     * 找到控件的ID
     */
    @Override
    protected void findViews() {
        sizeText = (TextView) findViewById(R.id.size); // 下载缓存的文件大小
        downWifiCheck = (CheckBox) findViewById(R.id.down_wifi);
        downloadModeName = (TextView) findViewById(R.id.download_mode_name);
        sdcardPathText = (TextView) findViewById(R.id.sdcard_path); // 下载路径
        androidHintView = (TextView) findViewById(R.id.zhuTextView);
        pathLayout = (RelativeLayout) findViewById(R.id.rl_path);
        downModeLayout = (RelativeLayout) findViewById(R.id.down_mode);
        debugModeLayout = (RelativeLayout) findViewById(R.id.debug_mode);
        deleteModeLayout = (RelativeLayout) findViewById(R.id.delete_mode);
        downDeleteLayout = (RelativeLayout) findViewById(R.id.down_delete);
        playModeName = (TextView) findViewById(R.id.play_mode_name);
        debugText = (TextView) findViewById(R.id.debug_text);
        playWifiCheck = (CheckBox) findViewById(R.id.play_wifi);
        debugModeCheck = (CheckBox) findViewById(R.id.debug_mode_open);
        playModeLayout = (RelativeLayout) findViewById(R.id.play_mode);

        // Each row in this array gets this activity as its click listener in setListeners; onClick
        // then tells them apart by view id.
        views = new View[]{pathLayout, downModeLayout,
                playModeLayout, debugModeLayout};
        // Each of these check boxes gets onCheckedChanged as its listener, which writes the new
        // state back to the config.
        checkBoxes = new CheckBox[]{downWifiCheck, playWifiCheck,
                debugModeCheck};

        backButton = (TextView) findViewById(R.id.backButton);
        ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        actionButton = (TextView) findViewById(R.id.actionButton);
        titleTextView.setText("设置");
        actionButton.setVisibility(View.INVISIBLE);

        // These setChecked calls run before setListeners attaches onCheckedChanged, so loading the
        // saved values does not write them back.
        updatePlayWifiCheck(AppConfig.getInstance().isPlayOnlyWifi());
        updateDownWifiCheck(DownloadConfig.isDownloadOnlyWifi());
        updatePlayModeText(AppConfig.getInstance().getPlayMode());
        updateDownloadModeText(AppConfig.getInstance().getDownloadMode());
        refreshStorageInfo();
        // Restores the saved debug state into both logger flags, the row text and the switch, so
        // logging matches the switch from the moment the screen opens.
        if (AppConfig.getInstance().isDebugMode()) {
            Logger.debug = true;
            com.obdera.base.common.log.LogConfig.debug = true;
            debugText.setText("点击发送日志");
            debugModeCheck.setChecked(true);
        } else {
            Logger.debug = false;
            com.obdera.base.common.log.LogConfig.debug = false;
            debugText.setText("调试模式");
            debugModeCheck.setChecked(false);
        }

        privacyPolicyZone = (RelativeLayout) findViewById(R.id.privacy_policy_zone);
    }

    /**
     * 设置控件的监听器
     */
    @Override
    protected void setListeners() {
        if (views != null && views.length > 0)
            for (int i = 0; i < views.length; i++) {
                views[i].setOnClickListener(this);
            }

        if (checkBoxes != null && checkBoxes.length > 0)
            for (int i = 0; i < checkBoxes.length; i++) {
                checkBoxes[i].setOnCheckedChangeListener(this);
            }

        deleteModeLayout.setOnClickListener(this);
        downDeleteLayout.setOnClickListener(this);


        /**
         * 返回按钮
         */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.anim_right_in);
            }
        });

        privacyPolicyZone.setOnClickListener(this);
    }

    @Override
    protected void handleMessage() {
    }

    /**
     * 更新下载模式的显示
     */
    public void updateDownloadModeText(int downloadMode) {

        // Mode 0 shows video, and every other value shows audio; for example, a stored 1 or 2 both
        // display as audio.
        if (downloadMode == 0) {
            downloadModeName.setText("视频");
        } else {
            downloadModeName.setText("音频");
        }

    }

    /**
     * 更新播放模式的显示
     */
    public void updatePlayModeText(int playMode) {
        if (playMode == 0) {
            playModeName.setText("视频");
        } else {
            playModeName.setText("音频");
        }

    }

    /**
     * 是否Wifi下载
     */
    public void updateDownWifiCheck(boolean isDownWifi) {
        // Only sets the switch; the value is stored when the user toggles it, through
        // onCheckedChanged.
        if (isDownWifi) {
            downWifiCheck.setChecked(true);
        } else {
            downWifiCheck.setChecked(false);
        }
    }

    /**
     * 更新是否Wifi播放
     */
    public void updatePlayWifiCheck(boolean isDownWifi) {
        if (isDownWifi) {
            playWifiCheck.setChecked(true);
        } else {
            playWifiCheck.setChecked(false);
        }
    }

    /**
     * 刷新存储信息
     */
    private void refreshStorageInfo() {
        // Reset first, so a download directory that does not exist shows 0M instead of an earlier
        // value.
        cacheSize = 0;// 清空大小

        // 文件大小
        String filePath = DownloadPathUtil.getDownloadPath();
        if (new File(filePath).exists()) {
            // The size is shown as whatever getDirSize returns, with "M" appended.
            cacheSize = StorageUtil.getDirSize(filePath);
        }
        sizeText.setText(cacheSize + "M");
        sdcardPathText.setText(filePath); // 下载路径

        // Android 4.4 版本及以上的提示
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            androidHintView.setVisibility(View.VISIBLE);
        } else {
            androidHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_mode:
                showDownloadModeDialog();
                break;
            case R.id.rl_path:
                // Re-reads the storage roots on every click. A null result does nothing. Exactly
                // one root asks whether to search for more; any other count, an empty array
                // included, goes straight to the path chooser.
                storagePaths = SdCardHelper.getInstance(mContext).getStoragePaths();
                if (storagePaths == null) {
                    return;
                }
                if (storagePaths.length == 1) {
                    try {
                        showMultipleStorageDialog();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        showStoragePathDialog();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.down_delete:
                showClearDownloadDialog();
                break;
            case R.id.play_mode:
                showPlayModeDialog();
                break;
            case R.id.debug_mode:
                if (Logger.debug) {
                    Logger.sendLog(this);
                }
                break;
            case R.id.delete_mode:
                // The delete confirmation is shown only after storage permission is granted; a
                // denial only shows a toast.
                PermissionDialog.requestPermissions(this, new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        confirmDeleteAll();
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.show(SettingActivity.this, R.string.request_storage_hint);
                    }
                }, getString(R.string.request_storage_title_hint), getString(R.string.request_storage_hint), storagePermissions);
                break;
            case R.id.privacy_policy_zone:
                openPrivacyPolicy();
                break;
            default:
                break;
        }
    }

    private void openPrivacyPolicy() {
        // Whatever the PRIVACY_POLICY config property holds is passed to the web view activity
        // unchanged.
        String url = ConfigManager.getInstance().getProperties().getProperty("PRIVACY_POLICY");
        PrivacyPolicyWebViewActivity.start2(this, url);
    }

    /**
     * 只识别到一张存储卡时，询问是否继续查找
     */
    private void showMultipleStorageDialog() {
        new AlertDialog.Builder(mContext).setTitle("只识别了一张存储卡").setMessage("是否继续查找其他存储卡")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("查找", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancels the question dialog first, then starts the background search, whose
                // result arrives through the handler.
                searchStorage();
            }
        }).show();
    }

    /**
     * 检索存储卡
     */
    private void searchStorage() {
        // The progress dialog is kept in a field so the handler can cancel it once the search
        // finishes.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在查找...");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The scan runs off the main thread. Its result replaces storagePaths before the
                // message is sent, so the handler sees the new array.
                storagePaths = StorageUtil.findStoragePaths();
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * 设置下载路径
     */
    private void showStoragePathDialog() {
        new AlertDialog.Builder(mContext).setTitle("请选择默认下载路径")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(storagePaths, -1, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Properties pro = ConfigManager.getInstance().getProperties(); //读取到项目配置信息
                        String storagePath = storagePaths[which]; //获取到存储的路径
                        // The download folder is the chosen root plus the configured relative
                        // folder. With a root of /storage/sdcard1 and a configured value of
                        // downloads, the result is /storage/sdcard1/downloads. The nomedia folder
                        // is built the same way.
                        String downloadPath = storagePath + File.separator + pro.getProperty("downloadpath");  //获取下载部分的路径
                        String downloadNomediaPath = storagePath + File.separator + pro.getProperty("downloadnomediapath");  //获取不被媒体库扫描的下载路径
                        FileUtil.createDir(downloadPath);  //创建文件夹
                        FileUtil.createDir(downloadNomediaPath);
                        // Falls back when the folder could not be created, or when a test write
                        // fails on 4.4 or later. canWrite is called on every version, but below
                        // level 19 its result is ignored, so only the folder's existence counts
                        // there.
                        if (!new File(downloadPath).exists() || (!SdCardHelper.canWrite(downloadPath + "/test") && Build.VERSION.SDK_INT >= 19)) {  //文件夹不存在，或者4.4及以上版本无法写入
                            if (android.os.Build.VERSION.SDK_INT >= 19) {  //Android 4.4及以上版本
                                // On 4.4 and later the app may still write to its own
                                // Android/data/<package>/files/ directory on that root, so that
                                // directory replaces the configured folder.
                                downloadPath = storagePath + File.separator + "Android/data/" +  //改用应用私有目录
                                        mContext.getPackageName() + "/files/"; //App的包名进行获取下载路径
                                try {
                                    // Asking the system for the external files directory makes it
                                    // create the app's private folder, before the path is created
                                    // by hand below.
                                    mContext.getExternalFilesDir(null).mkdirs();  //创建私有目录
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                FileUtil.createDir(downloadPath);
                                if (!new File(downloadPath).exists()) {
                                    // This toast does not clear downloadPath, so the private path
                                    // is still applied below.
                                    ToastUtil.show(mContext, "因Android 4.4以上版本限制,须手动创建" + downloadPath);
                                }
                            } else {
                                // Below 4.4 there is no fallback; clearing the path leads to the
                                // failure toast below.
                                downloadPath = null;
                            }
                        }

                        // Only a usable path is saved. It also updates the size and path labels
                        // the same way refreshStorageInfo does, but reads a fresh size for the new
                        // folder.
                        if (HttpUtils.isNotEmpty(downloadPath)) {
                            long size = StorageUtil.getFileSize(downloadPath);
                            sizeText.setText(size + "M");
                            sdcardPathText.setText(downloadPath);
                            DownloadConfig.setDownloadPath(downloadPath);  //赋值configure下载路径
                        } else {
                            //如果不满足条件，则报错，下载路径设置失败
                            ToastUtil.show(mContext, "修改下载路径失败！");
                        }
                        dialog.dismiss();
                    }
                }).setNeutralButton("查找", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                searchStorage();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 下载模式修改
     */
    private void showDownloadModeDialog() {

        // Any stored mode other than 0 preselects the second item (audio), matching
        // updateDownloadModeText.
        int select = 0;

        if (AppConfig.getInstance().getDownloadMode() == 0) {
            select = 0;
        } else {
            select = 1;
        }

        new AlertDialog.Builder(mContext).setTitle("请选择默认下载模式")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(new String[]{"视频", "音频"}, select, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The chosen index is stored as the mode itself: 0 for video, 1 for audio.
                        AppConfig.getInstance().setDownloadMode(which);
                        updateDownloadModeText(which);

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 播放模式
     */
    private void showPlayModeDialog() {

        int select = 0;

        // Same mapping as the download dialog: 0 preselects video, and anything else preselects
        // audio.
        if (AppConfig.getInstance().getPlayMode() == 0) {
            select = 0;
        } else {
            select = 1;
        }

        new AlertDialog.Builder(mContext).setTitle("请选择默认播放模式")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(new String[]{"视频", "音频"}, select, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Saves the chosen index as the play mode, then updates the label to
                        // match.
                        AppConfig.getInstance().setPlayMode(which);
                        updatePlayModeText(which);

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 refreshes the size, path and hint; all other request codes are ignored.
        switch (requestCode) {
            case 0:
                refreshStorageInfo();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Also fires when setChecked is called from code after the listeners are attached, so
        // calling the update methods at that point writes the config again.
        switch (view.getId()) {
            case R.id.down_wifi:  //下载仅限wifi网络
                DownloadConfig.setDownloadOnlyWifi(isChecked);
                break;
            case R.id.play_wifi:  //播放仅限wifi网络
                AppConfig.getInstance().setPlayOnlyWifi(isChecked);
                break;
            case R.id.debug_mode_open:

                // The saved flag and both logger flags change together, so logging state and the
                // stored setting stay the same.
                AppConfig.getInstance().setDebugMode(isChecked); // 是否调试模式
                Logger.debug = isChecked;
                com.obdera.base.common.log.LogConfig.debug = isChecked;
                if (isChecked) {
                    debugText.setText("点击发送日志");
                    // A reporter is installed, then device and app information is logged first, so
                    // the collected log starts with that context.
                    Logger.setReporter(new LogReporter(this));
                    Logger.i(TAG, DeviceInfo.getInfo(this));
                    Logger.i(TAG, AppInfo.getInfo(this));
                    openUploadLog();
                } else {
                    debugText.setText("调试模式");
                    closeUploadLog();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = true;
        // A right swipe anywhere closes the screen with the same exit animation as the back button
        // and consumes the event. All other events are dispatched as usual.
        if (SwipeDetector.isRightSwipe(event, true)) {
            finish();
            overridePendingTransition(0, R.anim.anim_right_in);
        } else {
            ret = super.dispatchTouchEvent(event);
        }
        return ret;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true after finishing stops the default back handling, so the custom exit
        // animation is the one used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.anim_right_in);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 删除所有本地数据
     */
    private void confirmDeleteAll() {
        final ConfirmWithCancelDialog dialog = new ConfirmWithCancelDialog(this);
        dialog.setTitle("此操作将永久删除该应用的所有本地数据，包括登录历史、缓存数据、未同步的学习记录等，按确定删除。").setConfirm("确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The data directory is removed first. The restart is then posted through
                        // the handler one second later instead of running at once.
                        deleteAppData();
                        handler.postDelayed(clearDataRunnable, 1000);

                    }
                }).show2();
    }

    /**
     * 清除继续教育所有下载数据
     */
    private void showClearDownloadDialog() {
        final ConfirmWithCancelDialog dialog = new ConfirmWithCancelDialog(this);
        dialog.setTitle("此操作将清除继续教育所有下载数据，按确定清除。").setConfirm("确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the confirmation before the deletion, which runs on the main
                        // thread.
                        dialog.dismiss();
                        clearDownloadData();
                    }
                }).show2();
    }

    private Runnable clearDataRunnable = new Runnable() {

        @Override
        public void run() {
            ((ModelApplication) ModelApplication.getInstance()).releaseAnalysis();
            restartApp();
            AppExitUtil.exit(mContext);
        }
    };

    private void restartApp() {
        Intent mStartActivity = mContext.getPackageManager().getLaunchIntentForPackage(
                AppUtils.getPackageName(mContext));
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above the launcher activity if it is
        // already in the task.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    private void deleteAppData() {
        try {
            // Deletes the whole private data directory, including databases and preferences. Any
            // exception is only logged, so a failed delete still leads on to the restart.
            FileUtil.delete(getApplicationInfo().dataDir);
            Logger.i(TAG, "删除私有目录数据库");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void clearDownloadData() {
        // Nothing is deleted without mounted external storage. When mounted, the course download
        // status is cleared even if no storage root was found.
        if (StorageUtil.isSdCardMounted()) {
            // This local array hides the field of the same name, so clearing downloads leaves the
            // chooser's list unchanged.
            String[] storagePaths = SdCardHelper.getInstance(this).getStoragePaths(); // 获取存储路径
            if (storagePaths != null && storagePaths.length > 0) {
                deleteAndroidDataDirs(this, storagePaths);
                deleteDownloadDirs(storagePaths);
            } else {
                // Falls back to the full scan used by searchStorage when the helper returns no
                // roots.
                storagePaths = StorageUtil.findStoragePaths();
                if (storagePaths != null && storagePaths.length > 0) {
                    deleteAndroidDataDirs(this, storagePaths);
                    deleteDownloadDirs(storagePaths);
                }
            }
            CourseStatusUtil.clearDownloadStatus();
        }
    }

    private static void deleteDownloadDirs(String[] storagePaths) {
        Properties properties = ConfigManager.getInstance().getProperties();
        // Uses the same configured folder that showStoragePathDialog creates, so each root's
        // download folder from there is deleted.
        String downloadPath = properties.getProperty("downloadpath");

        for (String storagePath : storagePaths) {
            FileUtil.delete(storagePath + File.separator + downloadPath);
        }
    }

    private static void deleteAndroidDataDirs(Context context, String[] storagePaths) {
        for (String storagePath : storagePaths) {
            // Removes the app's private files folder on each root, which is the 4.4 fallback
            // download location chosen in showStoragePathDialog.
            FileUtil.delete(storagePath + File.separator
                    + "Android/data/" + context.getPackageName() + "/files/");
        }
    }

    @Override
    protected void release() {
        // Undoes the registration made in init, then cancels every pending network request tagged
        // with this screen's TAG.
        if (app.getActivityList().contains(this)) {
            app.getActivityList().remove(this);
        }
        Logger.i("info", "release " + TAG + "'S  request");
        BaseApplication.getInstance().cancelRequests(TAG);
    }


}
