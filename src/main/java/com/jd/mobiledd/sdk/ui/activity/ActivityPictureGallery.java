/*
 * Lets the user browse device images grouped into buckets, pick some, preview them in
 * ActivityImageSelect and hand the chosen file paths back to the calling activity. initView builds
 * the grid, the bottom bar and a popup list of buckets, then simulates a click on the last used
 * bucket so the grid gets filled through onItemClick. Selection state lives in mSelectedMap, which
 * is given to the grid adapter and sent to and back from the preview screen as an extra.
 * Confirming sets RESULT_OK with an "imgInfo" path list and finishes, while going back releases
 * AlbumManager.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.ui.adapter.PictureGridAdapter;
import com.jd.mobiledd.sdk.ui.adapter.BucketAdapter;
import com.jd.mobiledd.sdk.ui.widget.MenuPopupWindow;
import com.jd.mobiledd.sdk.util.album.AlbumManager;
import com.jd.mobiledd.sdk.util.album.ImageBucket;
import com.jd.mobiledd.sdk.utils.DisplayUtils2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class ActivityPictureGallery extends BaseActivity  implements
		OnClickListener, OnItemClickListener {

	private RelativeLayout mBottomLayout;//Bottom Bar
	private TextView mThumbnailSwitchButton;//Bucket Switch Button
	private TextView mSendButton; //Confirm Button
	private GridView mGridView; //Gridview to display thumbnails
	private ArrayList<String> mPaths; //Paths from Gridview Adapter
	private LinearLayout mPopupWindowLayout;//Popup window holder for buckets/albums
	private ListView mPopupWindowLayoutListView;//Listview for buckets/albums

	/**
	 * Key type Integer and value type Object are kept as given. This instance goes to the grid
	 * adapter at construction, but onActivityResult replaces the field with the map the preview
	 * returns, so the new map must be pushed to the adapter again to keep both in step.
	 */
	private HashMap<Integer, Object> mSelectedMap = new HashMap<Integer, Object>(); //Selected thumbnail images
	private ArrayList<Object> mImageBucketList; //Bucket holder

	MenuPopupWindow mPopupWindow; //Popup window to display buckets/albums

	private PictureGridAdapter mGridViewAdapter; //Gridview adapter

	/**
	 * onActivityResult only acts on results that carry this request code.
	 */
	public static final int ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT=1; //activity request code

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainer(R.layout.jd_dongdong_sdk_activity_picture_gallery);
		initView();
	}

	public void initView() {
		TextView centerTitle = (TextView) findViewById(R.id.centerText);
		centerTitle.setText(R.string.gallery_title);
		centerTitle.setVisibility(View.VISIBLE);

		mBottomLayout = (RelativeLayout) findViewById(R.id.picture_Thumbnails_switch_layout);
		// A null listener still marks the bar clickable on Android, so taps on the bar are
		// consumed rather than reaching views behind it.
		mBottomLayout.setOnClickListener(null);


		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
		leftImage.setOnClickListener(this);

		mSendButton = (TextView) findViewById(R.id.firstRightText);
		mSendButton.setVisibility(View.VISIBLE);
		mSendButton.setText(R.string.jd_dd_ok);
		mSendButton.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.picture_grid);
		mGridViewAdapter = new PictureGridAdapter(this, mSelectedMap);
		mGridView.setAdapter(mGridViewAdapter); // Set grid adapter

		mThumbnailSwitchButton = (TextView) this
				.findViewById(R.id.picture_Thumbnails_switch_button);
		mThumbnailSwitchButton.setOnClickListener(this);

		if (mGridViewAdapter !=null)
		{
			// Enabled with a count and red when the adapter reports selections, otherwise disabled
			// and gray; updateSendButton sets the same two states but counts mSelectedMap instead.
			if (mGridViewAdapter.getSelected().size() > 0) {
				mSendButton.setEnabled(true);
				mSendButton.setText(getString(R.string.jd_gallery_confirm_button_with_count,mGridViewAdapter.getSelected().size()));
				mSendButton.setTextColor(getResources().getColor(R.color.red));
			} else {
				mSendButton.setEnabled(false);
				mSendButton.setText(R.string.jd_gallery_confirm_button);
				mSendButton.setTextColor(getResources().getColor(R.color.gray));
			}
		}

		findViewById(R.id.picture_preview).setOnClickListener(this);//Preview Selected Picture

		mPopupWindowLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.jd_dongdong_sdk_pop_window_menu, null, false);
		mPopupWindowLayoutListView = (ListView) mPopupWindowLayout.findViewById(R.id.pop_window_menu_listview);
		mPopupWindowLayoutListView.setOnItemClickListener(this);

		mImageBucketList = new ArrayList<Object>();

		//Get buckets from Album Manager and add to adapter holder
		for (Object b:AlbumManager.getInstance().getBuckets()){
			mImageBucketList.add(b);
		}

		//Set bucket list adapter, last position retrieved from preference store
		BucketAdapter bucketAdapter = new BucketAdapter(this);
		mPopupWindowLayoutListView.setAdapter(bucketAdapter);
		bucketAdapter.setData(mImageBucketList);
		// Restores the bucket last chosen by this user (keyed by pin, default 0) by calling
		// onItemClick, which sets the title and loads the grid. On the first call mPopupWindow is
		// still null, so the dismiss there is skipped.
		mPopupWindowLayoutListView.performItemClick(null,
				PreferenceStore.getInstance().getInt("POP_LOCATION"+ UserSession.getInstance().pin,0), 0);

		mPopupWindowLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// ACTION_OUTSIDE arrives when a touch lands outside the popup, and the touch is
				// consumed once the popup is closed.
				if ((event.getAction() == MotionEvent.ACTION_OUTSIDE) && (mPopupWindow != null) && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					return true;
				}

				return false;
			}
		});

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		//Set popup window
		float density = DisplayUtils2.getDensity();
		int width =(int) (180 * density);
		int heigh;
		// Popup height allows 50dp per row, with room for up to four rows. For example, at density
		// 2 two buckets give 50*2*2+2 = 202 px, while six buckets are capped at 400 px and the
		// list scrolls. The width of 180dp gives 360 px.
		if (mImageBucketList.size() < 4) {
			heigh =(int)(50 * density * mImageBucketList.size()) + 2;
		}
		else {
			heigh = (int)(50 * density * 4);
		}
		mPopupWindow = new MenuPopupWindow(mPopupWindowLayout, width, heigh);
		mPopupWindow.setAnimationStyle(R.style.GalleryAnimationPreview);

	}

	/*
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT) {
			if (data != null) {
					mPaths = (ArrayList<String>) data.getStringArrayListExtra(ActivityImageSelect.IMAGE_SELECT_PATHS);
					// Unchecked cast. The preview screen returns its edited copy of the selection
					// under "map".
					mSelectedMap = (HashMap<Integer, Object>)data.getSerializableExtra("map");
					mSendButton.setText(getString(R.string.jd_gallery_confirm_button_with_count,
									mSelectedMap.size()));
					// When the preview reports "send", its returned paths are confirmed at once
					// and the activity finishes. Otherwise the grid takes the new paths and
					// selection.
					if(data.getBooleanExtra("send", false))
					{
						ClickConfirm(mPaths);
					}
					else{
					mGridViewAdapter.setPaths(mPaths);
					mGridViewAdapter.setSelectedMap(mSelectedMap);


					// Only the empty case changes the enabled state and color here, since the text
					// was already set above.
					if(mPaths==null||mPaths.size()==0)
					{
						mSendButton.setEnabled(false);
						mSendButton.setTextColor(getResources().getColor(R.color.gray));
					}
			}
		   }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// Rebuilt on every click, whichever view was tapped, from the "path" entry of each
		// selected Bundle.
		mPaths = new ArrayList<String>();

		for (Bundle b : mGridViewAdapter.getSelected()) {
			mPaths.add(b.getString("path"));
		}

		//Send
		if(v.getId()==R.id.firstRightText)
		{
			// Confirmation happens only with five or fewer selections, so with six selected the
			// tap does nothing.
			if(mGridViewAdapter.getSelected().size() <= 5)
			{
				ClickConfirm(mPaths);
			}
		}

		//Bucket/Album Menu
		if (v.getId() == R.id.picture_Thumbnails_switch_button) {
			int location[] = new int[2];
			mThumbnailSwitchButton.getLocationOnScreen(location);

			// Toggles the popup. The y offset places the popup's bottom edge on the button's top;
			// for example, a button at y=1700 with a 400 px popup shows it at y=1300.
			if (!mPopupWindow.isShowing()) {
			    //Show above TextView
				mPopupWindow.showAtLocation(mThumbnailSwitchButton,
									Gravity.NO_GRAVITY, location[0], location[1]-mPopupWindow.getHeight()) ;

			}
			else{
				mPopupWindow.dismiss();
			}

		}

		//Return
		if (v.getId() == R.id.leftImage) {
			// Album data is released before finishing, and onDestroy calls release again.
			AlbumManager.getInstance().release();
			this.finish();
		}

		//Preview
		if (v.getId() == R.id.picture_preview) {

			ArrayList<String> selectedPath = new ArrayList<String>();

			for (Bundle b : mGridViewAdapter.getSelected()) {
				selectedPath.add(b.getString("path"));
			}

			// Preview opens only with at least one selection, otherwise a message asks the user to
			// choose images.
			if (selectedPath.size()>0) {
				showActivityImageSelect(this, selectedPath);
			}
			else{
				showMsg("请选择您要预览的图片");
			}
		}

	}

	/*
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int parent, long id) {
		if (mPopupWindow!=null)
		{
			mPopupWindow.dismiss();
		}

		// Guards against a stale stored position, such as a saved 5 when only three buckets now
		// exist. The popup is dismissed before this check either way.
		if (parent < 0 || parent >= mImageBucketList.size())
			return;

		//Set text to bucket/album name selected from drop down menu, and persist the selection position in preference
		mThumbnailSwitchButton.setText(((ImageBucket) mImageBucketList.get(parent)).getName());
		// Persisted per user pin so the next initView reopens this bucket.
		PreferenceStore.getInstance().putInt("POP_LOCATION"+ UserSession.getInstance().pin, parent);
		// The bucket's images go into a new ArrayList before being given to the grid adapter.
		ArrayList selectedImages = new ArrayList(((ImageBucket) mImageBucketList.get(parent)).getImages());
		mGridViewAdapter.setData(selectedImages);
	}

	/*
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		Notifier nf = new Notifier(this);
		// Notifications are cancelled each time the gallery comes to the foreground.
		nf.cancelNotification();
		super.onResume();
	}

	/*
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlbumManager.getInstance().release();
	}

	/**
	 * Go to ActivityImageSelect:
	 * Preview on the selected image on Gallery
	 * @param context
	 * @param paths  paths
	 */
	public void showActivityImageSelect(Context context, ArrayList<String> paths) {

		Intent intent = new Intent(context, ActivityImageSelect.class);
		intent.putExtra(ActivityImageSelect.IMAGE_SELECT_PATHS, paths);
		// The current selection goes with the paths so the preview can edit it and return it as
		// "map".
		intent.putExtra("map",mSelectedMap);
		((Activity) context).startActivityForResult(intent,ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT);
	}

	//User Confirms Selection
	private void ClickConfirm(ArrayList<String> paths) {
		// A null list leaves the activity open with no result set.
		if(paths!=null)
		{
			Intent data = new Intent();
			// The caller reads the chosen paths from the "imgInfo" extra.
			data.putExtra("imgInfo", paths);
			setResult(RESULT_OK, data);
			this.finish();
		}
	}

	public void updateSendButton()
	{
		// Reads the count from mSelectedMap, not from the adapter, so the label follows whichever
		// map this field currently holds.
		if(mSelectedMap!=null&&mSelectedMap.size()>0)
		{
			   mSendButton.setEnabled(true);
			   mSendButton.setText(getString(R.string.jd_gallery_confirm_button_with_count,
					   mSelectedMap.size()));
				mSendButton.setTextColor(getResources().getColor(R.color.red));
		}
		else{
				mSendButton.setEnabled(false);
				mSendButton.setText(R.string.jd_gallery_confirm_button);
				mSendButton.setTextColor(getResources().getColor(R.color.gray));
			}
	}


}
