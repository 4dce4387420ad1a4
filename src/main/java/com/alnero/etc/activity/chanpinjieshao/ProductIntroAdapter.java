/*
 * List adapter over a ProductEntity list and a position-to-Bitmap map, both owned by the activity
 * and shared with it. getView binds name, time and either the cached bitmap for that position or a
 * placeholder. It reuses row views through a ViewHolder stored as the view's tag. updateItemView
 * lets a finished download patch the matching on-screen row directly, without rebinding the whole
 * list.
 */
package com.alnero.etc.activity.chanpinjieshao;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnero.etc.R;
import com.alnero.etc.entity.ProductEntity;

import java.util.ArrayList;
import java.util.Map;

public class ProductIntroAdapter extends BaseAdapter {

	private ArrayList<ProductEntity> mList;

	private ListView mListView;

	private Map<Integer, Bitmap> mImageMap;

	private LayoutInflater inflater;

	/**
	 * The list and map are kept by reference, so entries the activity adds later appear after
	 * notifyDataSetChanged without re-creating the adapter.
	 */
	public ProductIntroAdapter(ArrayList<ProductEntity> mList, Context mContext,
			ListView mListView, Map<Integer, Bitmap> imageMap) {
		this.mList = mList;
		this.mListView = mListView;
		this.mImageMap = imageMap;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// 只有在数据不为空的时候才刷新页面
		if (mList != null && !mList.isEmpty()) {
			ProductEntity entity = mList.get(position);
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_listview_product_introduction, null);
				holder.tvName = (TextView) view.findViewById(R.id.tv_item_product_intro_name);
				holder.tvTime = (TextView) view.findViewById(R.id.tv_item_product_intro_time);
				holder.ivImage = (ImageView) view.findViewById(R.id.iv_item_product_intro);
				holder.llDivider = (LinearLayout) view.findViewById(R.id.ll_item_product_intro);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tvName.setText(entity.getName() + "");
			holder.tvTime.setText(entity.getTime() + "");
			// The map is keyed by list position, which matches the index each download thread
			// reports. A missing entry means the image is not loaded yet, so the placeholder is
			// shown.
			Bitmap bitmap = mImageMap.get(position);
			if (bitmap != null) {
				holder.ivImage.setImageBitmap(bitmap);
			} else {
				holder.ivImage.setImageResource(R.drawable.duz);
			}
		}

		return view;
	}

	/** 更新图片 */
	public void updateItemView(int index, Bitmap bitmap) {
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		// ListView children cover only the visible rows. For example, with index 12 and first
		// visible position 10, the row is child 2. A negative offset means the row has scrolled
		// off the top.
		int offset = index - firstVisiblePosition;
		if (offset < 0) {
			return;
		}
		// getChildAt returns null for an offset past the last visible child, so rows below the
		// screen are skipped. They pick up the image from the map when getView binds them.
		View item = mListView.getChildAt(offset);
		if (item != null) {
			ViewHolder holder = (ViewHolder) item.getTag();
			holder.ivImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * Caches the row's child views in the view's tag so reused rows skip findViewById.
	 */
	class ViewHolder {
		TextView tvName;
		TextView tvTime;
		ImageView ivImage;
		LinearLayout llDivider;
	}

}
