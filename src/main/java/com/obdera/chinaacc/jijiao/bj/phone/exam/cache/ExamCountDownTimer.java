/*
 * Counts up rather than down, turning the remaining time reported by CountDownTimer into time
 * already used. On each tick it first passes the raw remaining milliseconds to the optional
 * TickListener. It then stores the elapsed milliseconds and formats them as mm:ss, or as hh:mm:ss
 * once an hour has passed. Both getters return values from the latest tick, so getTimeText is null
 * until the first tick. With no arguments the timer runs for 60 minutes and ticks every second.
 * The one-argument constructor ticks every 300 ms.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.cache;

import android.os.CountDownTimer;

/**
 * 描述：考试计时器，记录已用的时间并格式化为 mm:ss 或 hh:mm:ss
 */
public class ExamCountDownTimer extends CountDownTimer {

    public interface TickListener {
        void onTick2(long millisUntilFinished);
    }

    /**
     * Kept because CountDownTimer only reports the time remaining. Elapsed time is totalMillis
     * minus that value.
     */
    private long totalMillis;

    private long elapsedMillis;

    private String timeText;

    private TickListener tickListener;

    public ExamCountDownTimer() {
        this(60 * 60 * 1000, 1000);
    }

    public ExamCountDownTimer(long totalMillis) {
        this(totalMillis, 300);
    }

    public ExamCountDownTimer(long totalMillis, long interval) {
        super(totalMillis, interval);
        this.totalMillis = totalMillis;
    }

    /**
     * Example: total 3,600,000 and remaining 3,475,000 give time 125,000. That is hour 0, minute 2
     * and second 5, formatted as "02:05".
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (tickListener != null) {
            tickListener.onTick2(millisUntilFinished);
        }
        long time = totalMillis - millisUntilFinished;
        int hour = (int) (time / (1000 * 60 * 60));
        int minute = (int) (time / (1000 * 60) % 60);
        // Takes the remainder within the current minute and converts it to whole seconds, so
        // 125,000 ms gives 5,000 ms and then 5.
        int second = (int) (time % (1000 * 60) / 1000);

        // 考试用时不足两位时补"0"
        String hh = "";
        String mm = "";
        String ss = "";
        if (hour < 10) {
            hh = "0" + hour;
        } else {
            hh += hour;
        }

        if (minute < 10) {
            mm = "0" + minute;
        } else {
            mm += minute;
        }

        if (second < 10) {
            ss = "0" + second;
        } else {
            ss += second;
        }

        // A zero hour part is dropped entirely. An elapsed time of 3,725,000 ms keeps it and
        // yields "01:02:05".
        if ("00".equals(hh)) {
            hh = "";
        } else {
            hh += ":";
        }

        timeText = hh + mm + ":" + ss;
        elapsedMillis = time;
    }

    /**
     * No last tick occurs at finish, so the elapsed time and text stay at the last tick's values.
     */
    @Override
    public void onFinish() {
        stop();
    }

    /**
     * 停止计时器
     */
    public void stop() {
        cancel();

    }

    /**
     * 返回已用的时间
     */
    public long getElapsedMillis() {
        return elapsedMillis;
    }

    /**
     * 返回格式化好的时间，如 00:00 或 01:00:00
     */
    public String getTimeText() {
        return timeText;
    }

    public void setTickListener(TickListener mTickListener) {
        this.tickListener = mTickListener;
    }
}
