/*
 * Shows the privacy policy, preferring the online page named by the PRIVACY_POLICY config property
 * and falling back to a saved web archive or a bundled asset page. handleMessage() loads the local
 * page when there is no network. Otherwise a pool thread sends a HEAD request and posts msgLoadUrl
 * or msgLoadLocal to handler, whose callback makes the WebView call. When a page reaches 100%
 * progress with no error, it is saved once as a web archive at localFilePath for later offline
 * visits. The errorOccurred and archiveSaved flags limit the fallback to one switch, made only
 * before an archive is saved.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdera.base.common.util.DelayedHandler;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.util.AssetFileResolver;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.thread.ThreadPool;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 隐私政策
 */
public class PrivacyPolicyH5DetailActivity extends BaseActivity {

    private TextView backButton;
    private TextView closeButton;
    private TextView titleTextView;
    private WebView webView;

    // 外链
    private String pageUrl;
    // 内链
    private String localFilePath;

    private String tag = getClass().getSimpleName();
    // 加载错误
    private boolean errorOccurred = false;

    /**
     * Message codes for handler: 1 loads pageUrl, 2 runs loadLocalPage, 3 loads the string in
     * msg.obj as archive data.
     */
    private final int msgLoadUrl = 1;
    private final int msgLoadLocal = 2;
    private final int msgLoadData = 3;

    /**
     * Set just before the first save; blocks any second save and any later fallback.
     */
    private boolean archiveSaved = false;

    /**
     * context is used directly, so it must be non-null.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacyPolicyH5DetailActivity.class));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_privacy_h5);
    }

    @Override
    protected void init() {
        // May be empty if the property is missing; every use checks it with HttpUtils.isEmpty
        // first.
        pageUrl = ConfigManager.getInstance().getProperties().getProperty("PRIVACY_POLICY");
        localFilePath = AssetFileResolver.getFilePath("privacy.mht");
    }

    @Override
    protected void findViews() {

        backButton = (TextView) findViewById(R.id.back_button);
        closeButton = (TextView) findViewById(R.id.close);
        ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
        ViewUtil.expandTouchArea(closeButton, 80, 80, 80, 80);

        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回
     */
    private void goBackOrFinish() {
        // WebView history is used only when an online URL is configured; otherwise back simply
        // closes the screen.
        if (!TextUtils.isEmpty(pageUrl)
                && webView != null
                && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void setListeners() {
        // 点击返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        // 点击关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置Web视图
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    // 加载完成
                    if (!errorOccurred) {
                        saveWebArchive();
                    }
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps the existing title bar text when the page has no title.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleTextView.setText(title);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //6.0以下执行
                if (Build.VERSION.SDK_INT >= 23) {
                    return;
                }
                loadFallbackPage();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself triggers the fallback; failed images or
                // scripts are ignored.
                if (request.isForMainFrame()) {
                    loadFallbackPage();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载，改为显示本地页面
                handler.cancel();
                loadFallbackPage();
            }

        });
    }

    private void saveWebArchive() {
        if (!HttpUtils.isEmpty(localFilePath)) {
            // 只在首次加载完成后保存一次
            if (!archiveSaved) {
                archiveSaved = true;
                webView.saveWebArchive(localFilePath);
            }
        }
    }

    private void loadFallbackPage() {
        // For example, a first error before any save sets errorOccurred and loads the local page;
        // a second error, or one after the archive was saved, does nothing.
        if (!errorOccurred && !archiveSaved) {
            errorOccurred = true;
            loadLocalPage();
        }
    }

