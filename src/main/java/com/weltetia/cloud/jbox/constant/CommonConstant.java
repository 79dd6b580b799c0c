/*
 * Shared string keys, request paths, timeouts and flags for the cloud file box client, held as
 * static fields with no methods. Most entries are either keys for maps, intents and stored
 * preferences, or paths that callers join to a server base. Fields set from plain literals are
 * compile-time constants, so Java copies their values into every class that reads them, and
 * changing one means rebuilding those classes. Fields chosen through ApiUrls.useNewApi are not
 * literals and are read from this class at run time.
 */
package com.weltetia.cloud.jbox.constant;

import com.jd.smart.config.ApiUrls;

/**
 * Shared keys, paths and limits. The ApiUrls.useNewApi choices are made once, when this class is
 * first loaded. Changing the flag later does not change them.
 */
public class CommonConstant {
	
	/**
	 * Holds the same text, android, as ANDROID further down, so either constant gives the same
	 * value.
	 */
	public static final String PLAT_FORM = "android";
	/** 存放当前页码值的键值 */
	public static final String CURRENT_PAGE_KEY = "currentPage";
	/** 存放结果集总数的键值 */
	public static final String TOTAL_COUNT_KEY = "totalNums";
	/** 存放总页数的键值 */
	public static final String TOTAL_PAGE_KEY = "totalPage";
	/** 存放每页条数的键值 */
	public static final String PAGE_SIZE_KEY = "pageSize";

	public static final String PAGE_KEY = "page";

	public static final String EXTRA_INTENT = "intent.extra";

	/**
	 * Scheme prefix that already ends in the double slash, so a host name is appended straight
	 * after it with no separator added.
	 */
	public static final String HTTP = "http://";
	
	public static final String HAS_REG_DEVICE = "has_reg_device";
	
	public final static String PAUSE_ALL_TASK = "pause_all_task";
	
	/** 服务器请求地址 */
	public static final String URI = "https://gateway.example";

	/** 服务器请求地址 */
	public static final String URI1 = "https://gateway.example";

	/** 升级接口 */
	public static final String URI_UPGRADE = "cui/findByPlatform.html_old";
	
	/** 获取子文件列表 */
	public static final String URI_ALL_FILE_LIST = "http://filebox.example/s2c/s2c/getSubFileByParentId.html";

	/** 获取文件列表 */
	public static final String URI_FILE_LIST = ApiUrls.useNewApi ? "/j/service/getFileList" : "/s2c/getFileList.html_old";

	/** 获取空间信息和用户名 */
	public static final String URI_SPACE_SIZE = ApiUrls.useNewApi ? "/j/service/getSpaceInfoUsingJson" : "/s2c/getSpaceInfoUsingJson.html_old";

	/** 获取用户头像 */
	public static final String URI_SPACE_IMAGE = ApiUrls.useNewApi ? "/j/service/getUserImg" : "/s2c/getUserImg.html_old";

	/** 新建文件夹 */
	public static final String URI_FILE_CREATE_NEW_DIR = ApiUrls.useNewApi ? "/j/service/saveDir" : "/s2c/saveDir.html_old";

	/** 删除文件 */
	public static final String URI_FILE_DELETE = ApiUrls.useNewApi ? "/j/service/delete" : "/s2c/delete.html_old";

	/** 移动文件 */
	public static final String URI_FILE_MOVE = ApiUrls.useNewApi ? "/j/service/move" : "/s2c/move.html_old";

	/** 重命名文件 */
	public static final String URI_FILE_RENAME = ApiUrls.useNewApi ? "/j/service/rename" : "/s2c/rename.html_old";

	/** 搜索文件 */
	public static final String URI_FILE_SEARCH = ApiUrls.useNewApi ? "/j/service/search" : "/s2c/search.html_old";
	
	/** 过滤文件 */
	public static final String URI_FILE_FILTER = ApiUrls.useNewApi ? "/j/service/filterFile" : "/s2c/filterFile.html_old";

