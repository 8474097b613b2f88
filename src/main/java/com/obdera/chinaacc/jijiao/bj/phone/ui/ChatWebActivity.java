/*
 * Hosts a web chat page in a WebView and bridges it to native voice recording, photo capture,
 * image viewing and file uploads. After READ_PHONE_STATE is granted, initWebView registers a
 * JavascriptInterface under the name "app" and loads a signed chat URL. The page then calls
 * startRecord, stopRecord, openImg and bigImg. Recordings and chosen photos are uploaded on worker
 * threads with uiHandler handed along, and a 1001 message on that handler pushes the returned JSON
 * into the page through javascript:appSendMsg. Calls into the page go through runOnUiThread
 * because a WebView must be driven from the UI thread.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.base.common.util.AudioUtil;
import com.obdera.base.common.util.DelayedHandler;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.audio.BaseUrl;
import com.obdera.chinaacc.jijiao.bj.phone.audio.MicrophoneChecker;
import com.obdera.chinaacc.jijiao.bj.phone.audio.RecordCallback;
import com.obdera.chinaacc.jijiao.bj.phone.audio.VoiceRecorderHelper;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.cropper.InternalStorageContentProvider;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.util.PhoneCallUtil;
import com.obdera.chinaacc.jijiao.bj.phone.view.ConfirmWithCancelDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.chinaacc.jijiao.bj.phone.view.PhotoSourceDialog;
import com.obdera.dlpermison.permison.callback.PermissionCallback;
import com.obdera.dlpermison.permison.dialog.PermissionDialog;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * webview 聊天
 */
public class ChatWebActivity extends BaseActivity {

    private final String logTag = ChatWebActivity.class.getSimpleName();
    /**
     * This is the only permission requested before the page can load, and denying it closes the
     * activity.
     */
    private final String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Requested before a recording starts and again before a finished recording is uploaded.
     */
    private static String[] audioPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public final String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Name of the file the camera writes into; init resolves it against external storage or the
     * app's files directory.
     */
    public static String tempPhotoFileName = "temp_photo_chat.jpg";
    protected TextView backButton;
    protected TextView titleTextView;
    protected TextView actionButton;
    private LoadError loadError;
    protected WebView webView;
    private LoadingView loadingView;
    /**
     * Set in init and read by takePhoto and onActivityResult, so it must exist before any camera
     * or gallery result arrives.
     */
    private File tempPhotoFile;
    /**
     * Owns the recording lifecycle; its RecordCallback forwards start results to the page.
     */
    private VoiceRecorderHelper chatMsgController;
    /**
     * This and recordDuration are written by stopRecord and read later inside the upload
     * permission callback, so they are fields holding the values from the most recent stop rather
     * than locals.
     */
    private String recordFilePath = "";
    private String recordDuration = "";
    //录音允许参数
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    //设置采样率,44.1kHz是可以保证兼容所有Android手机的采样率
    public static int sampleRate = 44100;
    //设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    //音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //缓冲区字节大小
    public static int recordBufferSize = 0;

