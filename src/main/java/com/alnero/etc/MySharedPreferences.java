/*
 * Stores and reads app-wide settings as key/value pairs in one private SharedPreferences file,
 * named by Contants.NAMESPACE and opened through MyApplication. Each setter opens an editor,
 * writes one or more keys and commits. Each getter reads with a fixed default when the key is
 * absent. Every call goes through getSp(), which fetches the preferences again and overwrites the
 * static sp field, so no method depends on another having run first. saveLoginType also copies the
 * value into BaseContext, and clearLocalLoginInfo resets three login keys by writing default
 * values.
 */
package com.alnero.etc;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnero.etc.base.BaseContext;
import com.alnero.etc.entity.AppInfo;

/**
 * SharedPreferences
 */
public class MySharedPreferences {

	/**
	 * The strings below are the names under which values are persisted; renaming one leaves the
	 * value already on the device under the old name, and readers then get the default.
	 */
	private static String SP_MAINTAB_SEL = "mainTabSel";
	private static String SP_MAINTAB_LOGINTYPE = "loginType";
	public static String ETCCARDCOUNT = "etcCardCount";
	/**
	 * getETCCardNo and setETCCardNo read and write this key, so both must keep using the same
	 * field.
	 */
	private static String SP_ETCCARDNO = "";
	public static String ACCOUNTBANLANCE = "accountbanlance";
	private static String SP_MAPSELECT = "mapSelect";
	/* 是否已显示读取圈存提示 */
	public static String KEY_READ_QUANCUN_TIPS = "readQuncunTips";
	public static String APP_SIZE = "etcAppSize";
	public static String VERSION_NAME = "etcVersionName";
	public static String VERSION_CODE = "etcVersionCode";
	public static String VERSION_CODE_LOCAL = "etcVersionCodeLocal";
	public static String GUSTURELOCK_ISOPEN = "gusturelockisopen";
	public static String GUSTURELOCK_PWD = "gusturelockpassword";
	public static String GUSTURELOCK_LOCKED = "gusturelocklocked";

	public static String YUYUEHANDLER_CACHEDATA_GR = "yuyuehandlercachedatagr";
	public static String YUYUEHANDLER_CACHEDATA_QY = "yuyuehandlercachedataqy";
	public static String YUYUEHANDLER_BRANCH_GR = "yuyuehandlerbranchgr";
	public static String YUYUEHANDLER_BRANCH_QY = "yuyuehandlerbranchqy";

	public static String LOCAL_LOGIN_TYPE = "localLoginType";
	public static String LOCAL_LOGIN_NAME = "localLoginName";
	public static String LOCAL_LOGIN_PWD = "localLoginPwd";

	/**
	 * Holds the last handle fetched by getSp(). It is overwritten on every call and nulled by the
	 * read-tips methods, so code should reach the preferences through getSp() rather than this
	 * field.
	 */
	static SharedPreferences sp;

	/**
	 * Fetches the file again on each call, in MODE_PRIVATE, and refreshes sp as a side effect.
	 */
	public static SharedPreferences getSp() {
		sp = MyApplication.getInstance().getSharedPreferences(Contants.NAMESPACE, Context.MODE_PRIVATE);
		return sp;
	}

