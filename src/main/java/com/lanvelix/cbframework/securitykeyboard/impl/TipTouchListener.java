/*
 * Shows a preview popup above a pressed keyboard key and hides it shortly after release. On
 * ACTION_DOWN it copies the key's text into the preview button. It then picks a background and an
 * x offset for one of three cases: right screen edge, left edge or middle. Finally it shows the
 * decorator's shared popup, or moves it if it is already visible. On ACTION_UP or ACTION_CANCEL it
 * sets released and posts the hide task to run 200 ms later.
 */
package com.lanvelix.cbframework.securitykeyboard.impl;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.common.util.CBDeviceUtil;
import com.lanvelix.cbframework.common.util.CBInvokeLater;

class TipTouchListener implements View.OnTouchListener
{
  /**
   * 标记释放，供弹出的悬浮选择器使用
   */
  boolean released;

  final TipButtonDecorator decorator;

  /** 显示的按键内容 */
  private final Button tipButton;

  /** 键盘参照控件 */
  private final View anchorView;

  /** 延时隐藏 */
  private Runnable hideTask;

  TipTouchListener(TipButtonDecorator decorator,Button tipButton,View anchorView)
  {
    this.decorator = decorator;
    this.tipButton = tipButton;
    this.anchorView = anchorView;

    // One hide runnable is made per listener and reused for every release.
    hideTask = new TipHideRunnable(this);
  }

  @Override
  public boolean onTouch(View v,MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      released = false;
      
      // v must be a Button, because its text becomes the preview text.
      tipButton.setText(((Button)v).getText());

      int[] xy = new int[2];
      v.getLocationOnScreen(xy);
      final int vw = v.getWidth();
      // Right-edge case, e.g. key x 1000, width 60, popup 120, screen 1080: 1000+60+30 = 1090 >
      // 1080, so the popup's right side lines up with the key's right side plus 3: 1000+60-120+3 =
      // 943.
      if (xy[0] + decorator.popup.getWidth() / 2 + vw / 2 > CBDeviceUtil.getScreenWidth())
      {// 位于屏幕右边缘
        decorator.popup.getContentView().setBackgroundResource(R.drawable.fw_select_right);
        xy[0] += vw - decorator.popup.getWidth() + 3;
      }
      else if (xy[0] + vw / 2 - decorator.popup.getWidth() / 2 < 0)
      {// 需要左对齐
        decorator.popup.getContentView().setBackgroundResource(R.drawable.fw_select_left);
      }
      else
      {// 中间，根据按键宽度和悬浮选择器宽度对齐
        decorator.popup.getContentView().setBackgroundResource(R.drawable.fw_select_middle);
        // Middle case, e.g. key x 100, width 60, popup 120: 100-(120-60)/2 = 70, which centers the
        // popup on the key. In the left case x stays at the key's own x.
        xy[0] -= (decorator.popup.getWidth() - vw) / 2;
      }
      double yWeight = 1.01;// 计算y[1]的系数，使悬浮选择器和按键靠近
      // The popup is moved up by its height and down by the key height plus 5. E.g. key y 1500,
      // height 80, popup 200: 1500-202+80+5 = 1383, so the popup's lower part covers the key.
      xy[1] = (int)(xy[1] - decorator.popup.getHeight() * yWeight + v.getHeight() + 5);
      // An already visible popup is repositioned with update instead of being shown again.
      if (decorator.popup.isShowing())
      {
        decorator.popup.update(xy[0],xy[1],decorator.popup.getWidth(),
            decorator.popup.getHeight());
      }
      else
      {
        decorator.popup.showAtLocation(anchorView.getRootView(),Gravity.TOP | Gravity.LEFT,xy[0],
            xy[1]);
      }
    }
    else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL)
    {
      released = true;
      CBInvokeLater.postDelayed(hideTask,200L);
    }
    // Returning false leaves the event unconsumed, so the key's own touch and click handling still
    // runs.
    return false;
  }
}
