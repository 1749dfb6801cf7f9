/*
 * Draws a scanning overlay over the camera preview. Each onDraw asks the CameraManager for its
 * framing rectangle, shades the four areas outside it, and then draws either a held result bitmap
 * or an animated frame. The animated frame has four corner brackets, a moving scan line, optional
 * hint text, and the candidate points supplied through addPossibleResultPoint. Those points are
 * double-buffered: each draw takes the current collection, replaces it with an empty one, draws it
 * with large dots, and draws the previous batch with smaller ones. While no result bitmap is held,
 * the view schedules a redraw of the frame area every 10 ms, which drives the animation.
 */
package com.melnolix.android.common.widget.zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.melnolix.android.common.ResourceIds.ColorIds;
import com.melnolix.android.common.widget.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 * 
 */
@SuppressLint("DrawAllocation")
public final class ViewfinderView extends View {

	/** 数组记录刻度尺显示的透明度*/
	private static final int[] scannerAlpha = { 0, 64, 128, 192, 255, 192, 128, 64 };
	/**
	 * Static, so every constructed view overwrites it for all instances. It turns dp values such
	 * as cornerLength, the hint size and the text offsets into pixels.
	 */
	private static float density;
	/** 扫描框'⌐'样式型的边长度 */
	private int cornerLength;
	/** 账户界面的状态提示字符串高度 */
	public static int hintTextSize = 16;
	/** 账户界面的状态提示字符串与扫描框在垂直方向的距离 */
	private int textSpacing = 45;
	/** 是否显示账户界面的状态提示字符串 */
	private boolean showTips = true;
	/** 账户界面的状态提示字符串是否在扫描框垂直距离上方  */
	private boolean tipsAboveRect = true;
	
	/**
	 * One Paint serves every shape and the text, so each section sets its own colour, alpha or
	 * text size before drawing.
	 */
	private final Paint paint;
	private final int maskColor;
	/** 在显示结果的视图之外，绘图取景视图的颜色 */
	private final int resultColor;
	private final int laserColor;
	
	/** 移动刻度尺的进临界坐标值 */
	private int scanLineY;
	
	/**
	 * Must be set through setCameraManager before onDraw runs, because onDraw dereferences it
	 * without a null check.
	 */
	private CameraManager cameraManager;
	
	/** 当发现可疑的点，使彩色点 */
	private final int possibleResultPointColor;
	/** 视图框中的扫描线激动 */
	boolean laserInitialized;
	
	/** 要画在取景框中的结果图 */
	private Bitmap resultBitmap;
	/** 改变激光动画实现慢走秀 */
	private int frameCount;
	/** 当前与上一次的可能结果点 */
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastPossibleResultPoints;
	/** 我们要显示的状态提示字符串 */
	private String tipsText;

	/**
	 * 通过调用重绘整个查看界面。
	 */
	public void drawViewfinder() {
		// The field is cleared before the bitmap is recycled, so a later onDraw sees null and goes
		// back to the animated frame instead of drawing a recycled bitmap.
		Bitmap resultBitmap = this.resultBitmap;
		this.resultBitmap = null;
		if (resultBitmap != null) {
			resultBitmap.recycle();
		}
		invalidate();
	}

