/*
 * Settings screen that turns the gesture lock on or off and opens the pattern editor. isOpen
 * mirrors the state stored in MySharedPreferences. Each toggle flips it, stores it, and shows the
 * update button only while it is on. onResume reloads the stored state, so changes made on other
 * screens appear when the user returns.
 */
package com.alnero.etc.activity.personalcenter.setting.gusturelock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;

/**
 * 手势密码锁定界面
 * 1.开启或关闭手势密码锁
 * 2.进入手势密码设置
 */
public class GustureLockActivity extends BaseActivity implements View.OnClickListener{

	ImageButton gustureLockIb;
	Button updateBtn;
	boolean isOpen;
	ImageView backIv;
	TextView head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gusture_lock);
		init();
	}

	public void init(){
		head=(TextView)findView(R.id.tvHead);
		head.setText("手势密码锁定");
		backIv=(ImageView)findView(R.id.ibBack);
		backIv.setOnClickListener(this);

		gustureLockIb=(ImageButton)findView(R.id.gustureLock_settingIb);
		gustureLockIb.setOnClickListener(this);
		updateBtn=(Button)findView(R.id.gustureLock_updateBtn);
		updateBtn.setOnClickListener(this);
		// The same load is repeated in onResume, which runs right after onCreate.
		checkGustureLockIsOpen(MySharedPreferences.getGustureLockState());
	}

	@Override
	public void onClick(View v) {
		if(gustureLockIb==v){
			// Each click writes the new value immediately, so the stored state follows every
			// toggle.
			if(!isOpen){
				gustureLockIb.setBackgroundResource(R.drawable.toggle_btn_on_background);
				updateBtn.setVisibility(View.VISIBLE);
				isOpen=true;
				MySharedPreferences.setGustureLockState(isOpen);
			}else{
				gustureLockIb.setBackgroundResource(R.drawable.toggle_btn_off_background);
				updateBtn.setVisibility(View.GONE);
				isOpen=false;
				MySharedPreferences.setGustureLockState(isOpen);
			}
		}else if(updateBtn==v){
			skipToNextActivity(GestureEditActivity.class, false);
		}else if(backIv==v){
			finish();
		}
	}

	/**
	 * Sets isOpen as well as the views, so the next click toggles from the stored value.
	 */
	private void checkGustureLockIsOpen(boolean gustureLockState){
		isOpen=gustureLockState;
		if(gustureLockState){
			updateBtn.setVisibility(View.VISIBLE);
			gustureLockIb.setBackgroundResource(R.drawable.toggle_btn_on_background);
		}else{
			updateBtn.setVisibility(View.GONE);
			gustureLockIb.setBackgroundResource(R.drawable.toggle_btn_off_background);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up state written while another screen was in front, such as GestureEditActivity
		// setting the lock state to true after a new pattern.
		checkGustureLockIsOpen(MySharedPreferences.getGustureLockState());
	}
}
