/*
 * Draws a horizontal slider: a gray track stretched to the display width, a yellow copy clipped at
 * progressX, a circular thumb and a percentage label. onMeasure works out the layout and repeats
 * it on every measure until setProgress has placed the thumb once. setProgress clamps to 0..100.
 * If it is called before the first measure, it parks the value in pendingProgress, and onMeasure
 * applies it. Touches go to a GestureDetector built around ProgressGestureListener, which receives
 * this bar; checkTouchOnCircle and the package-visible fields are reachable from this package.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class MyProgressBar extends View {

    // 滑块 x坐标，y坐标
    int circleLeft;
    private int circleTop;
    // 滚动条 x坐标，y坐标
    private int grayLeft, grayTop;
    private Bitmap circleBitmap;
    private Bitmap yellowBar, grayBar;
    private Paint paint, textPaint;
    private int viewWidth, viewHeight;
    int circleWidth;
    private int circleHeight;
    private int barWidth, barHeight;
    private GestureDetector gestureDetector;

    /**
     * Thumb-left limits: the thumb's centre runs from the track's left edge to its right edge,
     * each shifted back by half a thumb.
     */
    int leftBound, rightBound;
    private int trackWidth;
    /**
     * X where the yellow fill ends and the thumb's centre sits; onDraw clips at it and derives the
     * label from it.
     */
    int progressX;
    /**
     * Set by setProgress; once true, onMeasure stops recomputing the layout, so later size changes
     * keep the old geometry.
     */
    private boolean progressSet;
    /**
     * -1 means nothing is queued; stored values are already clamped to 0..100.
     */
    private int pendingProgress = -1;
    /**
     * Percent per pixel of view width, e.g. 100/1080 for a 1080-pixel view.
     */
    private float progressScale;
    boolean draggable = true;

    /**
     * Static accessor that lets classes in this package run the private hit test on a given bar.
     */
    static boolean checkTouchOnCircle(MyProgressBar bar, MotionEvent event) {
        return bar.isTouchOnCircle(event);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor calls init, which builds the bitmaps, paints and gesture detector used
     * by onDraw, onMeasure and onTouchEvent.
     */
    public MyProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public MyProgressBar(Context context) {
        super(context);
    }

    private void init(Context context) {

        circleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_progress_bar_circle);

        Bitmap gray = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_progress_bar_gray);
        Bitmap yellow = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_progress_bar_yellow);

        circleWidth = circleBitmap.getWidth();
        circleHeight = circleBitmap.getHeight();

        // Both bars are scaled to the full display width at their original height, whatever the
        // view's own width.
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        grayBar = Bitmap.createScaledBitmap(gray, width, gray.getHeight(), true);
        yellowBar = Bitmap.createScaledBitmap(yellow, width, yellow.getHeight(), true);

        barWidth = yellowBar.getWidth();
        barHeight = yellowBar.getHeight();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#777777"));
        // Label size is 5% of the bar width, e.g. 54 px on a 1080-pixel display.
        textPaint.setTextSize(barWidth * 0.05F);

        gestureDetector = new GestureDetector(new ProgressGestureListener(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 绘制遮罩条
        canvas.drawBitmap(grayBar, grayLeft, grayTop, paint);

        // save/restore confines the clip to the yellow bar, so the thumb and label drawn
        // afterwards are not cut at progressX.
        canvas.save();
        // 设置左边剪切区域
        canvas.clipRect(grayLeft, grayTop, progressX, barHeight + grayTop);
        // 绘制有色滚动条
        canvas.drawBitmap(yellowBar, grayLeft, grayTop, paint);
        canvas.restore();

        canvas.drawBitmap(circleBitmap, circleLeft, circleTop, paint);

        // With a 1080-pixel view: progressX 540 times 100/1080 gives 50, drawn as 50%; the int
        // cast drops fractions.
        String progressStr = (int) (progressX * progressScale) + "%";

        // The label's x leaves two thumb widths before the bar end; its baseline is half a thumb
        // height above the bar's top.
        canvas.drawText(progressStr, barWidth - circleWidth * 2, grayTop - circleHeight / 2, textPaint);
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until setProgress succeeds, each measure puts the thumb back at the track start.
        if (!progressSet) {
            // 初始化view的宽、高
            viewWidth = this.getMeasuredWidth();
            viewHeight = this.getMeasuredHeight();
            // 每单位像素所代表的值
            progressScale = (float) 100 / viewWidth;
            // 设置滑块横坐标位置
            circleLeft = (viewWidth - grayBar.getWidth()) / 2 - circleWidth / 2;
            // 设置滑块纵坐标位置
            circleTop = 0;
            // 设置滚动条横坐标位置
            grayLeft = (viewWidth - grayBar.getWidth()) / 2;
            // 设置滚动条纵坐标位置
            grayTop = circleHeight / 2 - grayBar.getHeight();

            // With view and track both 1080 wide and a 40-pixel thumb: grayLeft 0, circleLeft -20,
            // leftBound -20, rightBound 1060, trackWidth 1080, progressX 0.
            leftBound = grayLeft - circleWidth / 2;
            rightBound = grayLeft + grayBar.getWidth() - circleWidth / 2;
            trackWidth = rightBound - leftBound;
            progressX = circleLeft + circleWidth / 2;
            // Applies a value queued by an early setProgress; the viewWidth check keeps
            // setProgress from queueing it again, since it queues only while viewWidth is 0.
            if (pendingProgress >= 0 && viewWidth > 0) {
                setProgress(pendingProgress);
                pendingProgress = -1;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its result decides whether this view keeps
        // receiving the gesture.
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * 点击事件，是否点在小圆上
     * */
    private int touchSlop = 10;
    /**
     * Reused by every hit test so no Rect is allocated per touch event.
     */
    private Rect hitRect = new Rect();

    private boolean isTouchOnCircle(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        // The thumb bounds grow by touchSlop on each side: a 40-pixel thumb at (520, 0) accepts
        // (510, -10) up to but excluding (570, 50).
        int left = circleLeft - touchSlop;
        int right = circleLeft + circleWidth + touchSlop;
        int top = circleTop - touchSlop;
        int bottom = circleTop + circleHeight + touchSlop;

        hitRect.set(left, top, right, bottom);

        return hitRect.contains(x, y);
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        // Before the first measure, trackWidth and grayLeft are not yet set, so the value waits
        // for onMeasure.
        if (viewWidth == 0) {
            pendingProgress = progress;
            return;
        }
        // Maps percent onto the track: 50 with trackWidth 1080 and grayLeft 0 gives progressX 540
        // and circleLeft 520; multiplying before dividing keeps integer division from dropping the
        // result to 0.
        progressX = (progress * trackWidth / 100) + grayLeft;
        circleLeft = progressX - circleWidth / 2;
        progressSet = true;
        invalidate();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

}
