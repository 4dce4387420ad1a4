/*
 * Shows a swipeable pager of images with a row of dot indicators. The drawable IDs arrive as a
 * serializable list in the "funcImg" intent extra. initeViews uses SlideImageLayout to build one
 * page view and one dot per ID, all up front. The adapter only attaches and detaches these
 * prebuilt pages. The page listener records the current index and swaps the dot backgrounds.
 * images must be read from the intent before initeViews runs.
 */
package com.alnero.etc.activity.personalcenter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseActivity;
import com.alnero.etc.widget.SlideImageLayout;
import com.alnero.support.anim.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class FunctionIntroDetailActivity extends BaseActivity {
	
	//轮播图片资源ID列表
	private List<Integer> images;
	
	//ArrayList列表，装载View对象的
	private ArrayList<View> imagePageViews = null;
	private ViewPager viewPager = null;
    private int pageIndex = 0;
    //用于放圆圈轮播圆点
    private ViewGroup imageCircleView = null;
    //轮播圆点列表（数组形式）
    private ImageView[] imageCircleViews = null;
    
    private SlideImageLayout slideLayout = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_intro_detail);
		
		// The cast is unchecked, and the list must be present. If the extra is absent,
		// getSerializableExtra returns null and initeViews fails on images.size().
		images = (List<Integer>) getIntent().getSerializableExtra("funcImg");
		
		initeViews();
	}
	private void initeViews(){
    	
        imagePageViews = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.image_slide_page);
        
        // The page count and the dot count both come from this size, so page i and dot i share an
        // index in the adapter and in the listener.
        int imageViewSize = images.size();
        
    	imageCircleViews = new ImageView[imageViewSize];
    	imageCircleView = (ViewGroup)findViewById(R.id.layout_circle_images);
    	
    	slideLayout = new SlideImageLayout(this);
    	
    	slideLayout.setCircleImageLayout(imageViewSize);
    	
        for(int i = 0; i < imageViewSize; i++){
        	
            imagePageViews.add(slideLayout.getSlideImageLayout(images.get(i)));
            imageCircleViews[i] = slideLayout.getCircleImageLayout(i);
            
            // Each dot is wrapped by getLinearLayout with the arguments 20 and 20 before it goes
            // into the dot container.
            imageCircleView.addView(slideLayout.getLinearLayout(imageCircleViews[i], 20, 20));
            
        }
    	// The adapter is set only after the list is filled, because getCount reads its size.
    	viewPager.setAdapter(new SlideImageAdapter());

        viewPager.setOnPageChangeListener(new ImagePageChangeListener());
        
        // Passing true draws pages in reverse order, which depth-style transformers need so the
        // incoming page appears above the outgoing one.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
	}
	
    
    /**
     * The adapter never creates views. It re-adds and removes entries of imagePageViews, which
     * keeps every page alive, so a destroyed page can be instantiated again.
     */
    private class SlideImageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imagePageViews.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough here.
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// The inherited default is POSITION_UNCHANGED, so notifyDataSetChanged will not move
			// or drop existing pages.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(imagePageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(imagePageViews.get(arg1));
            return imagePageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			
			// No pager state is saved, and restoreState ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
		
    }
    
    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
                
    	public void onPageSelected(int index) {
            pageIndex = index;
            slideLayout.setPageIndex(index);
            // With three dots and index 1, dot 1 gets R.drawable.d2 and dots 0 and 2 get
            // R.drawable.d1.
            for(int i = 0; i < imageCircleViews.length; i++){
        		imageCircleViews[index].setBackgroundResource(R.drawable.d2);
        		
                if (index != i)                	
                {
                	imageCircleViews[i].setBackgroundResource(R.drawable.d1);
                	
                }
            }                        
    	}
                
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
                
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
    }

}
