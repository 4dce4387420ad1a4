/*
 * Entry screen for bookings. It shows three booking reminders and opens the individual or company
 * booking form only after the user ticks the agreement box. The checkbox listener stores its state
 * in mIsChecked and switches both buttons between coloured and grey backgrounds, and onClick reads
 * that flag. The notice button opens TipsActivity whether or not the box is ticked.
 */
package com.alnero.etc.activity.yuyuehandler;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;

public class YuyueHandlerActivity extends BaseGestureActivty {
    
    CheckBox cb;
    /**
     * Only the checkbox listener changes this flag, and onClick reads it.
     */
    boolean mIsChecked = false;

    @Override
    protected void onCreate(Bundle onSaveInstanceState) {
        super.onCreate(onSaveInstanceState);
        setContentView(R.layout.activity_yuyue_handler, getString(R.string.main_yuyue));
        
        cb = (CheckBox) findViewById(R.id.cb);
        
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsChecked = isChecked;
                // The coloured backgrounds only show the enabled state; the buttons stay
                // clickable, and onClick does the actual check.
                if(isChecked){
                    findViewById(R.id.btnGR).setBackgroundResource(R.drawable.sel_green_btn_bg);
                    findViewById(R.id.btnQY).setBackgroundResource(R.drawable.sel_blue_btn_bg);
                } else {
                    findViewById(R.id.btnGR).setBackgroundResource(R.drawable.shape_gary_btn);
                    findViewById(R.id.btnQY).setBackgroundResource(R.drawable.shape_gary_btn);
                }
            }
        });
        
	TextView tv = (TextView) findViewById(R.id.tv1);
	tv.setText(Html.fromHtml("<strong>1</strong>、为减少您在服务网点排队等候的时间，请如实填写姓名、车牌号码、身份证号、联系手机、预约办理时间、预约服务网点等内容。<br /><strong>2</strong>、预约成功后，请在预约指定时间前往服务网点办理相关业务。<br /><strong>3</strong>、预约办理时间以服务网点工作时间为准。"));
    }
    
    public void onClick(View view){
	
	// The notice is handled before the agreement check, so it can be read before agreeing.
	if (view.getId() == R.id.btnYYXZ) {
	    startActivity(new Intent(this, TipsActivity.class));
	    return;
	}
	
	if (!mIsChecked) {
	    Toast.makeText(this, "请先同意预约提醒", Toast.LENGTH_SHORT).show();
	    return;
	} 
	
	switch (view.getId()) {
	case R.id.btnGR:
	    startActivity(new Intent(this, YuyueHandlerGRActivity.class));
	    // Finishing removes this screen from the back stack, so going back from the form skips the
	    // agreement step.
	    finish();
	    break;
	case R.id.btnQY:
	    startActivity(new Intent(this, YuyueHandlerQYActivity.class));
	    finish();
	    break;

	default:
	    break;
	}
    }
}
