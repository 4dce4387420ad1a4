/*
 * Darkens everything outside the camera framing rectangle with the mask color and marks that
 * rectangle's corners with L-shaped brackets in the frame color. Both colors are resolved from
 * resources once, in either constructor, while onDraw fetches the framing rectangle from
 * CameraManager on every draw and uses it directly as canvas coordinates.
 */
package com.lanvelix.cbframework.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.barcode.camera.CameraManager;

/**
 * 这个类画扫描二维码的遮罩和边框（遮罩颜色在R.color.maskColor里面设置，边框颜色在R.color.frameColor里面设置）
 * 
 */
public class ScanMaskView extends View {

	/** 上下文 **/
	private Context context;

	/** 遮罩颜色 **/
	private int maskColor;
	
	/** 边框颜色 **/
	private int frameColor;

	/**
	 * 在代码中创建时调用
	 * 
	 * @param context
	 */
	public ScanMaskView(Context context) {
		super(context);

		initColors(context);
	}

	/**
	 * Xml中设置扫描范围时调用
	 * 
	 * @param context
	 * @param attrs
	 */
	public ScanMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initColors(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void initColors(Context context) {
		// The context is kept and immediately used to resolve both color resources to ARGB ints,
		// so onDraw only reads the stored values.
		this.context = context;

		maskColor = this.context.getResources().getColor(
				R.color.maskColor);
		
		frameColor = this.context.getResources().getColor(
				R.color.frameColor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 1.获取画布的宽度和高度
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Fetched on each draw, so a changed framing rectangle takes effect at the next redraw.
		Rect frame = CameraManager.get().getFramingRect();

		Paint paint = new Paint();
		// Top and bottom bands span the full width while left and right bands cover only frame.top
		// to frame.bottom, so the four mask rectangles surround the frame without overlapping.
		paint.setColor(maskColor);
		// 2.遮罩frame以上的部分
		canvas.drawRect(0, 0, width, frame.top, paint);
		
		// 3、遮罩frame以右的部分
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);

		// 4.遮罩frame以下的部分
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 5.遮罩frame以左到部分
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		
		// 6.设置边框颜色
		paint.setColor(frameColor);
		
		// 7.设置起始点的位置
		int startX = 0;
		// Both offsets are zero, so every corner bar sits exactly on the frame edge.
		int startY = 0;
		
		// 8.设置边框四个角的宽度和长度
		int angleWidth = 6, angleLength = 25;
		
		// 9.画左上角
		canvas.drawRect(startX + frame.left, 
				startY + frame.top, 
				startX + angleWidth + frame.left, 
				startY + angleLength + frame.top, paint);
		// Each corner is a 6 by 25 vertical bar plus a 25 by 6 horizontal bar; with frame.left 100
		// and frame.top 200 they cover (100,200)-(106,225) and (100,200)-(125,206).
		canvas.drawRect(startX + frame.left, 
				startY + frame.top, 
				startX + angleLength + frame.left, 
				startY + angleWidth + frame.top, paint);
		
		// 10.画右上角
		canvas.drawRect(startX - angleWidth + frame.right, 
				startY + frame.top, 
				startX + frame.right, 
				startY + angleLength + frame.top, paint);
		// Right corners subtract from frame.right so bars grow inward, e.g. frame.right 400 gives
		// x from 375 to 400.
		canvas.drawRect(startX - angleLength + frame.right, 
				startY + frame.top, 
				startX + frame.right, 
				startY + angleWidth + frame.top, paint);
		
		// 11.画左下角
		canvas.drawRect(startX + frame.left, 
				startY - angleLength + frame.bottom, 
				startX + angleWidth + frame.left, 
				startY + frame.bottom, paint);
		// Bottom corners likewise grow upward from frame.bottom.
		canvas.drawRect(startX + frame.left, 
				startY - angleWidth + frame.bottom, 
				startX + angleLength + frame.left, 
				startY + frame.bottom, paint);	
		
		// 12.画右下角
		canvas.drawRect(startX - angleWidth + frame.right, 
				startY - angleLength + frame.bottom, 
				startX + frame.right, 
				startY + frame.bottom, paint);
		canvas.drawRect(startX - angleLength + frame.right, 
				startY - angleWidth + frame.bottom, 
				startX + frame.right, 
				startY + frame.bottom, paint);
	}

}