    @Override
    protected void handleMessage() {
        // With no network the reachability check is skipped and the local copy is loaded at once.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            loadLocalPage();
            return;
        }
        // 检查链接是否可用，优先显示线上页面
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (handler == null) {
                    return;
                }
                if (!HttpUtils.isEmpty(pageUrl)) {
                    // The HEAD request blocks, so it runs on a pool thread; the outcome is sent as
                    // a message so the WebView is only touched in the handler callback.
                    boolean urlReachable = isUrlReachable(pageUrl);
                    if (urlReachable) {
                        Message msg = Message.obtain();
                        msg.what = msgLoadUrl;
                        handler.sendMessage(msg);
                        return;
                    }
                }
                // Reached when no URL is configured or the URL answers with an error or not at
                // all.
                Message msg = Message.obtain();
                msg.what = msgLoadLocal;
                handler.sendMessage(msg);
            }
        });
    }

    private void loadLocalPage() {
        // The bundled asset page is used when there is no archive path or nothing has been saved
        // there yet.
        if (HttpUtils.isEmpty(localFilePath)) {
            webView.loadUrl("file:///android_asset/privacy_local.htm");
            return;
        }
        File file = new File(localFilePath);
        if (!file.exists()) {
            webView.loadUrl("file:///android_asset/privacy_local.htm");
            return;
        }
        // API 19 and up load the archive by file URL; older versions read the text on a pool
        // thread and load it as web-archive data through msgLoadData.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.loadUrl("file://" + localFilePath);
        } else {
            loadFileContentAsync();
        }
    }

    private void loadFileContentAsync() {
        //19以下执行
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (handler == null) {
                    return;
                }
                // content stays null if reading fails; the msgLoadData case then leaves the
                // WebView as it is.
                String content = null;
                try {
                    content = readFile(localFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = Message.obtain();
                msg.what = msgLoadData;
                msg.obj = content;
                handler.sendMessage(msg);
            }
        });
    }

    private DelayedHandler handler = new DelayedHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoadUrl:
                    webView.loadUrl(pageUrl);
                    break;
                case msgLoadLocal:
                    loadLocalPage();
                    break;
                case msgLoadData:
                    if (!HttpUtils.isEmpty((String) msg.obj)) {
                        // A null base URL means relative links in the data are not resolved
                        // against any site.
                        webView.loadDataWithBaseURL(null, (String) msg.obj, "application/x-webarchive-xml", "UTF-8", null);
                    }
                    break;
            }
            return false;
        }

    });

    @Override
    protected void release() {
    }

    /**
     * 读取文件内容
     *
     * @param fileName 文件路径
     * @return 文件内容
     */
    public String readFile(String fileName) throws Exception {
        File file = new File(fileName); // 读入原文件
        InputStream input = new FileInputStream(file);
        String content = readStream(input);
        input.close();
        return content;
    }

    /**
     * Decodes with the platform default charset and adds "\n" after every line, so CRLF endings
     * become LF and the result always ends with a newline unless the stream is empty.
     */
    public String readStream(InputStream inputStream) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Returns true and opens this screen when url contains the configured privacy address; returns
     * false for an empty url, a null context or a missing property.
     */
    public static boolean openIfPrivacyUrl(Context context, String url) {
        if (HttpUtils.isEmpty(url) || context == null) {
            return false;
        }
        String privacyPolicy = ConfigManager.getInstance().getProperties().getProperty("PRIVACY_POLICY");
        if (!HttpUtils.isEmpty(privacyPolicy)) {
            String host = privacyPolicy;
            String[] split = host.split("://");
            if (split.length > 1) {
                host = split[1];
            }
            if (url.contains(host)) {
                PrivacyPolicyH5DetailActivity.start(context);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a HEAD request and judges the status by its first digit: 200 or 302 count as
     * reachable, 404 or 503 do not, and any exception leaves the result false.
     */
    private boolean isUrlReachable(String url) {
        boolean reachable = false;
        HttpClient client = new DefaultHttpClient();
        try {
            HttpHead http = new HttpHead(url);
            HttpResponse execute = client.execute(http);
            String statusCode = String.valueOf(execute.getStatusLine().getStatusCode());
            reachable = !statusCode.startsWith("4") && !statusCode.startsWith("5");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call builds its own client, so its connections are shut down here whether or
            // not the request succeeded.
            client.getConnectionManager().shutdown();
        }
        return reachable;
    }
}
