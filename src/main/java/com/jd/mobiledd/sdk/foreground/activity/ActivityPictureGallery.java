/*
 * Lets the user pick images from the device's albums in a grid and returns the chosen full-size
 * paths and thumbnail paths to the caller as the activity result. onCreate initializes the album
 * helper, builds the views and then the album popup. The popup restores the last chosen album
 * through a simulated list click, and onItemClick fills the grid. The send button collects the
 * selection into the paths fields and restarts loader 0 with an isThumbnail flag. The loader's
 * callable builds a thumbnail per image, and onLoadFinished sets the result and finishes. While
 * resumed, the activity listens for packet broadcasts and plays sound or vibration for chat
 * messages according to the user's settings.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.PictureGridAdapter;
import com.jd.mobiledd.sdk.foreground.adapter.BucketListAdapter;
import com.jd.mobiledd.sdk.foreground.view.PopupMenuWindow;
import com.jd.mobiledd.sdk.loader.TaskLoader;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.util.album.AlbumHelper;
import com.jd.mobiledd.sdk.util.album.ImageBucket;
import com.jd.mobiledd.sdk.util.cache.ListBitmapUtils;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.mobiledd.sdk.utils.BitmapUtils;
import com.jd.mobiledd.sdk.utils.CameraUtils2;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.smart.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Acts as loader callback for image processing, as click listener for the title bar and bottom bar
 * controls, as packet listener for message alerts, and as item-click listener for the album popup
 * list.
 */