	/** 获取回收站文件列表 */
	public static final String URI_RECYCLE_LIST = ApiUrls.useNewApi ? "/j/service/getRecycleList" : "/s2c/getRecycleList.html_old";

	/** 恢复文件 */
	public static final String URI_FILE_RECOVER = ApiUrls.useNewApi ? "/j/service/recoverFiles" : "/s2c/recoverFiles.html_old";
	
	/** 电子书 */
	public static final String URI_EBOOK_GET = ApiUrls.useNewApi ? "/j/service/getEBook" : "/s2c/getEBook.html_old";
	
	/** 音乐 */
	public static final String URI_EMUSIC_GET = ApiUrls.useNewApi ? "/j/service/getMusic" : "/s2c/getMusic.html_old";

	/** 彻底删除 */
	public static final String URI_FILE_REALLY_DELETE = ApiUrls.useNewApi ? "/j/service/deleteRecycle" : "/s2c/deleteRecycle.html_old";

	/** 下载文件地址 */
	public static final String URI_DOWN_FILE_URL = "http://filebox.example/s2c/downloadFile.html?fileId=";

	/** 管理页面-空间 创建消息信息 */
	public static final String URI_CREATE_MESSAGE = "cfb/createMessage.html_old";

	/** 管理页面-空间 注册设备默认设备 */
	public static final String URI_CREATE_DEVICE = "cd/createDevice.html_old";

	/** 管理页面-空间 退出登录退出服务器登录 */
	public static final String URI_LOGIN_OUT = "s2c/loginOut.html_old";

    /**
     * Like the other management paths above, this has no leading slash, while most file paths
     * below start with one, so code that joins a path to a base address must supply the separator
     * for this form.
     */
    public static final String URI_FEEDBACK_MESSAGE = "cfb/feedback.html_old";
    
    /**
     * Plain upload path with no leading slash; URI_UPLOAD_FILE_URL_NEW is the slash-prefixed path
     * for the resumable upload service.
     */
    public static final String URI_UPLOAD_FILE_URL = "clienFileUpload/upload";
    /**
     * Ends in fileId= with no value, so the caller appends the id: for id 42 the path ends in
     * imagePreview.html?fileId=42. URI_DOWN_FILE_URL is completed the same way.
     */
    public static final String URI_FILE_THUMBNAIL = "/s2c/imagePreview.html?fileId=";
    
    /**
     * A compile-time false constant, so each check of it is fixed when the reading class is
     * compiled; setting it to true takes a change here and a rebuild of those classes.
     */
    public static final boolean IS_SUPPORT_BREAK_POINT_UPLOAD = false; //标识是否支持断点上传
    /** 检查已上传到server端部分数据 */
    public static final String URI_UPLOAD_CHECK = "/s2c/checkUploadFile.html";
    /** 文件上传-新接口 */
    public static final String URI_UPLOAD_FILE_URL_NEW = "/clienResumeUpload/clienResumeUpload";
    /** 删除上传信息*/
    public static final String URI_UPLOAD_DELETE_FILE = ApiUrls.useNewApi ? "/j/service/deleteUpload" : "/s2c/deleteUpload.html_old";
    /** 检查断点续传时,文件是否正在被上传*/
    public static final String URI_UPLOAD_CHECK_STATE = ApiUrls.useNewApi ? "/j/service/checkUploading" : "/s2c/checkUploading.html_old";
    
    /** 检查已上传到server端部分数据-新接口 */
    public final static String URI_UPLOAD_CHECK_NEW = ApiUrls.useNewApi ? "/j/service/checkResumeUploadFile" : "/s2c/checkResumeUploadFile.html_old";
    
    /** 获取用户相册目录的各个配置状态 */
    public static final String URI_GET_USER_SETTING_STATUS = "/s2c/getUserSettingStatus.html";
    