    /**
     * Every message is routed to dispatchMessage. The handler is also passed to the upload helpers
     * and lets bridge calls hand UI work off.
     */
    private DelayedHandler uiHandler = new DelayedHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            dispatchMessage(msg);
            return false;
        }
    });

    /**
     * Case 1001 expects a Bundle with "json", which is forwarded to the page, and "name", which is
     * passed on to deleteRecording. Case 9001 is sent by openImg so the chooser dialog is opened
     * through the handler instead of directly from the bridge call. Other codes are ignored.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1001://上传成功
                Bundle bundle = msg.getData();
                String json = bundle.getString("json");
                String path = bundle.getString("name");
                sendMessageToWeb(json, path);
                break;
            case 9001://发送图片
                Logger.log("request", "");
                showPhotoChooser();
                break;
            default:
                break;
        }

    }

    // 加载网络聊天数据
    public void sendMessageToWeb(final String json, final String name) {
        // Posted to the UI thread because callers such as the 1001 handler path may not be on it.
        // loadUrl with a javascript: scheme runs appSendMsg inside the loaded page.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    // String.valueOf turns a null json into the text "null", so toJsStringLiteral
                    // never receives null.
                    webView.loadUrl("javascript:appSendMsg(" + toJsStringLiteral(String.valueOf(json)) + ")");
                    // A null name skips deletion; otherwise the name goes to deleteRecording once
                    // the message has been handed to the page.
                    if (name != null) {
                        chatMsgController.deleteRecording(name);
                    }
                }
            }
        });
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Integer.toHexString gives one to four digits for a char, so zeros pad it to
                // four; 0x27 becomes 0027.
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    // 告诉web，图片正在上传
    public void showImageSendingTip() {
        // Pushes a fixed tip telling the page an image is being sent. It is called just before the
        // upload thread starts.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:showTip('图片发送中')");
                }
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.chat_layout);
    }

    @Override
    protected void init() {
        // This only warns; recording is still attempted later through the permission flow in
        // startRecord.
        if (!canRecordAudio()) {
            Toast.makeText(this, "暂未获取录音权限，若发送语音请设置！", Toast.LENGTH_SHORT).show();
        }

        // The camera needs a location it can write to, so external storage is used only when it is
        // mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), tempPhotoFileName);
        } else {
            tempPhotoFile = new File(getFilesDir(), tempPhotoFileName);
        }
    }

    @Override
    protected void findViews() {
        backButton = (TextView) findViewById(R.id.backButton);
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        actionButton = (TextView) findViewById(R.id.actionButton);
        // The title bar's action button becomes a call button, which setListeners wires to
        // showCallDialog.
        actionButton.setBackgroundResource(R.drawable.chat_call_selector);
        loadError = (LoadError) findViewById(R.id.chat_error);
        webView = (WebView) findViewById(R.id.chat_web);
        loadingView = (LoadingView) findViewById(R.id.chat_loading);
        // Widens the back button's touch area by 100 on each side.
        ViewUtil.expandTouchArea(backButton, 100, 100, 100, 100);

        chatMsgController = new VoiceRecorderHelper(this);
        // onStartResult reports whether recording actually began, and the page is told through
        // startRecordTiming so its button can react.
        chatMsgController.setListener(new RecordCallback() {

            @Override
            public void onStopped() {
            }

            @Override
            public void onStartResult(boolean isRecording) {
                //通知前端按钮开始感受音量
                notifyRecordTiming(isRecording);

            }
        });
        // loadChatUrl later hides the WebView while the page loads.
        webView.setVisibility(View.VISIBLE);
        titleTextView.setText("在线咨询");

        // Retry only reloads the URL, because the error view is shown only after initWebView has
        // already applied the settings.
        loadError.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadChatUrl();
            }
        });

    }

    @Override
    protected void handleMessage() {
        // Loading waits on READ_PHONE_STATE because the device id is read and stored in AppConfig
        // before the WebView is set up. Without the grant the activity shows a toast and finishes.
        PermissionDialog.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                AppConfig.getInstance().setImei(DeviceUtil.getDeviceId(mContext));
                initWebView();
            }

            @Override
            public void onDenied() {
                ToastUtil.show(mContext, getString(R.string.chat_imei_fail));
                finish();
            }
        }, getString(R.string.request_storage_and_phone_state_title_hint), getString(R.string.request_storage_and_phone_state_msg_hint),phoneStatePermissions);
    }

    /**
     * 初始化WebView
     */
    @SuppressLint({"JavascriptInterface", "NewApi", "SetJavaScriptEnabled"})
    private void initWebView() {
        JavascriptInterface ji = new JavascriptInterface();
        // Exposes the interface to page scripts as window.app; page scripts can call only the
        // methods carrying the @android.webkit.JavascriptInterface annotation.
        webView.addJavascriptInterface(ji, "app");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Form data and passwords are not saved and caching is off, so each load fetches the chat
        // page fresh.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        //设置是否开启缓存加载
        webSettings.setAppCacheEnabled(false);
        webSettings.setLightTouchEnabled(false);
        // Returning true consumes every long press, which suppresses the WebView's default
        // long-press handling.
        webView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // 滚动条
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewClient);
        // Any progress update, not only completion, hides the loading view and shows the page.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        loadChatUrl();
    }

    /**
     * 加载聊天链接
     */
    private void loadChatUrl() {
        // A null name becomes "", so the same value goes into both the signature and the username
        // parameter.
        String uid = AppPrefs.getUid();
        String name = AppPrefs.getName();
        if (name == null) {
            name = "";
        }
        String deviceID = AppUtils.getDeviceId(this);
        // The hashed string is a fixed prefix, then name, uid and device id, then a fixed suffix,
        // in that order. Changing the order or any part changes the MD5 signature.
        String ts = "YOUR_SIGN_PREFIX" + name + uid + deviceID + "YOUR_SIGN_SALT";
        // 生成签名
        String sign = Md5Utils.md5(ts);
        // Without a network the error view is shown, and its retry button calls this method again.
        if (NetUtil.isNetworkAvailable(mContext)) {
            loadError.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // Only username is URL-encoded, while the signature is computed over the raw name. The
            // query also carries the app key, version name and app name.
            String chatUrl = BaseUrl.getBaseUrl() + "?from=jxjy&uid=" + uid
                    + "&username=" + Uri.encode(name) + "&deviceID=" + deviceID + "&sign=" + sign + "&appkey="
                    + AppUtils.getAppKey(this) + "&appversion="
                    + AppUtils.getVersionName(this) + "&app=" + AppUtils.getAppName(this);
            Logger.log("request", chatUrl);
            webView.loadUrl(chatUrl);
        } else {
            showLoadError();
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Page script calls these methods on a WebView background thread rather than the main thread,
     * so UI work is handed off through runOnUiThread or uiHandler.
     */
    public class JavascriptInterface {

        /**
         * 开始录音
         */
        @android.webkit.JavascriptInterface
        public void startRecord() {

            Logger.log(logTag, "startRecord");

            // Permissions are checked on every press. On grant, a recording starts only if none is
            // already running.
            PermissionDialog.requestPermissions(ChatWebActivity.this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (!chatMsgController.isRecording()) {
                        // Either audio check passing is enough to start. If both fail, the page is
                        // told recording is off and a toast is shown.
                        if (AudioUtil.canRecord() || MicrophoneChecker.isMicrophoneAvailable()) {
                            chatMsgController.startRecording();
                            Logger.log(logTag, "startRecord chatMsgWebDataController.startRecord");
                        } else {
                            showRecordFailure();
                        }
                    }
                }

                @Override
                public void onDenied() {
                    Logger.log(logTag, "startRecord requestPermissionFail");
                    showRecordFailure();
                }
            }, getString(R.string.request_request_audio_hint), getString(R.string.request_audio_hint), audioPermissions);
        }

        @android.webkit.JavascriptInterface
        public void stopRecord(String duration) {
            recordDuration = duration;

            Logger.log(logTag, "stopRecord");
            // 录音时长大于1才上传，否则删除该录音
            recordFilePath = chatMsgController.getFileName();
            // Only a recording that is still running with a duration above 1, such as "2", is
            // uploaded. A duration of "1" or "0", or a call when nothing is recording, stops and
            // deletes the file instead.
            if (chatMsgController.isRecording() && Integer.parseInt(duration) > 1) {
                chatMsgController.stopRecording();
                try {
                    //有录音权限再上传音频
                    PermissionDialog.requestPermissions(ChatWebActivity.this, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.log(logTag, "stopRecord upLoadFile");
                            uploadAudio(recordDuration, recordFilePath);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }, getString(R.string.request_request_audio_hint), getString(R.string.request_audio_hint), audioPermissions);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                chatMsgController.stopRecording();
                chatMsgController.deleteRecording(recordFilePath);
            }

        }

        /**
         * 调用本地图片
         */
        @android.webkit.JavascriptInterface
        public void openImg() {
            // Posts 9001 so dispatchMessage opens the photo chooser through uiHandler.
            uiHandler.sendEmptyMessage(9001);
        }

        /**
         * 图片查看
         */
        @android.webkit.JavascriptInterface
        public void bigImg(String url) {
            // The url from the page is passed unchanged as the "image" extra to ChatImageActivity.
            Intent intent = new Intent(ChatWebActivity.this, ChatImageActivity.class);
            intent.putExtra("image", url);
            startActivity(intent);
        }
    }

    /**
     * 通知web端录音状态
     */
    private void notifyRecordTiming(final boolean isRecording) {
        // Runs startRecordTiming(true) or startRecordTiming(false) in the page. A null WebView
        // drops the call.
        if (webView != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String url = "javascript:startRecordTiming(" + isRecording + ")";
                    webView.loadUrl(url);
                    Logger.log(logTag, url);
                }
            });
        }
    }

    private void showRecordFailure() {
        // The page is told recording is off before the toast is posted through uiHandler.
        notifyRecordTiming(false);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(ChatWebActivity.this, R.string.live_audio_right_set_fail);
            }
        });
    }

    // 从图库获取图片，拍照等都在这方法中处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Code 9528 comes from takePhoto and uses the camera file,
        // while 28 comes from pickImage and resolves the returned Uri to a path.
        if (resultCode == Activity.RESULT_OK) {
            String filePath = "";
            try {
                switch (requestCode) {
                    case 9528:// 拍照
                        filePath = tempPhotoFile.getAbsolutePath();
                        break;
                    case 28:// 选择已有照片
                        Uri uri = data.getData();
                        filePath = VoiceRecorderHelper.getFilePathFromUri(this, uri);
                        break;
                    default:
                        break;
                }
                // 如果文件路径不为空
                if (filePath != null && filePath.length() != 0) {
                    // 提示图片正在上传
                    showImageSendingTip();
                    // 上传图片
                    uploadImage(filePath, tempPhotoFile.getAbsolutePath());
                }

            } catch (Exception e) {
            }

        }
    }

    /**
     * 上传音频文件
     */
    private void uploadAudio(final String duration, final String localMessageLid) {
        // The endpoint is the base URL plus the WEB_CHAT_AMR property from ConfigManager.
        final String url = BaseUrl.getBaseUrl() + ConfigManager.getInstance().getProperties().getProperty("WEB_CHAT_AMR");
        // The upload runs on a new thread to keep the network call off the main thread, and
        // uiHandler is handed to the helper.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("duration", duration);
                // The file sent is whatever getFilePath returns when the thread runs, while
                // localMessageLid carries the path captured in stopRecord.
                VoiceRecorderHelper.uploadAudio(url, map, chatMsgController.getFilePath(),
                        uiHandler, localMessageLid);
            }
        }).start();
    }

    /**
     * 上传图片
     */
    private void uploadImage(final String filePath, final String fileName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                // A fixed form field img=jpg goes with every image upload.
                map.put("img", "jpg");
                String url = "http://upload.example/media/uploadImage2.shtm";
                VoiceRecorderHelper.uploadImage(url, map, filePath, uiHandler, fileName);

            }
        }).start();
    }

    /**
     * This single client instance is installed in initWebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                } else if (url.startsWith("outurl:")) {
                    String outUrl = url.replace("outurl:", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(outUrl));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                // Failures, such as no app being able to handle the intent, are printed and the
                // link is dropped.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses any page whose certificate check fails instead of proceeding to
            // load it.
            if (handler != null) {
                handler.cancel();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Only the spinner is hidden here; onProgressChanged is what makes the WebView
            // visible.
            hideLoading();
        }

    };

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(backClickListener);
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });
    }


    /**
     * Camera permission is requested each time. On grant takePhoto starts the capture; on denial a
     * toast is shown.
     */
    final void requestCameraPermission() {
        PermissionDialog.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                takePhoto();
            }

            @Override
            public void onDenied() {
                ToastUtil.show(getBaseContext(), R.string.open_camera_fail);
            }
        }, getString(R.string.request_camera_title), getString(R.string.request_camera_msg), cameraPermissions);
    }

    /**
     * 调起摄像头拍照
     */
    public void takePhoto() {
        String status = Environment.getExternalStorageState();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri path = Environment.MEDIA_MOUNTED.equals(status) ?
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                            FileProvider.getUriForFile(this,
                                    getApplication().getPackageName() + ".fileprovider"
                                    , tempPhotoFile) :
                            Uri.fromFile(tempPhotoFile) :
                    InternalStorageContentProvider.CONTENT_URI;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
            intent.putExtra("return-data", true);
            // The result arrives in onActivityResult under 9528. If the capture cannot start, for
            // example with no camera app, the failure is only logged.
            startActivityForResult(intent, 9528);
        } catch (Exception e) {
            Log.d(logTag, "cannot take picture", e);
        }
    }

    private void showLoadError() {
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        loadError.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history when there is any. Otherwise it falls through to
        // super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showPhotoChooser() {
        // "拍照" leads through requestCameraPermission and "从相册中选择" to pickImage. super.onClick runs
        // after the switch, so the base listener's own handling is kept.
        new PhotoSourceDialog(this).setCancel("取消", null)
                .setItems(new PhotoSourceDialog(this).new DismissClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.camera:
                                requestCameraPermission();
                                break;
                            case R.id.select:
                                pickImage();
                                break;
                            default:
                                break;
                        }
                        super.onClick(v);
                    }
                }, "拍照", "从相册中选择").show2();
    }

    /**
     * Opens a system chooser for any image type, and the result is handled in onActivityResult
     * under 28.
     */
    public void pickImage() {
        Intent photopickerIntent = new Intent();
        photopickerIntent.setType("image/*");
        photopickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(photopickerIntent, "Select Picture"), 28);
    }

    /**
     * 显示拨打电话的对话框
     */
    private void showCallDialog() {
        // The call is placed only after the user confirms, and the dialog is dismissed afterwards.
        final ConfirmWithCancelDialog dialog = new ConfirmWithCancelDialog(this);
        dialog.setTitle("您确定要拨打电话010-55550100咨询吗？")
                .setConfirm("确定", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PhoneCallUtil.call(ChatWebActivity.this,
                                "010-55550100");
                        dialog.dismiss();
                    }
                }).show2();
    }

    @Override
    protected void release() {
        // Destruction is wrapped so that a thrown exception is only printed and teardown carries
        // on.
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDestroy() {
        // super runs first, and then the WebView is destroyed if it exists.
        super.onDestroy();
        if (webView != null) {

            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as the hardware back key: go back in web history when possible, otherwise finish.
     */
    protected OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    };

    /**
     * Probes the microphone by opening a 44.1 kHz stereo 16-bit AudioRecord with the minimum
     * buffer and starting it. A recording state of RECORDING means the mic is usable, and the
     * record is released in both outcomes. As a side effect, the static recordBufferSize keeps the
     * computed minimum.
     */
    public static boolean canRecordAudio() {
        recordBufferSize = 0;
        recordBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);// 计算最小缓冲区
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate,
                channelConfig, audioFormat, recordBufferSize);// 创建AudioRecorder对象
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException es) {
            es.printStackTrace();
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }


}