	/**
	 * 记录一个可能的结果点，下次绘制时显示
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		// Points collect here until the next onDraw swaps the collection out. The decoder thread
		// adds while the UI thread draws, so both lock the collection.
		Collection<ResultPoint> points = possibleResultPoints;
		// Locks the set read into points. If onDraw has just swapped in a new set, the point lands
		// in that one and appears on the following frame.
		synchronized (points) {
			points.add(point);
		}
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// 将dp转换成像素
		cornerLength = (int) (20 * density);
		// 初始化画笔
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 获取资源
		Resources resources = getResources();
		maskColor = resources.getColor(ColorIds.viewfinder_masks);
		resultColor = resources.getColor(ColorIds.result_view);
		laserColor = resources.getColor(ColorIds.viewfinder_laser);
		possibleResultPointColor = resources.getColor(ColorIds.possible_result_points);
		frameCount = 0;
		// Later draws replace this list with a HashSet each time points are swapped out.
		possibleResultPoints = new ArrayList<ResultPoint>(5);
		lastPossibleResultPoints = null;
	}

	public int getTextSpacing() {
		return textSpacing;
	}
	
	/**
	 * 主要进行扫描框(取景框)的界面绘制。每次结果发生变化，就会被调用一次。
	 *
	 * 或许整个视图框的绘制会影响到显示效果(闪烁)，但是只重绘结果即可观察到底部的移动 。
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// 1、获取摄像机管理类 的取景框，这个取景框的大小是根据摄像头界面设定的矩形，取景框周边肯定比较模糊。
		Rect frame = cameraManager.getFramingRect(); // 即扫描的矩形区域
		// With no framing rectangle nothing is drawn and no redraw is scheduled, so the animation
		// resumes only after another invalidate.
		if (frame == null) {
			return;
		}
		
		// The scan line starts at frame.top on the first drawn frame only; after that, scanLineY
		// keeps its position from draw to draw.
		if (!laserInitialized) { // 激光动画初始化
			laserInitialized = true;
			scanLineY = frame.top;
		}
		// 2、初始化取景框宽度、取景框高度、和画笔
		int width = canvas.getWidth();
		// The side strips end at frame.bottom + 1 and the bottom strip starts there, so the four
		// mask strips meet without overlapping around the frame.
		int height = canvas.getHeight();
		// The area outside the frame uses the result colour while a result bitmap is held, and the
		// mask colour otherwise.
		paint.setColor(resultBitmap != null ? resultColor : maskColor); // 选择画笔颜色
		// 3、在整个视图框中，可看到的是4个区域（top，left，right，bottom），注意以矩形为区分。
		// top区域，颜色处理最简单，扫描框上方的区域，
		canvas.drawRect(0, 0, width, frame.top, paint);
		// left区域，扫描框外的部分，根据left厚度，进行切割
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		// right区域，扫描框外的部分，根据right厚度，进行切割
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		// bottom区域，扫描框下方的区域
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		
		if (resultBitmap != null) {
			// 绘制最后一次结果值
			paint.setAlpha(255);
			// The bitmap is drawn unscaled at the frame's top-left corner. Alpha is reset first
			// because the mask colour set just before may carry its own alpha.
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			// 4、画扫描框边上的角，总共8个部分
			paint.setColor(Color.rgb(66, 171, 157));
			// 左上
			canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 10, paint);
			// Each corner is two 10 px thick bars of cornerLength. For example, with cornerLength
			// 40 the top-left corner covers x frame.left to +40 by y frame.top to +10, plus x
			// frame.left to +10 by y frame.top to +40.
			canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + cornerLength, paint);
			// 右上
			canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
			canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);
			// 左下
			canvas.drawRect(frame.left, frame.bottom - 10, frame.left + cornerLength, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 10, frame.bottom, paint);
			// 右下
			canvas.drawRect(frame.right - cornerLength, frame.bottom - 10, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - 10, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
			
			// 绘制扫描线
			scanLineY += 5; // 扫描线移动的步长
			// 当扫描线的高度大于扫描框最下方，则设置到最顶端重新绘制
			if (scanLineY >= frame.bottom) {
				// Example: with frame.top 100 and frame.bottom 400, scanLineY goes 105, 110, and
				// so on, and on reaching 400 it jumps back to 100. The 6 px line is drawn in the
				// corner colour, inset 5 px from each side.
				scanLineY = frame.top;
			}
			// 比较刺眼的一条线，高度6px
			canvas.drawRect(frame.left + 5, scanLineY - 3, frame.right - 5, scanLineY + 3, paint);
			
			// 绘制扫描框上方或下方的说明文字
			if (showTips) {
				paint.setColor(Color.WHITE);
				paint.setTextSize(hintTextSize * density);
				paint.setTypeface(Typeface.create("System", Typeface.BOLD));
				if (tipsAboveRect) {
					// textSpacing is scaled by density and used as the horizontal offset from
					// frame.left; with textSpacing 45 and density 2, the text starts at frame.left
					// + 90. The baseline sits 10 dp above the frame, or 25 dp below it in the
					// other branch.
					canvas.drawText(tipsText, frame.left + textSpacing * density, frame.top - 10 * density, paint);
				} else {
					canvas.drawText(tipsText, frame.left + textSpacing * density, frame.bottom + 25 * density, paint);
				}
			}
			
			// 当有可信的结果点，则绘制到扫描框中
			Collection<ResultPoint> currentPossible = this.possibleResultPoints;
			Collection<ResultPoint> currentLast = this.lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				// With no new points the previous batch is dropped, but currentLast still holds
				// it, so it is drawn once more in this frame.
				this.lastPossibleResultPoints = null;
			} else {
				// New points from addPossibleResultPoint now go to a fresh set, and the batch just
				// collected becomes the previous batch for the next frame.
				this.possibleResultPoints = new HashSet<ResultPoint>(5);
				this.lastPossibleResultPoints = currentPossible;
				paint.setAlpha(255);
				paint.setColor(possibleResultPointColor);
				synchronized (currentPossible) {
					for (ResultPoint point : currentPossible) {
						// Point coordinates are added to the frame's top-left corner without any
						// scaling.
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
					}
				}
			}
			// The previous batch is drawn as 3 px circles, after the 6 px circles of the current
			// batch.
			if (currentLast != null) {
				paint.setAlpha(255 / 2);
				paint.setColor(possibleResultPointColor);
				synchronized (currentLast) {
					for (ResultPoint point : currentLast) {
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
					}
				}
			}
			// Schedules the next frame in 10 ms for the frame rectangle only. This call keeps the
			// scan line moving, and it is skipped while a result bitmap is shown.
			postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/**
	 * ScanCaptureBaseActivity passes in a new manager on each onResume.
	 */
	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	}

	public void setTextSpacing(int textSpacing) {
		this.textSpacing = textSpacing;
	}

	/**
	 * true places the hint above the frame; false places it below.
	 */
	public void setTipsRectTop(boolean tipsAboveRect) {
		this.tipsAboveRect = tipsAboveRect;
	}

	/**
	 * Read on every draw while showTips is true, so a change shows on the next frame.
	 */
	public void setTipsStr(String tipsText) {
		this.tipsText = tipsText;
	}
	
}
