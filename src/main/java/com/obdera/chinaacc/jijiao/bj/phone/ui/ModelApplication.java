/*
 * Application object that loads configuration at process start and, when AppConfig allows it,
 * starts logging, push, patch loading and statistics in a fixed order. It also holds app-wide
 * state that other components reach through it: the activity list, the current activity, the video
 * download queue and the video being downloaded.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.entity.VideoInfo;
import com.obdera.chinaacc.jijiao.bj.phone.util.PrefsHelper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigContext;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.config.PlatformConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppInfoUtil;
import com.obdera.frame.util.DisplayUtil;
import com.obdera.frame.tool.ContextTool;
import com.obdera.frame.tool.PlatformTool;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModelApplication extends BaseApplication {

    public BaseActivity           currentActivity;
    private List<Activity>        activityList = new ArrayList<Activity>();
    public AppInitializer         appServices;
    /**
     * Extra parameters handed to StatsAgent in initStatistics.
     */
    private WeakHashMap<String, String> requestParams = new WeakHashMap<String, String>();
    private String productCode = "kjjxjy";
    /**
     * A copy-on-write list: each iteration works on a snapshot, so one thread can add items while
     * another iterates without ConcurrentModificationException.
     */
    private final List<VideoInfo> downloadQueue = new CopyOnWriteArrayList<VideoInfo>();
    /**
     * Volatile, so a value set on one thread is seen by getCurrentVideo callers on other threads.
     */
    private volatile VideoInfo    currentVideo;

	@Override
	public void onCreate() {
		super.onCreate();
		// Config properties are loaded first; initStatistics later reads appkey from
		// ConfigManager.
		loadConfig();// 读取config文件
		ConfigContext.init(appContext);
		ContextTool.getInstance().init(appContext);
		com.obdera.frame.config.ConfigInitializer.init(appContext);
		DisplayUtil.init(this);
		// PrefsHelper is set up before AppConfig is consulted on the next line.
		PrefsHelper.init(this);// AppConfig读取的设置保存在preferences中
		if (AppConfig.getInstance().isInitEnabled()) {
			initServices();
		}

	}

	public void initServices() {
	    // initLogging checks Logger.enabled before that flag is reassigned from AppConfig further
	    // down, so it acts on the value the flag holds at this point.
	    initLogging();
        com.obdera.frame.data.DataManager.getInstance().init(appContext);
        initJPush(); // 初始化推送
        initFrameworks();
        initAnalysis();
        com.obdera.frame.global.Globals.appInfo = AppInfoUtil.getAppInfo(this);
        appServices = new AppInitializer();

        PrefsHelper.init(this);// 初始化preferences辅助类
        initPatch();
        initStatistics();
        
        PlatformConfig.setPlatformSource("1"); //设置platformSource
		
		PlatformTool.getInstance().setPlatformSource("1");
		Logger.enabled = AppConfig.getInstance().isLogEnabled();              //控制log日志
		
        com.obdera.lib.core.log.Logger.addLogger(new com.obdera.lib.core.log.ConsoleLogger());
        // The library logger follows the frame Logger's flag, so this line must come after the
        // assignment above.
        com.obdera.lib.core.log.Logger.enabled = Logger.enabled;
	}
	
    private void initStatistics() {
        requestParams.put("appkey", ConfigManager.getInstance().getProperties().getProperty("appkey"));
        requestParams.put("appFlag", "1");
        requestParams.put("version", com.obdera.lib.core.util.AppUtil.getVersionName(appContext));
        requestParams.put("platformSource", "1");
        com.obdera.lib.analysis.StatsAgent.init(this);
        // The requestParams map filled above is passed to StatsAgent, which is started here with
        // the given key, flag, mode and interval.
        com.obdera.lib.analysis.StatsAgent.getInstance().setKey("kjjxjj1").setFlag("1").setParams(requestParams).setMode(1).setInterval(30).start();

		com.obdera.lib.core.util.AppUtil.setProductCode(productCode);
    }
    
    /**
     * 初始化日志设置
     */
    protected void initLogging() {
        if (Logger.enabled) {
            Logger.addLogger(new com.obdera.frame.log.FileLogger(appContext));
            Logger.addLogger(new com.obdera.frame.log.ConsoleLogger());
        }
    }

    /**
     * 初始化极光推送
     */
    public void initJPush() {
        // Debug mode is set before the push library is initialised.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(appContext);
    }


    /**
     * 下发补丁
     */
    public void initPatch() {
        // Configures Sophix and initialises it before a new patch is requested below; the load
        // listener only logs the result code and takes no other action.
        SophixManager
                .getInstance()
                .setContext(this)
                .setAppVersion("2.4.6")
                .setAesKey(null)
                .setEnableDebug(false)
                .setPatchLoadStatusStub(
                        new PatchLoadStatusListener() {
                            @Override
                            public void onLoad(final int mode, final int code,
                                    final String info, final int handlePatchVersion) {
                                Logger.info("code", "mode = " + mode + "info = " + info);
                                if (code == 1) {
                                    Logger.info("code", "表明补丁加载成功");
                                } else if (code == 12) {
                                    Logger.info("code", "用户可以监听进入后台事件, 然后应用自杀");
                                } else if (code == 13) {
                                    Logger.info("code", "内部引擎异常, 推荐此时清空本地补丁, 防止失败补丁重复加载");
                                } else {
                                    Logger.info("code", " 其它错误信息, 查看PatchStatus类说明");
                                }
                            }
                        }
                ).initialize();
        SophixManager.getInstance().queryAndLoadNewPatch();// 补丁加载
    }

    public List<Activity> getActivityList() {
        // Returns the live list, not a copy, so callers add and remove activities on it directly.
        return activityList;
    }

    /** The videos waiting for DownloadService, in order; whoever queues one starts the service. */
    public List<VideoInfo> getDownloadQueue() {
        return downloadQueue;
    }

    /** The video DownloadService is downloading now. */
    public VideoInfo getCurrentVideo() {
        return currentVideo;
    }

    public void setCurrentVideo(VideoInfo currentVideo) {
        this.currentVideo = currentVideo;
    }
		
	
		/**
	 * 加载config文件
	 */
	protected void loadConfig() {
		// Reads config.properties into ConfigManager; onCreate calls this before any step that
		// reads properties.
		com.obdera.frame.config.ConfigManager.getInstance().load(appContext, "config.properties");// 读取config文件
	}


}
