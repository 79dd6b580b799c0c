/*
 * Shows the user's e-books in one of two lists, bought or free, picked from a drop-down on the
 * title, with only one list visible at a time. onCreate binds the views, builds the two-entry menu
 * and opens the bought list. loadBooks and loadFreeBooks each show their own list, hide the other
 * list and both empty views, and register a callback that shows the empty message and its button
 * when a load returns no books. Tapping a row, or that button, passes the book and a mode to
 * EbookUtils.startLeBook. The title text also serves as state: the refresh button reloads
 * whichever list the title names.
 */
package com.weltetia.cloud.jbox.ebook;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.http.BookMusicHttpUtils;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.view.JboxPopupMenu;

import java.util.ArrayList;

/**
 * 我的电子书列表
 */
public class EBookAcitivity extends JDBaseActivity implements View.OnClickListener
{
	private ListView bookList;

	private ListView freeBookList;

	private LinearLayout leftButton;

	private LinearLayout uploadImage;
	private ImageView serImage;
	private LinearLayout settingImage;
	/**
	 * Number of rows the bought-book adapter asks for per page.
	 */
	public static final int EBOOK_PAGE_SIZE = 10;
	/**
	 * Public so that EBookAdapter can show it when a load fails before any book has arrived.
	 */
	public LinearLayout emptyView;

	private EBookAdapter boughtBookAdapter;
	private FreeBookAdapter freeBookAdapter;
	private Button mSelectAll;
	private ImageView mSpinnerIcon;
	TextView titleText;
	JboxPopupMenu mtextMenu;

