/*
 * Shows one modal message dialog at a time through a single static DialogWrap. Each show method
 * first returns without doing anything if the current dialog is still showing, so a message
 * arriving then is dropped. Otherwise it builds a fresh DialogWrap and replaces the static
 * reference. It then sets the message, an optional icon and the buttons, and shows the dialog.
 * Most button handlers dismiss before calling the caller's listener, and a null listener makes a
 * button only dismiss.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.content.Context;
import android.view.View;

import com.lanvelix.cbframework.R;

public class DialogCreater
{
  
  /**
   * Replaces the shared dialog, so the previous instance is no longer referenced from this class.
   */
  private static void createDialog(Context context)
  {
    dialog = new DialogWrap(context);
  }
  
  public static boolean flag = false;
  
  /**
   * Marks the visible dialog as not closable by the back key; with no dialog, or none showing, it
   * does nothing. DialogWrap already starts non-cancelable, so this only changes anything after
   * setCancelable(true) was called.
   */
  public static void setCurrentDialogNOBack()
  {
    if (dialog != null && dialog.isShowing())
    {
      dialog.setCancelable(false);
    }
  }
  
  /**
   * Shared by every show method and by the click handlers below, which read it when clicked rather
   * than keeping their own reference.
   */
  static DialogWrap dialog;

  /**
   * 显示一个按钮的提示框
   * 
   * @param context
   *          上下文
   * @param message
   *          提示信息
   * @param listener
   *          按钮事件监听器
   */
  public static void showOneButtonDialog(Context context,String message,
      final View.OnClickListener listener)
  {
    // Only a dialog that is currently showing blocks a new one; a dismissed or never-shown one
    // does not.
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);

    // Dismissing before the caller's listener runs lets that listener open the next dialog without
    // being dropped by the showing check.
    dialog.setOKButton(R.string.cyberpay_common_ok,new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          dialog.dismiss();
          listener.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.show();
  }

  /**
   * Same as the three-argument form with a null listener, so OK only dismisses.
   */
  public static void showOneButtonDialog(Context context,String message)
  {
    showOneButtonDialog(context,message,null);
  }

  /**
   * 显示一个带图标的错误的提示框
   * 
   * @param context
   *          上下文
   * @param message
   *          提示信息
   */
  public static void showOneBtnDialogForErrorWithImg(Context context,String message)
  {
    // A null listener makes the OK button only dismiss.
    showOneBtnDialogForErrorWithImg(context,message,null);
  }

  /**
   * 显示一个带图标的错误的提示框
   * 
   * @param context
   *          上下文
   * @param message
   *          提示信息
   * @param listener
   *          按钮事件监听器
   */
  public static void showOneBtnDialogForErrorWithImg(Context context,String message,
      final View.OnClickListener listener)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);
    // Uses the same warning drawable as the warning variants below.
    dialog.setIcon(R.drawable.cyberpay_popup_warn);

    dialog.setOKButton(R.string.cyberpay_common_ok,new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          dialog.dismiss();
          listener.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.show();
  }

  /**
   * CheckItemUtil reports every validation failure through this method; the button only dismisses.
   */
  public static void showOneBtnDialogForWranWithImg(Context context,String message)
  {
    showOneBtnDialogForWranWithImg(context,message,null);
  }

  /**
   * 显示一个带警告图标的提示框
   * 
   * @param context
   * @param message
   * @param listener
   */
  public static void showOneBtnDialogForWranWithImg(Context context,String message,
      final View.OnClickListener listener)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);
    dialog.setIcon(R.drawable.cyberpay_popup_warn);

    dialog.setOKButton(R.string.cyberpay_common_ok,new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          dialog.dismiss();
          listener.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.show();
  }

  public static void showDialogForWranWithImg(Context context,String message,
      View.OnClickListener listener)
  {
    // Gives a null l2, so the cancel button only dismisses.
    showDialogForWranWithImg(context,message,listener,null);
  }

  /**
   * 显示一个带警告图标的提示框
   * 
   * @param context
   * @param message
   * @param listener
   * @param l2
   */
  public static void showDialogForWranWithImg(Context context,String message,
      final View.OnClickListener listener,final View.OnClickListener l2)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);
    dialog.setIcon(R.drawable.cyberpay_popup_warn);
    // Cancel dismisses and then calls l2 if given; OK below does the same with listener.
    dialog.setCancelButton(R.string.cyberpay_common_cancel,new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (null != l2)
        {
          dialog.dismiss();
          l2.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });
    dialog.setOKButton(R.string.cyberpay_common_ok,new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          dialog.dismiss();
          listener.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.show();
  }

  public static void showDialog(Context context,String message,final View.OnClickListener listener)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);
    // A null cancel listener makes DialogWrap use its own handler, which only dismisses.
    dialog.setCancelButton(R.string.cyberpay_common_cancel,null);
    dialog.setOKButton(R.string.cyberpay_common_ok,new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          dialog.dismiss();
          listener.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.show();
  }

  public static void showDialog(Context context,String message,final View.OnClickListener listener,
      final View.OnClickListener l2)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);
    // Same as the three-argument form, but the cancel button can also call l2 after dismissing.
    dialog.setCancelButton(R.string.cyberpay_common_cancel,new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (null != l2)
        {
          dialog.dismiss();
          l2.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.setOKButton(R.string.cyberpay_common_ok,new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          dialog.dismiss();
          listener.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.show();
  }

  public static void showDialogForErrorWithImg(Context context,String message,
      final View.OnClickListener listener)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);
    dialog.setIcon(R.drawable.cyberpay_popup_warn);
    // Cancel only dismisses, while OK dismisses and then calls listener.
    dialog.setCancelButton(R.string.cyberpay_common_cancel,null);
    dialog.setOKButton(R.string.cyberpay_common_ok,new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          dialog.dismiss();
          listener.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.show();
  }

  /**
   * 显示一个带错误图标的提示框
   * 
   * @param context
   *          上下文
   * @param message
   *          提示信息
   * @param okText
   *          ok按钮文本
   */
  public static void showDialogForErrorWithImg(Context context,String okText,final String cancelText,
      String message,final View.OnClickListener l2)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);
    dialog.setIcon(R.drawable.cyberpay_popup_warn);
    // Button texts come from the caller and precede message in the parameter list; a null OK
    // listener makes OK only dismiss.
    dialog.setOKButton(okText,null);

    dialog.setCancelButton(cancelText,new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (null != l2)
        {
          dialog.dismiss();
          l2.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.show();
  }
  
  public static void showDialogForErrorWithImg(Context context,String okText,final String cancelText,
      String message,final View.OnClickListener listener,final View.OnClickListener l2)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);
    dialog.setIcon(R.drawable.cyberpay_popup_warn);
    // Both listeners go straight to DialogWrap without the dismissing wrapper. A non-null listener
    // therefore has to close the dialog itself, while a null one falls back to a plain dismiss.
    dialog.setOKButton(okText,listener);

    dialog.setCancelButton(cancelText,l2);

    dialog.show();
  }

  /**
   * 显示一个带成功图标的提示框
   * 
   * @param context
   * @param message
   * @param listener
   */
  public static void showDialogForSuccWithImg(Context context,String message,
      final View.OnClickListener listener)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);
    // Success icon in place of the warning one; otherwise it matches the one-button warning
    // dialog.
    dialog.setIcon(R.drawable.cyberpay_popup_success);

    dialog.setOKButton(R.string.cyberpay_common_ok,new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          dialog.dismiss();
          listener.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    dialog.show();
  }

  /**
   * 退出时所展示的对话框
   * 
   * @param context
   * @param message
   * @param listener
   */
  public static void showLogoutDialog(Context context,String message,View.OnClickListener listener)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    createDialog(context);
    dialog.setMessage(message);
    // The regular cancel button, with its text drawn in black, which only dismisses.
    dialog.setCancelButtonBlackText(R.string.cyberpay_common_cancel,null);
    final View.OnClickListener l = listener;
    dialog.setOKButton(R.string.cyberpay_common_ok, new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (null != l)
        {
          dialog.dismiss();
          l.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });
    dialog.show();
  }

  /**
   * 显示一个带按钮的提示框，黑色字体的按钮
   * 
   * @param context
   *          上下文
   * @param icon
   *          图标ID
   * @param okText
   *          确定
   * @param cancelText
   *          取消 (点取消按钮直接关闭对话框)
   * @param message
   * @param listener
   *          监听
   */
  public static void showDialogTwoButton(Context context,int icon,String okText,String cancelText,
      String message,final View.OnClickListener listener)
  {
    if (null != dialog && dialog.isShowing())
    {
      // 避免模式对话框冲突
      return;
    }
    
    createDialog(context);

    dialog.setMessage(message);

    // With an icon ID of 0, setIcon is not called and the icon view keeps the state the layout
    // gives it.
    if (icon != 0)
    {
      dialog.setIcon(icon);
    }

    dialog.setOKButton(okText,new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          dialog.dismiss();
          listener.onClick(v);
        }
        else
        {
          dialog.dismiss();
        }
      }
    });

    // Uses the separate black cancel button, which only dismisses.
    dialog.setBlackCancelButton(cancelText,null);

    dialog.show();
  }

}
