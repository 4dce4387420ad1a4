/*
 * Each getter returns the ordered drawable ids for one intro image sequence, building a new list
 * per call. That list is also stored in the shared static field, replaced by the next call.
 */
package com.alnero.etc.utils;

import com.alnero.etc.R;

import java.util.ArrayList;
import java.util.List;

public class FuncIntroImgHelper {
	/**
	 * A list returned earlier is left unchanged when a later call replaces this field.
	 */
	static List<Integer> images;
	public static List<Integer> getRechargeImg(){
		images = new ArrayList<Integer>();
		images.add(R.drawable.introduce_cz_1);
		images.add(R.drawable.introduce_cz_2);
		images.add(R.drawable.introduce_cz_3);
		images.add(R.drawable.introduce_cz_4);
		return images;
	}
	public static List<Integer> getYuFenPeiImg(){
		images = new ArrayList<Integer>();
		images.add(R.drawable.introduce_yfp_1);
		images.add(R.drawable.introduce_yfp_2);
		images.add(R.drawable.introduce_yfp_3);	
		return images;
	}
	public static List<Integer> getQuanCunImg(){
		images = new ArrayList<Integer>();
		images.add(R.drawable.introduce_qc_1);
		images.add(R.drawable.introduce_qc_2);
		images.add(R.drawable.introduce_qc_3);	
		images.add(R.drawable.introduce_qc_4);	
		return images;
	}
}
