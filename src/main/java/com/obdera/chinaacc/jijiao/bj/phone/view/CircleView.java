/*
 * Draws a progress gauge on a solid blue band whose size comes from the display width. The gauge
 * is a 266-degree ring with a gap at the bottom, a percentage or placeholder image in the middle,
 * and a small sync legend. setVaildPoint turns a percentage into an arc angle and triggers a
 * redraw. onDraw shows the active look when progress is above zero: white track, light-blue extra
 * arc, green progress arc and legend. Otherwise it shows the empty look: a tinted track around a
 * white disc. onMeasure and onDraw both size the view with the same formula.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.util.DisplayUtil;

/**
 * 圆形进度View
 */
@SuppressLint("DrawAllocation")
public class CircleView extends View {

	private Context context;

	private Paint progressPaint;

	private Paint bluePaint;

	private Paint lightPaint;

	// 宽度
	private int viewWidth;
	// 高度
	private int viewHeight;
	// 进度
	private int progress = 0;

	private final int primaryColor = Color.parseColor("#018ee8");
	// 蓝色
	private final int lightBlueColor = Color.parseColor("#b8e1fd");

	private final int greenColor = Color.parseColor("#5ce816");

	private final int emptyColor = Color.WHITE;

	private float strokeWidth = 15f;

	private float startAngle = 136f;

	private float sweepAngle = 266f;

	private float progressAngle = 0.0f;

	private float extraProgress = 0.0f;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public CircleView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param attrs
	 */
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 设置进度
	 * 
	 * @param progressValue
	 * @param extra
	 */
	public void setVaildPoint(float progressValue, float extra) {
		// The cast truncates toward zero, so 9.9 is stored and shown as 9.
		this.progress = (int) progressValue;

		// The scale is (266 - 136) / 100 × 2.1 = 2.73 degrees per unit. A value of 50 gives 136.5
		// degrees; 98 gives 267.5, which the clamp below cuts to 266, the full ring.
		float progressAngle = (float) (((sweepAngle - startAngle) / 100f
				* progressValue * 2.1));

		this.progress = (int) progressValue;

		if (progressAngle <= sweepAngle) {
			this.progressAngle = progressAngle;
		} else {
			this.progressAngle = sweepAngle;
		}

		// onDraw only checks whether extra is above zero; its size doesn't change the drawn arc.
		this.extraProgress = extra;

		invalidate();
	}

