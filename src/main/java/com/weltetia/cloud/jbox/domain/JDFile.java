/*
 * JDFile models one cloud file or folder entry, built from a server JSON object, from a database
 * cursor row, or from a local path queued for upload, and it also carries download and upload
 * progress and state. Accessors replace null fields with defaults, and they resolve the -1 root
 * sentinel to a real root id that is kept in a static field or read from application preferences.
 * Static suffix maps pick list and grid icons. equals and hashCode key on the server id for
 * ordinary entries and on the local path for uploads. The inner UploadFileDetail parses an upload
 * response, including its byte range, against this entry's length.
 */
package com.weltetia.cloud.jbox.domain;

import android.database.Cursor;
import android.text.TextUtils;

import com.jd.b.a.a.a;
import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DateUtils;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;
import com.weltetia.cloud.jbox.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Ordering through compareTo places default folders first, then other folders, then files;
 * equality rules differ between upload and non-upload entries, as described at equals.
 */
public class JDFile implements Serializable, Cloneable, Comparable<JDFile>{

	
	
    /**
	 * json key 云盘单文件或文件夹对象的 key
	 */
	public static final String KEY_FILE_ID = "fileId";
	public static final String KEY_CREATE_TIME = "createTime";
	public static final String KEY_FILE_LENGTH = "fileLength";
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_TYPE = "type";
	public static final String KEY_IS_HIGHT_LIGHT = "highlight";
	public static final String KEY_HAS_DIR = "hasDir";
	/**
	 * pathAll and pathIdAll are slash-separated lists that the JSON constructor pairs by position
	 * to build parentFiles.
	 */
	public static final String KEY_PATH_NAME = "pathAll";
	public static final String KEY_PATH_ID = "pathIdAll";
	public static final String KEY_PARENT_ID = "parentId";
	public static final String KEY_FILE_LIST = "list";
	
	// 删除json key
	public static final String KEY_DELETE_FILE_LIST = "deleteList";
	
	// 移动 json key
	public static final String KEY_MOVE_SOURCE_FILE_ID_LIST = "fileIds";
	public static final String KEY_MOVE_DEST_FILE_ID = "desFileId";
	
	//普通文件
	public static final int COMMON_FILE = 0 ;
	//普通文件夹
	public static final int COMMON_DIR = 1 ;
	//高亮
	public static final int HIGH_LIGHT = 1;
	//未高亮
	public static final int UN_HIGH_LIGHT = 0;
	
	//图片默认文件夹
	public static final int DEFAULT_PHOTO = 2;
	//音乐默认文件夹
	public static final int DEFAULT_MUSIC = 3;
	//文档默认文件夹
	public static final int DEFAULT_DOC = 4;
	// 视频默认文件夹
	public static final int DEFAULT_VIDEO = 5;
	// 云音乐是假文件
	public static final Long CLOUD_EMUSIC_ID = -2L;
	// 云阅读是假文件
	public static final Long CLOUD_EBOOK_ID = -3L;
	
	//所处状态
	public static final int DEFAULT_STATE = -1;//上传  下载 但未开始
	/**
	 * transmission_state holds DEFAULT_STATE or one of these four values; the Cursor constructor
	 * reads it from trans_state when that column exists.
	 */
	public static final int TRANSING_STATE = 0;//传送中
	public static final int PAUSE_STATE = 1;//传输暂停
	public static final int PRIOR_STATE = 2;//排队中
	public static final int ERROR_STATE = 3;//传输出错
	
	public static final int TRANS_COMPLETE = 1;
	public static final int TRANS_UNCOMPLETE = 2;
	/**
	 * equals checks the other object's operateType against TRANS_UPLOAD to decide whether local
	 * path and parent must also match.
	 */
	public static final int TRANS_DOWNLOAD=3;// 下载文件
	public static final int TRANS_UPLOAD=4;// 上传文件
	
	/**
	 * -1 marks the top folder; getFileId and getParentId replace it with getReallyRootID when a
	 * real root id is known.
	 */
	public static final Long ROOT_FILE_ID = -1L;// FileId跟路径
	/**
	 * Mutable static shared by all instances. getReallyRootID returns it when it is non-null and
	 * not -1, and otherwise falls back to the really_root_id preference without writing that value
	 * back here.
	 */
	public static Long REALLY_ROOT_FILE_ID = ROOT_FILE_ID;//真正的根目录ID
	
	/**
	 * Keys are suffixes that include the leading dot, and values are list-view drawable ids;
	 * getFileIcon reads this map.
	 */
	private static final HashMap<String, Integer> iconMap = new HashMap<String, Integer>();
	
	/**
	 * Holds the same suffixes as iconMap except the image ones, so jpg, jpeg, png, bmp and gif
	 * fall back to the generic grid icon.
	 */
	private static final HashMap<String, Integer> iconMapForGrid = new HashMap<String, Integer>();
	
