/*
 * Splits a list of smiley maps into pager pages. The number of smileys per page is set from the
 * screen width, one slot on every page is kept for a delete button, and one indicator dot per page
 * is added to the caller's tag container and list. Each page view is inflated once in the
 * constructor and cached; instantiateItem fills its grid on first use, adding the page's slice of
 * the list plus a delete entry, and sets a click listener on every cell. Clicks are passed on
 * through SmileyClickListener, which is set with setSmileyListener.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.view.FloatLayout;
import com.jd.mobiledd.sdk.utils.DisplayUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileyPageAdapter extends PagerAdapter {
    SmileyClickListener smileyListener;
    private Context context;
    private List<Map<String, ?>> smileys;
    private ArrayList<ImageView> pageTags;
    private LinearLayout tagContainer;
    /**
     * The 44 is always replaced in the constructor by a value that depends on the screen width.
     */
    private int smileysPerPage = 44;
    private ArrayList<View> pageViews;
    private int pageCount;
    private FloatLayout currentGrid;

    public SmileyPageAdapter(Context context, List<Map<String, ?>> smileys, LinearLayout tagContainer, ArrayList<ImageView> pageTags) {
        this.context = context;
        this.smileys = smileys;
        this.pageTags = pageTags;
        this.tagContainer = tagContainer;

        // 每页4行
        smileysPerPage = (DisplayUtils2.getScreenWidth() / DisplayUtils2.dp(44.0F)) * 4;
        // 减去删除按钮
        smileysPerPage -= 1;

        // Rounds up so that a partial last page is still counted: 100 smileys at 31 per page gives
        // ceil(3.23) = 4 pages. An empty list gives no pages and no dots.
        pageCount = (int) Math.ceil(this.smileys.size() / (double) smileysPerPage);

        // The container is cleared, but pageTags is only appended to, so the caller passes in the
        // list the dots should go into.
        tagContainer.removeAllViews();
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }

        for (int i = 0; i < pageCount; i++) {
            View vPageSmiley = LayoutInflater.from(context).inflate(R.layout.jd_dongdong_sdk_chat_smiley_gridview, null);
            pageViews.add(vPageSmiley);

            // pageTag
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(0, 0, 5, 0);
            // The first dot starts in the selected state to match the pager's first page.
            if (i == 0) {
                imageView.setImageResource(R.drawable.jd_dongdong_sdk_page_tag_pressed);
            } else {
                imageView.setImageResource(R.drawable.jd_dongdong_sdk_page_tag_normol);
            }
            pageTags.add(imageView);
            tagContainer.addView(imageView);
        }
    }

    public final void setSmileyListener(SmileyClickListener smileyListener) {
        this.smileyListener = smileyListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays cached in pageViews, along with its filled grid, for
        // reuse.
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Always returns the cached view for this position, so the pager receives the same object
        // each time.
        View vSmiley = pageViews.get(position);
        container.addView(vSmiley, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Overwritten on every call, so it points to the grid of the page the pager built most
        // recently, not necessarily the page on screen.
        currentGrid = (FloatLayout) vSmiley.findViewById(R.id.jd_dongdong_sdk_gv_smiley);

//        不够一排的，靠左显示
        if (position == getCount() - 1) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentGrid.getLayoutParams();
            params.gravity = Gravity.LEFT;
            currentGrid.requestLayout();
        }

        // Fills a grid only once; when a cached page comes back, its existing cells and listeners
        // are kept.
        if(currentGrid.getChildCount() <= 0){
            int start = position * smileysPerPage;
            int end = (position + 1) * smileysPerPage;

            // Limits the slice to the list size. In the 100-smiley example, page 3 has start 93
            // and end 124, which is cut to 100, so the page gets 7 smileys and the delete cell.
            end = end > smileys.size() - 1 ? smileys.size() : end;
            List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();
            items.addAll(smileys.subList(start, end));

            // The delete cell is added as one more map with the same icon, name and text keys as a
            // smiley, so the grid adapter and the click listener treat it like any other item.
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("icon", R.drawable.jd_dongdong_sdk_smily_delete_btn_seletor);
            item.put("name", "删除");
            item.put("text", "#E-删除");
            items.add(item);

            SmileyGridAdapter smileyGridAdapter = new SmileyGridAdapter(context, items);

            // One listener per page, given this adapter and the page's own item list, so it can
            // map a clicked cell back to its item.
            SmileyGridClickListener listener = new SmileyGridClickListener(SmileyPageAdapter.this, items);

            int count = smileyGridAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // The grid adapter is used only to make the cell views, which are then added
                // directly to the FloatLayout.
                View itemView = smileyGridAdapter.getView(i, null, currentGrid);
                itemView.setOnClickListener(listener);
                currentGrid.addView(itemView);
            }
        }
        return vSmiley;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Receives the page's item list, delete entry included, together with a position.
     */
    public interface SmileyClickListener {
        void onSmileyClick(int position, List<Map<String, ?>> items);
    }

}
