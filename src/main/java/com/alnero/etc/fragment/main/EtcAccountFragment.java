/*
 * Builds the ETC home screen. A banner area is sized from the screen dimensions and shows either a
 * slide show or a static image, depending on a stored flag. Below it is a ViewPager of up to three
 * fragments with matching dot indicators. The first pre-draw measures the gap between the pager
 * and the indicator bar and stores a menu height. onResume derives the page count from the
 * application's selection list, then calls setIvs to show the dots and setAdapter to build or
 * refresh the pager, in that order.
 */
package com.alnero.etc.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnero.etc.MyApplication;
import com.alnero.etc.MySharedPreferences;
import com.alnero.etc.R;
import com.alnero.etc.fragment.MyBaseFragment;
import com.alnero.etc.fragment.main.etcaccount.fragment1;
import com.alnero.etc.fragment.main.etcaccount.fragment2;
import com.alnero.etc.fragment.main.etcaccount.fragment3;
import com.alnero.etc.widget.SlideShowView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class EtcAccountFragment extends MyBaseFragment {
	private View mMainView;
	private ViewPager m_vp; // ViewPager
	MyViewPagerAdapter adapter;

	ImageView topIv;
	ImageView iv1;
	ImageView iv2;
	ImageView iv3;
	RelativeLayout ivLayout;
	/**
	 * Number of pager pages, 1 to 3. getCount returns it and setIvs reads it, and onResume must
	 * set it before either runs.
	 */
	int vp_childCount = 1;
	ArrayList<Fragment> frags;
	MyApplication mapp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mMainView = inflater.inflate(R.layout.fragment_etcaccount, container,
				false);
		setHeadText(mMainView, "浙江ETC");


		mapp = (MyApplication) getActivity().getApplication();

		m_vp = (ViewPager) mMainView
				.findViewById(R.id.fragment_etcacount_viewpager);
		ivLayout = (RelativeLayout) mMainView
				.findViewById(R.id.fragment_etcacount_bottomLayout);

		iv1 = (ImageView) mMainView
				.findViewById(R.id.fragment_etcacount_bottomImage1);
		iv2 = (ImageView) mMainView
				.findViewById(R.id.fragment_etcacount_bottomImage2);
		iv3 = (ImageView) mMainView
				.findViewById(R.id.fragment_etcacount_bottomImage3);
		// The listener is never removed, so it runs before every draw. The isMeasured flag makes
		// the height calculation and the store happen only once per fragment instance.
		mMainView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (!isMeasured) {
							int bot = (int) m_vp.getY();
							int top = (int) ivLayout.getY();

							// The indicator bar's top minus the pager's top, split into three rows
							// minus 2 pixels. For example, with the pager at y=300 and the bar at
							// y=1200, h = 900/3 - 2 = 298.
							int h = (top - bot) / 3 - 2;

							MySharedPreferences.saveMenuHeight(h);
							isMeasured = true;
						}
						// Returning true lets the current frame draw as usual.
						return true;
					}
				});

		topIv = (ImageView) mMainView
				.findViewById(R.id.fragment_etcacount_topImage);
		
		ssv = (SlideShowView) mMainView
				.findViewById(R.id.slideshowView);
		
		// The slide show and the static top image share one LayoutParams object, so both get the
		// same size whichever one is visible.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ssv.getLayoutParams();
		// Height is the screen height divided by 5.5 through div. For example, 1920 gives 349.1,
		// and intValue truncates it to 349 pixels.
		layoutParams.height=(Double.valueOf(div(Double.valueOf(mapp.height), 5.5)).intValue());
		layoutParams.width=(mapp.width);
		ssv.setLayoutParams(layoutParams);
		topIv.setLayoutParams(layoutParams);
		// Exactly one of the two banner views is visible, selected by the stored flag.
		if(MySharedPreferences.getIsOpenLotto()){
			topIv.setVisibility(View.GONE);
			ssv.setVisibility(View.VISIBLE);
		}else{
			topIv.setVisibility(View.VISIBLE);
			ssv.setVisibility(View.GONE);
		}
		return mMainView;
	}

	 @SuppressWarnings("deprecation")
	public Double div(Double d1, Double d2) {
	        BigDecimal bd1 = new BigDecimal(d1.toString());
	        BigDecimal bd2 = new BigDecimal(d2.toString());
	        return bd1.divide(bd2, 4).doubleValue();
	    }
	boolean isMeasured;

	SlideShowView ssv;

	/**
	 * A new list of three page fragments is built on every call. It reaches the pager only when
	 * the adapter is first created; later calls just notify the existing adapter.
	 */
	public void setAdapter() {
		frags = new ArrayList<Fragment>();
		fragment1 f1 = new fragment1();
		fragment2 f2 = new fragment2();
		fragment3 f3 = new fragment3();
		frags.add(f1);
		frags.add(f2);
		frags.add(f3);

		if (m_vp.getAdapter() == null) {
			adapter = new MyViewPagerAdapter(getChildFragmentManager(), frags);
			m_vp.setAdapter(adapter); // 设置ViewPager的adapter
		} else {
			adapter.notifyDataSetChanged();
			;
		}
		// Each call replaces the previous listener. Selecting a page resets all dots to d1 and
		// then marks that page's dot with d2.
		m_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
                switch (arg0) {
                case 0:
					
					clearSelectedState();
					iv1.setImageResource(R.drawable.d2);
					break;
				case 1:
					clearSelectedState();
					iv2.setImageResource(R.drawable.d2);
					break;
				case 2:
					clearSelectedState();
					iv3.setImageResource(R.drawable.d2);
					break;
                }	
			}
			
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/** ViewPager的适配器 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private ArrayList<Fragment> fragments;

		public MyViewPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns a cached or newly created fragment. Positions 0 to 2 then get
			// a fresh instance that is added under the old fragment's tag, which is the tag the
			// base class uses to look the page up again.
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);

			String fragmentTag = fragment.getTag();
			
	        FragmentTransaction ft = fm.beginTransaction();
	        
	        /** 移除旧的fragment */
	        ft.remove(fragment);
	        
	        if(position == 0){
	        	fragment = new fragment1();
	        }
	        /** 换成新的fragment */
	        else if(1 == position)
	        {
	        	fragment = new fragment2();
	        }
	        else if(2 == position)
	        {
	        	fragment = new fragment3();
	        }
	        
	        /** 添加新的fragment时必须用前面获得的tag，这点很重要 */
	        ft.add(container.getId(), fragment,fragmentTag);
	        ft.attach(fragment);
	        ft.commit();
			
			return fragment;

		}

		@Override
		public Fragment getItem(int index) { // 得到类似于ListView中的某个条目

			// Indexes the list passed to the constructor. The single-argument constructor leaves
			// that list null.
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return vp_childCount;
		}

		/**
		 * Removes the old fragments and runs the transaction immediately, so they are gone before
		 * the new list is notified.
		 */
		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE; // 为了移除值后，刷新
		}

	}

	/**
	 * Page counts outside 1 to 3 leave the dots as they were.
	 */
	public void setIvs() {
		if (vp_childCount == 1) {
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
		} else if (vp_childCount == 2) {
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.VISIBLE);
			iv3.setVisibility(View.GONE);
		} else if (vp_childCount == 3) {
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.VISIBLE);
			iv3.setVisibility(View.VISIBLE);
		}
	}
	

	public void clearSelectedState() {
		iv1.setImageResource(R.drawable.d1);
		iv2.setImageResource(R.drawable.d1);
		iv3.setImageResource(R.drawable.d1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nine items per page: sizes 0 to 8 give 1 page, 9 to 17 give 2, and 18 to 26 give 3. For
		// example, 12 items give 2 pages and two dots. A size of 27 or more keeps the previous
		// count.
		int size = mapp.getSellist().size();

		if (size < 9) {
			vp_childCount = 1;
		} else if (size < 18) {
			vp_childCount = 2;
		} else if (size < 27) {
			vp_childCount = 3;
		}
		setIvs();
		setAdapter();
	}
}