	/**
	 * 测量
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The parent's measure specs are ignored. The view always takes the display width, and its
		// height is a third of that plus DisplayUtil.dpToPx(8); for example, 1080 gives 360 plus
		// that padding.
		viewWidth = wm.getDefaultDisplay().getWidth();

		viewHeight = viewWidth / 3 + DisplayUtil.dpToPx(8);

		this.setMeasuredDimension(viewWidth, viewHeight);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		viewWidth = wm.getDefaultDisplay().getWidth();

		viewHeight = viewWidth / 3 + DisplayUtil.dpToPx(8);

		// The fill happens before clipping, so the colour covers the whole canvas, not just the
		// computed band.
		canvas.drawColor(primaryColor);

		// 限制绘制区域
		canvas.clipRect(0, 0, viewWidth, viewHeight);

		progressPaint = new Paint();

		bluePaint = new Paint();

		lightPaint = new Paint();

		progressPaint.setAntiAlias(true);

		progressPaint.setStrokeWidth(strokeWidth);

		Paint.Style style = Paint.Style.STROKE;

		progressPaint.setStyle(style);

		Paint.Cap cap = Paint.Cap.ROUND;

		progressPaint.setStrokeCap(cap);

		progressPaint.setAntiAlias(true);

		bluePaint.setAntiAlias(true);

		bluePaint.setColor(greenColor);

		bluePaint.setStrokeCap(cap);

		bluePaint.setStrokeWidth(strokeWidth);

		bluePaint.setStyle(style);

		bluePaint.setAntiAlias(true);

		lightPaint.setAntiAlias(true);

		lightPaint.setColor(lightBlueColor);

		lightPaint.setStrokeWidth(strokeWidth);

		lightPaint.setStyle(style);

		lightPaint.setAntiAlias(true);

		lightPaint.setStrokeCap(cap);

		RectF oval = new RectF();

		// The oval is a square of side width/3, centred horizontally. For a width of 1080 it runs
		// from 360 to 720 across, and from dpToPx(8) to dpToPx(8) + 360 down.
		oval.left = viewWidth / 3;

		oval.top = DisplayUtil.dpToPx(8);

		oval.right = (oval.left * 2);

		oval.bottom = (oval.top + oval.left);
		if (progress > 0) {

			progressPaint.setColor(Color.WHITE);

			drawTag(canvas, viewWidth, viewHeight);

			// Angles run clockwise from three o'clock, so 136 plus 266 ends at 402, which is 42
			// degrees, leaving a 94-degree gap at the bottom.
			canvas.drawArc(oval, this.startAngle, this.sweepAngle, false,
					progressPaint);
			if (extraProgress > 0) {

				// The light-blue arc leads the green one by 20 degrees, capped at the full ring.
				// It is drawn first so that the green arc covers the part they share.
				float extraAngle = progressAngle + 20;

				if (extraAngle >= this.sweepAngle) {
					extraAngle = this.sweepAngle;
				}

				canvas.drawArc(oval, startAngle, extraAngle, false, lightPaint);

			}

			canvas.drawArc(oval, startAngle, progressAngle, false, bluePaint);

		} else {

			progressPaint.setColor(Color.parseColor("#3fb1fa"));

			canvas.drawArc(oval, startAngle, this.sweepAngle, false,
					progressPaint);

			Paint fillPaint = new Paint();

			fillPaint.setColor(Color.WHITE);

			fillPaint.setStrokeWidth(0);

			// The stroke is centred on the oval's edge, so insetting by half its width makes the
			// white disc reach the ring's inner edge.
			float p = strokeWidth / 2f;

			RectF newOval = new RectF(oval.left + p, oval.top + p, oval.right
					- p, oval.bottom - p);

			canvas.drawArc(newOval, 0, 360, false, fillPaint);

		}

		drawData(canvas, viewWidth, viewHeight, progress);

		float pro = progressAngle + 20;

		if (pro > this.sweepAngle) {
		}

	}

	/**
	 * 绘制内的数据
	 * 
	 * @param canvas
	 * @param width
	 * @param height
	 * @param progress
	 */
	private void drawData(Canvas canvas, int width, int height, int progress) {
		Paint p = new Paint();
		Paint desc = new Paint();
		p.setColor(Color.WHITE);
		desc.setColor(Color.WHITE);
		desc.setTextSize(DisplayUtil.dpToPx(17));
		p.setTextSize(DisplayUtil.dpToPx(35));
		int bitWidth = 0;
		if (progress != 0) {
			// The x offset grows with the digit count (23, 40 or 45 dp left of centre), so the
			// "N%" text stays roughly centred.
			if (progress < 10) {

				canvas.drawText(String.valueOf(progress) + "%", width / 2
						- DisplayUtil.dpToPx(23), height / 2 + DisplayUtil.dpToPx(5), p);

			} else if (progress >= 10 && progress <= 99) {

				canvas.drawText(String.valueOf(progress) + "%", width / 2
						- DisplayUtil.dpToPx(40), height / 2 + DisplayUtil.dpToPx(5), p);
			} else {

				canvas.drawText(String.valueOf(progress) + "%", width / 2
						- DisplayUtil.dpToPx(45), height / 2 + DisplayUtil.dpToPx(5), p);
			}

			canvas.drawText("完成度", width / 2 - DisplayUtil.dpToPx(28), height / 2 + DisplayUtil.dpToPx(40),
					desc);

		} else {
			Drawable bit = context.getResources().getDrawable(
					R.drawable.subject_norecord);
			// The cast requires subject_norecord to be a bitmap drawable. The image is centred
			// horizontally, with its top at one fifth of the height.
			Bitmap b = ((BitmapDrawable) bit).getBitmap();
			bitWidth = b.getWidth();
			canvas.drawBitmap(b, width / 2 - bitWidth / 2, height / 5, p);

		}

	}

	/**
	 * 画标签
	 * 
	 * @param canvas
	 * @param width
	 * @param height
	 */
	private void drawTag(Canvas canvas, int width, int height) {
		Paint blinePaint = new Paint();
		Paint gPaint = new Paint();
		Paint acp = new Paint();
		acp.setTextSize(DisplayUtil.dpToPx(14));
		acp.setColor(Color.WHITE);
		gPaint.setColor(greenColor);
		blinePaint.setColor(lightBlueColor);
		RectF blineRectF = new RectF();
		RectF greenRectF = new RectF();
		// The integer division runs first, so 1080 gives 270 × 3 = 810 as the left edge of both
		// 10dp squares.
		int blinepadding = width / 4 * 3;
		int blineLeft = blinepadding;
		int blineRight = blinepadding + DisplayUtil.dpToPx(10);
		int blindTop = DisplayUtil.dpToPx(15);
		int blineBottom = blindTop + DisplayUtil.dpToPx(10);
		blineRectF.left = blineLeft;
		blineRectF.right = blineRight;
		blineRectF.top = blindTop;
		blineRectF.bottom = blineBottom;
		int greenLeft = blineLeft;
		int greenRight = blineRight;
		int greenTop = blindTop + DisplayUtil.dpToPx(20);
		int greenRectBottom = blineBottom + DisplayUtil.dpToPx(20);
		greenRectF.left = greenLeft;
		greenRectF.right = greenRight;
		greenRectF.top = greenTop;
		greenRectF.bottom = greenRectBottom;
		// Each label sits 10dp right of its square, with its baseline on the square's bottom edge.
		// Green marks "已同步" and light blue marks "未同步", matching the arc colours.
		canvas.drawText("已同步", (greenRight + DisplayUtil.dpToPx(10)), greenRectBottom, acp);
		canvas.drawText("未同步", (blineRight + DisplayUtil.dpToPx(10)), blineBottom, acp);
		canvas.drawRect(blineRectF, blinePaint);
		canvas.drawRect(greenRectF, gPaint);

	}
}
