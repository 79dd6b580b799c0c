/*
 * Shows one album's pictures in a three-column grid grouped by age, lets the user select them one
 * at a time or all at once, and starts their upload. onCreate reads albumId and an optional
 * targetFile from the intent. initUI then attaches the adapter and starts a PictureLoader thread,
 * whose result reaches the grid through the PictureHandler built on this activity. Selected paths
 * are kept in selectedlist and mirrored in each entry's selected flag. On confirm, the paths go to
 * ChooseUploadPathActivity when no target was given, or to a TransferThread for the given target.
 */
package com.weltetia.cloud.jbox.activity;

import com.weltetia.cloud.jbox.utils.UploadUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.SimplePictrueAdapter;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.domain.JDPictureFile;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择上传图片
 */
public class UploadFromPictureActivity extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private static final String TAG = "UploadFromPictureActivity";
	
	private static final int MSG_SUCCESS = 0;
	
	private static final int UPLOAD_ERROR = 1;

	private static final int COLUMN_COUNT = 3;
	
	private TextView title = null;
	
	private Button btn = null;
	
	private GridView gridView;
	
	/**
	 * Set from the intent in onCreate and used by the loader as the bucket_id query argument.
	 */
	String albumId = "";
	
	SimplePictrueAdapter adapter;
	
	/**
	 * transTimeFormat splits on these colons, so the pattern must keep exactly two of them, with
	 * year, month and day in that order.
	 */
	String inFormat = "yyyy:MM:dd";
	
	/**
	 * Bucket codes 0 to 6, returned by transTimeFormat and used as indexes into timeLabels.
	 */
	private static final int TODAY = 0;
	private static final int YESTERDAY = TODAY + 1;
	private static final int ONEWEEK = YESTERDAY + 1;
	private static final int ONEMONTH = ONEWEEK + 1;
	private static final int TWOMONTH = ONEMONTH + 1;
	private static final int THREEMONTH = TWOMONTH + 1;
	private static final int OUTTHREEMONTH = THREEMONTH + 1;
	
	private long currenttime = 0l;
	
	/**
	 * Labels indexed by bucket code. Positions 3 to 5 are overwritten with the year.month of the
	 * photo being classified, so they hold the month from the latest classification.
	 */
	String[] timeLabels = {"今天","昨天","一周内",""
			,"","","三个月前"};
	
	int OLDFLAG = -1;
	
	private Button confirm = null;
	
	/**
	 * Replaced with a new list by the loader thread and read on the UI thread; it also holds the
	 * padding entries.
	 */
	List<JDPictureFile> subbmplist;
	
	private List<String> selectedlist;
	
	/**
	 * The cursor's row count, which is the number of real photos, compared with the selection size
	 * to tell whether everything is selected.
	 */
	int mSize = 0;
	
	/**
	 * Built during field initialization, so the implicit Handler constructor binds it to the
	 * looper of the thread that constructs the activity.
	 */
	Handler handler = new PictureHandler(this);
	
	private JDFile targetFile = null;
	
	/**
	 * Filled from the selection on the confirm click and read later by startTransfer.
	 */
	private String[] path = null;
	
	/**
	 * Must run before a batch of checkPhotoTime calls, because each call compares against the time
	 * stored here.
	 */
	protected void checkCurrentTime() {
		currenttime = System.currentTimeMillis();
	}
	
	protected int checkPhotoTime(long l) {
		return transTimeFormat(currenttime, l);
	}
	
	
	/**
	 * The adapter is created once, but each call starts a new loader thread.
	 */
	private void initUI() {
		if (adapter == null) {
			adapter = new SimplePictrueAdapter(this, handler);
			gridView.setAdapter(adapter);
		}
		new Thread(new PictureLoader(this)).start();
	}
	
	/**
	 * 开始传送
	 */
	final void startTransfer(JDFile targetFile){
		// An empty selection hides the loading indicator and posts code 1 to the handler instead
		// of calling UploadUtils.
		if(path.length <= 0){
			hideLoading(this);
			handler.sendEmptyMessage(UPLOAD_ERROR);
		}else{
			UploadUtils.startTransfer(this, targetFile, path);
		}
	}
	
	
	/**
	 * Photos counted so far in the current bucket, and the previous photo's bucket code (-1 before
	 * any photo); the loader reads and updates both.
	 */
	int sameCount = 0;
	
	int lastToken = -1;
	
	/**
	 * Formats both times as year:month:day, cuts each string at its first and last colon, and
	 * compares the numbers. Within the same month: the same day is TODAY, one day earlier is
	 * YESTERDAY, up to seven days is ONEWEEK, and anything older is ONEMONTH. A photo with a later
	 * day than today also passes the seven-day test and becomes ONEWEEK.
	 */
	private int transTimeFormat(long nowTime,long photoTime) {
		String nowstr = (String)android.text.format.DateFormat.format(inFormat,nowTime);
		
		String nowYear = nowstr.substring(0, 
				nowstr.indexOf(":"));
		String nowMonth = nowstr.substring(
				nowstr.indexOf(":") + 1,nowstr.lastIndexOf(":"));
		
		String nowDate = nowstr.substring(nowstr.lastIndexOf(":") + 1);
		
		int nYear = Integer.parseInt(nowYear);
		int nMonth= Integer.parseInt(nowMonth);
		int nDate = Integer.parseInt(nowDate);
		
		String photostr = (String)android.text.format.DateFormat.format(inFormat,photoTime);
		 
		String photoYear = photostr.substring(0, 
				photostr.indexOf(":"));
		String photoMonth = photostr.substring(photostr.indexOf(":") + 1,
				photostr.lastIndexOf(":"));
		String photoDate = photostr.substring(photostr.lastIndexOf(":") + 1);
		
		int pYear = Integer.parseInt(photoYear);
		int pMonth = Integer.parseInt(photoMonth);
		int pDate = Integer.parseInt(photoDate);
		
		
		if(nYear == pYear){
			if(nMonth == pMonth){
				if(nDate == pDate){
					return TODAY;
				}else if(nDate == pDate + 1){
					return YESTERDAY;
				}else if(nDate <= pDate + 7 ){
					return ONEWEEK; 
				}else if(nDate > pDate + 7){
					// photoMonth is the unparsed text, so the label keeps the month's leading
					// zero.
					StringBuffer mBuffer = new StringBuffer();
					mBuffer.append(pYear).append(".").append(photoMonth);
					timeLabels[ONEMONTH] = mBuffer.toString();
					return ONEMONTH;
				}
			}else{
				// Different month in the same year: the photo month's length sets the month-end
				// test. For photo day 28 of a 31-day month and today day 3 of the next month, 3 +
				// 31 - 28 = 6, which gives ONEWEEK; a larger gap gives TWOMONTH. Two months back
				// gives THREEMONTH, and three or more gives OUTTHREEMONTH.
				switch(pMonth){
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
					{
						//看看是否是月底
						if(nMonth == (pMonth + 1) && nDate == 1 && pDate == 31) {
							return YESTERDAY;
						}else{
							if( nMonth == (pMonth + 1)){
								if(nDate + 31 - pDate >= 2 && nDate + 31 - pDate <= 7){
									return ONEWEEK;
								}else{
									StringBuffer mBuffer = new StringBuffer();
									mBuffer.append(pYear).append(".").append(photoMonth);
									timeLabels[TWOMONTH] = mBuffer.toString();
									return TWOMONTH;
								}
							}else if( nMonth == (pMonth + 2)){
								StringBuffer mBuffer = new StringBuffer();
								mBuffer.append(pYear).append(".").append(photoMonth);
								timeLabels[THREEMONTH] = mBuffer.toString();
								return THREEMONTH;
							}else if( nMonth >= (pMonth + 3)){
								return OUTTHREEMONTH;
							}
						}
					}
					
					break;
					case 2:{
						//看看是否是月底
						int years = pYear;
						// The Gregorian leap rule, applied to the photo's year, so the 29th counts
						// as February's last day only in leap years.
						boolean	leap = (years % 4 == 0 && years % 100 != 0 || years % 400 == 0);
						if(leap){
							if(nMonth == (pMonth + 1) && nDate == 1 && pDate == 29) {
								return YESTERDAY;
							}else{
								if( nMonth == (pMonth + 1)){
									if(nDate + 29 - pDate >= 2 && nDate + 29 - pDate <= 7){
										return ONEWEEK;
									}else{
										StringBuffer mBuffer = new StringBuffer();
										mBuffer.append(pYear).append(".").append(photoMonth);
										timeLabels[TWOMONTH] = mBuffer.toString();
										return TWOMONTH;
									}
								}else if( nMonth == (pMonth + 2)){
									StringBuffer mBuffer = new StringBuffer();
									mBuffer.append(pYear).append(".").append(photoMonth);
									timeLabels[THREEMONTH] = mBuffer.toString();
									return THREEMONTH;
								}else if( nMonth >= (pMonth + 3)){
									return OUTTHREEMONTH;
								}
							}
						}else{
							if(nMonth == (pMonth + 1) && nDate == 1 && pDate == 28) {
								return YESTERDAY;
							}else{
								if( nMonth == (pMonth + 1)){
									if(nDate + 28 - pDate >= 2 && nDate + 28 - pDate <= 7){
										return ONEWEEK;
									}else{
										StringBuffer mBuffer = new StringBuffer();
										mBuffer.append(pYear).append(".").append(photoMonth);
										timeLabels[TWOMONTH] = mBuffer.toString();
										return TWOMONTH;
									}
								}else if( nMonth == (pMonth + 2)){
									StringBuffer mBuffer = new StringBuffer();
									mBuffer.append(pYear).append(".").append(photoMonth);
									timeLabels[THREEMONTH] = mBuffer.toString();
									return THREEMONTH;
								}else if( nMonth >= (pMonth + 3)){
									return OUTTHREEMONTH;
								}
							}
						}
					}
					break;
					case 4:
					case 6:
					case 9:
					case 11:{
						//看看是否是月底
						if(nMonth == (pMonth + 1) && nDate == 1 && pDate == 30) {
							return YESTERDAY;
						}else{
							if( nMonth == (pMonth + 1)){
								if(nDate + 30 - pDate >= 2 && nDate + 30 - pDate <= 7){
									return ONEWEEK;
								}else{
									StringBuffer mBuffer = new StringBuffer();
									mBuffer.append(pYear).append(".").append(photoMonth);
									timeLabels[TWOMONTH] = mBuffer.toString();
									return TWOMONTH;
								}
							}else if( nMonth == (pMonth + 2)){
								StringBuffer mBuffer = new StringBuffer();
								mBuffer.append(pYear).append(".").append(photoMonth);
								timeLabels[THREEMONTH] = mBuffer.toString();
								return THREEMONTH;
							}else if( nMonth >= (pMonth + 3)){
								return OUTTHREEMONTH;
							}
						}
					}
					break;
				}
			}
		}else if(nYear == (pYear + 1)){
			switch(pMonth){
			case 12:
				if(nMonth == 1 && (nDate + 31 - pDate) == 1){
					return YESTERDAY;
				}else if(nMonth == 1 && 
						(nDate + 31 - pDate >= 2) && (nDate + 31 - pDate <= 7) ) {
					return ONEWEEK;
				}else if(nMonth == 1){
					StringBuffer mBuffer = new StringBuffer();
					mBuffer.append(pYear).append(".").append(photoMonth);
					timeLabels[TWOMONTH] = mBuffer.toString();
					return TWOMONTH;
				}else if(nMonth == 2){
					StringBuffer mBuffer = new StringBuffer();
					mBuffer.append(pYear).append(".").append(photoMonth);
					timeLabels[THREEMONTH] = mBuffer.toString();
					return THREEMONTH;
				}else if(nMonth > 2){
					return OUTTHREEMONTH;
				}
				break;
			case 11:
				if(nMonth == 1){
					StringBuffer mBuffer = new StringBuffer();
					mBuffer.append(pYear).append(".").append(photoMonth);
					timeLabels[THREEMONTH] = mBuffer.toString();
					return THREEMONTH;
				}else if(nMonth > 1){
					return OUTTHREEMONTH;
				}
				break;
			default:
				return OUTTHREEMONTH;
			}
		}else{
			return OUTTHREEMONTH;
		}
		// Reached only when no branch returns, for example for a photo month later than the
		// current month in the same year.
		return -1;
	}
	
	@Override
	public boolean onBack() {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose:
			// The selection is copied into path here, and startTransfer reads this array later.
			path = selectedlist.toArray(new String[selectedlist.size()]);
			if(targetFile == null){
				Intent intent = new Intent(UploadFromPictureActivity.this, ChooseUploadPathActivity.class);
				intent.putExtra("choosefiles",path);
				// "parentFiles" is passed on when the launching intent has it.
				intent.putExtra("parentFiles", (ArrayList)getIntent().getSerializableExtra("parentFiles"));
				startActivity(intent);
			}else{
				// With a target from the intent, the upload starts directly on a minimum-priority
				// TransferThread while the loading indicator shows.
				JDFile targetFiles = targetFile;
				showLoading(UploadFromPictureActivity.this);
				final Thread thread = new TransferThread(UploadFromPictureActivity.this,targetFiles);
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}
			break;
		case R.id.title_btn:
    		// The button's own text holds the toggle state: all_check means the press selects
    		// everything.
    		if(btn.getText().equals(getString(R.string.all_check))){
    			btn.setText(R.string.all_no_choose);
    			if(mSize > 0){
    				confirm.setEnabled(true);
    				title.setText("已选择" + mSize + "个");
    				addSelectedList();
				}else{
					confirm.setEnabled(false);
					title.setText(R.string.choose_upload_file);
				}
    		}else{
    			btn.setText(R.string.all_check);
    			confirm.setEnabled(false);
				title.setText(R.string.choose_upload_file);
				clearSelectedList();
    		}
			break;
		case R.id.back_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds each entry with a path that is not already selected, so repeated calls create no
	 * duplicates. Entries with a null or empty path are skipped.
	 */
	private void addSelectedList(){
		if(selectedlist == null){
			selectedlist = new ArrayList<String>();
		}
		for(int i=0; i<subbmplist.size(); i++){
			JDPictureFile file = subbmplist.get(i);
			if(!TextUtils.isEmpty(file.getPath())){
				if (!selectedlist.contains(file.getPath())) {
					file.setSelected(true);
					selectedlist.add(file.getPath());
				}
			}
		}
		JLog.d(TAG, "selectedlist.size()="+selectedlist.size());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Does nothing if no selection list exists yet; otherwise it empties the list and clears the
	 * flag on every entry with a path.
	 */
	private void clearSelectedList(){
		if (selectedlist != null) {
			selectedlist.clear();
			for(int i=0; i<subbmplist.size(); i++){
				JDPictureFile file = subbmplist.get(i);
				if(!TextUtils.isEmpty(file.getPath())){
					file.setSelected(false);
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_picture_activity);
		title = (TextView) findViewById(R.id.title_text);
		// Caps the title width at the display width minus 55, 35 and 30 dp, which is 120 dp in
		// all.
		title.setMaxWidth(DisplayUtils.getDisplayWidth() - DPIUtil.dip2px(55.0F) - DPIUtil.dip2px(35.0F) - DPIUtil.dip2px(30.0F));
		title.setText(R.string.choose_upload_file);
		ImageView spinner =  (ImageView)findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.right_upload)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.l_right_trans)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.right_setting)).setVisibility(View.GONE);
		btn = (Button) findViewById(R.id.title_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		((ImageView)findViewById(R.id.divider)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.imageview_logout)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.layout_button)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.back_left)).setOnClickListener(this);
		confirm  = (Button)findViewById(R.id.choose);
		confirm.setOnClickListener(this);
		albumId = getIntent().getStringExtra("albumId");
		gridView = (GridView) findViewById(R.id.pic_grid);
		gridView.setOnItemClickListener(this);
		// targetFile stays null without extras, and confirming then opens the path chooser instead
		// of uploading.
		if (getIntent().getExtras() != null) {
			targetFile = (JDFile) getIntent().getExtras().get("targetFile");
		}
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.clearDrawableCache();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JLog.d(TAG, "onItemClick position="+position);
		// position indexes subbmplist directly, so the adapter's rows must match this list one to
		// one. Entries without a path ignore clicks.
		JDPictureFile file = subbmplist.get(position);
		if(!TextUtils.isEmpty(file.getPath())){
			ImageView iv = (ImageView) view.findViewById(R.id.file_cover_item_image);
			if(selectedlist == null){
				selectedlist = new ArrayList<String>();
			}
			// A path already selected is removed and its check image hidden. Otherwise the path is
			// added, and the check image is shown with the layout params of upload_pic.
			if(selectedlist.contains(file.getPath())){
				file.setSelected(false);
				selectedlist.remove(file.getPath());
				iv.setVisibility(View.GONE);
				btn.setText(R.string.all_check);
			}else{
				file.setSelected(true);
				selectedlist.add(file.getPath());
				ImageView uploadpic = (ImageView) view.findViewById(R.id.upload_pic);
				iv.setVisibility(View.VISIBLE);
				iv.setLayoutParams(uploadpic.getLayoutParams());
			}
			// Confirm is enabled for any non-empty selection, and the button switches to
			// all_no_choose once the count equals mSize, for example 5 of 5 photos.
			int count = selectedlist.size();
			if(count > 0){
				confirm.setEnabled(true);
				title.setText("已选择" + count + "个");
				if(count == mSize){
					btn.setText(R.string.all_no_choose);
				}else{
					btn.setText(R.string.all_check);
				}
			}else{
				confirm.setEnabled(false);
				title.setText(R.string.choose_upload_file);
				btn.setText(R.string.all_check);
			}
		}
	}

}
