/*
 * Shows a full-screen, swipeable gallery of image files and lets the user share or delete the
 * selected one. Photos arrive in the intent either as a ready list or as a file list that a worker
 * thread filters down to images; the filtered list is handed back through mHandler. The adapter's
 * getView decodes each photo from its local save path and keeps it in map as a soft reference
 * keyed by file id; when nothing can be decoded, it schedules a delayed download whose completion
 * refreshes the adapter. A BGThread started by the adapter takes requests from the files queue and
 * pre-decodes the neighbours of the shown photo. onDestroy pushes a null request into that queue
 * so the thread returns.
 */
package com.weltetia.cloud.jbox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheFileData;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.http.download.CommonBreakPointDownloadExcutor;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.ImageUtil;
import com.weltetia.cloud.jbox.view.MyGallery;
import com.weltetia.cloud.jbox.view.MyImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayPhotoActivity extends JDBaseActivity implements View.OnClickListener {
    private final static String TAG = "DisplayPhotoActivity";
	/**
	 * Intent type under which a whole file list arrives and the images are filtered out of it on a
	 * worker thread.
	 */
	private static final int ALL_TYPE = -1;
	/**
	 * Set to true after the server confirms a delete; it is static and public, so other classes
	 * can read it without an instance.
	 */
	public static boolean isDelete = false;
	/**
	 * Read from the "type" extra; it chooses how the photo list is loaded and which delete prompt
	 * is shown.
	 */
	private  int type;
	private static final int  cloudPhotoType =  0;  //   传过來的数据是  cloudphoto
	private static final int   PHOTO_TYPE = 3;  //  传过來的是 photo

	/**
	 * Bitmap last decoded by a download callback; onDestroy recycles only this one.
	 */
	Bitmap bitmap ;
	
	private LinearLayout menuContent;
	private LinearLayout mBack,mSetting;
	private RelativeLayout title_rl;
	private LinearLayout searchBtn;
	private TextView titleText;
	private ImageButton mCamera;
	private LinearLayout mUpload;
	private ImageView spinner;
	private ImageView imageview;
	private LinearLayout ll;
	/**
	 * Builds the request body {"deleteList":[{fileId,parentId,fileName,type}]} from openFile
	 * before the dialog opens, so it names the file that was selected when delete was tapped.
	 */
	private void deletePhoto() {
		deletePosition = tempPosition;
		JSONObject object = new JSONObject();
		// Type 0 gets the cloud-photo prompt; both 3 and -1 fall to the other text.
		String clarifcationTitle =type == cloudPhotoType ? this.getString(R.string.delete_from_cloud_photo) : this.getString(R.string.delete_from_photo);

		try {
			JSONArray deleteList = new JSONArray();
			JSONObject file = new JSONObject();
			file.put("fileId", openFile.getFileId());
			file.put("parentId", openFile.getParentId());
			file.put("fileName", openFile.getFileName());
			file.put("type", openFile.getType());
			deleteList.put(file);
			object.put("deleteList", deleteList);
		} catch (Exception e) {
			if (JLog.E) {
				e.printStackTrace();
			}
		}
		// show dialog.

		final PromptDialog dialog = new PromptDialog(DisplayPhotoActivity.this);
		dialog.title = clarifcationTitle;
		dialog.show();
		dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loading is shown through handler, which was created with the activity, so
				// showLoading runs on that thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showLoading(DisplayPhotoActivity.this);
					CommonHttpUtils.post("https://gateway.example" +CommonConstant.URI_FILE_DELETE,
							object, new HttpCallBackListenerImpl() {
								@Override
								public void onEnd(JSONObjectProxy jsonObjectProxy) {
									// onEnd is taken as success: the photo is removed, and a
									// CacheFileData marked needRefresh is stored under the parent
									// folder's id.
									isDelete = true;
									handleAfterDelete();
									CacheFileData cacheFileData = new CacheFileData();
									cacheFileData.setNeedRefresh(true);
									CacheInstance.putCacheFileData(openFile
											.getParentId(), cacheFileData);

									}

								@Override
								public void onError(int code, String error) {
									// On failure only the loading indicator is hidden; the list
									// and isDelete stay unchanged.
									super.onError(code, error);
									handler.post(new Runnable() {
										@Override
										public void run() {
											hideLoading(DisplayPhotoActivity.this);
										}
									});
								}
							}, refreshViewToken);
				 }
				});
				// The dialog closes as soon as the request is queued, before the server answers.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts to handler so the list change and notifyDataSetChanged run on the thread that owns the
	 * gallery.
	 */
	final void handleAfterDelete(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				hideLoading(DisplayPhotoActivity.this);
				// deletePosition is the gallery's selected position when delete was tapped, so this
				// removes the photo that was shown.
				synchronized (map) {
					photolist.remove(deletePosition);
				}
				adapter.notifyDataSetChanged();
				// Leaves the viewer once the last photo is deleted.
				if (photolist.isEmpty()) finish();
			}
		});
	}
	Handler handler = new Handler();
	boolean isDestroy = false ;
    /**
     * Position of the latest getView call, overwritten by onClick with the gallery selection just
     * before an action.
     */
    int tempPosition ;
    int deletePosition ;
    /**
     * Latest position that asked for a download; each delayed thread stores its own i, sleeps one
     * second and proceeds only if the value is still i. Example: swiping 3, 4, 5 quickly leaves 5,
     * so only position 5 downloads.
     */
    int  tempNumber =  0 ;
	
	// 下载图片方法.

	
	protected synchronized void   downLoadImage(final JDFile file , final MyImageView view) {
		if(map.get(file.getFileId()) != null && map.get(file.getFileId()).get() != null ) {
			return ; 
		}
		CommonBreakPointDownloadExcutor excutor = new CommonBreakPointDownloadExcutor();
		excutor.startDownloadFile(file,
		new HttpTransmissionListener() {
			@Override
			public void onStop(final JDFile file) {
			}
			
			@Override
			public void onStart(final JDFile file) {
			
			}
			
			@Override
			public void onProgress(JDFile dfile) {
				
			}
			
			@Override
			public void onPause(final JDFile file) {
			}
			
			@Override
			public void onError(final JDFile file, int arg1, String arg2) {
			
				// Error is reported only if the failed file is still at the latest requested
				// position and the activity is alive; the id then goes into BadBitmapSet so
				// getView shows the failure image.
				bitmap = null ;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(file.equals(photolist.get(tempNumber)) && !isDestroy) {
							BadBitmapSet.add(file.getFileId());
							DisplayPhotoActivity.showToast("加载图片失败");
								
						}
					}
				});
			}
			
			
			
			@Override
			public void onCompleted(final JDFile file) {
				// 表明成功过加载了至少一个图片

				DisplayPhotoActivity.this.gallery.setLoadSuccess(true);
				String url = file.getSavePath();
		
				bitmap = ImageUtil.getBitmapFromFile(url, 0, 0);
				 
					// A decodable file is cached; an undecodable one is marked bad just like a
					// failed download.
					if( bitmap != null) {
						SoftReference<Bitmap> sb = new SoftReference<Bitmap>(bitmap);
						map.put(file.getFileId(), sb);
		
					} else {
						// 解析失败时
						BadBitmapSet.add(file.getFileId());
					}
				
				// Redrawing makes getView run again, and it now finds the bitmap in map or the id
				// in BadBitmapSet.
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
					
				});
				
				
		}
			});
   }
	
	 /**
	  * One preload request: the file that was just shown and its view.
	  */
	 public  class  GetCache {
		 JDFile file ;
		 MyImageView view ;
	 }
	 private List<GetCache> files = new ArrayList<GetCache>();
	 /**
	  * Ids whose download failed or whose file could not be decoded; it is a list, so an id can
	  * appear more than once.
	  */
	 List<Long>  BadBitmapSet = new ArrayList<Long>(); 
	 
	 /**
	  * Producer side of the files queue; notify wakes BGThread if it is waiting on the queue.
	  */
	 public void getCache(JDFile  file , MyImageView view) {
		 synchronized(files) {
		 GetCache getCache = new GetCache();
		 getCache.file = file ; 
		 getCache.view = view ;
		 files.add(getCache);
		 files.notify();
		 }
	 }

	 /**
	  * Consumer of the files queue: for each request it decodes the photos around the requested
	  * one so nearby swipes can hit map.
	  */
	 public class  BGThread extends Thread{
	
	public BGThread() {
		super() ;
	}
	
	@Override
	public void run() {
		JLog.d(TAG," BGThread  starts  now ");
		while (!isDestroy) {
			GetCache getCache ;
			JDFile file ;
			synchronized(files) {
			  // Waiting in a loop re-checks emptiness after every wake-up, including a wake-up
			  // caused by an interrupt.
			  while (files.isEmpty()) {
				try{
					JLog.d(TAG, " BGThread wait to handle ");
				files.wait();
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			 }
			 // Requests are served first in, first out.
			 getCache = files.remove(0);
			}
           // A null request is the stop signal queued by onDestroy.
           if(getCache == null) {
        	   JLog.d(TAG," BGThread  is  finished ");
        	   return ;
           }
        	   
		  ArrayList<JDFile> snapshot;
		  synchronized (map) {
			  // A copy is taken under the lock so a delete running on the main thread cannot
			  // change the list while it is being walked.
			  snapshot = new ArrayList<JDFile>(photolist);
		  }
		  // indexOf relies on JDFile equality and gives -1 if the file is no longer in the list.
		  int index = snapshot.indexOf(getCache.file);
           for(int i = 0; i <  5 ; i++) {
        	   // Covers index-2 to index+2. Example: index 0 in a 3-item list gives j = -2..2, so
        	   // items 0, 1 and 2 are decoded; index -1 gives j = -3..1, so items 0 and 1 are
        	   // decoded.
        	   int j = index -2 +i ;
        	   if(j >= 0 && (j < snapshot.size())) {
        		   file = snapshot.get(j) ;
        		   // Neighbours are decoded again even if map already holds them.
        		   Bitmap bitmap  = ImageUtil.getBitmapFromFile(file.getSavePath(), 0, 0);
        		   if(bitmap != null) {
    				SoftReference<Bitmap> b = new SoftReference<Bitmap>(bitmap);
    				 if(! map.containsValue(b)){		   
    					 JLog.d(TAG, " BGThread get cache ");
    					 map.put(file.getFileId(), b);
    				 }
        		  }
        		   
        	   }
          }
			
		}
	  }
	
    }
	
	 
    /**
     * File id to soft-referenced bitmap; the collector may clear an entry's referent, so every
     * reader checks get() for null.
     */
    Map<Long, SoftReference<Bitmap>> map = Collections.synchronizedMap(new HashMap<Long, SoftReference<Bitmap>>());
    
    private final String[] suffixs = new String[]{"jpg","jpeg","bmp","png","gif"}; //图片类型
    /**
     * Compares the text after the last dot, ignoring case, with suffixs. Example: "IMG.JPG" gives
     * "JPG" and matches. A name with no dot is compared whole, because lastIndexOf gives -1 and
     * the substring starts at 0.
     */
    public boolean isImage(JDFile file){
    	boolean flag = false;
    	String path = file.getFileName();
    	String str = path.substring(path.lastIndexOf(".")+1);
    	String s;
    	for(int i=0,size = suffixs.length;i<size;i++){
    		s = suffixs[i];
    		if(s.equalsIgnoreCase(str)){
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }

    /**
     * Items the gallery shows; mHandler replaces it with the filtered list when the type is -1.
     */
    ArrayList<JDFile> photolist = new ArrayList<JDFile>();
    /**
     * Filled by the filter thread, then handed to mHandler as the new photo list.
     */
    ArrayList<JDFile> templist = new ArrayList<JDFile>(); 
	/**
	 * Message 0 carries the filtered list in obj and the opened file's index in arg1; the list is
	 * swapped into both the activity and the adapter, then the gallery is repositioned.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				int position = Integer.valueOf(msg.arg1);
				// With no SD card the adapter is never created, so the filtered list is dropped.
				if (adapter != null && DisplayPhotoActivity.this.gallery != null) {
					photolist = (ArrayList<JDFile>) msg.obj;
					DisplayPhotoActivity.this.gallery.setSelection(position);
					adapter.setPhotoList(photolist);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Start index; it stays 0 when the type is -1, because the list then starts as just the opened
	 * file.
	 */
	private int mposition;
	ArrayList<JDFile> list = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cloud_photo_display);
		// 获取参数.
		type = (Integer) getIntent().getExtras().get("type");
		if(type == PHOTO_TYPE) {
		 photolist = (ArrayList<JDFile>) getIntent().getExtras().get("photolist");
		 mposition = (Integer) getIntent().getExtras().get("photoPosition");
		 openFile = photolist.get(mposition);
		} else if(type == ALL_TYPE) {
			list = (ArrayList<JDFile>) getIntent().getExtras().get("filelist");
			openFile = (JDFile) getIntent().getExtras().get("openfile");
			// The gallery is seeded with the opened file so it can show it while the filter thread
			// runs.
			photolist.add(openFile);
			new Thread(){
				public void run() {	
					for (JDFile file : list) {
						if(isImage(file)){
							templist.add(file);	
						}
						}
					// Index is -1 if the opened file is not among the image files.
					int position = templist.indexOf(openFile);
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = position;
					msg.obj = templist;
					mHandler.sendMessage(msg);
				};	
			}.start();
		}

		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		// The download view is relabelled and used as the "send to" share button.
		mDownload = (TextView) findViewById(R.id.file_download_for_edit);
		mDownload.setText("发送至");
		mDelete = (TextView) findViewById(R.id.file_delete_for_edit);
		mDownload.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		
		menuContent = (LinearLayout) findViewById(R.id.file_store_menu_content);
		menuContent.setVisibility(View.GONE);
		title_rl = (RelativeLayout) findViewById(R.id.home_title);
		title_rl.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title_text);
		mUpload = (LinearLayout) findViewById(R.id.right_upload);
		mCamera = (ImageButton) findViewById(R.id.right_camera);
		mSetting = (LinearLayout) findViewById(R.id.right_setting);
		searchBtn = (LinearLayout) findViewById(R.id.l_right_trans);
		menuContent = (LinearLayout) findViewById(R.id.file_store_menu_content);
		spinner = (ImageView) findViewById(R.id.spinner);
		
		spinner.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		mUpload.setVisibility(View.GONE);
		mCamera.setVisibility(View.GONE);
		mSetting.setVisibility(View.GONE);
		searchBtn.setVisibility(View.GONE);
		menuContent.setVisibility(View.GONE);
		photoName = (TextView) findViewById(R.id.cloud_photo_title);
		photoName.setVisibility(View.VISIBLE);
		photoName.setText(openFile.getFileName());
		mBack = (LinearLayout) findViewById(R.id.back_left);
		mBack.setOnClickListener(this);
		
		// Without an SD card the gallery is not wired up and adapter stays null.
		if(!FileUtils.hasSDCard()) {
			showToast(this.getString(R.string.no_sdcard));
		} else{
			gallery.setVisibility(View.VISIBLE);
			gallery.setView(title_rl, menuContent);
			// Creating the adapter also starts BGThread.
			adapter = new ImageAdapter(this, photolist);
			if (adapter != null) {
				this.gallery.setAdapter(adapter);
				this.gallery.setSelection(mposition);
				this.gallery.setSpacing(10);
				// the title names the photo shown, not a neighbour laid out while dragging
				this.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> p, View v, int i, long id) {
						photoName.setText(photolist.get(i).getFileName());
					}
					public void onNothingSelected(AdapterView<?> p) {
					}
				});
			}
		}
		
	}


	
	private TextView mDelete;
	private TextView mDownload;
	MyGallery gallery = null;
	ImageAdapter adapter = null;
	private TextView photoName;

	public class ViewHolder {
		ImageView iv;
		LinearLayout ll;
	}

	public class ImageAdapter extends BaseAdapter {
		ArrayList<JDFile> mphotolist;
		private Context mcontext;

		/**
		 * Each adapter starts its own BGThread; only onCreate creates one.
		 */
		public ImageAdapter(Context context, ArrayList<JDFile> photolist) {
			this.mcontext = context;
			this.mphotolist = photolist;
			BGThread bgThread = new BGThread() ;
			bgThread.start();
		}

		/**
		 * Counts mphotolist, which setPhotoList can swap for the filtered list.
		 */
		public int getCount() {
			return mphotolist.size();
		}

		public Object getItem(int i) {
			return mphotolist.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		@SuppressWarnings({ "unused", "deprecation" })
		public View getView(final int i, View view, ViewGroup viewgroup) {
			// 初始化.
			
			DisplayPhotoActivity.this.gallery.setLoadSuccess(false);
			
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.download_progress, null);
			// Assigns the activity fields imageview and ll, so the failure image below goes into
			// the most recently inflated placeholder.
			imageview   =  (ImageView) view.findViewById(R.id.badimageview);
			ll =  (LinearLayout) view.findViewById(R.id.progressll);
			imageview.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
			view.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			final MyImageView imageview = new MyImageView(mcontext);
			imageview
					.setLayoutParams(new Gallery.LayoutParams(
							Gallery.LayoutParams.FILL_PARENT,
							Gallery.LayoutParams.FILL_PARENT));
			// Every layout pass overwrites tempPosition and openFile, which is why onClick reads
			// the gallery selection again.
			tempPosition = i ; 
			openFile =  mphotolist.get(i);
			if (i == gallery.getSelectedItemPosition()) photoName.setText(openFile.getFileName());
			
			String url = openFile.getSavePath();
			
			Bitmap bitmap = null;
			SoftReference<Bitmap>  sbb = map.get(openFile.getFileId());
			if(sbb != null ) {
				JLog.d(TAG, "getView  from  cache");
				bitmap = sbb.get();
			}
			
			// On a miss the file is decoded and stored even when the result is null; a reference
			// to null reads as a miss again next time.
			if(bitmap == null) {
				JLog.d(TAG, "getview  from  local");
				bitmap = ImageUtil.getBitmapFromFile(url, 0, 0);
				SoftReference<Bitmap> sbyte = new SoftReference<Bitmap>(bitmap);
				map.put(openFile.getFileId(), sbyte);
			}
		
			if (bitmap != null ) {
				DisplayPhotoActivity.this.gallery.setLoadSuccess(true);
				imageview.setImageBitmap(bitmap);
				// A shown photo queues a preload of its neighbours.
				getCache(openFile , imageview );
				return imageview;
			} 
			
			else {
			
			    // Only ids known to be bad get the failure image; otherwise the progress layout
			    // stays visible until a redraw.
			    if(BadBitmapSet.contains(openFile.getFileId()) ) {
			    	DisplayPhotoActivity.this.imageview.setImageResource(R.drawable.loading_fail);
					DisplayPhotoActivity.this.imageview.setVisibility(View.VISIBLE);
					ll.setVisibility(View.GONE);
			    }
			  
			  // wait a second and only download if this position is still the latest one requested
			  new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					  try {
						 tempNumber =  i ;
							Thread.sleep(1000);
							if(tempNumber == i) {
								JDFile item =  mphotolist.get(i) ;
								JLog.d(TAG, "getview  from  server");
								downLoadImage(item , imageview);
							}
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			  
				// The placeholder is replaced once a download completes and notifyDataSetChanged
				// runs getView again.
				return view;
			}
		
		}

		/**
		 * The caller must call notifyDataSetChanged itself.
		 */
		public void setPhotoList(ArrayList<JDFile> photolist) {
			this.mphotolist = photolist;
		}
	}


	


	/**
	 * File that share and delete act on; it is set from the intent, from getView and from onClick.
	 */
	JDFile openFile;

	@Override
	public void onClick(View v) {
		// The selection is read here because getView may have pointed openFile at a neighbour.
		openFile = (JDFile) gallery.getSelectedItem();
		tempPosition = gallery.getSelectedItemPosition();
		switch (v.getId()) {

		case R.id.file_download_for_edit:
			String title = getResources().getString(R.string.send_to);
			String text = getResources().getString(R.string.share_from);
			String path = openFile.getSavePath();
			Intent fileIntent = new Intent(Intent.ACTION_SEND);
			fileIntent.setType("image/*");
			fileIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			fileIntent.putExtra(Intent.EXTRA_TEXT, text);
			fileIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			// The share intent travels inside an "intent.extra" extra to ShareDialogActivity
			// rather than being started directly.
			Intent intent = new Intent(this,ShareDialogActivity.class);
			intent.putExtra("intent.extra", fileIntent);
			startActivity(intent);
			break;
		case R.id.file_delete_for_edit:
			deletePhoto();
			break;
		case R.id.back_left:
			finish();
			break;
		}
	}

	/**
	 * Hides the menu and title bar if they are visible, then lets the base class handle the back
	 * action.
	 */
	public boolean  onBack() {
		if (menuContent.getVisibility() == View.VISIBLE) {
			menuContent.setVisibility(View.GONE);
		}
		if (this.title_rl.getVisibility() == View.VISIBLE) {
			this.title_rl.setVisibility(View.GONE);
		}
		return super.onBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag stops BGThread's loop and suppresses download error toasts; the null request
		// also wakes the thread if it is waiting.
		isDestroy = true;
		synchronized(files) {
         files.add(null);
         files.notify();
		}
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null ;
		}
		
	}
	
	

	
	
}