	static{
		iconMap.put(".txt", R.drawable.text);
		iconMap.put(".pdf", R.drawable.pdf);
		
		iconMap.put(".doc", R.drawable.doc);
	    iconMap.put(".docx", R.drawable.doc);
	    iconMap.put(".docm", R.drawable.doc);
	    iconMap.put(".dotx", R.drawable.doc);
	    iconMap.put(".dotm", R.drawable.doc);
	    iconMap.put(".dot", R.drawable.doc);
	    iconMap.put(".wps", R.drawable.doc);
	    iconMap.put(".wtf", R.drawable.doc);

	    iconMap.put(".pptx", R.drawable.ppt);
	    iconMap.put(".pptm", R.drawable.ppt);
	    iconMap.put(".ppt", R.drawable.ppt);
	    iconMap.put(".potx", R.drawable.ppt);
	    iconMap.put(".potm", R.drawable.ppt);
	    iconMap.put(".pot", R.drawable.ppt);
	    iconMap.put(".ppsx", R.drawable.ppt);
	    iconMap.put(".ppsm", R.drawable.ppt);
	    iconMap.put(".pps", R.drawable.ppt);
	    iconMap.put(".ppam", R.drawable.ppt);
	    iconMap.put(".ppa", R.drawable.ppt);
	    
	    iconMap.put(".xlsx", R.drawable.xls);
	    iconMap.put(".xlsm", R.drawable.xls);
	    iconMap.put(".xlsb", R.drawable.xls);
	    iconMap.put(".xls", R.drawable.xls);
	    iconMap.put(".xml", R.drawable.xls);
	    iconMap.put(".xltx", R.drawable.xls);
	    iconMap.put(".xlts", R.drawable.xls);
	    iconMap.put(".xlt", R.drawable.xls);
	    iconMap.put(".xla", R.drawable.xls);
	    iconMap.put(".xlam", R.drawable.xls);
	    iconMap.put(".xps", R.drawable.xls);
	    iconMap.put(".ods", R.drawable.xls);
	    
	    iconMap.put(".apk", R.drawable.apk);
	    
	    iconMap.put(".mp3", R.drawable.music);
	    iconMap.put(".wma", R.drawable.music);
	    iconMap.put(".wav", R.drawable.music);
	    iconMap.put(".mod", R.drawable.music);
	    iconMap.put(".ra", R.drawable.music);
	    iconMap.put(".cd", R.drawable.music);
	    iconMap.put(".md", R.drawable.music);
	    iconMap.put(".aac", R.drawable.music);
	    iconMap.put(".Mp3Pro", R.drawable.music);
	    iconMap.put(".vqf", R.drawable.music);
	    iconMap.put(".flac", R.drawable.music);
	    iconMap.put(".ape", R.drawable.music);
	    iconMap.put(".mid", R.drawable.music);
	    iconMap.put(".ogg", R.drawable.music);
	    iconMap.put(".m4a", R.drawable.music);
	    iconMap.put(".aac+", R.drawable.music);
	    iconMap.put(".aiff", R.drawable.music);
	    iconMap.put(".au", R.drawable.music);
	    iconMap.put(".vqf", R.drawable.music);
	    
	    iconMap.put(".wmv", R.drawable.video);
	    iconMap.put(".asx", R.drawable.video);
	    iconMap.put(".realplayer", R.drawable.video);
	    iconMap.put(".rm", R.drawable.video);

	    iconMap.put(".rmvb", R.drawable.rmvb);
	    
	    iconMap.put(".mpeg", R.drawable.mpeg);
	    iconMap.put(".mpg", R.drawable.mpeg);
	    iconMap.put(".mpe", R.drawable.mpeg);
	    iconMap.put(".3gp", R.drawable.video);
	    iconMap.put(".mov", R.drawable.video);
	    iconMap.put(".mp4", R.drawable.video);
	    iconMap.put(".m4v", R.drawable.video);
	    iconMap.put(".avi", R.drawable.avi);
	    iconMap.put(".dat", R.drawable.video);
	    iconMap.put(".mkv", R.drawable.video);
	    iconMap.put(".flv", R.drawable.video);
	    iconMap.put(".vob", R.drawable.video);
	    iconMap.put(".7z", R.drawable.zip);
	    iconMap.put(".rar", R.drawable.rar);
	    iconMap.put(".zip", R.drawable.zip);
	    
	    iconMap.put(".jpg", R.drawable.jpg);
	    iconMap.put(".jpeg", R.drawable.jpg);
	    iconMap.put(".bmp", R.drawable.png);
	    iconMap.put(".png", R.drawable.png);
	    iconMap.put(".gif", R.drawable.gif);
	    
	    //网格视图用到的icon
	    
	    iconMapForGrid.put(".txt", R.drawable.text_for_grid);
	 	iconMapForGrid.put(".pdf", R.drawable.pdf_for_grid);
	 	
	 	iconMapForGrid.put(".doc", R.drawable.doc_for_grid);
		 iconMapForGrid.put(".docx", R.drawable.doc_for_grid);
		 iconMapForGrid.put(".docm", R.drawable.doc_for_grid);
		 iconMapForGrid.put(".dotx", R.drawable.doc_for_grid);
		 iconMapForGrid.put(".dotm", R.drawable.doc_for_grid);
		 iconMapForGrid.put(".dot", R.drawable.doc_for_grid);
		 iconMapForGrid.put(".wps", R.drawable.doc_for_grid);
		 iconMapForGrid.put(".wtf", R.drawable.doc_for_grid);

		 iconMapForGrid.put(".pptx", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".pptm", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".ppt", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".potx", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".potm", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".pot", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".ppsx", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".ppsm", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".pps", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".ppam", R.drawable.ppt_for_grid);
		 iconMapForGrid.put(".ppa", R.drawable.ppt_for_grid);
		 
		 iconMapForGrid.put(".xlsx", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xlsm", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xlsb", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xls", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xml", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xltx", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xlts", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xlt", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xla", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xlam", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".xps", R.drawable.xls_for_grid);
		 iconMapForGrid.put(".ods", R.drawable.xls_for_grid);
		 
		 iconMapForGrid.put(".apk", R.drawable.apk_for_grid);
		 
		 iconMapForGrid.put(".mp3", R.drawable.music_for_grid);
		 iconMapForGrid.put(".wma", R.drawable.music_for_grid);
		 iconMapForGrid.put(".wav", R.drawable.music_for_grid);
		 iconMapForGrid.put(".mod", R.drawable.music_for_grid);
		 iconMapForGrid.put(".ra", R.drawable.music_for_grid);
		 iconMapForGrid.put(".cd", R.drawable.music_for_grid);
		 iconMapForGrid.put(".md", R.drawable.music_for_grid);
		 iconMapForGrid.put(".aac", R.drawable.music_for_grid);
		 iconMapForGrid.put(".Mp3Pro", R.drawable.music_for_grid);
		 iconMapForGrid.put(".vqf", R.drawable.music_for_grid);
		 iconMapForGrid.put(".flac", R.drawable.music_for_grid);
		 iconMapForGrid.put(".ape", R.drawable.music_for_grid);
		 iconMapForGrid.put(".mid", R.drawable.music_for_grid);
		 iconMapForGrid.put(".ogg", R.drawable.music_for_grid);
		 iconMapForGrid.put(".m4a", R.drawable.music_for_grid);
		 iconMapForGrid.put(".aac+", R.drawable.music_for_grid);
		 iconMapForGrid.put(".aiff", R.drawable.music_for_grid);
		 iconMapForGrid.put(".au", R.drawable.music_for_grid);
		 iconMapForGrid.put(".vqf", R.drawable.music_for_grid);
		 
		 iconMapForGrid.put(".wmv", R.drawable.video_for_grid);
		 iconMapForGrid.put(".asx", R.drawable.video_for_grid);
		 iconMapForGrid.put(".realplayer", R.drawable.video_for_grid);
		 iconMapForGrid.put(".rm", R.drawable.video_for_grid);

		 // In the grid map, rmvb, mpeg and avi share the generic video icon, while the list map
		 // gives each of them its own drawable.
		 iconMapForGrid.put(".rmvb", R.drawable.video_for_grid);
		 
		 iconMapForGrid.put(".mpeg", R.drawable.video_for_grid);
		 iconMapForGrid.put(".mpg", R.drawable.video_for_grid);
		 iconMapForGrid.put(".mpe", R.drawable.video_for_grid);
		 iconMapForGrid.put(".3gp", R.drawable.video_for_grid);
		 iconMapForGrid.put(".mov", R.drawable.video_for_grid);
		 iconMapForGrid.put(".mp4", R.drawable.video_for_grid);
		 iconMapForGrid.put(".m4v", R.drawable.video_for_grid);
		 iconMapForGrid.put(".avi", R.drawable.video_for_grid);
		 iconMapForGrid.put(".dat", R.drawable.video_for_grid);
		 iconMapForGrid.put(".mkv", R.drawable.video_for_grid);
		 iconMapForGrid.put(".flv", R.drawable.video_for_grid);
		 iconMapForGrid.put(".vob", R.drawable.video_for_grid);
		 iconMapForGrid.put(".7z", R.drawable.zip_for_grid);
		 iconMapForGrid.put(".rar", R.drawable.zip_for_grid);
		 iconMapForGrid.put(".zip", R.drawable.zip_for_grid);
	}
    
	/**
	 * Kept as text from JSON; hasSubDir treats only the exact string "true" as meaning the folder
	 * has sub-folders.
	 */
	private String hasDir = "";
	
	/**
	 * The lookup uses the suffix from the last dot, and falls back to its lower case when the
	 * exact suffix is not mapped, so "A.PDF" gets the pdf icon. A name without a dot looks up
	 * the empty suffix.
	 */
	public static int getFileIcon(String fileName){
		String suffix = "";
		
		int index = fileName.lastIndexOf(".");
		if(index != -1){
			suffix = fileName.substring(index);
		}
		
		if(!iconMap.containsKey(suffix)){
			suffix = suffix.toLowerCase(Locale.ENGLISH);
		}
		// An unmapped suffix such as ".abc", or the empty suffix, gives null here and so the
		// generic file drawable.
		if(iconMap.get(suffix) == null){
			return R.drawable.common_file;
		}else{
			return iconMap.get(suffix);
		}
		
	}
	
	/**
	 * Same two-step suffix lookup as getFileIcon, run against iconMapForGrid with the grid
	 * fallback; getIconForGrid is its only caller.
	 */
	private int getFileIconForGrid(String fileName){
		String suffix = "";
		
		int index = fileName.lastIndexOf(".");
		if(index != -1){
			suffix = fileName.substring(index);
		}
		
		if(!iconMapForGrid.containsKey(suffix)){
			suffix = suffix.toLowerCase(Locale.ENGLISH);
		}
		if(iconMapForGrid.get(suffix) == null){
			return R.drawable.common_file_for_grid;
		}else{
			return iconMapForGrid.get(suffix);
		}
		
	}
	
	
	private static final long serialVersionUID = -5962336272654372983L;
	/**
	 * Built only by the JSON constructor, with the last path segment at index 0 and the first
	 * segment last; it stays null for entries from the other constructors or when either path
	 * field is empty.
	 */
	private ArrayList<JDFile> parentFiles;//父文件夹们
	//路径
	private String pathName = "";
	private String pathId = "";
	private Boolean hasdown = false;
	private Long parentId = ROOT_FILE_ID;
	private Long fileId = ROOT_FILE_ID;//上传的文件fileID 为-1
	private String createTime = "";
	/**
	 * getFileLength reports both null and 0 as -1.
	 */
	private Long fileLength = 0L;
	private Long downloadedLength =0L;
	private String fileName = "";
	private String url = "";
	private Integer type = COMMON_FILE;//0 为普通文件  1为普通文件夹 2图片 3音乐 4文档 5视频
	
	//上传
	private Integer isHighLight = UN_HIGH_LIGHT;
	/**
	 * Folder passed to FileUtils.getSaveFile by getSaveFile, so it decides where a download lands.
	 */
	private String localParentPath="";
	private String uploadFilePath = "";
	/**
	 * Boxed, so getUploadedLength maps null to 0; the upload Cursor constructor copies
	 * downloaded_length into it.
	 */
	private Long uploadedLength = 0L;
	/**
	 * Stays null until it is set or first read; getFinishedTime then stamps the current date and
	 * keeps that value.
	 */
	private String finishedTime = null;
	private long savedTime=0;
	
	private UploadFileDetail uploadFileDetail;
	
	private int transmission_state = DEFAULT_STATE;//所处状态 排队 暂停 错误 传输等
	/**
	 * Selects the identity key: the local path in hashCode and equals when true, and the server
	 * fileId when false.
	 */
	private boolean isUpload = false;
	private boolean isPriorPause = false;
	/**
	 * Stays -1 until it is set or read from the operate_type column.
	 */
	private int operateType = -1;
	private int isFinished = -1;
	/**
	 * Cache for getUploadFileJmd, filled on first call while empty.
	 */
	private String jmd;
	/**
	 * Set only by the path-and-album constructor; it stays 0 for every other entry.
	 */
	private long syncAlbumId;
	

	/**
	 * One static instance shared by all JDFile objects; getUploadFileJmd synchronizes on it, so
	 * those calls run one at a time across threads.
	 */
	private static a commonJmd = new com.jd.b.a.a.a();
	
	/**
	 * Leaves every field at its declared default: both ids at the -1 sentinel, strings empty, type
	 * COMMON_FILE.
	 */
	public JDFile(){
	}
	
	/**
	 * Bare reference by id, as used for root and parent folders; the URL is derived from the raw
	 * id passed in, not from the resolved getFileId.
	 */
	public JDFile(Long id,Integer type){
		this.fileId = id;
		this.url="http://storage.example/s2c/downloadFile.html?fileId="+this.fileId;
		this.type=type;
	}
	
	
	/**
	 * Length and name come from the file on disk, so a path that does not exist gives length 0
	 * through File.length. parentId stays at the sentinel.
	 */
	public JDFile(String uploadFilePath,long syncAlbumId){
		this.syncAlbumId = syncAlbumId;
		this.uploadFilePath=uploadFilePath;
		this.fileLength=new File(uploadFilePath).length();
		this.fileName=FileUtils.getFileName(uploadFilePath);
		this.isUpload=true;
	}

	/**
	 * json 构造方法
	 * @param json
	 */
	public JDFile(JSONObjectProxy json){
		// A null json leaves all defaults in place.
		if(null != json){
			// Accessors such as getFileName, getType and getCreateTime substitute defaults
			// wherever these assignments leave a field null.
			this.parentId = json.getLongOrNull(KEY_PARENT_ID);
			this.fileId = json.getLongOrNull(KEY_FILE_ID);
			this.createTime = json.getStringOrNull(KEY_CREATE_TIME);
			this.fileLength =  json.getLongOrNull(KEY_FILE_LENGTH);
			this.fileName = json.getStringOrNull(KEY_FILE_NAME);
			this.type = json.getIntOrNull(KEY_TYPE);
			this.isHighLight =  json.getIntOrNull(KEY_IS_HIGHT_LIGHT);
			this.url="http://storage.example/s2c/downloadFile.html?fileId="+this.fileId;
			this.hasDir = json.getStringOrNull(KEY_HAS_DIR);
			this.pathName = json.getStringOrNull(KEY_PATH_NAME);
			this.pathId = json.getStringOrNull(KEY_PATH_ID);
			// Both strings must be non-empty, and after splitting on "/" they are used only when
			// the segment counts match; "a/b" with "11" gives an empty list.
			if(!TextUtils.isEmpty(pathId) && !TextUtils.isEmpty(pathName)){
				parentFiles=new ArrayList<JDFile>();
					String[]names=pathName.split("/");
					String[]ids=pathId.split("/");
					if(ids.length==names.length){
					// Trace: pathAll "/A/B" and pathIdAll "/7/9" split into ["", "A", "B"] and
					// ["", "7", "9"]. The empty first pair is skipped, 7 gets the root parent,
					// then 9 gets parent 7, and the list ends as [9, 7].
					for (int i = 0,len=ids.length; i <len; i++) {
						if(!TextUtils.isEmpty(names[i])&&!TextUtils.isEmpty(ids[i])){
							JDFile file=new JDFile();
							// A non-numeric id segment throws NumberFormatException here, and
							// nothing in this constructor catches it.
							file.fileId=Long.valueOf(ids[i]);
							file.fileName=names[i];
							// The first segment kept has no ancestor in the list, so it gets the
							// root sentinel. Each later one takes the previous entry as parent,
							// which sits at index 0 because every insert goes to the front.
							if(parentFiles.isEmpty()){
								file.parentId=ROOT_FILE_ID;
							}else{
								file.parentId=parentFiles.get(0).fileId;
							}
							parentFiles.add(0,file);
						}
					}
				}
			}
		}
	}

	
	/**
	 * Non-upload entries match by a non-null fileId. Upload entries match by uploadFilePath
	 * together with parentId. When the other object's operateType is TRANS_UPLOAD, path and parent
	 * are also compared, even for non-upload entries. Two entries with null ids are equal only
	 * when they are the same reference.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (null == obj){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		JDFile otherJD = (JDFile) obj;
		if (!this.isUpload) {
			if (null == this.fileId || null == otherJD.fileId) {
				return false;
			} else if (!this.fileId.equals(otherJD.fileId)) {
				return false;
			}
		}else{
			if(this.uploadFilePath==null){
				if(otherJD.uploadFilePath!=null){
					return false;
				}
			}else if(!this.uploadFilePath.equals(otherJD.uploadFilePath)){
				return false;
			}else if(this.uploadFilePath.equals(otherJD.uploadFilePath)){

				if(!this.parentId.equals(otherJD.parentId)){
					return false;
				}
			}
		}
		
		// 对方为上传文件时，还需比较本地路径与父文件夹
		if(TRANS_UPLOAD==otherJD.getOperateType()){
			
			if(this.uploadFilePath==null){
				if(otherJD.uploadFilePath!=null){
					return false;
				}
			}else if(!this.uploadFilePath.equals(otherJD.uploadFilePath)){
				return false;
			}else if(this.uploadFilePath.equals(otherJD.uploadFilePath)){

				if(!this.parentId.equals(otherJD.parentId)){
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Hashes the same key equals uses for this object's mode. A non-upload entry with id 5 gives
	 * 31*1 + Long.hashCode(5) = 31 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (!this.isUpload) {
			result = prime * result	+ ((fileId == null) ? 0 : fileId.hashCode());
		}else{
			result = prime * result + ((uploadFilePath == null) ? 0 : uploadFilePath.hashCode());
		}
		
		return result;
	}
	/**
	 * 是否是根Id,该文件夹在文件夹层级结构中是否是顶部
	 * @return
	 */
	public boolean isRootFile(){
		// Subtraction unboxes both Longs, so values are compared rather than references. getFileId
		// already maps the sentinel to the real root id when one is known, so either test can
		// match.
		if(this.getFileId() - ROOT_FILE_ID == 0 || this.getFileId() - getReallyRootID() == 0){
			return true;
		}
		return false;
	}
	
	
	/* 判断是否是文件夹
	 */
	public boolean isDir(){
		// Any non-null type other than COMMON_FILE counts as a folder, including the
		// default-folder types 2 to 5. A null type is neither folder nor file.
		if(null != this.type ){
			if(this.type!=COMMON_FILE){
				return true;
			}
		}
		return false;
	}
	
	
	public boolean isFile(){
		if(null != this.type ){
			if(this.type==COMMON_FILE){
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取父文件夹
	 * @return
	 */
	public JDFile getParentFile(){
		// A new bare folder built only from the resolved parent id; the parent's name and path are
		// not filled in.
		return new JDFile(this.getParentId() ,COMMON_DIR);
	}
	
	/**
	 * 获取父文件夹Id
	 * @return
	 */
	public Long getParentId(){
		
		// A parent that is set and is not the sentinel is returned as is. Otherwise top-level
		// entries report the real root id, or -1 when REALLY_ROOT_FILE_ID is null.
		if(null != this.parentId && this.parentId != ROOT_FILE_ID){
			return parentId;
		}
		if(null != REALLY_ROOT_FILE_ID){
			return getReallyRootID();
		}else{
			return ROOT_FILE_ID;
		}
	}
	/**
	 * 获取真正的根目录ID
	 * @return
	 */
	public static Long getReallyRootID(){
		// Prefers the static field when it holds a real id. Otherwise it reads the preference,
		// defaulting to -1. With no preferences object it returns the field, which may be the
		// sentinel or null.
		if (null != REALLY_ROOT_FILE_ID && REALLY_ROOT_FILE_ID.longValue() != -1L) {
			return REALLY_ROOT_FILE_ID;
		}
		if (JDApplication.getAppPreferences() != null) {
			return JDApplication.getAppPreferences().getLong("really_root_id", -1);
		}
		return REALLY_ROOT_FILE_ID;
	}
	
	/**
	 * 获取 文件ID
	 * @return
	 */
	public Long getFileId(){
		// Follows the same resolution as getParentId. Each branch yields a non-null Long, because
		// getReallyRootID is reached only when the static field is non-null.
		if(null != this.fileId && this.fileId != ROOT_FILE_ID){
			return fileId;
		}
		if(null != REALLY_ROOT_FILE_ID){
			return getReallyRootID();
		}
		return ROOT_FILE_ID;
	}

	/**
	 * Null is replaced by "" and stored, so compareTo always passes strings to DateUtils.
	 */
	public String getCreateTime() {
		if(null == createTime){
			createTime = "";
		}
		return createTime;
	}

	/**
	 * A length of 0 is reported as -1, so getFileSize and UploadFileDetail's range math see -1 for
	 * empty files.
	 */
	public Long getFileLength() {
		if(null != fileLength && 0!=fileLength){
			return fileLength;
		}
		return -1L;
	}

	public String getFileName() {
		if(null == fileName){
			fileName = "";
		}
		return fileName;
	}

	public String getFileSize() {
		return SizeUtils.changByteSizeToString(getFileLength());
	}
	
	public int getIcon(){
		// getFileName turns null into "", so getFileIcon always receives a string, and a name
		// without a dot gets the generic icon.
		return isDir() ? getDirIcon() : getFileIcon(getFileName());
	}
	
	public int getIconForGrid(){
		return isDir() ? getDirIconForGrid() : getFileIconForGrid(getFileName());
	}

	public Integer getType() {
		if(null == type){
			type = COMMON_FILE;
		}
		return type;
	}
	
	public boolean hasSubDir(){
		if(null != hasDir && hasDir.equals("true")){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否是默认文件夹
	 * @return
	 */
	public boolean isDefault(){
		// Counts only doc, music and photo types. A DEFAULT_VIDEO folder therefore sorts and draws
		// like an ordinary folder.
		if(null!=type&&(type==DEFAULT_DOC||type==DEFAULT_MUSIC||type==DEFAULT_PHOTO)){
			return true;
		}
		return false;
	}
	
	/**
	 * A stored URL is returned as is, even when empty; only null rebuilds it from the resolved id.
	 */
	public String getUrl() {
		if(null==url){
			return "http://storage.example/s2c/downloadFile.html?fileId=" + getFileId();
		}
		return url;
	}

	
	public void setUrl(String url) {
		this.url = url;
	}

	public int getDirIcon(){
		// getType turns a null type into COMMON_FILE, so the switch never unboxes null. COMMON_DIR
		// and DEFAULT_VIDEO both reach the default branch.
		switch (getType()) {
		case DEFAULT_MUSIC:
			return R.drawable.my_music;
		case DEFAULT_PHOTO:
			return R.drawable.my_image;
		case DEFAULT_DOC:
			return R.drawable.my_document;
		default:
			return R.drawable.common_folder;
		}
	}
	
	public int getDirIconForGrid(){
		switch (getType()) {
		case DEFAULT_MUSIC:
			return R.drawable.my_music_for_grid;
		case DEFAULT_PHOTO:
			return R.drawable.my_image_for_grid;
		case DEFAULT_DOC:
			return R.drawable.my_document_for_grid;
		default:
			return R.drawable.common_folder_for_grid;
		}
	}

	public Boolean getHasdown() {
		return hasdown;
	}

	/**
	 * Null is stored back as 0, so later reads and the upload Cursor constructor see 0.
	 */
	public Long getDownloadedLength(){
		if(null==downloadedLength){
			downloadedLength=0L;
		}
		return downloadedLength;
	}
	
	public void setDownloadedLength(Long downloadedLength) {
		this.downloadedLength = downloadedLength;
	}
	
	public void setHasdown(Boolean hasdown) {
		this.hasdown = hasdown;
	}
	
	public Integer getIsHighLight() {
		if(null==isHighLight){
			isHighLight=0;
		}
		return isHighLight;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setFileId(Long fileId) {
		// Rebuilds the URL from the new id so the two stay in step; a later setUrl call can still
		// override it.
		this.fileId = fileId;
		this.url = "http://storage.example/s2c/downloadFile.html?fileId="+ this.fileId;
	}

	public void setFileLength(Long fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName ;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	public ArrayList<JDFile> getParentFiles() {
		return parentFiles;
	}

	public void setSavedTime(long savedTime) {
		this.savedTime = savedTime;
	}

	public long getSavedTime() {
		// A zero value becomes the current time on first read and is kept, so repeated reads
		// return the same stamp.
		if(0==savedTime){
			savedTime=System.currentTimeMillis();
		}
		return savedTime;
	}

	public void setIsHighLight(Integer isHighLight) {
		this.isHighLight = isHighLight;
	}
	
	public boolean isHighLight() {
		if(null != isHighLight && isHighLight == HIGH_LIGHT){
			return true;
		}
		return false;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public boolean isUploadFile() {
		return isUpload;
	}
	
	public File getUploadFile(){
		File f=null;
		// Returns null both for an empty path and for a path whose file no longer exists on disk.
		if(!TextUtils.isEmpty(uploadFilePath)){
			f=new File(uploadFilePath);
		}
		if(null==f||!f.exists()){
			return null;
		}
		return f;
	}

	public void setUploadFilePath(String uploadFilePath) {
		this.uploadFilePath = uploadFilePath;
	}

	public String getUploadFilePath() {
		return uploadFilePath==null?"":uploadFilePath;
	}

	public String getUploadFileJmd(){
		// The emptiness check and the computation share one lock, so the value is computed again
		// only while jmd is still empty. getUploadFile passes null when the local file is gone.
		synchronized (commonJmd) {
			if(TextUtils.isEmpty(this.jmd)){
				this.jmd=commonJmd.a(this.getUploadFile());
			}
		}
		return this.jmd;
	}


	public void setUploadedLength(long uploadedLength) {
		this.uploadedLength=uploadedLength;
	}
	
	public long getUploadedLength() {
		return this.uploadedLength==null?0:this.uploadedLength;
	}


	public String getFinishedTime() {
		// First read with no value stores the current date, formatted by DateUtils, so the time of
		// that read becomes the finished time.
		if(finishedTime==null){
			finishedTime=DateUtils.format(new Date());
		}
		return finishedTime;
	}

	public void setFinishedTime(String finishedTime) {
		this.finishedTime = finishedTime;
	}



	public void setTransmissionState(int state) {
		this.transmission_state = state;
	}
	
	public int getTransmissionState() {
		return transmission_state;
	}
	
	public boolean isPriorPause(){
		return isPriorPause;
	}
	
	public void setPriorPause(boolean pause){
		isPriorPause = pause;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
		
	}
	
	public int getOperateType(){
		return this.operateType;
	}

	public String getSavePath() {

		String savePath = "";

		// -1 is the sentinel left when no real root id is known. It gives an empty path, and so
		// does any exception from getSaveFile; the stack trace is printed only when JLog.E is set.
		if (getFileId() == -1) {
			savePath = "";
		} else {
			try {
				savePath = getSaveFile().getAbsolutePath();
			} catch (Exception e) {
				if(JLog.E){
					e.printStackTrace();
				}
				savePath = "";
			}
		}

		return savePath;
	}

	public File getSaveFile() {
		
		File saveFile = null;
		// Files get their id inserted before the extension, so two entries named the same map to
		// different local names: "report.pdf" with id 42 becomes "report_42.pdf". Folders keep
		// their plain name.
		if (getType()==COMMON_FILE) {
			int idx = getFileName().lastIndexOf(".");

			String downloadFileName;

			try {
				// When there is no dot, idx is -1 and substring throws, so the id goes at the end.
				String fileNameBehind = getFileName().substring(idx);
				// A name starting with a dot, such as ".cfg" with id 7, has idx 0 and becomes
				// "_7.cfg".
				String fileNameBefore = getFileName().substring(0, idx);

				downloadFileName = fileNameBefore + "_" + getFileId() + fileNameBehind;

			} catch (Exception e) {
				// Example: "photo" with id 7 becomes "photo_7".
				downloadFileName = getFileName() + "_" + getFileId();
			}
			saveFile = FileUtils.getSaveFile(downloadFileName, getLocalParentPath());

		} else {
			saveFile = FileUtils.getSaveFile(getFileName(), getLocalParentPath());
		}

		return saveFile;
	}

	/**
	 * Folder reference holding the sentinel id; its getFileId still resolves to the real root id
	 * when one is known.
	 */
	public static JDFile getRootJDFile() {

		return new JDFile(ROOT_FILE_ID, COMMON_DIR);
	}

	/**
	 * Sets the same fields as the path-and-album constructor, but also sets the target parent and
	 * leaves syncAlbumId at 0.
	 */
	public static JDFile getUploadJdFile(String uploadFilePath,Long parentFileId) {
		
		JDFile file = new JDFile();
		file.setParentId(parentFileId);
		file.setUploadFilePath(uploadFilePath);
		file.setFileLength(new File(uploadFilePath).length());
		file.setFileName(FileUtils.getFileName(uploadFilePath));
		file.setUpload(true);
		return file;
	}


	public UploadFileDetail getUploadFileDetail() {
		return uploadFileDetail;
	}

	/**
	 * The inner detail reads this object's getFileLength while parsing the range, so fileLength
	 * must be set before this call.
	 */
	public void setUploadFileDetail(JSONObjectProxy json){
		uploadFileDetail=new UploadFileDetail(json);
	}
	

	@Override
	public String toString() {
		// Appends the raw fields, so nulls and the -1 sentinel appear as stored rather than as the
		// accessors resolve them.
		StringBuffer sb = new StringBuffer("JDFile [");
		sb.append("parentId=").append(this.parentId).append(", ").append("fileId=").append(this.fileId).append(", ");
		sb.append("fileLength=").append(this.fileLength).append(", ").append("downloadedLength=").append(this.downloadedLength).append(", ");
		sb.append("fileName=").append(this.fileName).append(", ").append("type=").append(this.type).append(", ");
		sb.append("uploadFilePath=").append(this.uploadFilePath).append(", ");
		sb.append("uploadedLength=").append(this.uploadedLength).append(", ");
		sb.append("transmission_state=").append(this.transmission_state).append(", ");
		sb.append("operate_type = ").append(this.operateType).append(", ");
		sb.append("localParentPath = ").append(this.localParentPath).append("]");
		String result = sb.toString();
		sb.delete(0, sb.length());
		sb = null;
		return result;
	}

	/**
	 * getColumnIndex returns -1 for a missing column, so the optional columns are read only behind
	 * that check. The required ones are read without it.
	 */
	public JDFile(Cursor car) {
		
		this.fileId = car.getLong(car.getColumnIndex("file_id"));
		this.parentId = car.getLong(car.getColumnIndex("file_parent_id"));
		this.createTime = car.getString(car.getColumnIndex("file_createTime"));
		this.fileLength = car.getLong(car.getColumnIndex("file_length"));
		this.fileName = car.getString(car.getColumnIndex("file_name"));
		this.type = car.getInt(car.getColumnIndex("file_type"));
		this.isHighLight = car.getInt(car.getColumnIndex("file_is_hight_light"));
		this.downloadedLength = car.getLong(car.getColumnIndex("downloaded_length"));
		// A cursor without operate_type leaves both operateType and isFinished at -1, because the
		// exception skips the is_finished read as well.
		try {
			this.operateType = car.getInt(car.getColumnIndex("operate_type"));
			this.isFinished = car.getInt(car.getColumnIndex("is_finished"));
		} catch (Exception e) {}
		if(-1 != car.getColumnIndex("saved_time")){
			this.savedTime = car.getLong(car.getColumnIndex("saved_time"));
		}
		if(-1 != car.getColumnIndex("trans_state")){
			this.transmission_state = car.getInt(car.getColumnIndex("trans_state"));
		}
		this.url = car.getString(car.getColumnIndex("url"));
		if(-1 != car.getColumnIndex("finished_time")){
			this.finishedTime = car.getString(car.getColumnIndex("finished_time"));
		}
		if(-1 != car.getColumnIndex("file_local_path")){
			this.uploadFilePath = car.getString(car.getColumnIndex("file_local_path"));
		}
		if(-1 != car.getColumnIndex("local_parent_path")){
			this.localParentPath = car.getString(car.getColumnIndex("local_parent_path"));
		}

	}
	
	/**
	 * Upload rows keep their progress in downloaded_length, which is copied into uploadedLength
	 * here after the base constructor has run.
	 */
	public JDFile(Cursor car, boolean isUploadFile) {
		this(car);
		this.setUpload(isUploadFile);
		this.setUploadedLength(getDownloadedLength());
	}

	public void setLocalParentPath(String localParentPath) {
		this.localParentPath = localParentPath;
	}

	public String getLocalParentPath() {
		return this.localParentPath;
	}

	@Override
	public int compareTo(JDFile another) {
		if(null != another){
			if(this.isDefault()){
				if(another.isDefault()){
					return DateUtils.compareTo(this.getCreateTime(), another.getCreateTime());
				}
				return -1;
			}
			if(another.isDefault()){
				return 1;
			}
			if(this.isDir()){
				if(another.isDir()){
					return DateUtils.compareTo(another.getCreateTime(), this.getCreateTime());
				}
				return -1;
			}
			if(another.isDir()){
				return 1;
			}
			return DateUtils.compareTo(another.getCreateTime(),this.getCreateTime());
		}
		return -1;
	}
	/**
	 * Inner, non-static class: every instance is bound to its JDFile and reads that entry's
	 * getFileLength for range defaults.
	 */
	public class UploadFileDetail implements Serializable{
		/**
		 * getStatus reports UPLOAD_ERROR when the JSON had no status.
		 */
		public static final int UPLOADED=0;
		public static final int UOLOADING=1;
		public static final int UPLOAD_ERROR=-1;
		
		private Long bolockSize;
		private String uploadServer;
		private Integer status;
		private String range;
		private Long startPosition;
		private Long endPosition;
		
		/**
		 * Parses a "Range" value as "start-end", "-n" or "start-". For "-100" on a 1000-byte file:
		 * start = 1000-100 = 900 and end = 999. For "200-" split yields one element, so start =
		 * 200 and end = 999.
		 */
		public  UploadFileDetail(JSONObjectProxy json){
			bolockSize=json.getLongOrNull("fileBlockSize");
			uploadServer=json.getStringOrNull("uploadServer");
			status=json.getIntOrNull("status");
			range=json.getStringOrNull("Range");
			
			if(range!=null&&range.contains("-")){
				String [] rangs=range.split("-");
				 if(rangs!=null){
					 // A bare "-" splits into an empty array, so neither branch runs and both
					 // positions stay null. "300-499" gives start 300 and end 499.
					 if(rangs.length>1){
						endPosition=StringUtils.changeStringToLong(rangs[1]);
						if(TextUtils.isEmpty(rangs[0])){
							// An empty first part means a suffix range, so the number after the
							// dash is the count of bytes that end at the last byte.
							startPosition=getFileLength()-endPosition;
							endPosition=getFileLength()-1;
						}else{
							startPosition=StringUtils.changeStringToLong(rangs[0]);
						}
					}else if(rangs.length==1){
						startPosition=StringUtils.changeStringToLong(rangs[0]);
						endPosition=getFileLength()-1;
					}
				}
			}
		}

		public String getRange(){
			// A missing range reads as "0-", that is, from the first byte onward.
			return this.range==null?"0-":this.range;
		}
		
		public Long getStartPosition() {
			// With no parsed range the upload starts at byte 0.
			return startPosition==null?0:startPosition;
		}

		public Long getEndPosition() {
			// Without a parsed end, the end is the last byte index of the entry. With a null or
			// zero fileLength, getFileLength is -1, so this gives -2.
			return endPosition==null?getFileLength()-1:endPosition;
		}
		
		public String getUploadServer() {
			// Null is reported as an empty string.
			return uploadServer==null?"":uploadServer;
		}

		public Integer getStatus() {
			if(status==null){
				status=UPLOAD_ERROR;
			}
			return status;
		}

		public Long getBolockSize() {
			// With no block size in the JSON this falls back to the inclusive byte count from start
			// to end. For 900..999 that is 100.
			return bolockSize==null?(getEndPosition()-getStartPosition()+1):bolockSize;
		}
		
		
	}
	
	/**
	 * -1 unless it is set or read from the is_finished column.
	 */
	public int getIsFinished() {
		return isFinished;
	}
	
	public void setIsFinished(int isFinished) {
		this.isFinished = isFinished;
	}

	/**
	 * 0 unless the entry came from the path-and-album constructor.
	 */
	public long getSyncAlbumId() {
		return syncAlbumId;
	}

}
