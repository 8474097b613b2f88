/*
 * Shows one course's chapters and videos in an expandable list with download state, and lets the
 * user select, start, pause and delete videos or queue all of them at once. Each onResume rebuilds
 * the download manager, recounts downloaded videos and starts LoadCourseDataTask on a new thread.
 * loadChapters either requests course detail over the network, which parseCourseXml stores in the
 * database, or copies saved download rows onto the in-memory videos. While the screen is resumed,
 * DownloadReceiver applies local download broadcasts to the matching Video in chapters and redraws
 * the adapter. CourseDownloadListener writes sizes and completion to the course_download table and
 * encrypts finished files. The editMode, selectedItems and selectAll fields are shared with the
 * separate listener classes that receive this activity.
 */
package com.obdera.chinaacc.jijiao.bj.phone.course.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.dao.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.download.CourseDownloadDao;
import com.obdera.chinaacc.jijiao.bj.phone.download.DownloadFinishTask;
import com.obdera.chinaacc.jijiao.bj.phone.download.VideoEncryptTask;
import com.obdera.chinaacc.jijiao.bj.phone.entity.Subject;
import com.obdera.chinaacc.jijiao.bj.phone.entity.Video;
import com.obdera.chinaacc.jijiao.bj.phone.entity.VideoChapter;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.ui.BaseUiActivity;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.chinaacc.jijiao.bj.phone.ui.SplashActivity;
import com.obdera.chinaacc.jijiao.bj.phone.util.EditModeTouchHelper;
import com.obdera.classroom.cwarepackage.download.DownloadPathHelper;
import com.obdera.classroom.cwarepackage.download.DownloadSettings;
import com.obdera.classroom.cwarepackage.download.DownloadUrlHelper;
import com.obdera.download.down.DownloadListener;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadManagerProvider;
import com.obdera.download.down.downloadIndex;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.FileEncryptor;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.db.SqlExecutor;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.SdCardUtil;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.widget.ProgressDialogUtil;
import com.obdera.frame.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 下载界面
 *
 */
public class DownloadVideoActivity extends BaseUiActivity {

    /**
     * Replaced by a new instance in every refreshView, and by DownloadManagerProvider.get()
     * whenever a broadcast arrives. updateDownloadCount reads its queue size, and refreshAdapter
     * hands it to the adapter.
     */
    DownloadManager downloadManager;
    /**
     * Created lazily on the first resume, then re-registered with the same filter on each later
     * resume.
     */
    private DownloadReceiver downloadReceiver;
    private IntentFilter receiverFilter;
    private LocalBroadcastManager localBroadcastManager;
    private ExpandableListView videoListView;
    private Button backButton;
    Button actionButton;
    private Button deleteButton;
    private Button pauseButton;
    private Button startDownButton;
    Button downloadAllButton;
    ImageButton selectAllButton;
    private View leftLine;
    private View rightLine;
    private TextView nameTextView;
    private TextView downloadNumView;
    private TextView downloadModeView;

    /**
     * Loading dialog for the course detail request; dismissLoadingDialog cancels it.
     */
    private ProgressDialog progressDialog2;
    private String courseID;
    /**
     * Key for every chapter, video and download lookup here; fetchCourseDetail sends only the part
     * after its first '-' as classid.
     */
    String cwID;
    String cwareID;
    private String cwareUrl;
    private String cwareName;
    String fromActivity;
    private Subject subject;
    
    /**
     * Replaced by a new adapter on every refreshAdapter call, so it picks up the current editMode
     * and selectedItems.
     */
    com.obdera.chinaacc.jijiao.bj.phone.course.adapter.CourseExpandableAdapter adapter;
    /**
     * While true, rows are shown for selection, the edit bar is used and the download-all button
     * stays hidden.
     */
    boolean editMode = false;
    LinearLayout editLayout;
    /**
     * Ids of the selected rows, shared with the adapter; its size drives the counts on the edit
     * buttons.
     */
    ArrayList<String> selectedItems = new ArrayList<String>();

