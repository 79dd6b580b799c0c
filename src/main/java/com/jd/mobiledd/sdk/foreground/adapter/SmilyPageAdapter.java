/*
 * Splits a list of smiley entries into fixed-size pages for a ViewPager and keeps a row of
 * page-indicator images in step with those pages. The constructor sizes pages from the screen
 * width, inflates every page view up front and adds one indicator per page. instantiateItem fills
 * a page's grid the first time it is shown, using a slice of the smiley list plus a trailing
 * delete entry. Pages stay cached in pageViews, so destroyItem only detaches them and their filled
 * grids are reused later.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.mobiledd.sdk.foreground.view.FloatLayout;
import com.jd.mobiledd.sdk.utils.AppInfo;
import com.jd.smart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmilyPageAdapter extends PagerAdapter {
	/**
	 * Starting page size, replaced in the constructor by a value derived from the screen width.
	 */
	private static int DEFAULT_ITEM_NUM = 44;
	private int itemsPerPage = DEFAULT_ITEM_NUM;
	private ArrayList<View> pageViews;
	private List<Map<String, ?>> smilies;
	private Context context;
	private int pageCount;
	private FloatLayout gridLayout;
	private ArrayList<ImageView> pageTags;
	private LinearLayout container;

	public SmilyPageAdapter(Context context, List<Map<String, ?>> smilies,
			LinearLayout container, ArrayList<ImageView> pageTags) {
		super();
		this.context = context;
		this.smilies = smilies;
		this.pageTags = pageTags;
		this.container = container;
		// Each cell is treated as a 44 dp square, and adding 0.5 rounds its pixel size to the
		// nearest whole pixel.
		float margin = 44.0f;
		int width = AppInfo.getScreenWidth(context);
		int height = (int) (margin * context.getResources()
				.getDisplayMetrics().density + 0.5f);
		// Integer division gives whole cells per row, times four rows; e.g. width 1080 at density
		// 3 gives 132 px cells, 1080 / 132 = 8, so 32 slots and 31 smilies per page.
		itemsPerPage = width / height * 4;
		// one slot per page is taken by the delete button
		itemsPerPage = itemsPerPage - 1;
		// Rounds up so a partial last page still gets a page; 100 smilies at 31 per page gives 4
		// pages.
		pageCount = (int) Math.ceil((double) smilies.size() / (double) itemsPerPage);
		// Clears indicators left from earlier use before one is added per page below.
		container.removeAllViews();

		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}

		for (int i = 0; i < pageCount; i++) {
			View pageView = LayoutInflater.from(context).inflate(
					R.layout.jd_dongdong_sdk_chat_smiley_gridview, null);
			pageViews.add(pageView);

			ImageView page = new ImageView(context);
			page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			page.setPadding(0, 0, 5, 0);
			// Only the first indicator starts in the selected look, matching the pager's first
			// page.
			if (i == 0) {
				page.setImageResource(R.drawable.jd_dongdong_sdk_page_tag_pressed);
			} else {
				page.setImageResource(R.drawable.jd_dongdong_sdk_page_tag_normol);
			}

			pageTags.add(page);
			container.addView(page);
		}
	}

	OnSmilyClickListener listener;

	public final void setListener(OnSmilyClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Detaches the cached page without discarding it, so its grid keeps its cells for the next
	 * instantiateItem.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View pageView = pageViews.get(position);
		container.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// gridLayout is overwritten on every call, so it refers to whichever page was instantiated
		// last.
		gridLayout = (FloatLayout) pageView
				.findViewById(R.id.jd_dongdong_sdk_gv_smiley);
		// The last page, which may hold fewer cells, has its grid aligned to the left.
		if (position == (getCount() - 1)) {
			android.widget.FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) gridLayout
					.getLayoutParams();
			fl.gravity = Gravity.LEFT;
			gridLayout.requestLayout();
		}

		// Filling only an empty grid keeps a reused page from getting a second set of cells.
		if (gridLayout.getChildCount() <= 0) {

			int from = position * itemsPerPage;
			int to = (position + 1) * itemsPerPage;

			// Clamps the slice end to the list size; with 100 smilies and 31 per page, the page at
			// position 3 takes indices 93 up to 100.
			if (to > smilies.size()) {
				to = smilies.size();
			}

			List<Map<String, ?>> pageList = new ArrayList<Map<String, ?>>();
			pageList.addAll(smilies.subList(from, to));
			Map<String, Object> deleteBtnMap = new HashMap<String, Object>();
			deleteBtnMap.put("icon",
					R.drawable.jd_dongdong_sdk_smily_delete_btn_seletor);
			deleteBtnMap.put("name", "删除");
			deleteBtnMap.put("text", "#E-删除");
			// The delete entry always follows the page's smilies, so its index equals the slice
			// length.
			pageList.add(deleteBtnMap);
			SmilyGridAdapter adapter = new SmilyGridAdapter(context, pageList);
			// One click listener, built from this adapter and the page's list including the delete
			// entry, is shared by every cell on the page.
			SmilyClickListener listener = new SmilyClickListener(this, pageList);
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View view = adapter.getView(i, null, gridLayout);
				view.setOnClickListener(listener);
				gridLayout.addView(view);
			}
		}
		return pageView;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page view is returned as its own key from instantiateItem, so an identity check is
		// enough.
		return arg0 == arg1;
	}
	public interface OnSmilyClickListener {
		public void onSmilyClicked(int position, List<Map<String, ?>> pageList);
	}
}
