/*
 * Validates payment form input. Each method returns true when the input passes; otherwise it shows
 * a warning dialog through DialogCreater and returns false. Checks run in a fixed order and only
 * the first failure is reported. If a dialog is already showing, the warning is dropped but false
 * is still returned.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.model.CheckVercodeInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckItemUtil
{
  /**
   * 检查手机号码
   * 
   * @param context
   * @param telNum
   *          电话号码
   * @return 成功返回true，失败返回false
   */
  public static boolean checkMobile(Context context,String telNum)
  {
    if (TextUtils.isEmpty(telNum))
    {
      DialogCreater.showOneBtnDialogForWranWithImg(context,
          context.getString(R.string.cyberpay_pay_error_mobilenull));
    }
    else if (!telNum.startsWith("1") || telNum.length() < 11)
    {
      // Only a leading 1 and a minimum length of 11 are checked. E.g. "10000000000" passes,
      // "1000000" and "20000000000" fail, and a longer string starting with 1 also passes.
      DialogCreater.showOneBtnDialogForWranWithImg(context,
          context.getString(R.string.cyberpay_pay_error_mobilefalse));
    }
    else
    {
      return true;
    }
    return false;
  }

  /**
   * 检查银行卡交易密码
   * 
   * @param context
   *          上下文
   * @param realPwd
   *          明文交易密码
   * @param pwd
   *          交易密码
   */
  public static boolean checkPassword(Context context,String realPwd,String pwd)
  {
    // Emptiness is judged on realPwd while the six-character minimum is applied to pwd, so callers
    // pass both values.
    if (TextUtils.isEmpty(realPwd))
    {
      DialogCreater.showOneBtnDialogForWranWithImg(context,"请输入银行卡交易密码！");
    }
    else if (pwd.length() < 6)
    {
      DialogCreater.showOneBtnDialogForWranWithImg(context,"银行卡交易密码有误，请重新输入！");
    }
    else
    {

      return true;
    }
    return false;
  }

  public static boolean checkVecode(Context context,String str)
  {
    // A verification code ID must have been obtained first. The input must then be exactly six
    // digits, e.g. "123456" passes while "12345" and "12a456" fail.
    if (TextUtils.isEmpty(CheckVercodeInfo.getInstance().getVercodeID()))
    {
      DialogCreater.showOneBtnDialogForWranWithImg(context,"请先获取验证码！");
    }
    else if (TextUtils.isEmpty(str))
    {
      DialogCreater.showOneBtnDialogForWranWithImg(context,"请输入验证码！");
    }
    else
    {
      Pattern pt = Pattern.compile("[0-9]{6}");
      Matcher m = pt.matcher(str);
      if (m.matches())
      {
        return true;
      }
      else
      {
        DialogCreater.showOneBtnDialogForWranWithImg(context,"您输入的验证码有误，请重新输入。");
      }
    }
    return false;
  }

  /**
   * 检查CVN2：空值按cvn2InputVal判断，长度和数字格式按cvn2Input判断
   */
  public static boolean checkCVN2(Context context,String cvn2InputVal,String cvn2Input)
  {
    if (TextUtils.isEmpty(cvn2InputVal))
    {
      DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡背面签名栏后三位数字！");
      return false;
    }

    if (cvn2Input.length() < 3)
    {
      DialogCreater.showOneBtnDialogForWranWithImg(context,"CVN2错误，请重新输入！");
      return false;
    }

    Pattern p = Pattern.compile("^[0-9]*$");
    Matcher m = p.matcher(cvn2Input);
    // The anchored pattern makes find() require the whole string to be digits. With the length
    // check above, "123" and "1234" pass and "12a" fails.
    if (!m.find())
    {
      DialogCreater.showOneBtnDialogForWranWithImg(context,"CVN2错误，请重新输入！");
      return false;
    }

    return true;

  }

  public static boolean checkValidDate(Context context,String validDateInput)
  {
    try
    {
      if (Util.isEmpty(validDateInput))
      {
        DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡有效期！");
      }
      else if (validDateInput.length() != 4)
      {
        DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡有效期！");
      }
      else
      {
        // MMyy
        String month = validDateInput.substring(0,2);
        String year = validDateInput.substring(2);
        // A two-character part that starts or ends with "00" is exactly "00", so a month or year
        // of 00 is rejected.
        if (month.startsWith("00") || year.startsWith("00"))
        {
          DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡有效期！");
        }
        else if (month.endsWith("00") || year.endsWith("00"))
        {
          DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡有效期！");
        }
        else if (month.length() == 2 && year.length() == 2)
        {
          // 月不能超12
          if (Integer.parseInt(month) > 12)
          {
            DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡有效期！");
          }
          else if (Integer.parseInt(year) < 12)
          {
            DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡有效期！");
          }
          else if (Integer.parseInt(month) >= Integer.parseInt(year))
          {
            DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡有效期！");
          }
          else
          {
            // E.g. "0925" passes: month 9 is at most 12, year 25 is not below 12, and 9 < 25.
            // "1325" fails on the month and "0511" fails on the year.
            return true;
          }
        }
        else
        {
          DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡有效期！");
        }
      }
    }
    catch (Exception e)
    {
      // Any exception, such as NumberFormatException from a non-numeric part, ends in the same
      // warning and false.
      DialogCreater.showOneBtnDialogForWranWithImg(context,"请按提示输入信用卡有效期！");
    }
    return false;
  }

}
