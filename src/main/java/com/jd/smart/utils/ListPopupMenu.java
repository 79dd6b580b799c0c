/*
 * Shows a drop-down menu in a PopupWindow built from titles and optional icon resources, with an
 * optional badge on the item titled "消息". The window and list are created once in the constructor.
 * The show methods do nothing when the context is a finishing activity. Positions in disabledItems
 * render disabled, and the click listener goes straight to the ListView.
 */
package com.jd.smart.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

import java.util.ArrayList;
import java.util.List;

public class ListPopupMenu {

	private Context context;
	private PopupWindow popupWindow = null;
	private ListView listView;
	private MenuAdapter adapter;
	private View contentView;
	/**
	 * Positions that getView renders disabled. The list starts empty.
	 */
	private List<Integer> disabledItems = new ArrayList<Integer>();
	/**
	 * 0 selects list_item for text-only rows; any other value selects feedback_list_item. Only the
	 * adapter reads it.
	 */
	private int menuType = 0;
	/**
	 * width is the popup width in pixels. When icons is not null, it needs at least as many
	 * entries as items.
	 */
	public ListPopupMenu(Context _context, String[] items, int[] icons,int width, String badgeText) {
		context = _context;
		initView(items, icons,width, badgeText);
	}

	private void initView(String[] items, int[] icons,int width, String badgeText) {
		if (popupWindow == null) {
			// 获得LayoutInflater实例，然后引入list_menu.xml文件
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = layoutInflater.inflate(R.layout.list_menu, null);

			listView = (ListView) contentView.findViewById(R.id.listview);
			adapter = new MenuAdapter(items, icons, badgeText);
			listView.setAdapter(adapter);
			listView.setItemsCanFocus(false);

			// Passing true makes the popup focusable, so it receives key events such as Back while
			// shown.
			popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			Drawable drawable = context.getResources().getDrawable(R.drawable.pop);
			popupWindow.setBackgroundDrawable(drawable);
		}
	}

	private class MenuAdapter extends BaseAdapter {

		private String[] items;
		private int[] icons;
		private String badgeText;

		public MenuAdapter(String[] items, int[] icons, String badgeText) {
			this.items = items;
			this.icons = icons;
			this.badgeText = badgeText;
		}

		@Override
		public int getCount() {
			// Row count comes from items alone.
			return items.length;
		}

		@Override
		public Object getItem(int position) {

			// Returns null for every position, so click listeners must use the position to index
			// their own copy of the titles.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItemViewHolder holder;
			// Rows are inflated once and then reused. The holder keeps the looked-up views, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new MenuItemViewHolder();
				if (icons == null) {
					if( menuType == 0 ) {
						convertView = View.inflate(context, R.layout.list_item, null);
						holder.title = (TextView) convertView
								.findViewById(R.id.list_item_textview);
					}else {
						convertView = View.inflate(context, R.layout.feedback_list_item, null);
						holder.title = (TextView) convertView
								.findViewById(R.id.feedback_list_item_textview);
					}
				} else {
					// Both branches inflate the same icon layout. Badge visibility is decided
					// below for every row.
					if (badgeText != null && !badgeText.equals("")) {
						convertView = View.inflate(context,
								R.layout.list_icon_item, null);
						holder.icon = (ImageView) convertView
								.findViewById(R.id.titlebar_right_pop_icon);
						holder.title = (TextView) convertView
								.findViewById(R.id.titlebar_right_pop_content);
						holder.numberBadge = (TextView) convertView
								.findViewById(R.id.number_img);
					} else {
						convertView = View.inflate(context,
								R.layout.list_icon_item, null);
						holder.icon = (ImageView) convertView
								.findViewById(R.id.titlebar_right_pop_icon);
						holder.title = (TextView) convertView
								.findViewById(R.id.titlebar_right_pop_content);
						holder.numberBadge = (TextView) convertView
								.findViewById(R.id.number_img);
					}
				}
				convertView.setTag(holder);
			} else {
				holder = (MenuItemViewHolder) convertView.getTag();
			}

			if (icons != null)
				holder.icon.setImageResource(icons[position]);

			// numberBadge is null in text-only layouts, so badges appear only with icons. Example:
			// badgeText "3" shows "3" only on the 消息 row. Every other row hides the badge, which
			// also resets a recycled row.
			if (holder.numberBadge != null) {
				if (badgeText != null && !badgeText.equals("")&&items[position].equals("消息")) {

						holder.numberBadge.setVisibility(View.VISIBLE);
						holder.numberBadge.setText(badgeText + "");

				} else {
					holder.numberBadge.setVisibility(View.GONE);
				}
			}

			holder.title.setText(items[position]);

			// Disables the row if its position is listed. Duplicate entries have no extra effect.
			for (Integer i : disabledItems) {
				if (position == i.intValue()) {
					convertView.setEnabled(false);
				}
			}
			// Row 0 is explicitly re-enabled unless 0 itself is listed as disabled.
			if (!disabledItems.contains(Integer.valueOf(0))
					&& (position == 0)) {
				convertView.setEnabled(true);
			}
			return convertView;
		}
	}

	static class MenuItemViewHolder {
		ImageView icon;
		TextView title;
		TextView numberBadge;
	}


	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void showAsDropDown(View v, int xoff, int yoff)
	{
		// Showing is skipped for a finishing activity. Non-activity contexts always pass through.
		if(context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
			if (context instanceof JDBaseActivity) {
			}
			popupWindow.showAsDropDown(v,xoff,yoff);
		}
	}

	public void showAtLocation(View parent,int gravity,int x,int y)
	{
		if(context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
			if (context instanceof JDBaseActivity) {
			}
			popupWindow.showAtLocation(parent,gravity,x,y);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener c) {
		listView.setOnItemClickListener(c);
	}

}