    /** 获取用户相册目录 */
    public static final String URI_GET_CLOUD_PHOTO =                   "/s2c/getCloudPhoto.html";    
    /** 设置用户相册目录的各个配置状态 */
    public static final String URI_SET_USER_SETTING_STATUS = ApiUrls.useNewApi ? "/j/service/setUserSettingStatus": "/s2c/setUserSettingStatus.html_old";
    /** 选择相册目录 */
    public static final String URI_SAVE_CLOUD_PHOTODIR = ApiUrls.useNewApi ? "/j/service/saveCloudPhotoDir": "/s2c/saveCloudPhotoDir.html_old";    
    
    public static final String SEARCH_CONDITION = "search_condition";

    public static final String SEARCH_MEMORY_HISTORY = "search_history";

	public static final String VIEW_MODE = "view_mode";

	// 网络连接超时时间
	public static final int CONNECT_TIMEOUT = 30 * 1000;
	// 读取网络超时时间
	public static final int READ_TIMEOUT = 30 * 1000;
	// 传输超时
	public static final int TRANSMISSION_TIME_OUT = 60000;

	/**jbox用户信息*/
	//JBOX系统授权码
	public static final String KEY_JMD = "JMD";
	/**
	 * Same text as SHARE_PREFERENCE_USERNAME, so if both are used in one map or store they address
	 * the same entry.
	 */
	public static final String KEY_USERNAME = "username";
	/**
	 * Same text as SHARE_PREFERENCE_PASSWORD, with the same shared-entry effect.
	 */
	public static final String KEY_PASSWORD = "password";
	//授权码
	public static final String KEY_UUID = "uuid";
	//userPin
	public static final String KEY_USER_PIN = "pin";
	//用户头像地址
	public static final String KEY_USER_IAMGE = "userPhotoUrl";
	//用户手机号
	public static final String KEY_MOBILENUMBER = "mobileNum";
	
	
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_FILE_PATH = "filePath";
	public static final String KEY_FILE_LENGTH = "fileLength";
	public static final String KEY_FILE_BLOCK_SIZE = "fileBlockSize";
	public static final String KEY_ROOT_FILE_ID = "rootFileId";
	/**
	 * Same spelling as the standard HTTP Range request header, whose value names a byte span, for
	 * example bytes=1024- to continue from offset 1024.
	 */
	public static final String KEY_RANGE = "Range";
	public static final String KEY_NET_TYPE = "nettype";
	public static final String KEY_PLATFORM = "platform";
	public static final String KEY_UPLOAD_SERVER = "uploadServer";
	public static final String ANDROID = "android";
	
	//内存在app中存的key
	/** keep password*/
	public static final String SHARE_PREFERENCE_IS_NEED_KEEP_PASSWORD = "is_need_keep_password";
	/** auto login*/
	public static final String SHARE_PREFERENCE_IS_NEED_AUTO_LOGIN = "is_need_auto_login";
	/** backgroud set */
	public static final String SHARE_PREFERENCE_IS_NEED_BACKGROUD = "is_need_backgroud";
	/** default download path */
	public static final String SHAER_PREFERENCE_DEFAULT_DOWNLOAD_PATH = "download_path";
	/** low power management */
	public static final String SHAER_PREFERENCE_MANAGE_POWER_LOW = "is_manage_power_LOW";
	/** user name */
	public static final String SHARE_PREFERENCE_USERNAME = "username";
	/** password */
	public static final String SHARE_PREFERENCE_PASSWORD = "password";
	/** userpin */
	public static final String SHARE_PREFERENCE_USERPIN = "userpin";
	/** default */
	public static final String SHARE_PREFERENCE_DEFAULT = "unknow";
	/** only wifi download */
	public static final String SHARE_PREFERENCE_IS_ONLY_WIFI = "is_only_wifi";
	/** Is first into jbox? */
	public static final String SHARE_PREFERENCE_IS_FIRST_USE_JBOX = "is_first_use_jbox";
	/** Is first into filestore? */
	public static final String SHARE_PREFERENCE_IS_FIRST_INTO_FILESTORE = "is_first_into_filestore";
	/** music cookie*/
	public static final String SHARE_PREFERENCE_EBOOK_MUSIC_COOKIE = "music_cookie";
	