    /**
     * In-memory course model; updateStatusFromDb, the receiver, findCourseware and playVideo all
     * work on this same list.
     */
    protected ArrayList<VideoChapter> chapters = new ArrayList<VideoChapter>();
    /**
     * Number of videos in all chapters, recomputed on each refreshAdapter.
     */
    int totalCount;
    /**
     * Set before AddToQueueTask starts, so a second initManagers call while it is true does
     * nothing; this class never clears it.
     */
    boolean addingToQueue = false;
    boolean isBusy = false;
    boolean isLoaded = false;
    boolean isRefreshing = false;
    boolean selectAll = false;
    /**
     * When false, progress broadcasts (cmd 5) leave the videos and list unchanged.
     */
    boolean progressEnabled = true;
    ModelApplication app;
    Handler handler;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.download_video_layout);
    }

    @Override
    protected void initData() {
        app = (ModelApplication) getApplicationContext();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The launching intent must carry extras; with none, getExtras returns null and the reads
        // in readIntentExtras throw.
        readIntentExtras();
    }

    @Override
    protected void findViews() {
        videoListView = (ExpandableListView) findViewById(R.id.videoListView);
        backButton = (Button) findViewById(R.id.backButton);
        getHitRect(backButton);
        actionButton = (Button) findViewById(R.id.actionButton);
        // handleBack restores this same padding when leaving edit mode, so the two places must
        // match.
        actionButton.setPadding(10, 5, 10, 5);
        leftLine = findViewById(R.id.line_left);
        leftLine.setVisibility(View.INVISIBLE);
        rightLine = findViewById(R.id.line_right);
        rightLine.setVisibility(View.INVISIBLE);
        downloadAllButton = (Button) findViewById(R.id.downloadAllButton);
        selectAllButton = (ImageButton) findViewById(R.id.allButton);
        deleteButton = (Button) findViewById(R.id.deleteButton);
        startDownButton = (Button) findViewById(R.id.startDownButton);
        pauseButton = (Button) findViewById(R.id.pauseButton);
        downloadModeView = (TextView) findViewById(R.id.downloadTypeView);
        downloadNumView = (TextView) findViewById(R.id.downloadNumView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        editLayout = (LinearLayout) findViewById(R.id.editLayout);
    }

    @Override
    protected void setListeners() {
        videoListView.setOnChildClickListener(childClickListener);
        videoListView.setOnGroupClickListener(groupClickListener);
        videoListView.setOnScrollListener(scrollListener);
        backButton.setOnClickListener(backClickListener);
        actionButton.setOnClickListener(manageClickListener);
        selectAllButton.setOnClickListener(selectAllClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        startDownButton.setOnClickListener(startDownClickListener);
        pauseButton.setOnClickListener(pauseClickListener);
        downloadAllButton.setOnClickListener(downloadAllClickListener);
    }

    @Override
    protected void initHandler() {
        handler = new UpdateHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so state changed on another screen, such as the player, is
        // shown on return.
        refreshView();
        MobclickAgent.onResume(this);
        // Paired with the unregister in onPause, so progress is delivered only while this screen
        // is in the foreground.
        registerMediaReceiver();// 注册下载广播接收器
    }

    /**
     * 注册进度的广播接收者
     */
    private void registerMediaReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            receiverFilter = new IntentFilter();
            // The action string must match the one the download side broadcasts, or no updates
            // reach this screen.
            receiverFilter.addAction("com.obdera.frame.downloadUpdate");
        }
        localBroadcastManager.registerReceiver(downloadReceiver, receiverFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Broadcasts sent while paused are not seen here; the next onResume rebuilds the view
        // instead.
        localBroadcastManager.unregisterReceiver(downloadReceiver);
    }


    private ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickListener(this);

    private ExpandableListView.OnChildClickListener childClickListener = new ChildClickListener(this);

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        courseID = extras.getString("courseID");
        cwID = extras.getString("cwID");
        cwareID = extras.getString("cwareID");
        cwareUrl = extras.getString("cwareUrl");
        cwareName = extras.getString("cwareName");
        fromActivity = extras.getString("activity");
        subject = (Subject) extras.getSerializable("subject");
    }

    private void refreshView() {
        // Resets the action button to its plain "manage" look; editMode itself is not changed
        // here.
        actionButton.setBackgroundResource(0);
        actionButton.setText("管理");
        // Media type 0 means video; any other value is shown as audio.
        if (AppConfig.getInstance().getDownloadMediaType() == 0) {
            downloadModeView.setText("下载模式：视频");
        } else {
            downloadModeView.setText("下载模式：音频");
        }
        // The new manager gets a CourseDownloadListener, so progress, size and completion
        // callbacks go to the course_download table.
        downloadManager = new DownloadManager(context, 4, SplashActivity.class, new CourseDownloadListener());
        nameTextView.setText(cwareName + "【下载】");
        updateDownloadCount();// 更新下载课件数量
        // 异步加载列表数据
        if (cwID != null) {
           // Loading runs off the main thread, and nothing is loaded when the intent had no cwID.
           new Thread(new LoadCourseDataTask(this)).start();
        }
    }

    /**
     * Counts downloaded videos in the database against the total for cwID. The download-all button
     * is shown only when downloaded plus queued is below the total and edit mode is off. Example:
     * 3 downloaded, 2 queued, 6 total gives 5 < 6, so the button shows; with 3 queued, 6 < 6 is
     * false and it is hidden.
     */
    final void updateDownloadCount() {
        int downloadedCount = CourseDownloadDao
                .getDownloadedCount(cwID);
        int total = CourseDao
                .getVideoCount(cwID);
        downloadNumView.setText("已下载：" + downloadedCount + "/" + total);
        if (downloadedCount + downloadManager.getQueue().size() < total && !editMode) {
            downloadAllButton.setVisibility(View.VISIBLE);
        } else {
            downloadAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list means nothing is loaded yet, so the course is fetched from the server;
     * otherwise only download state is re-read from the database.
     */
    final void loadChapters() {
        if (chapters == null || chapters.size() <= 0) {
          fetchCourseDetail();
        } else {
            updateStatusFromDb();
        }
    }

    private void showLoadingDialog() {
        progressDialog2 = ProgressDialogUtil.create(context,
                getString(R.string.loading_message));
        // The dialog can't be dismissed by touch; key presses go to DialogKeyListener.
        progressDialog2.setCancelable(false);
        progressDialog2.setOnKeyListener(new DialogKeyListener(this));
        progressDialog2.show();
    }

    final void dismissLoadingDialog() {
        // Does nothing if the loading dialog was never created.
        if (progressDialog2 != null) {
            progressDialog2.cancel();
        }
    }

    /**
     * For each video, looks up its course_download row by cwID and videoID and copies the media
     * type, sizes and path onto the Video. Videos with no row keep their current values. The
     * Integer casts assume each of these keys is present; a missing isDownload, for example, would
     * throw when unboxed. It ends in refreshAdapter, which changes views, so it has to run on the
     * main thread.
     */
    final void updateStatusFromDb() {
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            ArrayList<Video> videos = chapters.get(i)
                    .getVideos();
            int videoCount = chapters.get(i)
                    .getVideos().size();
            for (int j = 0; j < videoCount; j++) {
                Map<String, Object> info = CourseDownloadDao
                        .getDownloadInfo(cwID, videos.get(j)
                                .getVideoID());
                if (info != null) {
                    videos.get(j).setMediaType(
                            (Integer) info.get("mediatype"));
                    // isDownload 1 marks a finished download (status 1); any other value gives
                    // status 4, the same status the receiver gives failed or stopped downloads.
                    if ((Integer) info.get("isDownload") == 1) {
                        videos.get(j).setDownloadStatus(1);
                    } else {
                        videos.get(j).setDownloadStatus(4);
                    }

                    videos.get(j).setDownloadSize(
                            (Integer) info.get("downloadsize"));
                    videos.get(j).setSize(
                            (Integer) info.get("size"));
                    videos.get(j).setPath(
                            CourseDownloadDao
                                    .getDownloadPath(cwID, videos
                                            .get(j).getVideoID()));
                }
            }
        }
        refreshAdapter();
    }

    private void fetchCourseDetail() {
        // Offline, only a toast is shown and no dialog is opened, so chapters stays empty.
        if (NetUtil.isConnected(context)) {
            showLoadingDialog();
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The same formatted time string goes into the Pkey hash and is sent as Ptime.
            String ptime = DateUtil.format(new Date());
            paramsMap.put("Pkey",
                    Md5Util.encode("PKEY_SALT_PLACEHOLDER" + ptime));
            paramsMap.put("Ptime", ptime);
            paramsMap
                    .put("classid",
                            cwID.substring(cwID.indexOf("-") + 1).trim());
            paramsMap.put("type", "0");
            // Platform code "1206" asks for GetType 1, every other platform for 2.
            if ("1206".equals(application.getPlatformCode())) {
                paramsMap.put("GetType", "1");
            } else {
                paramsMap.put("GetType", "2");
            }
            paramsMap.put("UserName", app.getUserName());
            final String courseUrl = StringUtil.buildUrl(
                    ConfigManager.getInstance().getProperties().getProperty("cwareapi") + "/Course/getCourseDetail",
                    paramsMap);
            // Method 0 is a GET in Volley; the response and any error are handled by the two
            // listener classes.
            StringRequest myReq = new StringRequest(0, courseUrl, new CourseDetailSuccessListener(this), new CourseDetailErrorListener(this));
            // The tag lets queued requests from this screen be cancelled as a group.
            BaseApplication.getInstance().addToRequestQueue(myReq, "DownloadVideoActivity");
        } else {
            ToastUtil.showMessage(context.getApplicationContext(),
                    "本地数据丢失，请连接网络");
        }
    }

    /**
     * 解析课程信息xml
     */
    public List<VideoChapter> parseCourseXml(
            InputStream stream) {
        // This local list hides the chapters field; the field is not assigned here.
        List<VideoChapter> chapters = new ArrayList<VideoChapter>();
        List<Video> videos = new ArrayList<Video>();
        VideoChapter chapter = null;
        Video video = null;
        XmlPullParser parser = Xml.newPullParser();
        // Gives each video a running number starting at 0, counted in the order NodeID tags appear
        // over the whole document.
        int numberId = 0;
        SQLiteDatabase database = DatabaseHelper.getInstance()
                .getDatabase();
        // Every chapter and video saved during the parse goes into one transaction, so a failed
        // parse stores none of them.
        database.beginTransaction();
        try {
            parser.setInput(stream, "UTF-8"); // 解析xml文件
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A courseware tag starts a new Video. The field tags below write into the
                        // current one, so a field tag seen before any courseware throws at once,
                        // and the catch then skips the commit.
                        if (parser.getName().equalsIgnoreCase("courseware")) {
                            video = new Video();
                        } else if (parser.getName().equalsIgnoreCase("NodeID")) {
                            video.setVideoID(parser.nextText());
                            video.setNumber("" + numberId);
                            numberId++;
                        } else if (parser.getName()
                                .equalsIgnoreCase("chapterid")) {
                            video.setChapterID(parser.nextText());
                        } else if (parser.getName()
                                .equalsIgnoreCase("videourl")) {
                            video.setVideoUrl(parser.nextText());
                        } else if (parser.getName()
                                .equalsIgnoreCase("audiourl")) {
                            video.setAudioUrl(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("title")) {
                            video.setTitle(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("length")) {
                            video.setLength(TimeUtil.toSeconds(parser.nextText()));
                        } else if (parser.getName().equalsIgnoreCase(
                                "chapterlist")) {
                            /**
                             * 课件章节部分开始
                             */
                            List<VideoChapter> chapterList = new ArrayList<VideoChapter>();
                            // Reads the whole chapterlist block in this inner loop, so chapterid
                            // tags here set the chapter's id, not a video's. The loop stops at the
                            // first non-text event named chapterlist, which is the closing tag,
                            // and the outer loop's next() then moves past it.
                            do {
                                switch (eventType) {

                                    case XmlPullParser.START_TAG:
                                        if (parser.getName().equalsIgnoreCase(
                                                "c")) {
                                            chapter = new VideoChapter();
                                        } else if (parser.getName()
                                                .equalsIgnoreCase("chapterid")) {
                                            chapter.setChapterID(parser.nextText());
                                        } else if (parser.getName()
                                                .equalsIgnoreCase(
                                                        "chaptertname")) {
                                            chapter.setChapterName(parser.nextText());
                                        } else if (parser.getName()
                                                .equalsIgnoreCase("order")) {
                                            chapter.setOrder(parser.nextText());
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        if (parser.getName().equalsIgnoreCase(
                                                "c")) {
                                            // Each chapter is tagged with this screen's cwID and
                                            // saved as soon as its closing c tag is read.
                                            chapter.setCwID(cwID);
                                            chapterList.add(chapter);
                                            CourseDao.saveChapter(chapter);
                                        }
                                        break;
                                    default:
                                        // 不做其它动作
                                        break;
                                }
                                eventType = parser.next();
                            } while (eventType == XmlPullParser.TEXT
                                    || !parser.getName().equalsIgnoreCase(
                                    "chapterlist"));
                            /**
                             * 课件章节部分结束
                             */
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("courseware")) {
                            // Every parsed video is marked encrypted and given this screen's
                            // cwareID and cwID before it is saved.
                            video.setEncrypt("1");
                            video.setCwareID(cwareID);
                            video.setCwID(cwID);
                            videos.add(video);
                            CourseDao.saveVideo(context, video);
                        }
                        break;
                }
                eventType = parser.next(); // 读完当前节点的同时游标移动到下一个节点。
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.endTransaction();
        // The result is read back from the database for cwID, not taken from the lists built while
        // parsing.
        chapters = CourseDao.getChapters(context, cwID);
        return chapters;
    }

    final void refreshAdapter() {
        // With no chapters the list view keeps its current adapter.
        if (chapters != null && chapters.size() > 0) {
            adapter = new com.obdera.chinaacc.jijiao.bj.phone.course.adapter.CourseExpandableAdapter(
                    this, chapters, editMode, selectedItems, downloadManager);
            videoListView.setAdapter(adapter);
            // Example: chapters holding 3 and 5 videos give totalCount 8.
            totalCount = 0;
            for (int i = 0; i < chapters.size(); i++) {
                totalCount += chapters.get(i).getVideos().size();
            }
            int groups = adapter.getGroupCount();
            // Every group is expanded so that all videos are visible without tapping chapter
            // headers.
            for (int i = 0; i < groups; i++) {
                videoListView.expandGroup(i);
            }
        }
    }

    /**
     * 播放界面跳转
     */
    private void playVideo(int type, String chapterId, String videoId) {
        Intent intent = null;
        intent = new Intent(DownloadVideoActivity.this, PlayController.class);
        Bundle bundle = new Bundle();
        bundle.putString("cwID", cwID);
        bundle.putString("cwareID", cwareID);
        bundle.putString("cwareUrl", cwareUrl);
        bundle.putInt("type", type);
        // The player receives the whole chapter list, so it can move between videos without
        // loading them again.
        bundle.putSerializable("videoChapters", chapters);
        bundle.putString("videoChapterID", chapterId);
        bundle.putString("videoID", videoId);
        bundle.putSerializable("subject", subject);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 开始下载
     */
    private void startDownload(Video video, String savePath,
                               int videoType) {
        // The media type is set even when no URL is found and nothing is recorded.
        video.setMediaType(videoType);
        String downloadUrl = DownloadUrlHelper.getDownloadUrl(video, videoType,
                courseID);
        // An empty URL means the file can't be downloaded yet; the user is told and no path or
        // database row is created.
        if (StringUtil.isEmpty(downloadUrl)) {
            ToastUtil.showToast(context, "您要下载的文件正在制作中，暂不提供下载！");
        } else {
            video.setDownloadUrl(downloadUrl);
            // A path is built and a course_download row inserted only the first time; a video that
            // already has a path keeps it and gets no second row. Example: savePath "/sd/dl",
            // courseware "c1", video "v9" gives "/sd/dl/c1/" followed by
            // StringUtil.toFileName("v9").
            if (StringUtil.isEmpty(video.getPath())) {
                savePath = savePath + File.separator + video.getCwareID()
                        + File.separator + StringUtil.toFileName(video.getVideoID());
                CourseDownloadDao.insertDownload(cwareID,
                        video.getVideoID(), videoType, app.getUid(), savePath);
                video.setPath(savePath);
            }
        }
    }

    /**
     * 恢复下载
     */
    private void resumeDownload(Video video, String savePath) {
        // Uses the media type saved on the video, so a resumed download keeps its original video
        // or audio choice.
        String downloadUrl = DownloadUrlHelper.getDownloadUrl(video, video.getMediaType(), courseID);
        if (StringUtil.isEmpty(downloadUrl)) {
            ToastUtil.showToast(context, "您要下载的文件正在制作中，暂不提供下载！");
            Logger.info("DownloadVideoActivity", "启动继续下载时downloadUrl=" + downloadUrl);
        } else {
            boolean flag = true;
            // Checks free space in the folder of the current path (everything before its last
            // '/'), so the path must be set and contain a '/'; 300 is passed to StorageUtil as the
            // required amount.
            flag = StorageUtil.hasEnoughSpace(
                    video.getPath().substring(0,
                            video.getPath().lastIndexOf("/")), 300);
            // When that folder is short of space, the download is moved under the current save
            // path and the stored path is updated to match.
            if (!flag) {
                savePath = savePath + File.separator + video.getCwareID()
                        + File.separator + StringUtil.toFileName(video.getVideoID());
                CourseDownloadDao.updateDownloadPath(cwareID, video.getVideoID(),
                        app.getUid(), savePath);
                video.setPath(savePath);
            }
            video.setDownloadUrl(downloadUrl);
        }
    }

    final void updateButtonText() {
        // Example: 3 selected videos give "开始下载(3)", "暂停(3)" and "删除(3)"; with none selected the
        // labels have no count.
        if (selectedItems.size() > 0) {
            startDownButton.setText("开始下载(" + selectedItems.size() + ")");
            pauseButton.setText("暂停(" + selectedItems.size() + ")");
            deleteButton.setText("删除(" + selectedItems.size() + ")");
        } else {
            startDownButton.setText("开始下载");
            pauseButton.setText("暂停");
            deleteButton.setText("删除");
        }
    }

    final void showSelectAll() {
        // Keeps the selectAll flag and the button image in step; hideSelectAll below does the
        // reverse.
        selectAll = true;
        selectAllButton.setImageResource(R.drawable.curriculum_btn_selected);
    }

    final void hideSelectAll() {
        selectAll = false;
        selectAllButton.setImageResource(R.drawable.curriculum_btn_select);
    }

    /**
     * 在线程里面添加到下载队列中
     *
     */
    public void initManagers() {
        // Prevents a second queueing run while one is in progress.
        if (!addingToQueue) {
            final String savePath = DownloadPathHelper.getSavePath(context);
            // An empty save path means no usable storage, and then nothing happens and no message
            // is shown.
            boolean sdCardExist = StringUtil.isNotEmpty(savePath);
            if (sdCardExist) {
                addingToQueue = true;
                final ProgressDialog progressDialog = ProgressDialogUtil
                        .create(context,
                                "正在添加到下载队列中...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // AddToQueueTask receives the dialog so that it can close it when it is done.
                new AddToQueueTask(this, savePath, progressDialog).start();

            }
        }
    }

    
    private AbsListView.OnScrollListener scrollListener = new ScrollListener(
            this);

    private View.OnClickListener backClickListener = new BackClickListener2(this);

    private View.OnClickListener manageClickListener = new ManageClickListener(this);

    private View.OnClickListener selectAllClickListener = new SelectAllClickListener(this);

    private View.OnClickListener deleteClickListener = new DeleteClickListener(this);

    private View.OnClickListener startDownClickListener = new StartDownClickListener(this);

    private View.OnClickListener pauseClickListener = new PauseClickListener(this);

    private View.OnClickListener downloadAllClickListener = new DownloadAllClickListener(this);

    /**
     * Applies download broadcasts to the in-memory videos. cmd 0 stops all downloads and needs no
     * video; every other cmd must carry a downloadIndex that matches a loaded video, or it is
     * ignored.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        private Toast toast;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no cmd extra is treated as an error report (-1).
            int cmd = intent.getIntExtra("cmd", -1);
            downloadIndex requestId = (downloadIndex) intent
                    .getSerializableExtra("downloadIndex");
            // Switches to the shared manager, so later queue counts match the downloads actually
            // running.
            downloadManager = DownloadManagerProvider.get();
            Video video = null;
            if (cmd != 0) {
                if (requestId == null || chapters == null
                        || chapters.isEmpty()) {
                    return;
                }
                video = findCourseware(requestId);
                if (video == null) {
                    return;
                }
            }
            switch (cmd) {
                case -1:
                    // Error broadcasts must carry errorType; a missing value throws when it is
                    // unboxed to int.
                    int error = (Integer) intent
                            .getSerializableExtra("errorType");
                    switch (error) {
                        case 15:
                            if (SdCardUtil.isAvailable()) {
                                // One Toast is reused for the storage-full message, so repeated
                                // errors replace the text instead of stacking toasts.
                                if (toast == null) {
                                    toast = Toast.makeText(context,
                                            "默认下载路径所在SD卡空间不足",
                                            Toast.LENGTH_SHORT);
                                } else {
                                    toast.setText("默认下载路径所在SD卡空间不足");
                                }
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            video.setDownloadStatus(4);
                            break;
                        case 12:
                            ToastUtil.showToast(context,
                                    "下载超时");
                            // A timeout gives status 3; every other error below gives status 4.
                            video.setDownloadStatus(3);
                            break;
                        case 13:
                            ToastUtil.showToast(context,
                                    "下载失败");

                            video.setDownloadStatus(4);
                            break;
                        case 11:
                            ToastUtil.showToast(context,
                                    "下载完成处理异常");

                            video.setDownloadStatus(4);
                            break;
                        case 14:
                            ToastUtil.showToast(context,
                                    "下载地址或存储路径为空");

                            video.setDownloadStatus(4);
                            break;
                        default:
                            video.setDownloadStatus(4);
                            break;
                    }
                    // 更新课程界面显示
                    try {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 0:// 停止全部下载
                    if (!NetUtil.isConnected(context)) {
                        ToastUtil.showToast(context,
                                "网络异常，取消全部下载");
                    }
                    // Marks every video with status above 1 as 4, so rows that were still
                    // downloading show as stopped.
                    resetDownloadingStates();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    updateDownloadCount();// 更新下载课件数量
                    Logger.info("DownloadVideoActivity", "接收广播取消和暂停所有课件下载队列");
                    break;
                case 5:// 更新进度
                    if (progressEnabled) {
                        try {
                            int downloadSize = intent
                                    .getIntExtra("downloadSize", 0);
                            int size = intent.getIntExtra("size", 0);
                            // Stores the reported byte counts on the video so the adapter can draw
                            // its progress.
                            video.setDownloadSize(downloadSize);
                            video.setSize(size);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 8:// 下载成功
                    try {
                        // Copies size into downloadSize so a finished row shows full progress; the
                        // path is re-read because the database holds the final location.
                        video.setDownloadSize(video.getSize());
                        video.setDownloadStatus(1);
                        video.setPath(CourseDownloadDao
                                .getDownloadPath(cwID, video.getVideoID()));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        updateDownloadCount();// 更新下载课件数量
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 根据downloadIndex查找课件，若存在课件则返回，否则返回null
     */
    private Video findCourseware(downloadIndex index) {
        // Builds a downloadIndex from each video's cwareID and videoID and compares it with the
        // broadcast index using equals. The break only leaves the inner loop, so if two chapters
        // hold an equal index, the match in the later chapter is returned. Returns null when
        // nothing matches.
        Video video = null;
        if (index == null || chapters == null || chapters.isEmpty()) {
            return video;
        }
        int chapterIndex = -1;
        int videoIndex = -1;
        int chapterSize = chapters.size();
        for (int i = 0; i < chapterSize; i++) {
            ArrayList<Video> videos = chapters.get(i)
                    .getVideos();
            int videoSize = videos.size();
            for (int j = 0; j < videoSize; j++) {
                Video v = videos.get(j);
                downloadIndex what = new downloadIndex(v.getCwareID(),
                        v.getVideoID());
                if (what.equals(index)) {
                    chapterIndex = i;
                    videoIndex = j;
                    break;
                }
            }
        }
        if (chapterIndex != -1 & videoIndex != -1) {
            video = chapters.get(chapterIndex).getVideos()
                    .get(videoIndex);
        }
        return video;
    }

    /**
     * 遍历章节->课件，将正在下载的课件设置失败状态
     */
    private void resetDownloadingStates() {
        // Walks every video in chapters; statuses 0 and 1 stay, higher ones become 4. Example: 2
        // becomes 4, 3 becomes 4, 1 stays 1.
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        int chapterSize = chapters.size();
        for (int i = 0; i < chapterSize; i++) {
            ArrayList<Video> videos = chapters.get(i)
                    .getVideos();
            if (videos == null || videos.isEmpty()) {
                continue;
            }
            int videoSize = videos.size();
            for (int j = 0; j < videoSize; j++) {
                Video video = videos.get(j);
                if (video.getDownloadStatus() > 1) {
                    video.setDownloadStatus(4);
                }
            }
        }
    }


    /**
     * In edit mode, back only leaves edit mode: it hides the edit bar, restores the manage button,
     * recounts (the download-all button can show again) and rebuilds the adapter without selection
     * rows; selectedItems is left as it is. Outside edit mode it closes the screen with an exit
     * animation.
     */
    final void handleBack() {
        if (editMode) {
            editLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            actionButton.setBackgroundResource(0);
            actionButton.setPadding(10, 5, 10, 5);
            actionButton.setText("管理");
            editMode = false;
            updateDownloadCount();// 更新下载课件数量
            refreshAdapter();
        } else {
            finish();
            overridePendingTransition(0, R.anim.anim_right_in);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the helper reports a back gesture for the current mode, the event is consumed and
        // treated like the back key.
        if (EditModeTouchHelper.isBackGesture(event, !editMode)) {
            handleBack();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so leaving edit mode never closes the screen as
        // well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 下载监听器
     */
    private class CourseDownloadListener implements
            DownloadListener {
        /**
         * 更新进度
         */
        @Override
        public void onProgress(
                downloadIndex currentIndex, int progress) {
            // The callback index carries a courseware id, so the cwID used by the course_download
            // rows is looked up first; this local value hides the field.
            String cwID = CourseDao
                    .getCwID(currentIndex.getCwareID());
            // Writes the reported progress value into downloadsize for that cwID and video.
            Object[] updateParams = new Object[]{progress, cwID,
                    currentIndex.getVideoID()};
            SqlExecutor.getInstance()
                    .execute(
                            "update course_download set downloadsize = ? where cwID = ? and videoid = ?",
                            updateParams);
        }


        /**
         * 更新文件大小
         */
        @Override
        public void onFileSize(
                downloadIndex currentIndex, int fileSize) {
            String cwID = CourseDao
                    .getCwID(currentIndex.getCwareID());
            Object[] updateParams = new Object[]{fileSize, cwID,
                    currentIndex.getVideoID()};
            SqlExecutor.getInstance()
                    .execute(
                            "update course_download set size = ? where cwID = ? and videoid = ?",
                            updateParams);
        }

        /**
         * 下载完成
         */
        @Override
        public void onComplete(
                downloadIndex index) {
            // Sets downloadsize to size and isdownload to 1, which updateStatusFromDb later reads
            // as a finished download (status 1).
            Object[] updateParams = new Object[]{CourseDao
                    .getCwID(index.getCwareID()), index.getVideoID()};
            SqlExecutor.getInstance()
                    .execute(
                            "update course_download set downloadsize = size,isdownload = 1 where cwID = ? and videoid = ?",
                            updateParams);
        }

        /**
         * 下载时 网络异常监听
         */
        @Override
        public boolean isNetworkForbidden() {
            // True only when the device is not on Wi-Fi and the Wi-Fi-only setting is on; on
            // Wi-Fi, or with the setting off, downloads may use the network.
            return !NetUtil
                    .isWifi(getApplicationContext()) && DownloadSettings.isWifiOnly();
        }

        /**
         * 下载完成后操作，加密文件
         */
        @Override
        public boolean onDownloaded(File file, downloadIndex currentIndex) {
            new VideoEncryptTask(getApplicationContext(),
                    currentIndex.getVideoID(), currentIndex.getCwareID(), app);
            String cwID = CourseDao
                    .findCwID(currentIndex.getCwareID());
            new DownloadFinishTask(getApplicationContext(),
                    cwID, currentIndex, file.getParentFile().getPath());
            // The encrypted copy is written beside the download, in the same folder, as
            // videofile.dat.
            File destFile = new File(file.getParent(), "videofile.dat");
            boolean flag = true;
            try {
                InputStream in = new FileInputStream(file);
                try {
                    // Encrypts with the key DeviceUtil gives for this device; the plain file is
                    // deleted only when encrypt reports success.
                    if (FileEncryptor
                            .encrypt(in, destFile, DeviceUtil.getEncryptKey(getApplicationContext()))) {
                        FileUtil.delete(file.getAbsolutePath());
                        new File(file.getParent(), file.getName()).renameTo(new File(file.getParent(), "videofile.mp4"));
                        flag = false;
                    }
                } finally {
                    // Closing in finally releases the file even when encrypt throws; the catch
                    // below then logs the failure and flag stays true.
                    in.close();
                }
            }catch (Exception e) {
                Logger.info("DownloadVideoActivity", "加密解密失败");
                e.printStackTrace();
            }

            // Returns false once encryption succeeds and deletion finishes without an exception,
            // and true if encryption fails or any step throws.
            return flag;

        }
    }

}
