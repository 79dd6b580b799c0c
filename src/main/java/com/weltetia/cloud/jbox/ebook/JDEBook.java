/*
 * Represents one e-book order entry parsed from JSON, with book, order and price fields, and it
 * can be passed through a Parcel. The instance method parseResult turns a paged reply's
 * "resultList" into a list of entries and stores the paging numbers in static fields that all
 * instances share. Static helpers build an external-storage cache directory and take a file
 * extension for cover images. Equality and hashing use bookId only.
 */
package com.weltetia.cloud.jbox.ebook;

import android.database.Cursor;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机 商城电子书<br><br>
 * 
 * <p>
 *  由手机端的JSON数据parse出。<br>
 *  </p>
 *  
 */
public class JDEBook implements Parcelable, Comparable<JDEBook> {

	//#######################################################################
	//														变量
	//#######################################################################
	
	public static final int DEF_FORMAT_10 = 10;
	
	public static final int DEF_FORMAT_01 = 1;

	public static final int DEF_FORMAT_02 = 2;
	
	public static final int DEF_FORMAT_03 = 3;

	public static final int DEF_FORMAT_04 = 4;
	

	public static final int DEF_BOOK_TYPE_00 = 0;
	
	public static final int DEF_BOOK_TYPE_01 = 1;

	public static final int DEF_BOOK_TYPE_02 = 2;
	
	public static final int DEF_BOOK_TYPE_03 = 3;

	public static final int DEF_BOOK_TYPE_04 = 4;


	public static final String KEY_AUTHOR = "author";

	public static final String KEY_BOOK_ID = "bookId";

	public static final String KEY_BOOK_TYPE = "bookType";

	public static final String KEY_BOOK_TYPE_NAME = "bookTypeName";

	public static final String KEY_FORMAT = "format";

	public static final String KEY_FORMAT_MEANING = "formatMeaning";

	public static final String KEY_IMG_URL = "imgUrl";

	public static final String KEY_LARGE_SIZE_IMG_URL = "largeSizeImgUrl";

	public static final String KEY_NAME = "name";

	public static final String KEY_ORDER_ID = "orderId";

	public static final String KEY_ORDER_STATUS = "orderStatus";

	public static final String KEY_ORDER_TIME = "orderTime";

	public static final String KEY_PRICE = "price";

	public static final String KEY_SENT_STATUS = "sentStatus";

	public static final String KEY_SIZE = "size";

	public static final String KEY_STATUS_NAME = "statusName";


	public String author;

	public Long bookId;

	public Integer bookType;

	public String bookTypeName;

	public Integer format;

	public String formatMeaning;

	public String imgUrl;

	public String largeSizeImgUrl;

	public String name;

	public Long orderId;

	public Integer orderStatus;

	public String statusName;

	public String orderTime;

	public Double price;

	public Integer sentStatus;

	public Long size;

	public String coverImgPath;

	/**
	 * Paging state from the most recent parseResult call on any instance; it is process-wide, so
	 * each call overwrites the values left by the one before, and all four start at 0.
	 */
	public static int amount = 0;

	public static int currentPage = 0;

	public static int pageSize = 0;

	public static int totalPage = 0;

	//#######################################################################
	//														构造方法
	//#######################################################################
	
	public JDEBook() {
		
	}
	
	public JDEBook(Cursor cursor) {
	}
	
