/*
 * Wraps an Android Dialog around one inflated layout holding a message, an icon, an OK button and
 * two cancel buttons. Callers set the parts they need, and each setter also makes its view
 * visible. show() then attaches the layout and displays the dialog. A button given a null listener
 * gets this object as its listener, which only dismisses.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.R;

public class DialogWrap implements View.OnClickListener
{

  public DialogWrap(Context context)
  {
    // The dialog and its content view are made once per instance, and DialogCreater builds a new
    // instance for every message.
    dialog = new Dialog(context,R.style.cyberpay_theme_dialog);
    contentView = View.inflate(context,R.layout.cyberpay_common_dialog,null);

    // The back key and touches outside do not close the dialog unless setCancelable(true) is
    // called later.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
  }

  private Dialog dialog;

  private View contentView;

  public void dismiss()
  {
    if (null != dialog)
    {
      dialog.dismiss();
    }
  }

  public boolean isShowing()
  {
    return null != dialog && dialog.isShowing();
  }

  /**
   * Fallback handler for buttons set with a null listener.
   */
  @Override
  public void onClick(View v)
  {
    dismiss();
  }

  public void setBlackCancelButton(String text,View.OnClickListener listener)
  {
    // Uses a different button ID from setCancelButton, so calling both setters shows two cancel
    // buttons.
    Button cancelButton = (Button)contentView.findViewById(R.id.id_common_dialog_btn_cancel_black);
    cancelButton.setText(text);
    if (listener == null)
    {
      cancelButton.setOnClickListener(this);
    }
    else
    {
      cancelButton.setOnClickListener(listener);
    }
    cancelButton.setVisibility(View.VISIBLE);
  }

  public void setCancelButton(int resId,View.OnClickListener listener)
  {
    Button cancelButton = (Button)contentView.findViewById(R.id.id_common_dialog_btn_cancel);
    cancelButton.setText(resId);
    if (listener == null)
    {
      cancelButton.setOnClickListener(this);
    }
    else
    {
      cancelButton.setOnClickListener(listener);
    }
    cancelButton.setVisibility(View.VISIBLE);
  }

  public void setCancelButton(String text,View.OnClickListener listener)
  {
    Button cancelButton = (Button)contentView.findViewById(R.id.id_common_dialog_btn_cancel);
    cancelButton.setText(text);
    if (listener == null)
    {
      cancelButton.setOnClickListener(this);
    }
    else
    {
      cancelButton.setOnClickListener(listener);
    }
    cancelButton.setVisibility(View.VISIBLE);
  }

  /**
   * Same button as setCancelButton, with its text colour forced to black.
   */
  public void setCancelButtonBlackText(int resId,View.OnClickListener listener)
  {
    Button cancelButton = (Button)contentView.findViewById(R.id.id_common_dialog_btn_cancel);
    cancelButton.setText(resId);
    cancelButton.setTextColor(Color.BLACK);
    if (listener == null)
    {
      cancelButton.setOnClickListener(this);
    }
    else
    {
      cancelButton.setOnClickListener(listener);
    }
    cancelButton.setVisibility(View.VISIBLE);
  }

  public void setCancelable(boolean flag)
  {
    dialog.setCancelable(flag);
  }

  public void setIcon(int resId)
  {
    ImageView icon = (ImageView)contentView.findViewById(R.id.id_common_dialog_icon);
    icon.setImageResource(resId);
    icon.setVisibility(View.VISIBLE);
  }

  /**
   * Unlike the CharSequence form, this keeps the gravity the layout defines.
   */
  public void setMessage(int resId)
  {
    TextView msg = (TextView)contentView.findViewById(R.id.id_common_dialog_msg);
    msg.setText(resId);
    msg.setVisibility(View.VISIBLE);
  }

  public void setMessage(CharSequence text)
  {
    TextView msg = (TextView)contentView.findViewById(R.id.id_common_dialog_msg);
    msg.setText(text);
    msg.setVisibility(View.VISIBLE);
    msg.setGravity(Gravity.CENTER_HORIZONTAL);
  }

  /**
   * Also replaces the OK button's background with the given drawable resource.
   */
  public void setOKButton(int resId,int bgId,View.OnClickListener listener)
  {
    Button okButton = (Button)contentView.findViewById(R.id.id_common_dialog_btn_ok);
    okButton.setText(resId);
    okButton.setBackgroundResource(bgId);
    if (listener == null)
    {
      okButton.setOnClickListener(this);
    }
    else
    {
      okButton.setOnClickListener(listener);
    }
    okButton.setVisibility(View.VISIBLE);
  }

  public void setOKButton(int resId,View.OnClickListener listener)
  {
    Button okButton = (Button)contentView.findViewById(R.id.id_common_dialog_btn_ok);
    okButton.setText(resId);
    if (listener == null)
    {
      okButton.setOnClickListener(this);
    }
    else
    {
      okButton.setOnClickListener(listener);
    }
    okButton.setVisibility(View.VISIBLE);
  }

  public void setOKButton(String text,View.OnClickListener listener)
  {
    Button okButton = (Button)contentView.findViewById(R.id.id_common_dialog_btn_ok);
    okButton.setText(text);
    if (listener == null)
    {
      okButton.setOnClickListener(this);
    }
    else
    {
      okButton.setOnClickListener(listener);
    }
    okButton.setVisibility(View.VISIBLE);
  }

  /**
   * Receives the Dialog's cancel events; the back key only produces them after
   * setCancelable(true).
   */
  public void setOnCancelListener(DialogInterface.OnCancelListener listener)
  {
    dialog.setOnCancelListener(listener);
  }

  /**
   * The layout is attached only here, so setters may run in any order before show; a second call
   * re-attaches the same view.
   */
  public void show()
  {
    dialog.setContentView(contentView);
    dialog.show();
  }
}