@SuppressLint("NewApi")
public class ActivityPictureGallery extends BaseActivity implements LoaderManager.LoaderCallbacks<Intent>,
                                                            View.OnClickListener,
                                                            PacketListener,
                                                            AdapterView.OnItemClickListener {
    
    private LayoutInflater mLayoutInflater;
    private GridView mGridView;
    private TextView mRightSendImageTextView;
    private ImageView mImageBack;
    private TextView mCenterTitlebarTextView;
    private PictureGridAdapter mGridViewAdapter;
    private CheckBox mOriginalCheckBox;
    private AlbumHelper mAlbumUtil;
    private LinearLayout mPopupWindowLayout;
    private ListView mPopupWindowLayoutListView;
    /**
     * Holds the album buckets in the same order as the popup list adapter, so a list position
     * indexes straight into it; entries are cast to ImageBucket when read.
     */
    private ArrayList<Object> mImageBucketList;
    private Dialog mProgress;
    private LinearLayout mThumbnailSwitch;
    private TextView mThumbnailSwitchText;
	private RelativeLayout mThumbnailSwitchLayout;
	PopupMenuWindow mPopupWindow;
	/**
	 * Gates sound and vibration in onHandlePacketMsg; onResume sets it true and onPause sets it
	 * false, so alerts play only while this screen is in the foreground.
	 */
	private boolean shouldPlayingSound = true;//处理报时的控制
	private ForegroundAppSetting setting;
	
	/**
	 * One receiver instance is reused across every register and unregister cycle; it passes packet
	 * broadcasts to the listeners added through registPacketListener.
	 */
	private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast =
	        new ForegroundPacketListenerBroadcast();
    @Override
    public void onNetOn() {
    }
    @Override
    public void onNetoff() {
    }
	
	//选中图片的大图路径和缩略图路径
	ArrayList<String> paths ;
	/**
	 * onClick refills both lists from the adapter's current selection on every click; the loader's
	 * callable reads paths and rebuilds thumbnailpaths, so they must be set before restartLoader
	 * is called.
	 */
	ArrayList<String> thumbnailpaths;
	/**
	 * With both lists null, builds the result directly from the selected items and finishes;
	 * otherwise restarts loader 0 with isThumbnail false, so onCreateLoader does the file work and
	 * onLoadFinished returns the result. restartLoader starts a fresh load even if loader 0 has
	 * already run once.
	 */
	private void ClickConfirm(ArrayList<String> paths,ArrayList<String> thumbnailpaths){
		//发送原图
		if(paths == null &&thumbnailpaths ==null){
			Intent i = new Intent();
	        if(mGridViewAdapter != null) {
	            ArrayList<String> imgPath = new ArrayList<String>();
	            for(Bundle bundle : mGridViewAdapter.getSelectedItems()) {
	                String path = bundle.getString("path");
	                imgPath.add(path);
	            }
	            i.putExtra("imgInfo", imgPath);
	            // Stores whatever ListBitmapUtils.cacheBitmaps returns for the full-size paths
	            // under the thumbnail key.
	            i.putExtra("imgInfoThumbnailPath", ListBitmapUtils.cacheBitmaps(imgPath));
	        }
	        setResult(RESULT_OK, i);
	        finish();
		}else{
        Bundle imagesArgs = new Bundle();
        imagesArgs.putBoolean("isThumbnail", false);//发送原图
        getSupportLoaderManager().restartLoader(0, imagesArgs, ActivityPictureGallery.this);
		}
	}
	
	//发送缩略图
	private void ClickConfirmThumbnail(ArrayList<String> paths,ArrayList<String> thumbnailpaths){
		// Follows the same flow as ClickConfirm and differs only in the isThumbnail flag, which is
		// true here, so whoever reads the result can tell thumbnail sends from original sends.
		if(paths == null &&thumbnailpaths ==null){
			Intent i = new Intent();
	        if(mGridViewAdapter != null) {
	            ArrayList<String> imgPath = new ArrayList<String>();
	            for(Bundle bundle : mGridViewAdapter.getSelectedItems()) {
	                String path = bundle.getString("path");
	                imgPath.add(path);
	            }
	            i.putExtra("imgInfo", imgPath);
	            i.putExtra("imgInfoThumbnailPath", ListBitmapUtils.cacheBitmaps(imgPath));
	        }
	        setResult(RESULT_OK, i);
	        finish();
		}else{
        Bundle imagesArgs = new Bundle();
        imagesArgs.putBoolean("isThumbnail", true);//发送缩略图
        getSupportLoaderManager().restartLoader(0, imagesArgs, ActivityPictureGallery.this);
		}
	}
    
	/**
	 * Picks the unit by comparing against 1024 and 1024*1024, then formats with at most two
	 * decimals and drops trailing zeros. For example, 500 gives "500 B", 1536 gives 1536/1024 =
	 * 1.5, so "1.5 K", and 3145728 gives "3 M". Negative sizes fall into the byte branch.
	 */
	public static String formatSizeShow(long size){  
	    String sizeText = "";  
	    double originSize = size / 1024.0;  
	    if (originSize < 1) {  
	        sizeText = String.valueOf(size) + " B";  
	    } else if (size / 1024.0 / 1024.0 < 1) {  
	        DecimalFormat decimalFormat = new DecimalFormat("#.##");  
	        sizeText = decimalFormat.format(size / 1024.0) + " K";  
	    } else {  
	        DecimalFormat decimalFormat = new DecimalFormat("#.##");  
	        sizeText = decimalFormat.format(size / 1024.0 / 1024.0) + " M";  
	    }  
	    return sizeText;  
	}  
	
    /**
     * Builds the album popup list from the helper's buckets, restores the last chosen album and
     * sizes the popup. mAlbumUtil must be initialized and initView must have run first, because
     * the restored selection goes through onItemClick, which writes to mThumbnailSwitchText and
     * mGridViewAdapter.
     */
    private void initPopMenu() {
        mPopupWindowLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.jd_dongdong_sdk_pop_window_menu, null, false);
        mPopupWindowLayoutListView = (ListView) mPopupWindowLayout.findViewById(R.id.pop_window_menu_listview);
        mPopupWindowLayoutListView.setOnItemClickListener(this);
        mImageBucketList = new ArrayList<Object>();// 将相册列表放到适配器中
		// Copies the buckets into a new list so the adapter and onItemClick index the same
		// snapshot.
		for(Object imgBucket:mAlbumUtil.getImagesBucketList()) mImageBucketList.add(imgBucket);
        BucketListAdapter adapter = new BucketListAdapter(this);
        mPopupWindowLayoutListView.setAdapter(adapter);
        adapter.setBucketList(mImageBucketList);
        String pin = ForegroundAppSetting.getInstance().pin;
        // The saved position is keyed by the user's pin, so each account reopens its own last
        // album; the default 0 is the first bucket.
        int location = getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE)
                .getInt("POP_LOCATION"+pin, 0);
        // Simulates a click so onItemClick loads that bucket into the grid and sets the label; a
        // saved position that is now out of range is rejected by the bounds check there.
        mPopupWindowLayoutListView.performItemClick(null, location, 0l);
        mPopupWindowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Dismisses and drops any popup still showing from an earlier call before a new one is
        // created.
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        // The height fits at most four 50dp rows and shrinks to the bucket count plus 2 pixels
        // when there are fewer. At density 2, four or more buckets give 400 px and two buckets
        // give 200 + 2 = 202 px.
        int itemHeight = (int) (ForegroundAppSetting.getInstance().getDensity()*50*4);
        int listHeight = itemHeight;
        if(mImageBucketList.size() < 4) {
            listHeight = (int) (ForegroundAppSetting.getInstance().getDensity()*50*mImageBucketList.size());
            listHeight += 2;
        }
        int listWidth = (int) (180 * ForegroundAppSetting.getInstance().getDensity());
        mPopupWindow = new PopupMenuWindow(mPopupWindowLayout, listWidth,listHeight);
        mPopupWindow.setAnimationStyle(R.style.GalleryAnimationPreview);
    }
    
    /**
     * Looks up the views, creates the grid adapter and a progress dialog that cannot be cancelled,
     * and sets the send button's enabled state, text and background from the current selection
     * count.
     */
    private void initView() {
    		setting = ForegroundAppSetting.getInstance();
    		mProgress = DialogUtils2.createProgressDialog(this, R.layout.jd_dongdong_sdk_customprogressdialog);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
    		
    		mThumbnailSwitchLayout = (RelativeLayout)findViewById(R.id.activity_picture_Thumbnails_switch);
    		mThumbnailSwitchLayout.setOnClickListener(this);
    		mThumbnailSwitch =  (LinearLayout)findViewById(R.id.activity_picture_Thumbnails_switch_button_layout);    		
    		mThumbnailSwitch.setOnClickListener(this);
    		mThumbnailSwitchText = (TextView)mThumbnailSwitch.findViewById(R.id.activity_picture_Thumbnails_switch_button);
            mGridView = (GridView) findViewById(R.id.activity_picture_gridview);
            mGridViewAdapter = new PictureGridAdapter(ActivityPictureGallery.this);
            mGridViewAdapter.setIntentFlags(this.getIntent().getFlags());
            // The adapter's image loader is initialized before the grid is attached; the scroll
            // listener later pauses and resumes this same loader.
            mGridViewAdapter.getImageLoader().init();
            mGridView.setAdapter(mGridViewAdapter);
            mGridView.setOnScrollListener(new GridViewOnScrollListener());
            mOriginalCheckBox = (CheckBox)findViewById(R.id.activity_image_select_ck);
            mOriginalCheckBox.setOnClickListener(ActivityPictureGallery.this);
            
            mCenterTitlebarTextView = (TextView) findViewById(R.id.jd_dongdong_sdk_title_text);
            mCenterTitlebarTextView.setText("选择图片");
            
            mRightSendImageTextView = (TextView)findViewById(R.id.jd_dongdong_sdk_title_send_image_tv);
            mRightSendImageTextView.setVisibility(View.VISIBLE);
            mRightSendImageTextView.setOnClickListener(this);
            if(mGridViewAdapter != null) {
                // Hands the send button and the original-image checkbox to the adapter.
                mGridViewAdapter.setConfirmViews(mRightSendImageTextView, mOriginalCheckBox);
                if(mGridViewAdapter.getSelectedItems().size() > 0) {
                    mRightSendImageTextView.setEnabled(true);
                    mRightSendImageTextView.setText(getString(R.string.jd_gallery_confirm_button_with_count, mGridViewAdapter.getSelectedItems().size()));
                    mRightSendImageTextView.setBackgroundResource(R.drawable.jd_dongdong_sdk_sure_button);
                }else {
                    mRightSendImageTextView.setEnabled(false);
                    mRightSendImageTextView.setText(R.string.jd_gallery_confirm_button);
                    mRightSendImageTextView.setBackgroundResource(R.drawable.jd_dongdong_sdk_bg_confirm_unenable);
                }
            }
            
            mImageBack = (ImageView)findViewById(R.id.jd_dongdong_sdk_title_left_btn);
            mImageBack.setOnClickListener(this);
    }
    
    /**
     * Sums available() from a stream opened on each existing file and shows the total, formatted
     * by formatSizeShow, in the checkbox label. Missing files add nothing, and a file whose open
     * or read fails is logged and skipped. Each stream is closed in finally even if available()
     * throws.
     */
    private void showFileSize(ArrayList<String> imgPath) {
        long size = 0;
        for (String path : imgPath) {
            File imageFile = new File(path);
            if(imageFile.exists()) {
                try {
                    FileInputStream in = new FileInputStream(imageFile);
                    try {
                        int imgFileSize = in.available();
                        size += imgFileSize;
                    } finally {
                        in.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mOriginalCheckBox.setText(getString(R.string.jd_gallery_original_image_with_size,formatSizeShow(size)));
    }
    
    
    /**
     * Replaces the thumbnailpaths field with a new list of the selected items' "thumbnailpath"
     * entries and returns that same list.
     */
    public ArrayList<String> getThumbnailPath() {
    	thumbnailpaths = new ArrayList<String>();
        for(Bundle bundle : mGridViewAdapter.getSelectedItems()) {
            String path = bundle.getString("thumbnailpath");
            thumbnailpaths.add(path);
        }
		return thumbnailpaths;
    }

    /**
     * Before dispatching on the view id, refreshes both thumbnailpaths and paths from the current
     * selection, so every branch and the loader see the latest picks.
     */
    @Override
    public void onClick(View v) {
    	getThumbnailPath();//得到选择图片对应的缩略图路径
    	paths = new ArrayList<String>();
        for(Bundle bundle : mGridViewAdapter.getSelectedItems()) {
            String path = bundle.getString("path");
            paths.add(path);
        }
    	
        switch (v.getId()) {
        case R.id.jd_dongdong_sdk_title_left_btn:
        	// Back closes without setting a result, after clearing the album helper as
        	// onLoadFinished also does.
        	mAlbumUtil.clear();
            finish();
            break;
            
        case R.id.activity_image_select_ck:
           	// Shows the combined file size only while the box is checked and at least one image is
           	// selected; unchecking or an empty selection restores the plain label.
           	if(mOriginalCheckBox.isChecked() && paths != null && paths.size() > 0){
                showFileSize(paths);
            } else {
                mOriginalCheckBox.setText(R.string.jd_gallery_original_image);
            }
            
            break;
            
        case R.id.activity_picture_Thumbnails_switch_button_layout:
			{
				// Places the popup so its bottom edge meets the top of the switch bar: top = the
				// bar's screen y minus the popup height, so y 1700 and height 400 give 1600. A
				// click while the popup is showing dismisses it instead.
				int[] location = new int[2];
				mThumbnailSwitchLayout.getLocationOnScreen(location);
				PopupMenuWindow popupWindow = mPopupWindow;
				View v1 = mThumbnailSwitchLayout;
				int left = location[0];
				int top = location[1] - mPopupWindow.getHeight();
				if(!popupWindow.isShowing()) {
					popupWindow.showAtLocation(v1, Gravity.NO_GRAVITY, left, top);
				}else {
					popupWindow.dismiss();
				}
			}
			break;
            
		// Sends only when five or fewer images are selected; with more, the click does nothing.
		// The checkbox decides whether the loader flags originals or thumbnails, and only the
		// original branch reports a click event.
		case R.id.jd_dongdong_sdk_title_send_image_tv:
			//现阶段，支持5张图片同时发送。
			if(mGridViewAdapter.getSelectedItems().size() <= 5 ){
				//如果是原图
				 if(mOriginalCheckBox.isChecked()){
					super.requestClick("a_sw_sop");
					ClickConfirm(paths,thumbnailpaths);
				}else{//缩略图
					ClickConfirmThumbnail(paths,thumbnailpaths);
				}
			}
            break;
		}
	}



    /**
     * Order matters: the album helper must be initialized before initPopMenu reads its buckets,
     * and initView must run before it because initPopMenu's restored selection writes to the grid
     * adapter and the switch label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jd_dongdong_sdk_activity_picture_gallery);
        mLayoutInflater = LayoutInflater.from(ActivityPictureGallery.this);
        mAlbumUtil = AlbumHelper.getHelper();
        mAlbumUtil.init(this);
        initView();
        initPopMenu();
    }
    
    /**
     * When an options menu is created, the send button reference is replaced by the one in the
     * action view and handed to the adapter, with the same enabled and background logic as
     * initView; unlike initView, the disabled branch leaves the text unchanged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_choose_pic);
        mRightSendImageTextView = (TextView)menuItem.getActionView().findViewById(R.id.photo_choose_confirm_button);
        mRightSendImageTextView.setOnClickListener(this);
        if(mGridViewAdapter != null) {
            mGridViewAdapter.setConfirmViews(mRightSendImageTextView, mOriginalCheckBox);
            if(mGridViewAdapter.getSelectedItems().size()> 0) {
                mRightSendImageTextView.setEnabled(true);
                mRightSendImageTextView.setText(getString(R.string.jd_gallery_confirm_button_with_count, mGridViewAdapter.getSelectedItems().size()));
                mRightSendImageTextView.setBackgroundResource(R.drawable.jd_dongdong_sdk_sure_button);
            }else {
                mRightSendImageTextView.setEnabled(false);
                mRightSendImageTextView.setBackgroundResource(R.drawable.jd_dongdong_sdk_bg_confirm_unenable);
            }
            
        }
        return true;
    }
    
    /**
     * Shows the blocking progress dialog, then returns a TaskLoader whose callable runs each
     * selected file through BitmapUtils.handleImageFile, creates a thumbnail for it and packs the
     * full paths, thumbnail paths and isThumbnail flag into the result intent. The callable reads
     * the paths and thumbnailpaths fields, so onClick must fill them first.
     */
    @Override
    public Loader<Intent> onCreateLoader(int id, final Bundle args) {
    		mProgress.show();
        //异步生成缩略图，并返回大图路径和缩略图路径
        return new TaskLoader<Intent>(ActivityPictureGallery.this, new Callable<Intent>() {

			@Override
			public Intent call() throws Exception {
				// Clearing first keeps exactly one generated thumbnail path per selected image, in
				// the same order as paths.
				thumbnailpaths.clear();
				Intent i =new Intent();
	            for(String imgPath:paths){
	            	File f = new File(imgPath);
	            	BitmapUtils.handleImageFile(f);
	               	thumbnailpaths.add(CameraUtils2.createThumbnail(f).getAbsolutePath());
	            }
	        	i.putExtra("imgInfo", paths);
	            boolean b = args.getBoolean("isThumbnail");
	            i.putExtra("isThumbnail", b);
	            i.putExtra("imgInfoThumbnailPath", thumbnailpaths);
				return i;
			}
		});
    }
    
    /**
     * Closes the progress dialog opened in onCreateLoader, returns the loader's intent as the
     * result, clears the album helper and finishes.
     */
    @Override
    public void onLoadFinished(Loader<Intent> loader, Intent intent) {
		mProgress.dismiss();
        setResult(RESULT_OK, intent);
        mAlbumUtil.clear();
        finish();
    }
    
    @Override
    public void onLoaderReset(Loader<Intent> loader) {
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        
        }
        return super.onOptionsItemSelected(item);
    }
    

    @Override
    protected void onPause() {
        // Stops packet alerts by unregistering and clearing shouldPlayingSound, then sends command
        // 43 to the service manager; any exception from that call is ignored so super.onPause is
        // still reached.
        unregistPacketListener(this);
        try {
			shouldPlayingSound = false;
			ForegroundAppSetting.getInstance().getServiceManager().sendCommand(43);
		} catch (Exception e) {
			//不应该抛出异常			
		}				
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        unregistPacketListener(this);
        super.onDestroy();
    }
    
	@Override
	public void onHandlePacketMsg(BaseMessage msg) {
		// Alerts only for the four chat message types, and only while resumed; sound and vibration
		// are each enabled when their stored setting for the current pin equals 1. It reads the
		// setting field, which initView assigns.
		if(msg != null && (msg.type.equals("m_answer") || msg.type.equals("m_answer_seller") || msg.type.equals("message_chat") || msg.type.equals("message_file"))){
			if(AlertSettingsHelper.getSoundSetting(ActivityPictureGallery.this, setting.pin) == 1 && shouldPlayingSound){			
				setting.playSound();
			}

			if(AlertSettingsHelper.getVibrateSetting(ActivityPictureGallery.this, setting.pin) == 1 && shouldPlayingSound){			
				AlertPlayer.alert(this);
			}
		}
	}    
    @Override
    protected void onResume() {   
    	// Registers on every resume; onPause unregisters again.
    	registPacketListener(this);
    	// Re-enables alerts, sends command 42 to the service manager and cancels the notification
    	// through Notifier.
    	shouldPlayingSound = true;
    	ForegroundAppSetting.getInstance().getServiceManager().sendCommand(42);
    	new Notifier(ActivityPictureGallery.this).cancelNotification();
        super.onResume();
    }
    

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Registers the shared receiver for the packet send and receive actions and adds the listener
     * to it; a registration failure is logged, but the listener is still added.
     */
    public void registPacketListener(PacketListener packetListener) {
        try {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("jd.im.sdk.packet.send");
            intentfilter.addAction("jd.im.sdk.packet.receive");
            registerReceiver(mForegroundPacketRecevieBroadcast, intentfilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(packetListener);
    }
    
    /**
     * unregisterReceiver throws when the receiver is not registered; swallowing that lets both
     * onPause and onDestroy call this method.
     */
    public void unregistPacketListener(PacketListener packetListener) {
        try {
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        } catch (Exception e) {
        }
        mForegroundPacketRecevieBroadcast.unregisterListener(packetListener);
    }
    
    /**
     * Pauses image loading during a fling and, once scrolling stops, resumes it and refreshes the
     * grid so cells skipped during the fling load; a finger-driven scroll changes nothing.
     */
    private class GridViewOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mGridViewAdapter.getImageLoader().pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mGridViewAdapter.getImageLoader().resume();
                mGridViewAdapter.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            }
        }
    }


	/**
	 * Handles both user taps and initPopMenu's simulated click. It closes the popup, ignores
	 * out-of-range positions, shows the album name, saves the position per pin with a synchronous
	 * commit and gives the adapter a new list copied from that bucket's images.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        if(mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if(position < 0 || position >= mImageBucketList.size()) return;
        mThumbnailSwitchText.setText(((ImageBucket) mImageBucketList.get(position)).getBucketName());
        String pin = ForegroundAppSetting.getInstance().pin;
        SharedPreferences.Editor editor = getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("POP_LOCATION"+pin, position);
        editor.commit();
        ArrayList mImageList = new ArrayList(((ImageBucket) mImageBucketList.get(position)).getImageList());
        mGridViewAdapter.setImageList(mImageList);
	}


}