	public static void setMapSelect(String select) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(SP_MAPSELECT, select);
		// commit() writes synchronously before it returns, so a getter called right afterwards
		// sees the new value.
		editor.commit();
	}

	public static String getMapSelect() {
		sp = getSp();
		// Returns null until a map selection has been saved.
		return sp.getString(SP_MAPSELECT, null);
	}

	public static void setMainTabSel(int sel) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putInt(SP_MAINTAB_SEL, sel);
		editor.commit();
	}

	public static int getMainTabSel() {
		sp = getSp();
		// Returns 0 both before any tab is saved and after clearMainTabSel removes the key.
		return sp.getInt(SP_MAINTAB_SEL, 0);
	}

	public static void clearMainTabSel() {
		SharedPreferences.Editor editor = getSp().edit();
		editor.remove(SP_MAINTAB_SEL);
		editor.commit();
	}

	public static void setAccountBanlance(String balance) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(ACCOUNTBANLANCE, balance);
		editor.commit();
	}

	public static String getAccountBanlance() {
		sp = getSp();
		// An absent balance comes back as the string "0.00" rather than null.
		return sp.getString(ACCOUNTBANLANCE, "0.00");
	}

	public static void clearAccountBanlance() {
		SharedPreferences.Editor editor = getSp().edit();
		editor.remove(ACCOUNTBANLANCE);
		editor.commit();
	}

	public static void setCardCount(int count) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putInt(ETCCARDCOUNT, count);
		editor.commit();
	}

	public static int getCardCount() {
		sp = getSp();
		// Returns 0 both when no count was ever saved and after clearCardCount.
		return sp.getInt(ETCCARDCOUNT, 0);
	}

	public static void clearCardCount() {
		SharedPreferences.Editor editor = getSp().edit();
		editor.remove(ETCCARDCOUNT);
		editor.commit();
	}

	/** 记录登陆类型 */
	public static void saveLoginType(int type) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putInt(SP_MAINTAB_LOGINTYPE, type);
		// After the commit, the type is also pushed into BaseContext so in-memory readers see it;
		// clearLoginType removes only the stored key and leaves that copy unchanged.
		editor.commit();
		/* 应用上下文 */
		BaseContext.setLoginType(type);
		
	}

	public static int getLoginType() {
		sp = getSp();
		return sp.getInt(SP_MAINTAB_LOGINTYPE, 0);
	}

	public static void clearLoginType() {
		SharedPreferences.Editor editor = getSp().edit();
		editor.remove(SP_MAINTAB_LOGINTYPE);
		editor.commit();
	}

	public static void setReadQuanCunTips(Context context) {
		SharedPreferences.Editor editor = getSp().edit();
		// The flag is only ever set to true; no method here resets it.
		editor.putBoolean(KEY_READ_QUANCUN_TIPS, true);
		editor.commit();
		sp = null;
	}

	public static boolean getReadQuanCunTips(Context context) {
		sp = getSp();
		// false means the key was never written, which is the state before setReadQuanCunTips
		// runs.
		boolean isShow = sp.getBoolean(KEY_READ_QUANCUN_TIPS, false);
		sp = null;
		return isShow;
	}

	/**
	 * 设置App新版本号，大小
	 * 
	 * @param versionInfo
	 */
	public static void setVersionInfo(AppInfo versionInfo) {
		SharedPreferences.Editor editor = getSp().edit();
		// All three version fields go into one editor and one commit, so they are stored together.
		editor.putString(VERSION_NAME, versionInfo.getVersionName());
		editor.putInt(VERSION_CODE, versionInfo.getVersionCode());
		editor.putLong(APP_SIZE, versionInfo.getAppSize());
		editor.commit();
	}

	public static AppInfo getVersionInfo() {
		AppInfo versionInfo = new AppInfo();
		sp = getSp();
		// Missing keys yield an empty name, code 0 and size 0, so a non-null AppInfo is returned
		// even before setVersionInfo has run.
		versionInfo.setVersionName(sp.getString(VERSION_NAME, ""));
		versionInfo.setVersionCode(sp.getInt(VERSION_CODE, 0));
		versionInfo.setAppSize(sp.getLong(APP_SIZE, 0));
		return versionInfo;
	}

	/**
	 * 设置本地保存的版本号
	 * 
	 * @param versionCode
	 */
	public static void setLocalVersionCode(int versionCode) {
		SharedPreferences.Editor editor = getSp().edit();
		// Kept under its own key, apart from VERSION_CODE written by setVersionInfo, so the two
		// codes can be compared.
		editor.putInt(VERSION_CODE_LOCAL, versionCode);
		editor.commit();
	}

	public static int getLocalVersionCode() {
		sp = getSp();
		return sp.getInt(VERSION_CODE_LOCAL, 0);
	}

	/** 设置手势锁是否打开 */
	public static void setGustureLockState(boolean isOpen) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putBoolean(GUSTURELOCK_ISOPEN, isOpen);
		editor.commit();
	}

	/** 获取手势锁是否开启 */
	public static boolean getGustureLockState() {
		sp = getSp();
		// Both gesture-lock flags read as false when unset.
		return sp.getBoolean(GUSTURELOCK_ISOPEN, false);
	}

	/** 设置手势锁是否被锁定 */
	public static void setGustureLockIsLocked(boolean isLocked) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putBoolean(GUSTURELOCK_LOCKED, isLocked);
		editor.commit();
	}

	/** 获取手势锁是否被锁定 */
	public static boolean getGustureLockIsLocked() {
		sp = getSp();
		return sp.getBoolean(GUSTURELOCK_LOCKED, false);
	}

	/** 设置手势密码 */
	public static void setGustureLockPwd(String password) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(GUSTURELOCK_PWD, password);
		editor.commit();
	}

	/** 获取手势密码 */
	public static String getGustureLockPwd() {
		sp = getSp();
		// Returns null when no gesture password has been stored.
		return sp.getString(GUSTURELOCK_PWD, null);
	}

	public static void setIsOpenLotto(boolean isopen) {
		SharedPreferences.Editor editor = getSp().edit();
		// This key and "menuHeight" are string literals rather than constants, so their spelling
		// must match in the setter and the getter.
		editor.putBoolean("isopenlotto", isopen);
		editor.commit();
	}

	public static boolean getIsOpenLotto() {
		sp = getSp();
		return sp.getBoolean("isopenlotto", false);
	}

	public static void saveMenuHeight(int height) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putInt("menuHeight", height);
		editor.commit();
	}

	public static int getMenuHeight() {
		sp = getSp();
		return sp.getInt("menuHeight", 0);
	}

	/**
	 * The GR and QY variants use separate keys, so the two caches and the two branch values never
	 * overwrite each other.
	 */
	public static void setYuyueHanlderCacheGR(String data) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(YUYUEHANDLER_CACHEDATA_GR, data);
		editor.commit();
	}

	public static String getYuyueHanlderCacheGR() {
		// Each of these cache and branch getters returns null when nothing has been stored.
		return getSp().getString(YUYUEHANDLER_CACHEDATA_GR, null);
	}

	public static void setYuyueHanlderCacheQY(String data) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(YUYUEHANDLER_CACHEDATA_QY, data);
		editor.commit();
	}

	public static String getYuyueHanlderCacheQY() {
		return getSp().getString(YUYUEHANDLER_CACHEDATA_QY, null);
	}

	public static void setYuyueBranchGR(String branch) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(YUYUEHANDLER_BRANCH_GR, branch);
		editor.commit();
	}

	public static String getYuyueBranchGR() {
		return getSp().getString(YUYUEHANDLER_BRANCH_GR, null);
	}

	public static void setYuyueBranchQY(String branch) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(YUYUEHANDLER_BRANCH_QY, branch);
		editor.commit();
	}

	public static String getYuyueBranchQY() {
		return getSp().getString(YUYUEHANDLER_BRANCH_QY, null);
	}

	public static String getETCCardNo() {
		return getSp().getString(SP_ETCCARDNO, null);
	}

	public static void setETCCardNo(String etccardno) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(SP_ETCCARDNO, etccardno);
		editor.commit();
	}

	public static int getLocalLoginType() {
		return getSp().getInt(LOCAL_LOGIN_TYPE, 0);
	}

	public static void setLocalLoginType(int loginType) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putInt(LOCAL_LOGIN_TYPE, loginType);
		editor.commit();
	}

	public static String getLocalLoginName() {
		// The login name and password default to "" rather than null.
		return getSp().getString(LOCAL_LOGIN_NAME, "");
	}

	public static void setLocalLoginName(String loginname) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(LOCAL_LOGIN_NAME, loginname);
		editor.commit();
	}

	public static String getLocalLoginPwd() {
		return getSp().getString(LOCAL_LOGIN_PWD, "");
	}

	public static void setLocalLoginPwd(String loginpwd) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(LOCAL_LOGIN_PWD, loginpwd);
		editor.commit();
	}

	public static void clearLocalLoginInfo() {
		// Writes the defaults instead of removing the keys, so afterwards the getters return 0 and
		// "", the same as for never-saved keys. Each setter commits on its own, so the three
		// resets are three separate writes.
		setLocalLoginType(0);
		setLocalLoginName("");
		setLocalLoginPwd("");
	}
}
