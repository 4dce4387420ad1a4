/*
 * Shows card details and trade records that arrive in the Intent as "cardinfo" and "record18".
 * onCreate sorts the records by type into consumption (1) and load (2) lists and shows the
 * balance, card number and car code. It then builds three ListViews with Lv18Adapter that
 * MyPagerAdapter hands to a ViewPager. The TabView and ViewPager listeners keep the selected tab
 * and the shown page in step.
 */
package com.alnero.etc.activity.cardinfo;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.AccountHelper;
import com.alnero.etc.NFC.Cardinfo;
import com.alnero.etc.NFC.Record18;
import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.support.utils.ConvertUtil;
import com.alnero.support.widget.TabView;

import java.util.ArrayList;

public class CardinfoActivitty extends BaseGestureActivty {
	TabView tabView;
	ViewPager vp;
	MyPagerAdapter mPagerAdapter;
	Cardinfo mCardinfo;
	ArrayList<Record18> mAllRecords18;
	ArrayList<Record18> mXFRecords18;
	ArrayList<Record18> mQCRecords18;
	ListView lvAll;
	Lv18Adapter lvXFAdapter;
	Lv18Adapter lvAllAdapter;
	Lv18Adapter lv18Adapter;
	ListView lv18;
	ListView lv12;
	public static final int RESULT_CODE_FINISH = 600;// 本页面关闭时返回的结果码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardinfo_cardinfo, "卡信息");
		setEnableGesture(false);
		// Set up front, so the caller receives RESULT_CODE_FINISH however the page is closed.
		setResult(RESULT_CODE_FINISH);

		// Both extras are required: the loop below dereferences the record list, and the balance
		// line dereferences mCardinfo.
		mCardinfo = (Cardinfo) getIntent().getSerializableExtra("cardinfo");
		mAllRecords18 = (ArrayList<Record18>) getIntent().getSerializableExtra(
				"record18");

		mQCRecords18 = new ArrayList<Record18>();
		mXFRecords18 = new ArrayList<Record18>();

		// Records of any type other than 1 or 2 appear only on the all-records page.
		for (int i = 0; i < mAllRecords18.size(); i++) {
			Record18 record18 = mAllRecords18.get(i);
			int tradeTag = record18.getType();
			if (tradeTag == 1) {
				mXFRecords18.add(record18);
			} else if (tradeTag == 2) {
				mQCRecords18.add(record18);
			}
		}
		final TextView tvBalance = (TextView) findViewById(R.id.tvBalance);
		// The balance is held in cents: 12345 becomes 123.45 before formatting, followed by "元".
		tvBalance.setText(ConvertUtil.toMoney((double) mCardinfo.balance / 100) + "元");

		TextView tvCardNo = (TextView) findViewById(R.id.tvCardNo);
		// The issuer id worked out from the card number is put in front of the number.
		tvCardNo.setText(AccountHelper.getIssuerId(mCardinfo.NO) + mCardinfo.NO);
		TextView tvCarCode = (TextView) findViewById(R.id.tvCarCode);
		tvCarCode.setText(mCardinfo.carCode);


		tabView = (TabView) findViewById(R.id.tab);
		tabView.setOnTabClickListener(new TabView.OnTabClickListener() {

			@Override
			public void OnTabClick(int index) {
				// Tab clicks move the pager, and onPageSelected moves the tab back, so either
				// control keeps the two in step.
				vp.setCurrentItem(index);

			}
		});
		vp = (ViewPager) findViewById(R.id.vp);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				tabView.setIndex(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		lv18 = new ListView(this);
		// One divider drawable and a height of 0.6 dp converted to pixels are shared by all three
		// lists.
		Drawable divider = new ColorDrawable(getResources().getColor(
				R.color.background_color_dark));
		int dh = ConvertUtil.dip2px(CTX, 0.6f);
		lv18.setDivider(divider);
		lv18.setDividerHeight(dh);

		lv12 = new ListView(this);
		lv12.setDivider(divider);
		lv12.setDividerHeight(dh);
		lvAll = new ListView(this);
		lvAll.setDivider(divider);
		lvAll.setDividerHeight(dh);

		// lv18 shows load records (type 2) and lv12 shows consumption records (type 1); the page
		// order is 0 all, 1 load, 2 consumption.
		lv18Adapter = new Lv18Adapter(this, mQCRecords18);
		lvAllAdapter = new Lv18Adapter(this, mAllRecords18);
		lvXFAdapter = new Lv18Adapter(this, mXFRecords18);

		lv18.setAdapter(lv18Adapter);
		lvAll.setAdapter(lvAllAdapter);
		lv12.setAdapter(lvXFAdapter);


		mPagerAdapter = new MyPagerAdapter();
		vp.setAdapter(mPagerAdapter);
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			// Fixed at three pages, matching the three cases in instantiateItem and destroyItem.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// instantiateItem returns the ListView itself, so a page's view and its key are the
			// same object.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			switch (position) {
			case 0:
				// Removes the same ListView that instantiateItem added for this position, so it
				// can be added again when the page is rebuilt.
				container.removeView(lvAll);
				break;
			case 1:
				container.removeView(lv18);

				break;
			case 2:
				container.removeView(lv12);

				break;

			default:
				break;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
			case 0:
				container.addView(lvAll);
				return lvAll;
			case 1:
				container.addView(lv18);
				return lv18;
			case 2:
				container.addView(lv12);
				return lv12;
			default:
				return super.instantiateItem(container, position);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
