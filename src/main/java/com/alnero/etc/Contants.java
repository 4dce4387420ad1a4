/*
 * Shared constants: status codes, gesture-lock point states, delays in milliseconds, the message
 * page size and app-wide strings. Storage paths are built by concatenation from the external
 * storage directory when the class loads, each ending in "/", so MAIN_PATH, APK_PATH and
 * EXCEPTEION_PATH nest beneath SDCARD_PATH.
 */
package com.alnero.etc;

import android.os.Environment;

/**
 * APPNAME, BAIDUAPPKEY, MERID and NAMESPACE are static but not final, so any code can reassign
 * them at run time.
 */
public class Contants {
	
	public final static int NORMAL = 0;
	public final static int DELETEDATE = 2;
	/** 推出之前 */
	public final static int QUIT = 3;
	/** 获取消息的pageSize */
	public final static int PAGESIZE =15; 
	/**
	 * 手势密码常量状态
	 */
	public static final int POINT_STATE_NORMAL = 0;// 正常状态

	public static final int POINT_STATE_SELECTED = 1;// 选中状态

	public static final int POINT_STATE_WRONG = 2;// 错误状态
	/** 控件出现的停顿时间 */
	public static final int SHOWPOPWINDOW_TIME = 500
	;
	/** 控件出现的停顿时间 */
	public static final int POSTDELAYED_TIME = 500
	;

    /** app名称 */
	public static String  APPNAME = "浙江ETC";
	/** 百度ak */
	public static String  BAIDUAPPKEY = "YOUR_BAIDU_APP_KEY";
	/** 翼支付商户名 */
	public static String  MERID = "YOUR_MERCHANT_ID";
	/**webservice返回的集合名称**/
	public static String  NAMESPACE = "ElectronicTollCollection";
	/**SD卡路径**/
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory()+"/";
	/**应用程序目录 :/zjetc/*/
	public static final String MAIN_PATH=SDCARD_PATH+"zjetc/";
	/**应用程序APK目录*/
	public static final String APK_PATH=MAIN_PATH+"apk/";
	/** 异常日志目录*/
	public static final String EXCEPTEION_PATH=MAIN_PATH+"ETCExceptionLog/";
	/**收到广播用以判断是推送或者消息中心标识*/
    public static final String LAUNCH_COMMAND_SHOW_MESSAGE_CENTER="launchCommandShowMeesageCenter";
    public static final String LAUNCH_COMMAND="launchCommand";
}
