/*
 * A 3x3 gesture-lock grid. onSizeChanged lays out nine point centres in a centred square. Touches
 * mark each point the finger enters and append its 1-based number to code. Lifting the finger
 * disables the view and reports through GestureCallBack: the raw code in set mode, or success or
 * failure against passWord in verify mode. The view stays disabled until clearDrawlineState resets
 * code and states. onDraw reads both to draw the path and the points.
 */
package com.alnero.etc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.alnero.etc.Contants;

/**
 * 手势密码的九宫格：记录手指经过的点，画出连线。点按行从左到右编号1-9，
 * 手势密码就是经过的点号依次连成的字符串，如"1235"。
 */
public class GestureDrawline extends View {
	private static final int COLOR_NORMAL = 0xFF9E9E9E;
	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_WRONG = 0xFFE53935;

	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;
	private final float[] cx = new float[9];
	private final float[] cy = new float[9];
	/**
	 * One Contants POINT_STATE value per point; index i is point number i+1.
	 */
	private final int[] states = new int[9];
	private final StringBuilder code = new StringBuilder();
	private float radius;
	private float touchX, touchY;
	private boolean isDrawing;
	private boolean isEnable = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is a square with side min(w, h), centred in the view. For example, w=900 and
		// h=1200 give cell 300, left 0 and top 150, which puts point 5 (i=4) at (450, 600).
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2, top = (h - cell * 3) / 2;
		radius = cell * 0.3f;
		for (int i = 0; i < 9; i++) {
			cx[i] = left + cell * (i % 3 + 0.5f);
			cy[i] = top + cell * (i / 3 + 0.5f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable) {
			return true;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isDrawing = true;
			int p = pointAt(touchX, touchY);
			// Only NORMAL points are taken, so each point appears at most once in code; a point
			// the finger passes between without entering its circle is not added.
			if (p >= 0 && states[p] == Contants.POINT_STATE_NORMAL) {
				states[p] = Contants.POINT_STATE_SELECTED;
				code.append(p + 1);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDrawing = false;
			// A tap or drag that hits no point leaves code empty, and the view stays enabled.
			if (code.length() > 0) {
				isEnable = false;
				finishInput(code.toString());
			}
			break;
		}
		invalidate();
		return true;
	}

	private void finishInput(String inputCode) {
		if (!isVerify) {
			callBack.onGestureCodeInput(inputCode);
		} else if (inputCode.equals(passWord)) {
			callBack.checkedSuccess();
		} else {
			// Selected points turn WRONG, and onDraw then draws the whole path in the wrong
			// colour.
			for (int i = 0; i < 9; i++) {
				if (states[i] == Contants.POINT_STATE_SELECTED) {
					states[i] = Contants.POINT_STATE_WRONG;
				}
			}
			callBack.checkedFail();
		}
	}

	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - cx[i], dy = y - cy[i];
			// The hit radius is the drawn radius, 0.3 of a cell, so circles never overlap and at
			// most one point matches.
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 延时清除连线，恢复可输入
	 */
	public void clearDrawlineState(long delayTime) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				code.setLength(0);
				for (int i = 0; i < 9; i++) {
					states[i] = Contants.POINT_STATE_NORMAL;
				}
				isEnable = true;
				invalidate();
			}
		}, delayTime);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = false;
		for (int s : states) {
			wrong |= s == Contants.POINT_STATE_WRONG;
		}
		paint.setStrokeWidth(radius / 6);
		paint.setColor(wrong ? COLOR_WRONG : COLOR_SELECTED);
		for (int i = 1; i < code.length(); i++) {
			// Each char of code is a digit 1–9, so subtracting '1' gives the array index back.
			int a = code.charAt(i - 1) - '1', b = code.charAt(i) - '1';
			canvas.drawLine(cx[a], cy[a], cx[b], cy[b], paint);
		}
		if (isDrawing && code.length() > 0) {
			int last = code.charAt(code.length() - 1) - '1';
			canvas.drawLine(cx[last], cy[last], touchX, touchY, paint);
		}
		for (int i = 0; i < 9; i++) {
			int color = states[i] == Contants.POINT_STATE_WRONG ? COLOR_WRONG
					: states[i] == Contants.POINT_STATE_SELECTED ? COLOR_SELECTED : COLOR_NORMAL;
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(cx[i], cy[i], radius, paint);
			if (states[i] != Contants.POINT_STATE_NORMAL) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx[i], cy[i], radius / 3, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
	}

	public interface GestureCallBack {
		/** 设置手势时，输入完成后回调所画的手势密码 */
		void onGestureCodeInput(String inputCode);

		/** 验证手势时，与密码一致 */
		void checkedSuccess();

		/** 验证手势时，与密码不一致 */
		void checkedFail();
	}
}
