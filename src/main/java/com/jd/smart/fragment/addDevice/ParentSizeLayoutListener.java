/*
 * Global-layout callback that copies the loading view's measured size onto its parent container,
 * so the background matches the loading view. It then unregisters itself, so the resize happens
 * only once.
 */
package com.jd.smart.fragment.addDevice;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ParentSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final BindingFragment fragment;

	ParentSizeLayoutListener(BindingFragment bindingFragment) {
		this.fragment = bindingFragment;
	}

	@Override
	public void onGlobalLayout() {
		// Before a layout pass has measured the view its size is 0; returning here keeps the
		// listener registered until a pass gives real dimensions.
		if (fragment.loadingView.getWidth() == 0
				|| fragment.loadingView.getHeight() == 0) {
			return;
		}
		ViewGroup backGround = (ViewGroup) fragment.loadingView.getParent();
		ViewGroup.LayoutParams lp = backGround.getLayoutParams();
		lp.width = fragment.loadingView.getWidth();
		lp.height = fragment.loadingView.getHeight();
		backGround.setLayoutParams(lp);
		backGround.invalidate();
		// Removed only after a successful copy; without this the callback would run on every later
		// layout pass.
		fragment.loadingView.getViewTreeObserver()
				.removeGlobalOnLayoutListener(this);

	}
}
