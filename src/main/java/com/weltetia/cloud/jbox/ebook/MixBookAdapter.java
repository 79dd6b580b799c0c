/*
 * A paged list adapter for mixed e-book entries that keeps its own backing list. Each successful
 * page from SimplePageAdapter is parsed through JDMixBook.parseMixResult and appended by addBooks,
 * which also reports the list to an optional ListStateListener. The adapter is then attached to
 * the ListView on the first page, or the view is refreshed on later pages. firstLoadData clears
 * the list before delegating, so a reload starts empty. setFreeBookData puts free entries at the
 * front of the list without notifying the view. getView binds rows through a ViewHolder and takes
 * covers from ThumbnailsCache or loads them through ImageUtil.
 */
package com.weltetia.cloud.jbox.ebook;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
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
public class MixBookAdapter extends SimplePageAdapter<JDMixBook> {

    private static final String TAG = "MixBookAdapter";
    private ListView listView;
    private JDBaseActivity activity;
    /**
     * The only data that getCount, getItem, getAllData and getList read; it is cleared in
     * firstLoadData and grows through addBooks and setFreeBookData.
     */
    private ArrayList<JDMixBook> list = new ArrayList<JDMixBook>();

    public MixBookAdapter(JDBaseActivity activity, ListView listView, String cmd, JSONObjectProxy jsonGetIn) {
        super(activity, listView, cmd, jsonGetIn);
        this.activity = activity;
        this.listView = listView;
    }

    public MixBookAdapter(JDBaseActivity activity, ListView listView, int pageSize, String cmd, JSONObjectProxy jsonGetIn) {
        super(activity, listView, pageSize, cmd, jsonGetIn);
        this.activity = activity;
        this.listView = listView;
    }

    private class ViewHolder {
        public ImageView ivCover;
        public ImageView freeIcon;
        public TextView tvBookName;
        public TextView tvAuthor;
        public TextView tvPrice;
        public TextView tvDate;
        public TextView orderDate;
    }

    /**
     * A null or empty page adds nothing, but the listener is still called, so it sees the current
     * list, which may be empty, after every successful page.
     */
    private void addBooks(ArrayList<JDMixBook> books) {
        if (null != books && books.size() > 0) {
            list.addAll(books);
        }
        if (listStateListener != null) {
            listStateListener.onState(list);
        }
    }

    @Override
    public void firstLoadData() {
        list.clear();
        super.firstLoadData();
    }

    @Override
    public void onLoadNextDataError(int resultCode, String message) {
        // Shows the activity's empty view only when nothing has loaded yet, so an error on a later
        // page leaves the shown rows alone; the cast requires the adapter to have been built with
        // an EBookAcitivity.
        if (list != null && list.size() <= 0) {
            ((EBookAcitivity) activity).emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadNextDataSuccess(JSONObjectProxy jsonObjectProxy) {
        // The paging fields are written onto a throwaway JDMixBook and only the returned list is
        // kept; a null result is passed on, and addBooks ignores it.
        ArrayList<JDMixBook> books = new JDMixBook().parseMixResult(jsonObjectProxy);
        addBooks(books);
        // The first page attaches this adapter to the ListView; later pages only notify the
        // adapter that is already attached.
        if (null == listView.getAdapter() || !equals(listView.getAdapter())) {
            listView.setAdapter(this);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<JDMixBook> getAllData() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JDMixBook getItem(int position) {
        // Positions outside the list give null, which getView skips, so the row keeps whatever it
        // showed before.
        if (position >= 0 && position < getCount()) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<JDMixBook> getList() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and looks up its seven views once; a recycled row gets
        // them back from its tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.ebook_item, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.tvDate = (TextView) convertView.findViewById(R.id.buy_day);
            holder.orderDate = (TextView) convertView.findViewById(R.id.order_date);
            holder.freeIcon = (ImageView) convertView.findViewById(R.id.free_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JDMixBook book = getItem(position);
        if (book != null) {
            holder.tvBookName.setText(book.name);
            // An empty author falls back to the default string, as does any author containing
            // "null" in any case, such as "NULL".
            if (TextUtils.isEmpty(book.author) || book.author.toLowerCase().contains("null")) {
                holder.tvAuthor.setText(R.string.author_singer_default);
            } else {
                holder.tvAuthor.setText(book.author);
            }
            // A free book hides the price with INVISIBLE, so the price keeps its space; a paid
            // book priced 12.5 shows "￥ 12.5".
            if (book.isFreebook) {
                holder.tvPrice.setVisibility(View.INVISIBLE);
            } else {
                holder.tvPrice.setVisibility(View.VISIBLE);
                holder.tvPrice.setText("￥ " + String.valueOf(book.price));
            }
            JLog.v(TAG, "Count = " + getCount() + " Position = " + position);
            // The placeholder is set first so a recycled row does not keep the previous book's
            // cover while the new one loads.
            holder.ivCover.setImageResource(R.drawable.book_e_default);
            setFileIcon(holder.ivCover, book.bookId, book.imgUrl);
            // Visibility and colour are set in both branches because a recycled row can carry the
            // previous book's free or paid state.
            if (book.isFreebook) {
                holder.orderDate.setVisibility(View.GONE);
                holder.tvDate.setText(R.string.ebook_free);
                holder.tvDate.setTextColor(Color.RED);
            } else {
                holder.orderDate.setVisibility(View.VISIBLE);
                holder.tvDate.setText(book.orderTime);
                holder.tvDate.setTextColor(Color.GRAY);
            }
            if (book.isFreebook) {
                holder.freeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.freeIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Receives the adapter's backing list itself after each successful page, not a copy.
     */
    public interface ListStateListener {
        void onState(ArrayList<JDMixBook> list);
    }

    private ListStateListener listStateListener;

    public void setListStateListener(ListStateListener listStateListener) {
        this.listStateListener = listStateListener;
    }

    public void setFileIcon(ImageView imageView, Long bookId, String imgUrl) {
        JLog.d(TAG, "setFileIcon()");
        // The cache key and image file name are "book_" plus the id; for example, bookId 42 gives
        // "book_42". A cached bitmap that has been recycled is not used, and the image is loaded
        // through ImageUtil with a weak reference to the view instead.
        String fileName = "book_" + bookId;
        Bitmap cachebitmap = ThumbnailsCache.getInstance().get(fileName);
        if (cachebitmap != null && !cachebitmap.isRecycled()) {
            JLog.d(TAG, "get from cache");
            imageView.setImageBitmap(cachebitmap);
        } else {
            String imagePath = FileUtils.getImageCachePath(fileName);
            ImageUtil.setBitmapForView(imagePath, new WeakReference<ImageView>(imageView), fileName, imgUrl);
        }
    }

    /**
     * Builds one free JDMixBook from each Freebook, copying id, author, name, price, image URL and
     * cover path.
     */
    public void setFreeBookData(ArrayList<Freebook> list) {
        ArrayList<JDMixBook> l = new ArrayList<JDMixBook>();
        for (Freebook book : list) {
            JDMixBook mixBook = new JDMixBook();
            mixBook.bookId = book.bookId;
            mixBook.author = book.author;
            mixBook.isFreebook = true;
            mixBook.name = book.name;
            mixBook.price = Double.valueOf(book.jdPrice);
            mixBook.imgUrl = book.imgUrl;
            mixBook.coverImgPath = book.coverImgPath;
            l.add(mixBook);
        }

        // Inserting at index 0 puts the free books ahead of the loaded ones, in their given order.
        // The view is not notified here, and a later firstLoadData clears them along with the
        // rest.
        this.list.addAll(0, l);
    }
}
