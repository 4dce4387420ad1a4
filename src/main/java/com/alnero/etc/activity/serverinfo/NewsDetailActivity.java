/*
 * Shows one news or announcement item passed in through the launching Intent: onCreate inflates
 * the layout and calls init, which reads the serialized entity under the "serverinfo" key, fills
 * the title and time views, renders the HTML body in a WebView and sets the header text from the
 * item's numeric type.
 */
package com.alnero.etc.activity.serverinfo;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.ServerInfoEntity;

/**
 * 新闻详情
 *
 */
public class NewsDetailActivity extends BaseActivity {
	TextView news,time;
	ServerInfoEntity serverInfo;
	LinearLayout infoLayout;
	int progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the window when the soft keyboard opens instead of panning the content.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_news_detail);
		init();
		infoLayout=(LinearLayout)findView(R.id.newsdetail_infoLayout);
	}
	
	/**
	 * 初始化界面
	 */
	public void init() {
		news=(TextView)findViewById(R.id.newsdetail_news);
		time=(TextView)findViewById(R.id.newsdetail_time);
		//取得serverInfoEntity
		serverInfo=(ServerInfoEntity)this.getIntent().getSerializableExtra("serverinfo");
		news.setText(serverInfo.getTitle());
		time.setText(serverInfo.getTime());
		 WebView wv1=(WebView)findViewById(R.id.wv1);
		 wv1.getSettings().setDefaultTextEncodingName("UTF-8"); 
		 // Scripts in the HTML body stay off; relative image or link paths in the content are
		 // resolved against the base URL given to loadDataWithBaseURL.
		 wv1.getSettings().setJavaScriptEnabled(false);
		 
		 /*
		  * 标签 图片链接  //baseurl 如果不是绝对路径 就拼上一个
		  * 如果是绝对路径直接把它加上
		  */
		 wv1.loadDataWithBaseURL("https://admin.portal.example/"
				 ,serverInfo.getContent(), "text/html", "charset=UTF-8", null);
		setHeadText(getServerInfoType(serverInfo.getType()));
		enabledBackBtn();
	}
	/**
	 * 获取高速公告类型
	 */
	public String getServerInfoType(int type)
	{
		// Maps types 1 to 4 to their category labels; any other value returns null, and that null
		// is what setHeadText receives.
		switch (type) {
		case 1:
			return "新闻动态";
		case 2:
			return "重要公告";
		case 3:
			return "服务指南";
		case 4:
			return "政策法规";
		default:
				return null;
		}
	}
}
