/*
 * Pager adapter that shows one zoomable image page for each entry in a list of image states. Each
 * page is inflated when the pager asks for it and loaded from that entry's path, with a
 * placeholder image when the path is empty.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.activity.ActivityImageSelect;
import com.jd.mobiledd.sdk.utils.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImageSelectViewPagerAdapter extends PagerAdapter {
    private Context context;
    ArrayList<ActivityImageSelect.ImageState> images;

    public ImageSelectViewPagerAdapter(Context context, ArrayList<ActivityImageSelect.ImageState> images) {
        this.images = images;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove a page from the adapter.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never calls instantiateItem in that case.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stays null when there is no list; the getCount guard above keeps this from reaching the
        // pager.
        View rootView = null;
        if(images != null) {
            LayoutInflater localLayoutInflater = LayoutInflater.from(context);
            rootView = localLayoutInflater.inflate(R.layout.jd_dongdong_sdk_layout_image_preview_content, container, false);
            // Inflated with attachToRoot false and then added by hand, because the pager expects
            // instantiateItem to add the page itself.
            container.addView(rootView);

            PhotoView imageview = (PhotoView)(rootView.findViewById(R.id.layout_image_preview_image));

            // An empty or null path shows the broken-image drawable rather than calling
            // ImageLoader.
            String path = images.get(position).path;
            if(TextUtils.isEmpty(path)) {
                imageview.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
            } else {
                ImageLoader.display(context, path, imageview);
            }
        }

        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view, so identity is enough.
        return view == object;
    }
}