	/**
	 * 加载已买电子书
	 */
	final void loadBooks()
	{
		bookList.setVisibility(View.VISIBLE);
		freeBookList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		findViewById(R.id.tv_empty).setVisibility(View.GONE);

		// The bought adapter is built once and reused. Its firstLoadData clears the old rows, so
		// choosing this list again reloads from page one and does not append to what was already
		// shown.
		if (null != boughtBookAdapter)
		{
			boughtBookAdapter.removeFootView();
		}
		else
		{
			JSONObjectProxy jsonProxy = new JSONObjectProxy();
			// Nothing calls setAdapter here, because the adapter attaches itself to bookList after
			// its first successful page.
			boughtBookAdapter = new EBookAdapter(EBookAcitivity.this, bookList, EBOOK_PAGE_SIZE,
					"https://gateway.example" + CommonConstant.URI_EBOOK_GET,
					jsonProxy);
		}

		// The listener is replaced on every call. It runs after each loaded page with the whole
		// accumulated list, so the empty message appears only when that list is still empty.
		boughtBookAdapter.setListStateListener(new EBookAdapter.ListStateListener()
		{

			@Override
			public void onState(ArrayList<JDEBook> list)
			{
				if (list == null || list.size() <= 0)
				{
					findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_start_buy_ebook).setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							new EbookUtils().startLeBook(EBookAcitivity.this, null, EbookUtils.MODEL_HOME);
						}
					});

				}
			}
		});

		bookList.setOnItemClickListener(boughtbookListener);
		// Scrolls back to the top before the reload starts.
		bookList.setSelection(0);
		boughtBookAdapter.firstLoadData();
	}

	/**
	 * 加载免费电子书
	 */
	final void loadFreeBooks()
	{
		freeBookList.setVisibility(View.VISIBLE);
		bookList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		findViewById(R.id.tv_empty).setVisibility(View.GONE);

		String bookListURI = BookMusicHttpUtils.getFreeBookURL();
		// A new free-book adapter is created on every call and replaces the previous one on the
		// list.
		freeBookAdapter = new FreeBookAdapter(EBookAcitivity.this, freeBookList, bookListURI);
		freeBookList.setAdapter(freeBookAdapter);

		freeBookAdapter.setListStateListener(new FreeBookAdapter.ListStateListener()
		{

			@Override
			public void onState(ArrayList<Freebook> list)
			{
				if (list == null || list.size() <= 0)
				{
					findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_start_buy_ebook).setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							new EbookUtils().startLeBook(EBookAcitivity.this, null, EbookUtils.MODEL_HOME);
						}
					});

				}
			}
		});

		freeBookList.setOnItemClickListener(freebookListener);
		freeBookList.setSelection(0);

	}

	/**
	 * 免费电子书列表点击事件
	 */
	private AdapterView.OnItemClickListener freebookListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The item comes from the adapter of the list that was tapped, and this listener is
			// set only on freeBookList, so the cast matches.
			Freebook mfreeBook = (Freebook) parent.getAdapter().getItem(position);
			new EbookUtils().startLeBook(EBookAcitivity.this, mfreeBook, EbookUtils.MODEL_DOWNLOAD_FREEBOOK);
		}
	};

	/**
	 * 已购电子书列表点击事件
	 */
	private AdapterView.OnItemClickListener boughtbookListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			JDEBook book = (JDEBook) parent.getAdapter().getItem(position);
			new EbookUtils().startLeBook(EBookAcitivity.this, book, EbookUtils.MODEL_DOWNLOAD_EBOOK);
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_left:
				finish();
				break;
			case R.id.title_type_label_layout:
				// Drops the menu just below the title, with a 4 dp gap converted to pixels.
				mtextMenu.showAsDropDown(titleText, 0, DPIUtil.dip2px(4));
				break;
			case R.id.title_btn:
				// The refresh button keeps no state of its own. It compares the title text with
				// the two menu labels to decide which list to reload, and any other text does
				// nothing.
				String string = titleText.getText().toString();
				if (string.equals(getString(R.string.my_ebook)))
				{
					loadBooks();
				}
				else if (string.equals(getString(R.string.my_ebook_free)))
				{
					loadFreeBooks();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ebook);
		leftButton = (LinearLayout) findViewById(R.id.back_left);
		mSpinnerIcon = (ImageView) findViewById(R.id.spinner);
		mSpinnerIcon.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.my_ebook);

		uploadImage = (LinearLayout) findViewById(R.id.right_upload);
		serImage = (ImageView) findViewById(R.id.right_trans);
		settingImage = (LinearLayout) findViewById(R.id.right_setting);
		uploadImage.setVisibility(View.INVISIBLE);
		serImage.setVisibility(View.INVISIBLE);
		settingImage.setVisibility(View.INVISIBLE);

		bookList = (ListView) findViewById(R.id.list_book);
		freeBookList = (ListView) findViewById(R.id.list_free_book);
		emptyView = (LinearLayout) findViewById(R.id.book_empty);
		leftButton.setOnClickListener(EBookAcitivity.this);

		findViewById(R.id.title_type_label_layout).setOnClickListener(this);
		mSelectAll = (Button) findViewById(R.id.title_btn);
		mSelectAll.setText(R.string.menu_refresh);
		mSelectAll.setVisibility(View.VISIBLE);
		mSelectAll.setOnClickListener(this);

		String[] menuItems = new String[]
		{ getString(R.string.my_ebook), getString(R.string.my_ebook_free) };
		// The menu is 120 dp wide, which is 240 pixels at a display density of 2.0.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
		mtextMenu = new JboxPopupMenu(EBookAcitivity.this, menuItems, width);
		mtextMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mtextMenu.closePopupMenu();
				// Positions follow the order of menuItems, so 0 is bought and 1 is free. The title
				// is set before loading so that the refresh button later reloads the same list.
				switch (position)
				{
					case 0:
						titleText.setText(R.string.my_ebook);
						loadBooks();
						break;
					case 1:
						titleText.setText(R.string.my_ebook_free);
						loadFreeBooks();
						break;

					default:
						break;
				}
			}
		});
		// Starts on the bought list, which matches the title set above.
		loadBooks();

	}
}
