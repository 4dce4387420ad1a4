/*
 * Paged product list. onCreate shows a loading dialog and requests page 1 from the "loadProducts"
 * web service. Replies arrive on mHandler: what 1 carries a JSONObject that is parsed and appended
 * to mList, while what 2 is treated as a connection failure. After a successful parse, one
 * LoadImageThread per row downloads its image into imageMap and posts WHAT_LOAD_IMAGE_FINISH, so
 * the adapter updates that row. Scrolling idle at the last row shows the footer and, 1.5 s later,
 * posts WHAT_LOAD_NEW_PAGE; the next page is requested only if the previous parse found data.
 * onDestroy recycles every cached bitmap.
 */
package com.alnero.etc.activity.chanpinjieshao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.entity.ProductEntity;
import com.alnero.etc.utils.ImageHelper;
import com.alnero.support.widget.UpListView;
import com.alnero.support.utils.ShowLoadWindowUtil;
import com.alnero.support.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品介绍页面， 以列表的形式显示
 */
public class ProductIntroductionActivity extends BaseActivity implements
		View.OnClickListener {

	/** 加载图片的消息 */
	public static final int WHAT_LOAD_IMAGE_FINISH = 768;

	/** 本地线程的消息。 翻到新的一页 */
	public static final int WHAT_LOAD_NEW_PAGE = 769;

	protected Context mContext;

	/** 头部title */
	private TextView tvTitle;

	/** 返回键 */
	private ImageView ivBack;

	/** 产品信息的展示 */
	private UpListView mListView;

	/** 是否有数据 */
	protected boolean mIsHaveData;

	/** 上拉后的footer */
	protected View mListViewFooter = null;

	private ProductIntroAdapter mAdapter;
	/** 记录当前页面的页码 **/
	private int pageIndex = 1;

	private ArrayList<ProductEntity> mList;

	/** 存从网络上获取下来的图片 */
	public Map<Integer, Bitmap> imageMap;

	/** 当前listview的滑动坐标 */
	private int currentScrollPosition;

	private Handler mHandler;

	private JSONObject param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_introduction);
		// mList and imageMap must exist before initView, because the adapter stores both
		// references.
		mList = new ArrayList<ProductEntity>();
		imageMap = new ConcurrentHashMap<Integer, Bitmap>();
		initView();
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					JSONObject json = (JSONObject) msg.obj;
					Log.i("TAG", "产品介绍-json-->" + json.toString());
					// jsonParse appends to mList. An empty page returns false, and after that
					// WHAT_LOAD_NEW_PAGE only toasts.
					mIsHaveData = jsonParse(json, mList);
					ShowLoadWindowUtil.dismiss();
					if (mIsHaveData) {
						mAdapter.notifyDataSetChanged();
						// Restores the scroll position saved when paging started, so the refreshed
						// list does not jump back to the top.
						mListView.setSelection(currentScrollPosition);
						// 开始获取网络图片
						startImageThread();
					} else {
						ToastHelper.showToast(
								mContext.getApplicationContext(), "没有更多数据了",
								Toast.LENGTH_LONG);
					}
					break;

				case 2:
					ShowLoadWindowUtil.dismiss();
					// Undoes the increment from WHAT_LOAD_NEW_PAGE, and the guard keeps the page
					// at 1 or above. For example, a failed request for page 3 drops pageIndex back
					// to 2, so the next scroll asks for page 3 again.
					if (pageIndex > 1) {
						pageIndex--;
					}
					ToastHelper.showToast(mContext.getApplicationContext(),
							"无法连接到服务器", Toast.LENGTH_SHORT);
					break;

				case WHAT_LOAD_IMAGE_FINISH:
					int position = msg.arg1;
					Bitmap bitmap = (Bitmap) msg.obj;
					// 获取到下来的图片， 更新界面
					mAdapter.updateItemView(position, bitmap);
					break;

				case WHAT_LOAD_NEW_PAGE:
					// 加载新的一页数据
					if (mIsHaveData) {
						// arg1 is the last visible position captured by the scroll listener.
						currentScrollPosition = msg.arg1;
						pageIndex++;
						startServerThread(pageIndex + "", false);

					} else {
						ToastHelper.showToast(
								mContext.getApplicationContext(), "没有更多数据了",
								Toast.LENGTH_LONG);
					}
					break;
				}
			};
		};

		// 弹出进度条
		ShowLoadWindowUtil.showLoadDialog(0.1f, mContext);
		startServerThread(pageIndex + "", false);

	}

	private void initView() {
		mContext = this;

		tvTitle = (TextView) findViewById(R.id.tvHead);
		tvTitle.setText("产品介绍");

		ivBack = (ImageView) findViewById(R.id.ibBack);
		ivBack.setOnClickListener(this);

		mListViewFooter = findViewById(R.id.footer_view_product_intro);

		mListView = (UpListView) findViewById(R.id.lv_product_intro);

		mAdapter = new ProductIntroAdapter(mList, mContext, mListView, imageMap);
		mListView.setAdapter(mAdapter);

		// listview的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, ProductDetailActivity.class);
				intent.putExtra("data", mList.get(position));
				startActivity(intent);
			}
		});

		/** 为listView设置滚动监听 */
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is SCROLL_STATE_IDLE, so the check runs once the list stops moving, and only
				// when UpListView reports slide direction 1.
				if (scrollState == 0) {
					int lastVisibleIndex = mListView
							.getLastVisiblePosition();
					if (mListView.getSlideDirection() == 1) {
						// getCount() - 1 is the last index; with 15 rows, the bottom row is index
						// 14.
						if (lastVisibleIndex == mListView.getCount() - 1) {
							Log.i("TAG", "产品介绍-滚动到最后");
							// 到了最后的界面
							currentScrollPosition = mListView
									.getLastVisiblePosition();
							// 刷新footer显示层
							mListViewFooter.setVisibility(View.VISIBLE);
							// 加载数据
							mListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mListViewFooter.setVisibility(View.GONE);
									sendMsg(WHAT_LOAD_NEW_PAGE,
											currentScrollPosition);
								}
							}, 1500);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * 为每一行加载图片
	 */
	private void startImageThread() {
		// Starts one thread for every row in mList, earlier pages included. Each row's index i
		// becomes both the imageMap key and the message arg1, matching adapter positions.
		for (int i = 0; i < mList.size(); i++) {
			String path = mList.get(i).getImageUrl();
			LoadImageThread imageThread = new LoadImageThread(path, mHandler, i);
			imageThread.start();
		}
	};

	/**
	 * 发送消息到服务器端
	 */
	private void startServerThread(String pageIndex, boolean isFirstIn) {
		// Every call here passes false, so pages are always appended.
		if (isFirstIn) {
			mList.clear();
		}
		try {
			param = new JSONObject();
			param.put("pageindex", pageIndex);
			param.put("pagesize", "15");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request goes to the given service path, and its reply is delivered to mHandler.
		startWebService(mHandler, "loadProducts", param,
				"/webservice/ETCProduct.asmx");

	};

	/**
	 * 解析json数据
	 * 
	 * @param json
	 *            需要解析的json数据
	 * @return 是否有数据
	 */
	public boolean jsonParse(JSONObject json, ArrayList<ProductEntity> list) {
		boolean hasData = false;
		int success;
		try {
			// Only success == 0 is parsed. Any other value, or a missing key, returns false.
			success = json.getInt("success");
			if (success == 0) {
				JSONArray jsonArray = json.getJSONArray("data");
				if (jsonArray.length() != 0) {
					// hasData is set before the loop, so a JSONException partway through still
					// returns true and keeps the items already added.
					hasData = true;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						String name = jsonItem.getString("productName");
						// Keeps the first ten characters. A shorter string throws
						// StringIndexOutOfBoundsException, which the JSONException catch below
						// does not handle.
						String time = jsonItem.getString("productCreateDate")
								.substring(0, 10);
						String content = jsonItem.getString("productDetails");
						String imageUrl = jsonItem.getString("ProductPicUrl")
								.replace("\\", "");
						list.add(new ProductEntity(name, imageUrl, time,
								content));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasData;
	}

	/** 加载图片的线程 */
	public class LoadImageThread extends Thread {
		private String pathUrl;
		private Handler handler;
		private int index;

		public LoadImageThread(String pathUrl, Handler handler, int index) {
			this.pathUrl = pathUrl;
			this.handler = handler;
			this.index = index;
		}

		public void run() {
			super.run();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// The options go to ImageHelper.getBitmapFromHttp. In BitmapFactory, an
				// inSampleSize of 3 is rounded down to 2, which halves width and height.
				options.inSampleSize = 3;
				Bitmap bitmap = ImageHelper.getBitmapFromHttp(pathUrl, options);
				if (bitmap != null) {
					// 加载图片完成， 通知主线程更新待加载的页面
					Message message = new Message();
					message.what = WHAT_LOAD_IMAGE_FINISH;
					message.obj = bitmap;
					message.arg1 = index;
					// The handler updates the visible row from msg.obj, while the map entry serves
					// later rebinds in getView. A null download sends and stores nothing, so the
					// row keeps its placeholder.
					handler.sendMessage(message);
					imageMap.put(index, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 发送消息
	 * 
	 * @param what
	 *            消息的what
	 * @param arg1
	 *            当前listview 滚动的位置
	 */
	public void sendMsg(int what, int arg1) {
		// Builds a fresh message and posts it to mHandler, which handles it on the main thread.
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		mHandler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		}
	}

	/**
	 * 回收map中的bitmap
	 */
	@Override
	protected void onDestroy() {
		Set<Integer> keySet = imageMap.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			// Values are never null here, because only non-null bitmaps are put and a
			// ConcurrentHashMap rejects null values.
			Bitmap bitmap = imageMap.get(iterator.next());
			bitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}
}
