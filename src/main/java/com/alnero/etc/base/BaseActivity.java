/*
 * Abstract base for the app's activities, giving shared lifecycle handling and helpers. onCreate
 * registers the activity with MyApplication and starts a screen observer that may open the gesture
 * verification screen when the screen turns off. onStart, onResume and onStop share one boolean
 * stored in SharedPreferences so that returning from the background triggers mApp.verify().
 * Subclasses that want the loading/content toggle must call setLoadingView before the show and
 * fail methods, since those use the views it looks up. Other methods wrap activity navigation, the
 * keyboard, network checks, web service tasks, sign-out and small formatting jobs.
 */
package com.alnero.etc.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnero.etc.MyApplication;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.activity.personalcenter.setting.gusturelock.GestureVerifyActivity;
import com.alnero.etc.entity.AdviceEntity;
import com.alnero.etc.entity.AppInfo;
import com.alnero.etc.entity.CardAccountEntity;
import com.alnero.etc.entity.UserAccount;
import com.alnero.etc.entity.UserAccountEntity;
import com.alnero.etc.push.JPushHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public abstract class BaseActivity extends FragmentActivity {
	
	private TextView tvLoadTips;
	private ProgressBar pbLoadData;
	private Button btnReload;
	private View vLoadDataView;
	private View vShowDataView;
    /**
     * Self-reference used wherever a Context or the activity itself is needed, including inside
     * anonymous classes.
     */
    protected BaseActivity CTX = this;
    public MyApplication mApp;
	protected LayoutInflater inflater;
 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mApp = (MyApplication) getApplication();
		// Paired with removeActivity in onDestroy, so MyApplication's list holds only activities
		// that have not been destroyed.
		MyApplication.addActivity(CTX);
        
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Keeps the keyboard hidden when the window opens, and pans the window instead of resizing
		// it when the keyboard does appear.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);		
        init(savedInstanceState);
        


	}
	/**
	 * Looks up the content view and the loading panel with its progress bar, tip text and reload
	 * button. It must run after setContentView and before any show or fail method, or those
	 * methods hit null fields.
	 */
	protected final void setLoadingView(int showDataViewId,int loadDataViewId){
		vShowDataView=findViewById(showDataViewId);
		vLoadDataView=findViewById(loadDataViewId);
		pbLoadData=(ProgressBar)vLoadDataView.findViewById(R.id.pbLoadData);
		tvLoadTips=(TextView)vLoadDataView.findViewById(R.id.tvLoadTips);
		btnReload=(Button)vLoadDataView.findViewById(R.id.btnReload);
	}
	
	protected final void showLoadingView(){
		vShowDataView.setVisibility(View.GONE);
		vLoadDataView.setVisibility(View.VISIBLE);
		pbLoadData.setVisibility(View.VISIBLE);
		setLoadTipsText("加载中...");
		btnReload.setVisibility(View.GONE);
	}
	
	protected final void showShowDataView(){
		vShowDataView.setVisibility(View.VISIBLE);
		vLoadDataView.setVisibility(View.GONE);
		
	}
	
	protected final void onLoadFailed(String failedTips){
		// INVISIBLE rather than GONE keeps the bar's space, so the tip text and reload button do
		// not shift.
		pbLoadData.setVisibility(View.INVISIBLE);
		setLoadTipsText(failedTips);
		btnReload.setVisibility(View.VISIBLE);
	}
	

	protected final void onLoadFailed(){
		onLoadFailed("加载失败");
	}
	
	protected final void setLoadTipsText(String tips){
		tvLoadTips.setText(tips);
	}
	private ScreenObserver mScreenObserver;

	/**
	 * Every BaseActivity instance owns its own observer, which onDestroy stops.
	 */
	private void init(Bundle savedInstanceState) {
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			
			@Override
			public void onScreenStateChange(boolean isScreenOn) {
				if (isScreenOn) {
					doSomethingOnScreenOn();
				} else {
					doSomethingOnScreenOff();
				}
			}
		});
	}
	
	private void doSomethingOnScreenOn() {
	}
	
	private void doSomethingOnScreenOff() {
		// Opens the verify screen only when the gesture lock is on and it is not already showing.
		// NEW_TASK is set because the intent is started from the application context.
		if(MySharedPreferences.getGustureLockState() && !GestureVerifyActivity.IS_SHOW){
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), GestureVerifyActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Unchecked cast: the type is inferred from the assignment, so a mismatched id fails with
	 * ClassCastException at the caller.
	 */
	protected <A extends View> A findView(int id)
	{
		return (A)findViewById(id);
	}
	
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Shared across all activities through the preference file, not per instance. A stored false
	 * means the app went to the background; a missing key also reads as false, so the first start
	 * calls verify too.
	 */
	boolean isForeGround = true;	
	String ISFOREGROUND_KEY = "ISFOREGROUND_KEY";

	protected void onStart() {
		super.onStart();
		// When the flag is false, verify runs once and the flag is set back to true, so the later
		// onResume of the same return finds true and does not verify again.
		isForeGround = getBooleanInfof(CTX, ISFOREGROUND_KEY);
		if (!isForeGround) {
			if (isVerify()) {
				mApp.verify();
			}
		}
		if (!isForeGround) {
			saveBoolean(CTX, ISFOREGROUND_KEY, true);
		}
	}
	
	protected void onResume() {
		super.onResume();
		isForeGround = getBooleanInfof(CTX, ISFOREGROUND_KEY);
		if (!isForeGround) {
			if (isVerify()) {
				mApp.verify();
			}

		}
		if (!isForeGround) {
			saveBoolean(CTX, ISFOREGROUND_KEY, true);
		}
	}
	
	protected void onStop() {
		super.onStop();
		// Only a move to the background is recorded. Moving between activities of a foreground app
		// leaves the stored true untouched.
		isForeGround = mApp.isRunningForeground(CTX);
		if (!isForeGround) {
			saveBoolean(CTX, ISFOREGROUND_KEY, isForeGround);
		}
	}

	/**
	 * Name of the private preference file that holds the foreground flag.
	 */
	private String SPNAME = "SPNAME";
	public void saveBoolean(Context context, String Key, Boolean data) {
		SharedPreferences sp = context.getSharedPreferences(SPNAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(Key, data).commit();
		return;
	}
	
	public Boolean getBooleanInfof(Context context, String Key) {
		SharedPreferences sp = context.getSharedPreferences(SPNAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(Key, false);
	}

	protected void onPause() {
		super.onPause();
	}

	
	public boolean isVerify() {
		return isVerify;
	}
	
	public void setVerify(boolean isVerify) {
		this.isVerify = isVerify;
	}
	
	/**
	 * Lets a subclass opt out of the background-return verify in onStart and onResume. It defaults
	 * to true.
	 */
	private boolean isVerify = true;
	
	protected void onDestroy() {
		super.onDestroy();
		mScreenObserver.stopScreenStateUpdate();
		MyApplication.removeActivity(CTX);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch on any BaseActivity refreshes the application's last-touch time before
		// normal dispatch.
		mApp.setLastTouchTime();
        return super.dispatchTouchEvent(ev);		
	}
	
	/**
	 * Returns null when the package lookup fails; otherwise it returns the version name and code
	 * of this app.
	 */
	public AppInfo getAppInfo(){
		PackageManager packageManager = getPackageManager();
		AppInfo appInfo=null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			if (packInfo!=null) {
				appInfo=new AppInfo();
				appInfo.setVersionName(packInfo.versionName);
				appInfo.setVersionCode(packInfo.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}
	
	/**
	 * The skipTo helpers below start the target first and then, if asked, finish this activity,
	 * which removes it from the back stack. Overloads that cast a value to Serializable throw
	 * ClassCastException for values that are not serializable.
	 */
	public void skipToNextActivity(Class<?> cls,boolean isFinishThis){
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		startActivity(intent);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityForResult(Class<?> cls,boolean isFinishThis,int requestCode){
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		startActivityForResult(intent, requestCode);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityForResultExtra(Class<?> cls,boolean isFinishThis,String key,Object value,int requestCode){
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		intent.putExtra(key, (Serializable)value);
		startActivityForResult(intent, requestCode);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityForResultExtra(Class<?> cls,boolean isFinishThis,String key,Bundle value,int requestCode){
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		intent.putExtra(key, value);
		startActivityForResult(intent, requestCode);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityForResultExtra(Class<?> cls,boolean isFinishThis,String key,int P,int requestCode){
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		intent.putExtra(key, P);
		startActivityForResult(intent, requestCode);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityExtra(Class<?> cls,boolean isFinishThis,String key,Object data){
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		intent.putExtra(key, (Serializable)data);
		startActivity(intent);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityExtra(Class<?> cls,boolean isFinishThis,String key,String string)
	{
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		intent.putExtra(key, string);
		startActivity(intent);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	/**
	 * The caller's intent is reused, so extras already put on it are sent along, and its target
	 * class is overwritten.
	 */
	public void skipToNextActivityExtra(Class<?> cls,boolean isFinishThis,Intent intent)
	{
		intent.setClass(CTX, cls);
		startActivity(intent);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityExtra(Class<?> cls,boolean isFinishThis,String key,boolean state)
	{
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		intent.putExtra(key, state);
		startActivity(intent);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityExtra(Class<?> cls,boolean isFinishThis,String key1,Bundle data,String key2,Object data2){
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		intent.putExtra(key1, data);
		intent.putExtra(key2, (Serializable)data2);
		startActivity(intent);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityExtra(Class<?> cls,boolean isFinishThis,String key,Bundle data){
		Intent intent=new Intent();
		intent.setClass(CTX, cls);
		intent.putExtra(key, data);
		startActivity(intent);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityObject(Class<?> cls,boolean isFinishThis,String key,Object data)
	{

	    // Wrapping the value in a Bundle before putExtras still leaves it readable on the other
	    // side under the same key.
	    Intent intent = new Intent(CTX, cls);
	    Bundle b=new Bundle();
	    b.putSerializable(key, (Serializable)data);
	    intent.putExtras(b);
	    startActivity(intent);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void skipToNextActivityObjectResult(Class<?> cls,boolean isFinishThis,String key,Object data,int requestCode)
	{

	    Intent intent = new Intent(CTX, cls);
	    Bundle b=new Bundle();
	    b.putSerializable(key, (Serializable)data);
	    intent.putExtras(b);
	    startActivityForResult(intent, requestCode);
		if (isFinishThis) {
			CTX.finish();
		}
	}
	public void KeyBoardCancle(){
	// peekDecorView returns null before the window's views exist, and in that case there is
	// nothing to hide.
	View view = getWindow().peekDecorView();
	if (view != null) {
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	}
	public void keyBoardChange(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(imm.isActive()){
		  // Toggles, so it shows the keyboard when hidden and hides it when shown.
		  imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public boolean isNetworkConnected() {
		try {
		// Any failure, such as a missing service or permission, is reported as not connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
		return (netWorkInfo != null && netWorkInfo.isConnected());
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Hashes the UTF-8 bytes and writes each digest byte as two hex digits, then uppercases the
	 * result. For example, byte 0x0A gives "a", which is padded to "0a" and ends as "0A", so the
	 * result always has 32 characters.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString().toUpperCase();
	}
	
	public boolean isNull(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * THREAD_POOL_EXECUTOR lets calls run in parallel instead of queuing on AsyncTask's serial
	 * default. The handler is handed to BaseWebService, and the returned task lets callers cancel
	 * it.
	 */
	public static AsyncTask startWebService(Handler handler,String methodName,JSONObject params){
		return new BaseWebService(params, handler, methodName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	public static AsyncTask startWebService(Handler handler,String methodName,JSONObject params,String tag){
		return new BaseWebService(params, handler,methodName,tag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	public static AsyncTask startWebService(Handler handler,String methodName,String tag){
		return new BaseWebService(handler, methodName, tag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void setFocus(View view){
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.requestFocusFromTouch();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("TAG", "onConfigurationChanged");
	}
	
	/**
	 * Clears the push state, cached preferences, the four stored LitePal tables and the in-memory
	 * login in BaseContext. When canGoYouKe is true, all activities are closed after 500 ms. The
	 * Handler binds to the calling thread's Looper, so this must run on a thread that has one,
	 * such as the main thread.
	 */
	public void quitetc(boolean canGoYouKe){
		JPushHelper.clear(CTX);
		MySharedPreferences.clearLoginType();
		MySharedPreferences.clearAccountBanlance();
		MySharedPreferences.clearCardCount();
		MySharedPreferences.setYuyueHanlderCacheGR(null);
		MySharedPreferences.setYuyueHanlderCacheQY(null);
		DataSupport.deleteAll(UserAccount.class);
		DataSupport.deleteAll(UserAccountEntity.class);
		DataSupport.deleteAll(CardAccountEntity.class);
		DataSupport.deleteAll(AdviceEntity.class);
		BaseContext.signOut();
		
		if (canGoYouKe) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					MyApplication.getInstance();
					MyApplication.exitAllActivity(CTX);
				}
			}, 500);
		}
		
	}
	
	/**
	 * Requires a TextView with id tvHead in the current layout.
	 */
	protected void setHeadText(String tips){
		((TextView)findViewById(R.id.tvHead)).setText(tips);
	}
	
	protected void enabledBackBtn(){
		// If the layout has no ibBack, findViewById returns null and the resulting exception is
		// swallowed, so calling this is harmless there.
		try {
			findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
		}
	}
	
	public Spinner getSP(int id,String[] datas){
		Spinner spinner=findView(id);
		// The closed spinner uses the platform item layout, while the open list uses the app's own
		// dropdown layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(CTX, android.R.layout.simple_spinner_dropdown_item, datas);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
	}
	public static String[] convert(List<String> aList){
        return aList.toArray(new String[aList.size()]);
	}
	
	
	/**
	 * Always two decimals, for example 5f gives "5.00" and 0.5f gives "0.50".
	 */
	public static String dcmFormat(float f) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(f);
	}
	
	/**
	 * Drops the first four characters, so "12345678" becomes "5678". Null input or input shorter
	 * than four characters returns null.
	 */
	public static String subCPUno(String CPUno) {
		try {
			return CPUno.substring(4);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts "yyyy/MM/dd HH:mm:ss" text to "yyyy-MM-dd HH:mm:ss". Text that does not parse
	 * returns an empty string.
	 */
	public String dateChange(String date) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String oldTime = null;
		try {
			oldTime = format1.format(format2.parse(date));
		} catch (ParseException e) {
			return "";
		}
		return oldTime;

	}

	/**
	 * Codes 0 through 3 each map to a bracketed one-character colour label; any other code gives
	 * an empty string.
	 */
	public String getCarColor(int color){
		if (color==0) {
			return "[蓝]";
		}else if (color==1) {
			return "[黄]";
		}else if (color==2) {
			return "[黑]";
		}else if (color==3) {
			return "[白]";
		}else {
			return "";
		}
	}
}
