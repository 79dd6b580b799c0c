/*
 * A paged list adapter for purchased music that keeps its own backing list. Each successful page
 * is parsed into orders by JDEOrder.parseResult, and EMusicEntity.getEMusicEntities flattens them
 * into one entity per song. The entities are appended to the list, the adapter is attached to the
 * ListView or the view is refreshed, and then the optional listener gets the list. firstLoadData
 * clears the list before delegating, so a reload starts empty. The error callback shows the
 * activity's empty view only when nothing has loaded.
 */
package com.weltetia.cloud.jbox.emusic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.SimplePageAdapter;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class EMusicAdapter extends SimplePageAdapter<EMusicEntity> {

    private static final String TAG = "EMusicAdapter";
    private ListView listView;
    private JDBaseActivity activity;
    /**
     * The only data that getCount, getItem, getAllData and getList read; it is cleared in
     * firstLoadData and grows only through addMusics.
     */
    private ArrayList<EMusicEntity> list = new ArrayList<EMusicEntity>();

    public EMusicAdapter(JDBaseActivity activity, ListView listView, String cmd, JSONObjectProxy jsonGetIn) {
        super(activity, listView, cmd, jsonGetIn);
        this.activity = activity;
        this.listView = listView;
    }

    public EMusicAdapter(JDBaseActivity activity, ListView listView, int pageSize, String cmd, JSONObjectProxy jsonGetIn) {
        super(activity, listView, pageSize, cmd, jsonGetIn);
        this.activity = activity;
        this.listView = listView;
    }

    private class ViewHolder {
        public ImageView ivCover;
        public TextView tvMusicName;
        public TextView tvAuthor;
        public TextView tvPrice;
        public TextView tvDate;
    }

    /**
     * Appends a page's entities; null or empty input leaves the list unchanged.
     */
    private void addMusics(ArrayList<EMusicEntity> musics) {
        if (null == musics) {
            return;
        }
        int bookSize = musics.size();
        if (bookSize > 0) {
            list.addAll(musics);
        }

    }

    @Override
    public void firstLoadData() {
        list.clear();
        super.firstLoadData();
    }

    @Override
    public void onLoadNextDataError(int resultCode, String message) {
        // The cast requires the adapter to have been built with an EMusicAcitivity, and the empty
        // view is shown only while nothing has loaded.
        if (list != null && list.size() <= 0) {
            ((EMusicAcitivity) activity).emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoadNextDataSuccess(JSONObjectProxy jsonObjectProxy) {
        // An order with three songs becomes three rows, each carrying that order's id and time.
        ArrayList<JDEOrder> orderList = JDEOrder.parseResult(jsonObjectProxy);
        ArrayList<EMusicEntity> MusicEntities = new EMusicEntity().getEMusicEntities(orderList);
        addMusics(MusicEntities);

        // The first page attaches this adapter to the ListView; later pages only notify the
        // adapter that is already attached.
        if (null == listView.getAdapter() || !equals(listView.getAdapter())) {
            listView.setAdapter(this);
        } else {
            notifyDataSetChanged();
        }
        // The listener runs after the view is attached or notified; EMusicAcitivity uses it to
        // show its empty text when the list is empty.
        if (listStateListener != null) {
            listStateListener.onState(list);
        }
    }

    @Override
    public ArrayList<EMusicEntity> getAllData() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? -1 : list.size();
    }

    public ArrayList<EMusicEntity> getList() {
        return list;
    }

    @Override
    public EMusicEntity getItem(int position) {
        // Positions outside the list give null, which getView and the activity's click listener
        // both skip.
        if (position >= 0 && position < getCount()) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and looks up its five views once; a recycled row gets them
        // back from its tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.emusic_item, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.tvMusicName = (TextView) convertView.findViewById(R.id.tvMusicName);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.tvDate = (TextView) convertView.findViewById(R.id.buy_day);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EMusicEntity music = getItem(position);
        if (music != null) {
            holder.tvMusicName.setText(music.musicName);
            // Only an empty or null singer name falls back to the default string.
            if (TextUtils.isEmpty(music.singerName)) {
                holder.tvAuthor.setText(R.string.author_singer_default);
            } else {
                holder.tvAuthor.setText(music.singerName);
            }
            // The price is always shown; a price of 9.9 shows "￥ 9.9".
            holder.tvPrice.setText("￥ " + String.valueOf(music.price));
            JLog.v(TAG, "Count = " + getCount() + " Position = " + position);
            // The placeholder is set first so a recycled row does not keep the previous cover
            // while the new one loads.
            holder.ivCover.setImageResource(R.drawable.music_e_default);
            setFileIcon(holder.ivCover, music.musicId, music.imgUrl);
            holder.tvDate.setText(String.valueOf(music.orderTime));
        }
        return convertView;
    }

    /**
     * Receives the adapter's backing list itself, not a copy.
     */
    public interface ListStateListener {
        public void onState(ArrayList<EMusicEntity> list);
    }

    private ListStateListener listStateListener;

    public void setListStateListener(ListStateListener listStateListener) {
        this.listStateListener = listStateListener;
    }

    public void setFileIcon(ImageView imageView, Long musicId, String imgUrl) {
        JLog.d(TAG, "setFileIcon()");
        // The cache key and image file name are "music_" plus the id; for example, musicId 7 gives
        // "music_7". A recycled cached bitmap is not used, and the image is loaded through
        // ImageUtil instead.
        String fileName = "music_" + musicId;
        Bitmap cachebitmap = ThumbnailsCache.getInstance().get(fileName);
        if (cachebitmap != null && !cachebitmap.isRecycled()) {
            JLog.d(TAG, "get from cache");
            imageView.setImageBitmap(cachebitmap);
        } else {
            String imagePath = FileUtils.getImageCachePath(fileName);
            ImageUtil.setBitmapForView(imagePath, new WeakReference<ImageView>(imageView), fileName, imgUrl);
        }
    }
}
