/*
 * Shrinks and fades ViewPager pages as they move away from the center and hides pages that are
 * fully off-screen.
 */
package com.jd.smart.utils;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer
{

	@SuppressLint("NewApi")
	@Override
	public void transformPage(View view, float position)
	{
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();
		
		if (position < -1)
		{ // [-Infinity,-1) // This page is way off-screen to the left.
			view.setAlpha(0);
			
		}
		else if (position <= 1)
		{ // [-1,1]

			// Scale falls with distance from center but stays at least 0.85: position 0.1 gives
			// 0.9, position 0.5 or beyond gives 0.85.
			float scaleFactor = Math.max( 0.85f, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;

			if (position < 0)
			{
				// Shifts the shrunken page back toward the center so neighbors stay close; the
				// page on the right gets the mirrored shift.
				view.setTranslationX(horzMargin - vertMargin/ 2);
				
			}
			else
			{
				view.setTranslationX(-horzMargin + vertMargin/ 2);
			}

			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

			// Maps scale 0.85..1 linearly to alpha 0.5..1; scale 0.9 gives 0.5 + (0.05/0.15)*0.5,
			// about 0.67.
			view.setAlpha(0.5f + (((scaleFactor - 0.85f) / (1 - 0.85f)) * (1 - 0.5f)));

		}
		else
		{ // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}

}
