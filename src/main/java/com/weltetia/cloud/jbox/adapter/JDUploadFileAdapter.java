/*
 * Lists local files for upload, each row showing an icon, a name and a check box whose state is
 * mirrored in selectlist. Clicking a box, clearSelectList and selectAll each update that list and
 * notify the optional OnSelectlistChangedListener. When built with type 0 (PHOTO_TYPE), rows show
 * MediaStore thumbnails, and setPhotoIds must give one media id for each position in filelist.
 * Otherwise a folder gets the folder icon and a file gets an icon looked up from its lower-cased
 * name.
 */
package com.weltetia.cloud.jbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JDUploadFileAdapter extends BaseAdapter{
	private Context context = null;
	/**
	 * The constructors and setFileList store the caller's list itself, so clearList also empties
	 * that list.
	 */
	private List<File> filelist = new ArrayList<File>();
	
	/**
	 * Runs parallel to filelist: index i holds the MediaStore id of file i, and it is read only in
	 * photo mode.
	 */
	private List<Long> photoIds = new ArrayList<Long>();
	
	List<File> selectlist = new ArrayList<File>();
	
    private LayoutInflater inf = null;
    
    /**
     * Stays -1 unless the three-argument constructor sets it, so only that constructor can turn on
     * photo mode.
     */
    private int filetype = -1;
    
    private final int PHOTO_TYPE = 0;
    
    OnSelectlistChangedListener mListener;
    public class ViewHolder {
        ImageView iv;
        TextView tv;
        CheckBox cb;

    }
    
    public JDUploadFileAdapter(Context context,List<File> filelist){
    	this.context = context;
    	this.filelist = filelist;
    	this.inf = LayoutInflater.from(context);
    }
    
    public JDUploadFileAdapter(Context context,List<File> filelist, int type){
    	this.context = context;
    	this.filelist = filelist;
    	this.filetype = type;
    	this.inf = LayoutInflater.from(context);
    }
    
	@Override
	public int getCount() {
		return filelist.size();
	}

	@Override
	public Object getItem(int position) {
		return filelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh =new ViewHolder();
		if (convertView == null) {
            convertView = inf.inflate(R.layout.upload_item, null);
            vh.iv = (ImageView) convertView.findViewById(R.id.image);
            vh.tv = (TextView) convertView.findViewById(R.id.file_name);
            vh.cb = (CheckBox) convertView.findViewById(R.id.check_box);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

    	final File file = filelist.get(position);
    	// The path is kept on the check box for the click listener to read back. Rows are
    	// recycled, so the tag is rewritten on every bind.
    	vh.cb.setTag(file.getAbsolutePath());
    	vh.cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				if(cb.isChecked()){
					// A new File is built from the path. add, remove and contains then rely on
					// File.equals, which compares path names.
					selectlist.add(new File((String) cb.getTag()));
				}else{
					selectlist.remove(new File((String) cb.getTag()));
				}
				if(null != mListener){
					mListener.selectlistChanged();
				}
				
			}
		});
        // The check state is restored from selectlist on every bind so a recycled row does not
        // keep another file's mark. setChecked does not fire the click listener, so this never
        // changes selectlist.
        if(selectlist.contains(file)){
        	vh.cb.setChecked(true);
        }else{
        	vh.cb.setChecked(false);
        }
    	
        vh.tv.setText(file.getName());
        sortFileAndSetIcon(file,vh.iv,position);
		return convertView;
	}
	
	private Bitmap getThumbnail(long id){
		BitmapFactory.Options options = new BitmapFactory.Options();
		return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);
	}
	
	
    private void sortFileAndSetIcon(File file,ImageView imageView,int position) {
    	if(filetype == PHOTO_TYPE){
			// position indexes photoIds directly, so photoIds must be at least as long as
			// filelist.
			Bitmap thumbBitmap = getThumbnail(photoIds.get(position));
			imageView.setImageBitmap(thumbBitmap);
		}else{
			if (file.isDirectory()) {
				imageView.setImageResource(R.drawable.common_folder);
			} else {
				int id = JDFile.getFileIcon(file.getName().toLowerCase(Locale.US));
				imageView.setImageResource(id);
			}
		}
    }
    
    public void clearList(){
    	filelist.clear();
    	this.notifyDataSetChanged();
    }
    
    /**
     * The listener is notified even when the selection was already empty.
     */
    public void clearSelectList(){
    	selectlist.clear();
    	this.notifyDataSetChanged();
    	if(null != mListener){
			mListener.selectlistChanged();
		}
    }
    
	public void setFileList(List<File> fileList){
		this.filelist = fileList;
	}
	
	/**
	 * The items are copied into the existing list, so later changes to the argument do not affect
	 * the selection. There is no refresh and no listener call here.
	 */
	public void setSelectList(List<File> selectList){
		if(!this.selectlist.isEmpty()){
			this.selectlist.clear();
		}
		this.selectlist.addAll(selectList);
	}
	
	/**
	 * This returns the live list, so a caller that changes it changes the adapter's selection.
	 */
	public List<File> getSelectList(){
		return this.selectlist;
	}
	
	/**
	 * Only files not yet selected are added. For example, with 3 files of which 2 are selected,
	 * one is added, and then the refresh and the listener call each run once; nothing runs if all
	 * were already selected.
	 */
	public void selectAll(){
		boolean isSetSelect = false;
		for(File file : filelist){
			if(!selectlist.contains(file)){
				selectlist.add(file);
				isSetSelect = true;
			}
		}
		if(isSetSelect){
			this.notifyDataSetChanged();
			
			if(null != mListener){
				mListener.selectlistChanged();
			}
		}
	}
	
	public void setPhotoIds(List<Long> photoIds){
		this.photoIds = photoIds;
	}
	
	public void setOnSelectlistChangedListener(OnSelectlistChangedListener listener){
		this.mListener = listener;
	}
	 public interface OnSelectlistChangedListener {
		 void selectlistChanged();
	 }
}
