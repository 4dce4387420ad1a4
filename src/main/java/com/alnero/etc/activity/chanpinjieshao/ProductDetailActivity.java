/*
 * Shows one product handed over as the Parcelable "data" extra: name, time, HTML content rendered
 * as styled text, and a picture. With a network connection, a background thread downloads the
 * image into the shared imageBitmap field and posts WHAT_LOAD_IMAGE_FINISH to mHandler. The
 * handler then sets that bitmap as the picture's background. A null download or an exception puts
 * the placeholder drawable in the field instead. Without a network, the placeholder is set
 * directly and WHAT_NOT_NET posts a toast. onDestroy recycles whatever bitmap the field finally
 * holds.
 */
package com.alnero.etc.activity.chanpinjieshao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.entity.ProductEntity;
import com.alnero.etc.utils.ImageHelper;
import com.alnero.etc.utils.NetworkHelper;
import com.alnero.support.utils.ToastHelper;

public class ProductDetailActivity extends Activity implements
		View.OnClickListener {

	/** 加载图片的消息 */
	public static final int WHAT_LOAD_IMAGE_FINISH = 768;

	/** 无网络的消息 **/
	public static final int WHAT_NOT_NET = 769;

	protected Context mContext;

	/** 头部title */
	private TextView tvTitle;

	/** 返回键 */
	private ImageView ivBack;

	/** 产品名称 */
	private TextView tvProName;

	/** 产品内容 */
	private TextView tvProContent;

	/** 时间 */
	private TextView tvTime;

	/** 图片 */
	private ImageView ivPicture;

	private Handler mHandler;

	/** 从服务器上下载下来的图片 */
	Bitmap imageBitmap;

	/** 前一个activity传过来的数据 */
	private ProductEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		mContext = getApplicationContext();
		initView();
		// The handler is created on the main thread, so handleMessage runs there. It must exist
		// before startImageThread, because the download thread sends to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Reads the imageBitmap field that the download thread wrote. This message is sent
				// with either the downloaded bitmap or the placeholder.
				case WHAT_LOAD_IMAGE_FINISH:
					// 图片显示
					ivPicture
							.setBackgroundDrawable(new BitmapDrawable(
									imageBitmap));
					break;

				case WHAT_NOT_NET:
					ToastHelper.showToast(mContext, "无网络", Toast.LENGTH_SHORT);
					break;
				}
			}
		};

		// 接受从ProductIntroductionActivity传过来的Data
		Intent intent = getIntent();
		// entity must be read before startImageThread, whose thread calls entity.getImageUrl().
		entity = intent.getParcelableExtra("data");

		if (NetworkHelper.isNetworkConnected(this)) {
			startImageThread();
		} else {
			// In the offline path the placeholder goes in through setImageBitmap. The loaded path
			// instead uses setBackgroundDrawable, so the two paths fill different layers of the
			// ImageView.
			imageBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.duz);
			ivPicture.setImageBitmap(imageBitmap);
			Message message = new Message();
			message.what = WHAT_NOT_NET;
			mHandler.sendMessage(message);
		}

		// Concatenating with "" turns a null field into the text "null" rather than throwing.
		tvProName.setText(entity.getName() + "");
		tvTime.setText(entity.getTime() + "");
		// Html.fromHtml converts the markup in the content into styled text, so tags are rendered
		// rather than shown literally.
		tvProContent.setText(Html.fromHtml(entity.getContent() + ""));

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvHead);
		tvTitle.setText("产品介绍");

		ivBack = (ImageView) findViewById(R.id.ibBack);
		ivBack.setOnClickListener(this);

		tvProName = (TextView) findViewById(R.id.tv_product_detail_name);
		tvProContent = (TextView) findViewById(R.id.tv_product_detail_content);
		tvTime = (TextView) findViewById(R.id.tv_product_detail_time);
		ivPicture = (ImageView) findViewById(R.id.iv_product_detail_picture);
	}

	/**
	 * 获取网络图片的线程
	 */
	private void startImageThread() {
		new Thread() {
			public void run() {
				super.run();
				try {
					// The download runs off the main thread. The bitmap is stored in the field
					// before the message is sent, so the handler always finds the value this
					// thread wrote.
					imageBitmap = ImageHelper.getBitmapFromHttp(
							entity.getImageUrl(), null);
					if (imageBitmap != null) {
						// 加载图片完成， 通知主线程更新待加载的页面
						Message message = new Message();
						message.what = WHAT_LOAD_IMAGE_FINISH;
						mHandler.sendMessage(message);
					} else {
						// On a null download the field holds the placeholder, and the main
						// thread is told to show it.
						imageBitmap = BitmapFactory.decodeResource(
								ProductDetailActivity.this.getResources(),
								R.drawable.duz);
						mHandler.sendEmptyMessage(WHAT_LOAD_IMAGE_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from a null entity URL, falls back to the same
					// placeholder-and-notify path as a null download.
					imageBitmap = BitmapFactory.decodeResource(
							ProductDetailActivity.this.getResources(),
							R.drawable.duz);
					mHandler.sendEmptyMessage(WHAT_LOAD_IMAGE_FINISH);
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// recycle frees the bitmap's pixel memory. After this call the bitmap can no longer be
		// drawn, so it runs only as the activity is torn down.
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
		System.gc();
		super.onDestroy();
	}

}
