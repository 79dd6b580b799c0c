/*
 * Shows a menu of upload sources and starts the matching upload activity. Each of the photo,
 * document, music and video tiles passes the optional targetFile and a parentFiles list. When no
 * parentFiles were supplied, a tile builds the list from dirList by looking for a root-level
 * folder whose name matches that category's entry in title. The all-files tile forwards
 * parentFiles as it is, and the dialog is dismissed after any tap. The setters must run before a
 * tap to take effect.
 */
package com.weltetia.cloud.jbox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.activity.UploadFromAlbumsActivity;
import com.weltetia.cloud.jbox.activity.UploadFromAllActivity;
import com.weltetia.cloud.jbox.activity.UploadFromFilesActivity;
import com.weltetia.cloud.jbox.activity.UploadFromMusicActivity;
import com.weltetia.cloud.jbox.activity.UploadFromVideoActivity;
import com.weltetia.cloud.jbox.domain.JDFile;

import java.util.ArrayList;
import java.util.List;

//选择上传图片还是文档的dialog

public class ChooseUploadTypeDialog extends Dialog implements
		android.view.View.OnClickListener {

	private GridView gv = null;
	private LinearLayout upload_photo = null;
	private LinearLayout upload_doc = null;
	private LinearLayout upload_music = null;
	private LinearLayout upload_video = null;
	private LinearLayout upload_all = null;
	private Context context;
	/**
	 * Optional extra "targetFile"; it is left out of the intent when null.
	 */
	private JDFile targetFile;
	/**
	 * Upload destination sent as "parentFiles". If it is null or empty when a category tile is
	 * tapped, it is replaced by a freshly built list, and that replacement stays in the field for
	 * later taps.
	 */
	private ArrayList<JDFile> parentFiles = null;
	/**
	 * Listing searched for the category folders. It is empty by default, which yields no match.
	 */
	private List<JDFile> dirList = new ArrayList<JDFile>();

	public ChooseUploadTypeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadtype);
		// A tap outside the window cancels the dialog.
		setCanceledOnTouchOutside(true);
		initLayout();
		initListener();

	}

	// 初始化上传图片等目录名
	private final String[] title = { "我的图片", "我的文档", "我的音乐", "我的视频" };

	private void initLayout() {
		this.upload_photo = (LinearLayout) findViewById(R.id.upload_photo);
		this.upload_doc = (LinearLayout) findViewById(R.id.upload_doc);
		this.upload_music = (LinearLayout) findViewById(R.id.upload_music);
		this.upload_video = (LinearLayout) findViewById(R.id.upload_video);
		this.upload_all = (LinearLayout) findViewById(R.id.upload_all);
	}

	private void initListener() {
		upload_photo.setOnClickListener(this);
		upload_doc.setOnClickListener(this);
		upload_music.setOnClickListener(this);
		upload_video.setOnClickListener(this);
		upload_all.setOnClickListener(this);
	}

	// 检查dirList是否有上传的目录名字，有就返回该JDFile，没有返回null
	private JDFile checkHasMyType(List<JDFile> dirList, String myType) {
		JDFile myFile = null;
		// An empty listing cannot hold the folder, so null is returned at once.
		if (dirList.size() == 0)
			return myFile;
		// The first entry's parent decides for the whole list: if it is not the root, nothing is
		// searched and null is returned. The first entry's getParentFile() must not be null.
		if (dirList.get(0).getParentFile().isRootFile()) {
			for (int i = 0; i < dirList.size(); i++) {
				if (dirList.get(i).isDir()) {
					// Returns the first directory whose name equals myType exactly. A plain file
					// with that name is skipped.
					if (dirList.get(i).getFileName().equals(myType)) {
						return dirList.get(i);
					}
				}
			}
		}
		return myFile;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_photo:
			// Example: parentFiles is null and dirList holds the root's children, including a
			// directory named title[0]. parentFiles becomes a one-element list holding that
			// folder. With no such folder it becomes an empty list, which is still sent.
			Intent intent = new Intent(context, UploadFromAlbumsActivity.class);
			if (targetFile != null) {
				intent.putExtra("targetFile", targetFile);
			}
			if (parentFiles == null || parentFiles.size() == 0) {
				parentFiles = new ArrayList<JDFile>();
				JDFile jdFile = checkHasMyType(dirList, title[0]);
				if (jdFile != null) {
					parentFiles.add(jdFile);
				}
			}
			intent.putExtra("parentFiles", parentFiles);
			context.startActivity(intent);
			break;
		// Same steps as the photo tile, with title[1] as the folder name.
		case R.id.upload_doc:
			intent = new Intent(context, UploadFromFilesActivity.class);
			if (targetFile != null) {
				intent.putExtra("targetFile", targetFile);
			}
			if (parentFiles == null || parentFiles.size() == 0) {
				parentFiles = new ArrayList<JDFile>();
				JDFile jdFile = checkHasMyType(dirList, title[1]);
				if (jdFile != null) {
					parentFiles.add(jdFile);
				}
			}
			intent.putExtra("parentFiles", parentFiles);
			context.startActivity(intent);
			break;
		// Same steps again, with title[2] as the folder name.
		case R.id.upload_music:
			intent = new Intent(context, UploadFromMusicActivity.class);
			if (targetFile != null) {
				intent.putExtra("targetFile", targetFile);
			}
			if (parentFiles == null || parentFiles.size() == 0) {
				parentFiles = new ArrayList<JDFile>();
				JDFile jdFile = checkHasMyType(dirList, title[2]);
				if (jdFile != null) {
					parentFiles.add(jdFile);
				}
			}
			intent.putExtra("parentFiles", parentFiles);
			context.startActivity(intent);
			break;
		// Same steps again, with title[3] as the folder name.
		case R.id.upload_video:
			intent = new Intent(context, UploadFromVideoActivity.class);
			if (targetFile != null) {
				intent.putExtra("targetFile", targetFile);
			}
			if (parentFiles == null || parentFiles.size() == 0) {
				parentFiles = new ArrayList<JDFile>();
				JDFile jdFile = checkHasMyType(dirList, title[3]);
				if (jdFile != null) {
					parentFiles.add(jdFile);
				}

			}
			intent.putExtra("parentFiles", parentFiles);
			context.startActivity(intent);
			break;
		case R.id.upload_all:
			intent = new Intent(context, UploadFromAllActivity.class);
			if (targetFile != null) {
				intent.putExtra("targetFile", targetFile);
			}
			// No folder lookup here, so parentFiles may go out null or empty.
			intent.putExtra("parentFiles", parentFiles);
			context.startActivity(intent);
			break;
		}
		// Runs after every click routed here, once the activity has been started.
		dismiss();
	}

	// 设置上传的目标父目录
	public void setParentFile(ArrayList<JDFile> parentFiles) {
		// A non-empty list set here overrides the per-category lookup in onClick.
		this.parentFiles = parentFiles;
	}

	// 设置目标文件
	public void setTargetFile(JDFile targetFile) {
		this.targetFile = targetFile;
	}

	/**
	 * Listing that the category lookup searches. It must not be null, because checkHasMyType calls
	 * size() on it.
	 */
	public void setDirList(List<JDFile> list) {
		this.dirList = list;
	}

}