	public JDEBook(JSONObjectProxy bookObj) {
		// A null object leaves every field null.
		if(bookObj!=null){
			this.author = bookObj.getStringOrNull(KEY_AUTHOR);
			// An empty author, or one containing "null" in any letter case such as "NULL", is
			// replaced by a fixed default name before the other fields are read.
			if(TextUtils.isEmpty(author)||author.toLowerCase().contains("null")){
				author = "佚名";
			}
			this.bookId = bookObj.getLongOrNull(KEY_BOOK_ID);
			this.bookType = bookObj.getIntOrNull(KEY_BOOK_TYPE);
			this.bookTypeName = bookObj.getStringOrNull(KEY_BOOK_TYPE_NAME);
			this.format = bookObj.getIntOrNull(KEY_FORMAT);
			this.formatMeaning = bookObj.getStringOrNull(KEY_FORMAT_MEANING);
			this.imgUrl = bookObj.getStringOrNull(KEY_IMG_URL);
			this.largeSizeImgUrl = bookObj.getStringOrNull(KEY_LARGE_SIZE_IMG_URL);
			this.name = bookObj.getStringOrNull(KEY_NAME);
			this.orderId = bookObj.getLongOrNull(KEY_ORDER_ID);
			this.orderStatus = bookObj.getIntOrNull(KEY_ORDER_STATUS);
			this.statusName = bookObj.getStringOrNull(KEY_STATUS_NAME);
			this.orderTime = bookObj.getStringOrNull(KEY_ORDER_TIME);
			this.price = bookObj.getDoubleOrNull(KEY_PRICE);
			this.sentStatus = bookObj.getIntOrNull(KEY_SENT_STATUS);
			this.size = bookObj.getLongOrNull(KEY_SIZE);
			this.coverImgPath = FileUtils.getImageCacheFilePath(imgUrl);
		}

	}
	
	/**
	 * Builds the directory, then "cover-", then imgUrl.hashCode(), then the extension; a hash of
	 * 123 and a URL ending in ".jpg" give "<dir>cover-123.jpg", a negative hash adds its minus
	 * sign, and null is returned when the cache directory is unavailable.
	 */
	private String formatCacheImgFileNamel(String imgUrl){
		StringBuffer path = new StringBuffer();
		String dirTemporary = getDirTemporary();
		if(dirTemporary!=null){
			path.append(dirTemporary).append("cover-").append(imgUrl.hashCode()).append(getExpandedName(imgUrl));
			return path.toString();
		}
		return null;
		
	}
	
	/**
	 * The path is the external storage root followed by "/cache/ebook/", so it ends in a slash and
	 * file names can be appended directly; null is returned when storage is not mounted or the
	 * directory cannot be created.
	 */
	public static final String getDirTemporary(){
		StringBuffer path = new StringBuffer();
		path.append(Environment.getExternalStorageDirectory());
		path.append("/");
		path.append("cache/ebook/");
		return isDirAvailable(path.toString(),true)?path.toString():null;
	}
	
	public static final String getExpandedName(String imgUrl){
		if(imgUrl!=null){
			// Returns the suffix from the last dot, so "a/b.png" gives ".png"; a null URL, no dot,
			// or a dot only at index 0 gives null.
			int positionD = imgUrl.lastIndexOf(".");
			if(positionD>0){
				return imgUrl.substring(positionD);
			}
		}
		return null;
	}
	
	/**
	 * Always false when external storage is not mounted. With isNeedCreate the directory counts as
	 * available if it exists or mkdirs succeeds, and a failed mkdirs is tried once more; without
	 * it only existence is checked.
	 */
	public static boolean isDirAvailable(String dirPath,boolean isNeedCreate){
		boolean result = false;
		if(isExternalStorageAvailable()){
			File dir = new File(dirPath);
			if(isNeedCreate){
				result = dir.exists()||dir.mkdirs()||dir.mkdirs();
			}else{
				result = dir.exists();
			}
		}
		return result;
	}
	
	
	public static final boolean isExternalStorageAvailable(){
		// Only the MEDIA_MOUNTED state counts, so a read-only mount reports storage as
		// unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	//#######################################################################
	//														序列化需要实现的方法
	//#######################################################################
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The boxed fields are written with writeValue, so null numeric fields are kept. The
		// JDEBook(Parcel) constructor must read in this same order.
		out.writeString(this.author);
		out.writeValue(this.bookId);
		out.writeValue(this.bookType);
		out.writeString(this.bookTypeName);
		out.writeValue(this.format);
		out.writeString(this.formatMeaning);
		out.writeString(this.imgUrl);
		out.writeString(this.largeSizeImgUrl);
		out.writeString(this.name);
		out.writeValue(this.orderId); 
		out.writeValue(this.orderStatus);
		out.writeString(this.statusName);
		out.writeString(this.orderTime);
		out.writeValue(this.price); 
		out.writeValue(this.sentStatus);
		// coverImgPath is not written, so it is null in a copy read back through the Parcel
		// constructor.
		out.writeValue(this.size);
	}

