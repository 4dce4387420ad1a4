/*
 * Wraps a GestureDrawline so it can be placed in any layout. The constructor builds the grid with
 * the verify or set mode, password and callback, and setParentView attaches the container so it
 * fills the parent. Clearing is passed on to the grid, and that clearing is also what re-enables
 * input after each gesture.
 */
package com.alnero.etc.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势密码的容器，放入指定布局后铺满它
 */
public class GestureContentView extends FrameLayout {
	private final GestureDrawline gestureDrawline;

	/**
	 * @param isVerify true为验证手势（与passWord比较），false为设置手势
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(gestureDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * delayTime毫秒后清除连线
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}
