/*
 * Draws a thumbnail of a gesture code in a centred 3x3 grid: point i+1 is filled blue when its
 * digit appears anywhere in path, and outlined grey otherwise. Only which digits appear matters,
 * not their order.
 */
package com.alnero.etc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的缩略图：九个小圆点，已选的点填色
 */
public class LockIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String path = "";

	public LockIndicator(Context context) {
		super(context);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param path 手势密码，如"1235"
	 */
	public void setPath(String path) {
		this.path = path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		float left = (getWidth() - cell * 3) / 2, top = (getHeight() - cell * 3) / 2;
		paint.setStrokeWidth(cell / 12);
		for (int i = 0; i < 9; i++) {
			// '1' + i is an int, so indexOf searches for that character code; for example, i=2
			// looks for '3'.
			boolean selected = path.indexOf('1' + i) >= 0;
			paint.setColor(selected ? 0xFF1E88E5 : 0xFF9E9E9E);
			paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), cell * 0.3f, paint);
		}
	}
}
