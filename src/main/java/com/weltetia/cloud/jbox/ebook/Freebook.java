/*
 * Holds one free book's metadata read from a JSON object, with a static parseResult that turns a
 * reply's "bookList" array into a list of books. It can be passed through a Parcel, and it
 * compares equal and hashes by bookId only.
 */
package com.weltetia.cloud.jbox.ebook;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class Freebook implements Parcelable,Comparable<Freebook> {

	public static final String KEY_BOOK_FREE_ID = "ebookId";

	public static final String KEY_BOOK_FREE_NAME = "name";

	public static final String KEY_BOOK_FREE_FORMAT = "formatMeaning";

	public static final String KEY_BOOK_FREE_SIZE = "fileSize";

	public static final String KEY_BOOK_FREE_PRICE = "price";

	public static final String KEY_BOOK_FREE_AUTHOR = "author";

	public static final String KEY_BOOK_FREE_PUBLISH = "publisher";

	public static final String KEY_BOOK_FREE_IMGURL = "imageUrl";

	public static final String KEY_BOOK_FREE_STAR = "star";
	
	/**
	 * Rebuilds books through the Parcel constructor, which reads the fields in the order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Freebook> CREATOR = new Parcelable.Creator<Freebook>() {
		public Freebook createFromParcel(Parcel in) {
			return new Freebook(in);
		}

		public Freebook[] newArray(int size) {
			return new Freebook[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeValue keeps a null bookId; the strings follow in a fixed order that
		// Freebook(Parcel) mirrors, and coverImgPath is not written, so a copy read back has it
		// null.
		out.writeValue(this.bookId);
		out.writeString(this.name);
		out.writeString(this.format);
		out.writeString(this.size);
		out.writeString(this.jdPrice);
		out.writeString(this.author);
		out.writeString(this.publish);
		out.writeString(this.imgUrl);
		out.writeString(this.star);
	}

	/**書籍ID */
	public Long bookId;
	/**书籍名 */
	public String name;
	/**格式 */
	public String format;
	/**大小 */
	public String size;
	/**京东价 */
	public String jdPrice;
	/**作者 */
	public String author;
	/**出版社 */
	public String publish;
	/**封面图 */
	public String imgUrl;
	/**推荐星级*/
	public String star;
	/**封面缓存路径 */
	public String coverImgPath;
	
	public Freebook(Parcel in) {
		this.bookId = (Long) in.readValue(Freebook.class.getClassLoader());
		this.name = in.readString();
		this.format = in.readString();
		this.size = in.readString();
		this.jdPrice = in.readString();
		this.author = in.readString();
		this.publish = in.readString();
		this.imgUrl = in.readString();
		this.star = in.readString();
	}
	
	public  Freebook(JSONObjectProxy jobj){
		// A null JSON object leaves every field null.
		if(jobj!=null){
			this.bookId  = jobj.getLongOrNull(KEY_BOOK_FREE_ID);
			this.name = jobj.getStringOrNull(KEY_BOOK_FREE_NAME);
			this.format = jobj.getStringOrNull(KEY_BOOK_FREE_FORMAT);
			this.size = jobj.getStringOrNull(KEY_BOOK_FREE_SIZE);
			this.jdPrice = jobj.getStringOrNull(KEY_BOOK_FREE_PRICE);
			this.author = jobj.getStringOrNull(KEY_BOOK_FREE_AUTHOR);
			// An empty author, or one containing "null" in any letter case, is replaced by a fixed
			// default name, so "NULL" and "Nullam" both become the default.
			if(TextUtils.isEmpty(author)||author.toLowerCase().contains("null")){
				author = "佚名";
			}
			this.publish = jobj.getStringOrNull(KEY_BOOK_FREE_PUBLISH);
			this.imgUrl = jobj.getStringOrNull(KEY_BOOK_FREE_IMGURL);
			this.star = jobj.getStringOrNull(KEY_BOOK_FREE_STAR);
			this.coverImgPath = FileUtils.getImageCacheFilePath(imgUrl);
		}
	}
	/**
	 * 将返回结果的json串解析成bean
	 * @param jobj
	 * @return ArrayList<FreeBook>  返回结果的对应json串解析成  json串数组
	 */
	public static final ArrayList<Freebook> parseResult(JSONObjectProxy jobj) {
		// Returns null when the reply has no "bookList" array and an empty list for an empty
		// array; a JSONException inside the loop returns the books parsed before it.
		ArrayList<Freebook> result = null;
		try {
			JSONArrayPoxy array = jobj.getJSONArrayOrNull("bookList");
			if(array!=null){
				final int length = array.length();
				result = new ArrayList<Freebook>();
				for (int i = 0; i < length; i++) {
					result.add(new Freebook(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
		
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only bookId takes part, matching equals; bookId 5 gives 31 * 1 + 5 = 36, and a null id
		// gives 31.
		result = prime * result + ((bookId == null) ? 0 : bookId.hashCode());
		return result;
	}
	
	public String getSize() {
		// The size string is parsed as a float and truncated, so "1536.7" becomes 1536 before
		// SizeUtils formats it.
		return SizeUtils.changByteSizeToString(Float.valueOf(size).longValue());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Freebook other = (Freebook) obj;
		// Two books with null ids are equal; otherwise the ids must be equal as Long values.
		if (bookId == null) {
			if (other.bookId != null)
				return false;
		} else if (!bookId.equals(other.bookId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Freebook [bookId=" + bookId + ", name=" + name + ", format="
				+ format + ", size=" + size + ", jdPrice=" + jdPrice
				+ ", author=" + author + ", publish=" + publish + ", imgUrl="
				+ imgUrl + ", star=" + star + "]";
	}

	@Override
	public int compareTo(Freebook another) {
		return 0;
	}

}
