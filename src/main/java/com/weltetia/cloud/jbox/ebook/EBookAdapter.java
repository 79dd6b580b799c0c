/*
 * Pages the user's bought e-books into a ListView on top of SimplePageAdapter, which makes the
 * requests and calls back here. Each successful page is parsed into JDEBook objects and appended
 * to one growing list. On its first success the adapter attaches itself to the list view, and
 * after that it only notifies. A registered listener receives the whole list after every page.
 * Each row shows the name, author, price, purchase date and a cover, taken from a memory cache or
 * loaded in the background by key.
 */
package com.weltetia.cloud.jbox.ebook;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
public class EBookAdapter extends SimplePageAdapter<JDEBook> {
    /**
     * Rows gathered across all loaded pages, cleared only in firstLoadData.
     */
    private ArrayList<JDEBook> list = new ArrayList<JDEBook>();
    private JDBaseActivity activity;
    private ListView listView;
    private ListStateListener listStateListener;

    @Override
    public void firstLoadData() {
        // Cleared before the base class starts over, so a reload does not stack new pages on top
        // of the old rows.
        list.clear();
        super.firstLoadData();
    }

    public EBookAdapter(JDBaseActivity activity, ListView listView,
                        int pageSize, String url, JSONObjectProxy jsonProxy) {
        super(activity, listView, pageSize, url, jsonProxy);
        this.activity = activity;
        this.listView = listView;
    }

    public EBookAdapter(JDBaseActivity activity, ListView listView,
                        String url, JSONObjectProxy jsonProxy) {
        super(activity, listView, url, jsonProxy);
        this.activity = activity;
        this.listView = listView;
    }

    private void addBooks(ArrayList<JDEBook> books) {
        if (books != null && books.size() > 0) {
            list.addAll(books);
        }
    }

    @Override
    public void onLoadNextDataError(int errCode, String errMsg) {
        // The activity must be an EBookAcitivity, or this cast fails. The empty view appears only
        // when nothing at all has loaded, so a failure on a later page leaves the rows already
        // shown.
        if (null != list && list.size() <= 0) {
            ((EBookAcitivity) this.activity).emptyView
                    .setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoadNextDataSuccess(JSONObjectProxy jsonProxy) {
        addBooks(new JDEBook().parseResult(jsonProxy));
        // On the first success the list view has no adapter or a different one, so this adapter is
        // set. Later pages only trigger a redraw.
        if (listView.getAdapter() != null && this.equals(listView.getAdapter())) {
            notifyDataSetChanged();
        } else {
            listView.setAdapter(this);
        }
        if (listStateListener != null) {
            listStateListener.onState(list);
        }
    }

    @Override
    public ArrayList<JDEBook> getAllData() {
        return this.list;
    }

    public ArrayList<JDEBook> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? -1 : list.size();
    }

    @Override
    public JDEBook getItem(int position) {
        // Out-of-range positions, such as a footer row past the data, return null, and getView
        // then leaves the row unfilled.
        return (position < 0 || position >= getCount()) ? null : list
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(R.layout.ebook_item,
                    null);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            viewHolder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
            viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.buy_day);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JDEBook book = getItem(position);

        if (book != null) {
            viewHolder.tvBookName.setText(book.name);
            viewHolder.tvAuthor.setText(book.author);
            viewHolder.tvPrice.setText("￥ " + book.price);
            // The default cover is set first, so a recycled row never shows the previous book's
            // cover while the new one loads.
            viewHolder.ivCover.setImageResource(R.drawable.book_e_default);
            setFileIcon(viewHolder.ivCover, book.bookId, book.imgUrl);
            viewHolder.tvDate.setText(book.orderTime);
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView ivCover;
        public TextView tvBookName;
        public TextView tvAuthor;
        public TextView tvPrice;
        public TextView tvDate;
    }

    /**
     * 设置图书的封面图
     */
    public void setFileIcon(ImageView imageView, Long bookId, String url) {
        JLog.d(TAG, "setFileIcon()");
        // The key, for example "book_42" for id 42, names both the memory-cache entry and the disk
        // cache file.
        String key = "book_" + bookId;
        Bitmap cacheIconBitmap = ThumbnailsCache.getInstance().get(key);
        if (cacheIconBitmap == null || cacheIconBitmap.isRecycled()) // 若未缓存
        {
            // A recycled bitmap counts as a miss. The loader gets only a weak reference to the
            // view, so a pending load does not keep a discarded row alive.
            ImageUtil.setBitmapForView(FileUtils
                    .getImageCachePath(key), new WeakReference<ImageView>(
                    imageView), key, url);
        } else // 若已缓存，则直接加载缓存的截图
        {
            JLog.d(TAG, "get from cache");
            imageView.setImageBitmap(cacheIconBitmap);
        }
    }

    public interface ListStateListener {
        public void onState(ArrayList<JDEBook> list);
    }

    public void setListStateListener(ListStateListener listStateListener) {
        this.listStateListener = listStateListener;
    }
}
