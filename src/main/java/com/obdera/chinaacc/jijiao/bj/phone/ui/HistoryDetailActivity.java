/*
 * Lists the history records of one subject. initViews builds the view from the factory, and
 * initData reads the Subject from the "subjects" extra and shows its name and total minutes.
 * loadData fetches the subject's records from dbService into an adapter, or shows a toast when
 * there are none. A swipe-back gesture closes the screen.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.view.MotionEvent;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.HistoryRecordAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.entity.HistoryRecord;
import com.obdera.chinaacc.jijiao.bj.phone.entity.Subject;
import com.obdera.chinaacc.jijiao.bj.phone.ui.factory.ViewType;
import com.obdera.chinaacc.jijiao.bj.phone.ui.view.HistoryDetailView;

import java.util.List;

/**
 * 显示本课时的历史记录列表
 */
public class HistoryDetailActivity extends BaseUiActivity {

    private Subject subject;
    private HistoryDetailView detailView;

    @Override
    protected void initViews() {
        detailView = (HistoryDetailView) viewFactory.createView(ViewType.HistoryDetail);
        setContentView(detailView.getContentView(this));
    }

    @Override
    protected void initData() {
        subject = (Subject) getIntent().getExtras().getSerializable("subjects");
        if (subject != null) {
            detailView.setSubjectName(subject.getName());
            // Integer division truncates: a total time of "150" gives 2, shown as "2分钟".
            String totalMinuCount = ""
                    + Integer.parseInt(subject.getTotalTime()) / 60;
            detailView.setDuration(totalMinuCount + "分钟");
        }
        detailView.setTitleText("记录");
    }

    @Override
    protected void loadData() {
        // Uses subject without a null check, so it depends on initData having found the extra; the
        // records are queried again for the adapter.
        List<HistoryRecord> VideoPoints = dbService.getHistoryRecords(subject
                .getId());
        if (VideoPoints == null || VideoPoints.isEmpty()) {
            showToast("没有列表记录");
        } else {
            List<HistoryRecord> videoList = dbService
                    .getHistoryRecords(subject.getId());
            HistoryRecordAdapter adapter = new HistoryRecordAdapter(videoList, this);
            detailView.setAdapter(adapter);
        }
    }

    /**
     * 获取分组条目的索引
     */
    public int indexOfItem(String webItemId) {
        // Both helpers pass the current subject id with webItemId to dbService.
        int pos = dbService.getItemIndex(subject.getId(),
                webItemId);
        return pos;
    }

    /**
     * 获取分组条目的记录数量
     */
    public int countItems(String webItemId) {
        int itemCount = dbService.getItemCount(
                subject.getId(), webItemId);
        return itemCount;
    }

    /**
     * 捕捉返回事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // A detected swipe finishes the activity with the exit animation and consumes the event;
        // other events dispatch normally.
        ret = TouchEventUtil.isSwipeBack(ev, true);
        if (ret) {
            finish();
            this.overridePendingTransition(0, R.anim.anim_right_in);
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

}
