/*
 * A book entry that adds a free-book flag to JDEBook, plus a parser that turns a paged JSON result
 * into a list of such entries. The constructors hand Parcel and JSON input to the superclass, and
 * writeToParcel only delegates to it.
 */
package com.weltetia.cloud.jbox.ebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;

public class JDMixBook extends JDEBook {

	public JDMixBook() {
		super();
	}

	public JDMixBook(Parcel source) {
		super(source);
	}

	public JDMixBook(JSONObjectProxy obj) {
		super(obj);
	}

	/**
	 * Set to true by MixBookAdapter.setFreeBookData for the entries it builds from Freebook data;
	 * the adapter's getView reads it to choose price, date and icon display.
	 */
	public boolean isFreebook;

	/**
	 * Static field, so it is reachable without an existing JDMixBook.
	 */
	public static final Parcelable.Creator<JDMixBook> CREATOR = new Parcelable.Creator<JDMixBook>() {

		@Override
		public JDMixBook createFromParcel(Parcel source) {
			return new JDMixBook(source);
		}

		@Override
		public JDMixBook[] newArray(int size) {
			return new JDMixBook[size];
		}
	};

	/**
	 * Copies the four paging values onto this instance, then builds one JDMixBook per resultList
	 * entry. It returns null if any paging key fails to read or resultList is absent, and an empty
	 * list if resultList is empty. For example, three entries whose second is malformed give a
	 * list of one.
	 */
	public ArrayList<JDMixBook> parseMixResult(JSONObjectProxy jsonObj) {
		try {
			amount = jsonObj.getInt("amount");
			currentPage = jsonObj.getInt("currentPage");
			pageSize = jsonObj.getInt("pageSize");
			totalPage = jsonObj.getInt("totalPage");
			JSONArrayPoxy jsonArray = jsonObj.getJSONArrayOrNull("resultList");
			if (null == jsonArray) {
				return null;
			}
			ArrayList<JDMixBook> orders = new ArrayList<JDMixBook>();
			int jsonArraySize = jsonArray.length();
			// a broken entry stops parsing but keeps the books read so far
			try {
				for (int idx = 0; idx < jsonArraySize; idx++) {
					JSONObjectProxy jsonResult = jsonArray.getJSONObject(idx);
					orders.add(new JDMixBook(jsonResult));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return orders;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
