/*
 * Lists sleep description entries, each as an icon and a title, and reuses row views through a
 * holder kept in the view's tag.
 */
package com.jd.smart.fragment.health;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.adapter.ArrayListAdapter;
import com.jd.smart.utils.ScreenUtils;

import java.util.List;

public class SleepDescAdapter extends ArrayListAdapter<SleepDescModel> {

    class SleepDescHolder {
        ImageView icon;
        TextView title;

        SleepDescHolder() {
        }
    }

    public SleepDescAdapter(Context context, List<SleepDescModel> list) {
        super(context, list);
    }

    @Override // com.jd.smart.adapter.ArrayListAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup parent) {
        SleepDescHolder holder;
        SleepDescModel model = getItem(position);
        // A recycled view without a tag is inflated again, since the holder is what makes reuse
        // possible.
        if (view == null || view.getTag() == null) {
            view = View.inflate(this.context, R.layout.layout_sleep_desc, null);
            holder = new SleepDescHolder();
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.icon = (ImageView) view.findViewById(R.id.iv_img);
            ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
            // The icon height is set once per inflated row. For a 1080 px wide screen where 61 dp
            // is 183 px, it is (1080 - 183) / 2 = 448 px after integer division.
            int imageHeight = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(this.context, 61.0f)) / 2;
            layoutParams.height = imageHeight;
            view.setTag(holder);
        } else {
            holder = (SleepDescHolder) view.getTag();
        }
        // Every row rebinds its icon and title, so recycled rows never keep old content.
        holder.icon.setImageResource(model.rid);
        holder.title.setText(model.title);
        return view;
    }
}
