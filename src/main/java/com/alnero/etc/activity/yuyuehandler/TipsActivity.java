/*
 * Shows the booking notice as HTML in one text view. onCreate first sets a built-in HTML version;
 * readFromRaw then replaces it with the text of a raw resource when that can be read. If reading
 * throws, the exception is printed and the built-in text stays. readText decodes the stream as
 * GBK, joins its lines with newline characters and closes the stream in every case.
 */
package com.alnero.etc.activity.yuyuehandler;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TipsActivity extends BaseGestureActivty {
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_yuyue_tips, "预约须知");
	((TextView)findViewById(R.id.tv1)).setText(Html.fromHtml("<p><span style=\"line-height:1.5;font-size:16px;\"><strong>（一）与银行账户绑定方式(下称记账用户)</strong></span><p><strong><span style=\"font-size:14px;\">个人用户</span></strong><br />1.携带<strong>个人身份证</strong>、<strong>车辆行驶证原件</strong>及<strong>复印件</strong>到指定银行或市服务处办理“信用卡代理高速公路不停车收费业务申请表”（含银行代理支付高速公路不停车收费款项授权委托书）。<br />2.凭生效的“信用卡代理高速公路不停车收费业务申请表”和<strong>个人信用卡</strong>、<strong>身份证</strong>、<strong>车辆行驶证原件</strong>及<strong>复印件</strong>到服务网点办理不停车收费申请业务。	</p>	<p>		<strong><span style=\"font-size:14px;\">单位用户 </span></strong><br />1. 携带<strong>营业执照</strong>或<strong>组织机构代码证</strong>、<strong>经办人身份证</strong>、<strong>车辆行驶证原件</strong>及<strong>复印件</strong>到指定银行办理“浙江省高速公路不停车收费委托收款协议书”、“浙江省高速公路不停车收费委托收款业务付款授权书”。<br />2. 凭生效的“<strong>浙江省高速公路不停车收费委托收款协议书</strong>”、“<strong>浙江省高速公路不停车收费委托收款业务付款授权书</strong>”和<strong>营业执照或组织机构代码证</strong>、<strong>经办</strong><strong>人身份证</strong>、<strong>车辆行驶证原件</strong>及<strong>复印件</strong>到服务网点办理不停车收费申请业务。	</p><br /><strong><span style=\"font-size:16px;\">（二）在通行卡中预存资金方式(下称储值用户)</span></strong> 	<p>	单位用户需携带<strong>营业执照</strong>或<strong>组织机构代码证</strong>、<strong>经办人身份证</strong>、<strong>车辆行驶证原件</strong>及<strong>复印件</strong>，个人用户需携带<strong>个人身份证</strong>、<strong>车辆行驶证原件</strong>及<strong>复印件</strong>到银行服务网点办理不停车收费申请业务。	</p>"));
	// Runs after the built-in text is set, so that text is what the screen keeps if the resource
	// read fails.
	readFromRaw();
    }
    
    private void readFromRaw() {
	//读取原始资源文件
	try {
	    // Html.fromHtml treats the newlines that readText adds as plain whitespace, so visible
	    // line breaks must come from tags in the resource.
	    String str  = readText(getResources().openRawResource(R.raw.yyxz));
	    
	    ((TextView)findViewById(R.id.tv1)).setText(Html.fromHtml(str));
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    
    private String readText(InputStream inputStream) throws Exception{
	
	try {
	// The resource is decoded as GBK; a file saved in another encoding would show garbled
	// characters.
	InputStreamReader inputReader = new InputStreamReader( inputStream, "gbk" );
	BufferedReader bufReader = new BufferedReader(inputReader);
	String line="";
	StringBuffer result = new StringBuffer("");
	// readLine strips line endings, so a newline is appended after each line; an empty resource
	// gives an empty string.
	while (true) {
	    line = bufReader.readLine();
	    if (line == null)
		break;

	    result.append(line);
	    result.append("\n");
	}
	return result.toString();
	} finally {
	    // Runs in finally, so the raw resource stream is closed even when decoding throws.
	    inputStream.close();
	}
    }
}
