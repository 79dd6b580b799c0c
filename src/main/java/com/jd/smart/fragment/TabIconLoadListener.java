/*
 * Puts a loaded bitmap above a TextView's text once the universal image loader finishes. Start,
 * failure and cancel do nothing, so the view keeps whatever drawable it had.
 */
package com.jd.smart.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class TabIconLoadListener implements ImageLoadingListener {
	final TabHomeFragment fragment;
	final int position;
	final TextView textView;

	TabIconLoadListener(TabHomeFragment fragment, int position, TextView textView) {
		this.fragment = fragment;
		this.position = position;
		this.textView = textView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		BitmapDrawable localBitmapDrawable = new BitmapDrawable(this.fragment.getResources(), bitmap);
		// position serves as both width and height, so the icon is drawn as a position-by-position
		// square. setCompoundDrawables needs bounds set beforehand, unlike
		// setCompoundDrawablesWithIntrinsicBounds.
		localBitmapDrawable.setBounds(0, 0, this.position, this.position);
		this.textView.setCompoundDrawables(null, localBitmapDrawable, null, null);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
