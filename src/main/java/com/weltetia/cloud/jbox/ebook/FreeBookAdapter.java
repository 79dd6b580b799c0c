/*
 * Fetches free books with one HTTP POST to the given URL, started from the constructor, and shows
 * each book as a list row with its name, author, price and cover. The response is parsed by
 * Freebook.parseResult and appended to the list on the UI thread. After that, an optional
 * ListStateListener receives the whole list and the rows are refreshed. On error, the hosting
 * activity's empty view appears if no books are held. Covers come from ThumbnailsCache, keyed by
 * book id, and otherwise from ImageUtil.
 */
package com.weltetia.cloud.jbox.ebook;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class FreeBookAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	private static final String TAG = "FreeBookAdapter";
	
	ArrayList<Freebook> list  = new ArrayList<Freebook>();
	JDBaseActivity activity;
	private ListView listView;
	private String url;//json串获取地址
	
	/**
	 * The request starts before the constructor returns, so a listener set afterwards with
	 * setListStateListener is used only if it is set before the response reaches the UI thread.
	 */
	public FreeBookAdapter(JDBaseActivity activity,ListView listView, String url){
		this.url = url;
		this.activity = activity;
		this.listView = listView;
		if(this.listView!=null){
			this.listView.setOnScrollListener(this);
		}
		getFreeBooks();
	}
	
	/**
	 * Null or empty input is ignored, so a reply without a book list leaves the rows unchanged;
	 * repeated books are appended again, not merged.
	 */
	final void addBooks(ArrayList<Freebook> tobeAdd){
		if(tobeAdd!=null&&tobeAdd.size()>0){
			list.addAll(tobeAdd);
		}
	}
	
	private void getFreeBooks() {
		JDBaseActivity.showLoading(activity);
		JDBaseActivity.refreshViewToken();
		CommonHttpUtils.post(url, null,new HttpCallBackListenerImpl() {
			@Override
			public void onEnd(JSONObjectProxy result) {
				JLog.d(TAG, " result = "+ result);
				// This runs in the HTTP callback; the list is changed on the UI thread, just
				// before notifyDataSetChanged.
				JDBaseActivity.postToUiHandler(new Runnable() {
					@Override
					public void run() {
						addBooks(Freebook.parseResult(result));
						if (listStateListener != null) {
							listStateListener.onState(list);
						}
						notifyDataSetChanged();
					}
				});	
				JDBaseActivity.hideLoading(activity);
			}
			
			@Override
			public void onError(int errorCode,final String errorInfo) {
				JLog.d(TAG, " onError errorInfo = "+ errorInfo);
				JDBaseActivity.hideLoading(activity);
				JDBaseActivity.postToUiHandler(new Runnable() {
					@Override
					public void run() {
						// The activity must be an EBookAcitivity, or this cast throws
						// ClassCastException; the empty view is shown only while the list holds no
						// books.
						if (list != null&&list.size() <= 0) {
							((EBookAcitivity) activity).emptyView
									.setVisibility(View.VISIBLE);
						} 
					}
				});
				super.onError(errorCode, errorInfo);
			}

			@Override
			public void onStart(String requestUrl) {
			}
		},JDBaseActivity.refreshViewToken);
	}
	
	public ArrayList<Freebook> getAllData() {
		return list;
	}
	
	@Override
	public int getCount() {
		return list==null?-1:list.size();
	}
	
	@Override
	public Freebook getItem(int position) {
		// Positions outside 0 to size - 1 give null; for example, position 5 with three books
		// returns null.
		return (position>=0&&position<getCount())?list.get(position):null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<Freebook> getList() {
		return list;
	}
	static class ViewHolder{
		/**封面*/
		public ImageView ivCover;
		/**书籍名 */
		public TextView tvBookName;
		public TextView tvAuthor;
		public TextView tvPrice;
		public TextView tvDate;
	}
	
	@SuppressLint({ "InflateParams", "DefaultLocale" }) 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its views are looked up once; a recycled row reuses the
		// ViewHolder stored in its tag, so findViewById is not repeated on every bind.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.free_book_item,null);
			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			viewHolder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
			viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			viewHolder.tvPrice  = (TextView) convertView.findViewById(R.id.tvPrice);
			viewHolder.tvDate  = (TextView) convertView.findViewById(R.id.buy_day);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Freebook book = getItem(position);
		// For a null book the row is returned unchanged, so a recycled row keeps the previous
		// book's text and cover.
		if (book != null) {
			viewHolder.tvBookName.setText(book.name);
			viewHolder.tvAuthor.setText(book.author);
			viewHolder.tvPrice.setText("￥ "+book.jdPrice);
			
			// The default cover is set first, so a recycled row does not show the previous book's
			// cover while this one loads.
			viewHolder.ivCover.setImageResource(R.drawable.book_e_default);
			setFileIcon(viewHolder.ivCover, book.bookId, book.imgUrl);
	
		}
		return convertView;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
    	
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		JLog.d(TAG, "onScrollStateChanged");
	}
	
	public void setFileIcon(ImageView ivIcon, Long bookId, String imgUrl) {
		JLog.d(TAG, "setFileIcon()");
		// The cache key is "book_" plus the id, so bookId 42 gives "book_42"; the same name also
		// locates the cached image file.
		String imgFileName = "book_" + bookId;
		Bitmap bitmap = ThumbnailsCache.getInstance().get(imgFileName);
		// A recycled bitmap cannot be drawn, so it is treated like a cache miss and handed to
		// ImageUtil with the file path and URL instead.
		if (bitmap != null && !bitmap.isRecycled()) {
			JLog.d(TAG, "get from cache");
			ivIcon.setImageBitmap(bitmap);
		} else {
			String filePath = FileUtils.getImageCachePath(imgFileName);
			ImageUtil.setBitmapForView(filePath, new WeakReference<ImageView>(ivIcon), imgFileName, imgUrl);
		}
	}
	ListStateListener listStateListener; 
	
	public void setListStateListener(ListStateListener listStateListener) {
		this.listStateListener = listStateListener;
	}
	/**
	 * Called on the UI thread with the complete list, each time a response has been appended.
	 */
	public interface ListStateListener{
		void onState(ArrayList<Freebook> list);
	}
	
}
