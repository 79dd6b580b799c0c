package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.activity.ActivityPictureGallery;
import com.jd.mobiledd.sdk.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pictures of one album in the gallery grid. A tap on a picture selects it or takes the
 * selection back; the selection (the hash of its path -> path, so it holds across albums) is the
 * map the gallery shares with this adapter, at most MAX_SELECTED pictures.
 */
public class PictureGridAdapter extends BaseAdapter {

    public static final int MAX_SELECTED = 5;

    private final Context context;
    private HashMap<Integer, Object> selectedMap;
    private List<String> images = new ArrayList<String>();

    public PictureGridAdapter(Context context, HashMap<Integer, Object> selectedMap) {
        this.context = context;
        this.selectedMap = selectedMap;
    }

    public void setData(ArrayList<String> images) {
        this.images = images == null ? new ArrayList<String>() : images;
        notifyDataSetChanged();
    }

    /** Keeps only the selected pictures whose paths are still in the list. */
    public void setPaths(ArrayList<String> paths) {
        if (selectedMap == null) {
            return;
        }
        for (Integer key : new ArrayList<Integer>(selectedMap.keySet())) {
            if (paths == null || !paths.contains(selectedMap.get(key))) {
                selectedMap.remove(key);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedMap(HashMap<Integer, Object> selectedMap) {
        this.selectedMap = selectedMap == null ? new HashMap<Integer, Object>() : selectedMap;
        notifyDataSetChanged();
    }

    /** The selected pictures, each a bundle with its "path". */
    public ArrayList<Bundle> getSelected() {
        ArrayList<Bundle> selected = new ArrayList<Bundle>();
        if (selectedMap != null) {
            for (Object path : selectedMap.values()) {
                Bundle b = new Bundle();
                b.putString("path", String.valueOf(path));
                selected.add(b);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.jd_dongdong_sdk_item_image_grid, parent, false);
        final String path = images.get(position);
        final Integer key = path.hashCode();
        ImageView photo = (ImageView) view.findViewById(R.id.item_image_grid_photo);
        ImageLoader.display(context, path, photo);
        final ImageView mark = (ImageView) view.findViewById(R.id.item_image_grid_selected);
        mark.setSelected(selectedMap.containsKey(key));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMap.containsKey(key)) {
                    selectedMap.remove(key);
                } else if (selectedMap.size() >= MAX_SELECTED) {
                    Toast.makeText(context, "最多只能选择" + MAX_SELECTED + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selectedMap.put(key, path);
                }
                mark.setSelected(selectedMap.containsKey(key));
                if (context instanceof ActivityPictureGallery) {
                    ((ActivityPictureGallery) context).updateSendButton();
                }
            }
        });
        return view;
    }
}
