/*
 * Collects views of one class from a view hierarchy. findViews passes a fresh ViewCollector to
 * ViewTreeWalker, which calls onVisit for each view it visits under viewGroup. The collector
 * keeps, in visit order, the views that are instances of viewClass, subclasses included.
 */
package com.zalnolio.smartsdk.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ViewFinder {
	/**
	 * Collects every view of the given class found under viewGroup.
	 */
	public <T extends View> List<T> findViews(ViewGroup viewGroup,
			Class<T> viewClass) {
		ViewCollector<T> collector = new ViewCollector<T>(viewClass);
		ViewTreeWalker.of(collector).walk(viewGroup);
		return collector.getViews();
	}

	private class ViewCollector<T extends View> implements
			ViewTreeWalker.ViewVisitor {
		private final Class<T> viewClass;
		private final List<T> views;

		private ViewCollector(Class<T> viewClass) {
			this.viewClass = viewClass;
			views = new ArrayList<T>();
		}

		public List<T> getViews() {
			return views;
		}

		@Override
		public void onVisit(View view) {
			if (viewClass.isInstance(view)) {
				views.add((T) view);
			}
		}
	}
}