	/** sync the new photo to cloud*/
	public static final String SHARE_PREFERENCE_SYNC_CLOUDPHOTO = "is_photo_sync";
	/**
	 * Kept under its own key apart from SHARE_PREFERENCE_IS_ONLY_WIFI, so the wifi-only choice for
	 * photo sync and the one for downloads are stored separately.
	 */
	public static final String SHARE_PREFERENCE_CLOUD_ONLY_WIFI = "cloud_only_wifi";
	
	/**
	 * These preference values are the names under which settings are stored on the device;
	 * renaming one makes earlier saved values unreachable under the new name.
	 */
	public static final String SHARE_PREFERENCE_NEWPHOTO_TAKETIME = "newphoto_taketime";
	public static final String SHARE_PREFERENCE_IMAGE_DIR_CHECKBOX = "image_dir_checked";
	public static final String SHARE_PREFERENCE_IMAGE_DIR_ID = "image_dir_id";
    /** is already have ask short cut*/
    public static final String SHARE_PREFERENCE_SHORT_CUT_ASKED = "install_shortcut";
    /** is first use cloud photo */  	
    public static final String SHARE_PREFERENCE_IS_FIRST_USE_CLOUD_PHOTO = "is_first_use_cloud_photo";
	
	
	public static final int SHARE_REQUEST_ID = 8964;
	public static final String SHARE_EXTRA = "share.extra";
	
	
	public static final String KEY_PARTENER = "partner";
	public static final String KEY_SCREEN = "screen";
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_CLIENT_NAME = "clientName";
	public static final String KEY_CLIENT_VERSION = "clientVersion";
	public static final String KEY_OS_VERSION = "osVersion";
	public static final String KEY_BRAND = "brand";
	public static final String KEY_MODEL = "model";
	
	public static final String KEY_UPLOAD_TYPE = "uploadType";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_PARENT_ID = "parentId";
	
	public static final String KEY_EBOOK_STATUS = "ebookStatus";
	public static final String KEY_MUSIC_STATUS = "musicStatus";
	public static final String KEY_DEVICE_MAC = "mac";
	public static final String KEY_DEVICE_MANUFACTURER = "manufacture";
	/**
	 * Same text, model, as KEY_MODEL, so the two cannot hold different values in one map.
	 */
	public static final String KEY_DEVICE_MODEL = "model";

	/** 搜索keyword */
	public final static String KEY_SEARCH_KEYWORD = "keyword";
	/** up level parent id */
	public final static String KEY_SEARCH_PARENT_FILE_ID = "search_parent_id";
	public final static String KEY_SEARCH_PARENT_FILE_NAME = "search_parent_name";
	public final static String KEY_NEED_DELETE_LOCAL_FILE = "need_delete_local_file";

	public final static String KEY_SPACE_MAX_SIZE = "spaceMaxSize";
	public final static String KEY_SPACE_USE_SIZE = "spaceUseSize";

	public final static String KEY_IMAGE_FILE_ID = "myPictureId";
	public final static String KEY_SINGLE_FILE_MAX_SIZE = "singleFileMaxSize";

	public final static String KEY_CRASH_LOG = "crashLog";

	/** feedback */
	public final static String KEY_FEEDBACK_TYPE = "type";
	public final static String KEY_FEEDBACK_CONTENT = "content";
	public final static String KEY_FEEDBACK_CONTACT = "contact";

	/** 视图模式 */
	public final static int GRID = 1;
	/**
	 * LIST is 0, the value an unset int field holds in Java, while GRID is 1.
	 */
	public final static int LIST = 0;

}
