/*
 * The page leaving to the left is left untouched, while the incoming page on the right stays in
 * place, fading and growing from 75% scale. At position 0.5, for example, alpha is 0.5 and scale
 * is 0.875.
 */
package com.alnero.support.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页时后一页由小变大、由淡变浓地从底下浮现
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) {
			view.setAlpha(0);
		} else if (position <= 0) {
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			view.setAlpha(1 - position);
			view.setTranslationX(view.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