	/**
	 * This field is a static field, as the framework requires.
	 */
	public static Parcelable.Creator<JDEBook> CREATOR = new Parcelable.Creator<JDEBook>() {
		public JDEBook createFromParcel(Parcel in) {
			return new JDEBook(in);
		}

		public JDEBook[] newArray(int size) {
			return new JDEBook[size];
		}
	};

	public JDEBook(Parcel in) {
		this.author = in.readString();
		this.bookId = (Long) in.readValue(JDEBook.class.getClassLoader());
		this.bookType = (Integer) in.readValue(JDEBook.class.getClassLoader());
		this.bookTypeName = in.readString();
		this.format = (Integer) in.readValue(JDEBook.class.getClassLoader());
		this.formatMeaning = in.readString();
		this.imgUrl = in.readString();
		this.largeSizeImgUrl = in.readString();
		this.name = in.readString();
		this.orderId = (Long) in.readValue(JDEBook.class.getClassLoader());
		this.orderStatus = (Integer) in.readValue(JDEBook.class.getClassLoader());
		this.statusName = in.readString();
		this.orderTime = in.readString();
		this.price = (Double) in.readValue(JDEBook.class.getClassLoader());
		this.sentStatus = (Integer) in.readValue(JDEBook.class.getClassLoader());
		this.size = (Long) in.readValue(JDEBook.class.getClassLoader());
	}

	@Override
	public int compareTo(JDEBook another) {
		return 0;
	}

	//#######################################################################
	//														其余公有方法
	//#######################################################################

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only bookId takes part, the same field equals compares; bookId 7 gives 31 * 1 + 7 = 38,
		// and a null id gives 31.
		result = prime * result + ((bookId == null) ? 0 : bookId.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		JDEBook other = (JDEBook) obj;
		// Two entries with null ids are equal, so entries parsed from JSON without a bookId all
		// match each other.
		if (bookId == null) {
			if (other.bookId != null) {
				return false;
			}
		} else if (!bookId.equals(other.bookId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "JDBook [author=" + author + ", bookId=" + bookId
		+ ", bookType=" + bookType + ", bookTypeName=" + bookTypeName
		+ ", format=" + format + ", formatMeaning=" + formatMeaning
		+ ", imgUrl=" + imgUrl + ", largeSizeImgUrl=" + largeSizeImgUrl
		+ ", orderId=" + orderId + ", orderStatus=" + orderStatus
		+ ", orderTime=" + orderTime + ", price=" + price + ", sentStatus="
		+ sentStatus + ", size=" + size + ", name=" + name + "]";
	}

	public String getSize() {
		// Unboxes size and hands the long to SizeUtils for formatting; unlike Freebook, no string
		// parsing is needed here.
		return SizeUtils.changByteSizeToString(size.longValue());
		
	}

	//#######################################################################
	//														公有方法
	//#######################################################################
	
	public void request(JSONObject param) {
		
	}
	
	/**
	 * 将返回结果的json串解析成bean，并记录分页信息
	 *
	 * @param param
	 * @return ArrayList<JDEBook>  返回结果中的书籍列表
	 */
	public ArrayList<JDEBook> parseResult(JSONObjectProxy param) {
		ArrayList<JDEBook> result = null;
		try {
			// The four paging numbers are read before the list. If a read throws JSONException,
			// fields assigned before it keep their new values and null is returned; for example, a
			// failure on totalPage still updates amount, currentPage and pageSize.
			amount = param.getInt("amount");
			currentPage = param.getInt("currentPage");
			pageSize = param.getInt("pageSize");
			totalPage = param.getInt("totalPage");
			
			JSONArrayPoxy arr = param.getJSONArrayOrNull("resultList");
			// No "resultList" array gives null and an empty array gives an empty list; a
			// JSONException inside the loop returns the entries parsed so far.
			if(arr!=null){
				final int length = arr.length();
				result = new ArrayList<JDEBook>();
				for (int i = 0; i < length; i++) {
					JSONObjectProxy bookObj = arr.getJSONObject(i);
					result.add(new JDEBook(bookObj));
				}
			}
		} catch (JSONException e) {
			// The stack trace is printed only when JLog.E is set, and the exception is not
			// rethrown.
			if(JLog.E) e.printStackTrace();
		}

		return result;
	}

}
