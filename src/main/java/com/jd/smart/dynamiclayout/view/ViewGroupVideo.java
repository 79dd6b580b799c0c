/*
 * Shows a LibVLC video surface with a title bar and a row of control buttons chosen by
 * configuration. applyProperties inflates the layout, parses the control's textSize string as JSON
 * button config, adds the chosen buttons to the menu row, attaches the view and then creates the
 * LibVLC instance held in vlc. Taps on the surface, the back button and the control buttons all
 * reach onClick, which dispatches on view id to the volume, play/pause and screenshot methods.
 * Playback state lives in the shared vlc field, and playButton's background is switched between
 * the pause and play drawables to mirror it.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.AppDirectories;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class ViewGroupVideo extends ViewGroupExtend implements SurfaceHolder.Callback, View.OnClickListener {
	private static final String TAG = null;

	/**
	 * Each show flag is set only when its button's JSON entry exists, and it decides whether
	 * addButtons adds the matching view; with no entry the flag keeps its value, false at start.
	 */
	private boolean showVolumeUp = false;// 显示音量增加按钮
	private boolean showVolumeDown = false;// 显示音量减小按钮
	private boolean showPlay = false;// 显示播放按钮
	private boolean showScreenshot = false;// 显示截屏按钮
	private boolean showVideo = false;// 显示视频按钮
	private boolean showMore = false;// 显示更多按钮

	/**
	 * Each button view is created by parseButtonConfig only when its show flag is true, so it
	 * stays null otherwise; its numeric id is what onClick switches on.
	 */
	private ImageView volumeUpButton;// 视频播放器音量增加按钮
	private ImageView playButton;// 视频播放器播放和暂停按钮
	private ImageView moreButton;// 视频播放器更多按钮
	private ImageView videoButton;// 视频播放器视频按钮
	private ImageView volumeDownButton;// 视频播放器音量减小按钮
	private ImageView screenshotButton;// 视频播放器截屏按钮
	private ImageView backButton;// 标题栏返回按钮
	private SurfaceView surfaceView;
	private boolean controlsHidden = false;// 控制栏是否隐藏
	private String screenshotDir = Environment.getExternalStorageDirectory() + "/screenshot";// 截屏保存目录
	private SurfaceHolder surfaceHolder;// 用于Libvlc播放视频的SurfaceHolder
	/**
	 * Counts entries whose show value is "1"; reset to 0 at the start of each parse.
	 */
	private int buttonCount;// 显示的按钮数量
	LibVLC vlc = null;
	private int playState = -1;
	JSONObject buttonConfig;// 每种按钮的配置信息
	LinearLayout menuLayout;// 包含按钮的布局
	RelativeLayout titleBar;// 整个标题栏
	/**
	 * Taken from MoreButtom.parameters.data; a missing parameters object or data key throws and
	 * ends the parse.
	 */
	private String moreData;// 更多的按钮所需要的参数
	private int counter = 0;

	/**
	 * Registered on the surface holder by initVideo, alongside this class, which applyProperties
	 * registers as a callback as well.
	 */
	private final SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);

	public ViewGroupVideo(Context context) {
		super(context);
	}

	/**
	 * 
	 * 从配置文件中读取视频控制按钮的配置信息
	 * 
	 * 
	 * @param configJson
	 * 
	 *            配置文件
	 * 
	 */

	private void parseButtonConfig(String configJson) {
		// Reset first so a repeated call counts only the current config.
		buttonCount = 0;
		try {
			// Invalid JSON throws here and is logged by the catch below, leaving all show flags
			// and button views as they were.
			buttonConfig = new JSONObject(configJson);
			// optJSONObject returns null when a key is absent, so a missing button entry is
			// skipped and the entries after it are still parsed.
			JSONObject volumeDownConfig = buttonConfig.optJSONObject("VolumeReduceButton");
			JSONObject playConfig = buttonConfig.optJSONObject("PlayButton");
			JSONObject screenshotConfig = buttonConfig.optJSONObject("Screenshot");
			JSONObject volumeUpConfig = buttonConfig.optJSONObject("VolumeAddButton");
			JSONObject videoConfig = buttonConfig.optJSONObject("VideoButton");
			JSONObject moreConfig = buttonConfig.optJSONObject("MoreButtom");

			// Fully transparent drawable used while loading, for empty URIs and on failure, so the
			// local background resource stays visible until a remote image arrives.
			Drawable transparentDrawable = new ColorDrawable(Color
					.parseColor("#00000000"));
			// Options shared by all six buttons: images are cached in memory and on disk and drawn
			// unscaled.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(transparentDrawable).showImageForEmptyUri(transparentDrawable).showImageOnFail(transparentDrawable).resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
					.build();

			if (volumeDownConfig != null) {

				// getString throws when "show" is missing, which jumps to the catch and skips
				// every button entry after this one; only the exact string "1" shows the button.
				String show = volumeDownConfig.getString("show");
				if (show.equals("1")) {
					buttonCount++;
					showVolumeDown = true;
				} else {
					showVolumeDown = false;
				}
				if (showVolumeDown) {
					String imageNormal = volumeDownConfig.optString("imageNormal");
					String imageHighlighted = volumeDownConfig.optString("imageHighlighted");
					volumeDownButton = new ImageView(context);
					// This id is matched by case 10004 in onClick, which calls volumeDown.
					volumeDownButton.setId(10004);
					// The local drawable is the background; a remote image, if any, is drawn over
					// it as the view's image.
					volumeDownButton.setBackgroundResource(R.drawable.reduce_vlume);
					if (!imageNormal.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageNormal, volumeDownButton, options);
					}
					// The highlighted image is loaded into the same view only when no normal image
					// is set, so when both are set the normal image is shown.
					if (imageNormal.isEmpty() && !imageHighlighted.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageHighlighted, volumeDownButton,
								options);
					}

				}

			}

			if (playConfig != null) {

				String show2 = playConfig.getString("show");
				if (show2.equals("1")) {
					buttonCount++;
					showPlay = true;
				} else {
					showPlay = false;
				}
				if (showPlay) {
					String imageNormal2 = playConfig.optString("imageNormal");
					String imageHighlighted2 = playConfig.optString("imageHighlighted");
					playButton = new ImageView(context);
					// Matched by case 10002 in onClick, which toggles between pausePlayback and
					// startPlayback; this initial pause background is the same one startPlayback
					// sets.
					playButton.setId(10002);
					playButton.setBackgroundResource(R.drawable.pause);
					if (!imageNormal2.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageNormal2, playButton, options);
					}
					if (imageNormal2.isEmpty() && !imageHighlighted2.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageHighlighted2, playButton,
								options);
					}

				}

			}
			if (screenshotConfig != null) {

				String show3 = screenshotConfig.getString("show");
				if (show3.equals("1")) {
					buttonCount++;
					showScreenshot = true;
				} else {
					showScreenshot = false;
				}
				if (showScreenshot) {
					String imageNormal3 = screenshotConfig.optString("imageNormal");
					String imageHighlighted3 = screenshotConfig.optString("imageHighlighted");
					screenshotButton = new ImageView(context);
					// Matched by case 10003 in onClick, which calls captureScreenshot.
					screenshotButton.setId(10003);
					screenshotButton.setBackgroundResource(R.drawable.screenshot);

					if (!imageNormal3.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageNormal3, screenshotButton, options);
					}
					if (imageNormal3.isEmpty() && !imageHighlighted3.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageHighlighted3, screenshotButton,
								options);
					}

				}

			}

			if (volumeUpConfig != null) {

				String show4 = volumeUpConfig.getString("show");
				if (show4.equals("1")) {
					buttonCount++;
					showVolumeUp = true;
				} else {
					showVolumeUp = false;
				}
				if (showVolumeUp) {
					String imageNormal4 = volumeUpConfig.optString("imageNormal");
					String imageHighlighted4 = volumeUpConfig.optString("imageHighlighted");
					volumeUpButton = new ImageView(context);
					// Matched by case 10001 in onClick, which calls volumeUp.
					volumeUpButton.setId(10001);
					volumeUpButton.setBackgroundResource(R.drawable.add_vlume);
					if (!imageNormal4.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageNormal4, volumeUpButton, options);
					}
					if (imageNormal4.isEmpty() && !imageHighlighted4.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageHighlighted4, volumeUpButton,
								options);
					}

				}

			}

			if (videoConfig != null) {

				String show5 = videoConfig.getString("show");
				if (show5.equals("1")) {
					buttonCount++;
					showVideo = true;
				} else {
					showVideo = false;
				}
				if (showVideo) {
					String imageNormal5 = videoConfig.optString("imageNormal");
					String imageHighlighted5 = videoConfig.optString("imageHighlighted");
					videoButton = new ImageView(context);
					// No onClick case has id 10006, so a click on this button reaches default and
					// does nothing.
					videoButton.setId(10006);
					videoButton.setBackgroundResource(R.drawable.add_vlume);
					if (!imageNormal5.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageNormal5, videoButton, options);
					}
					if (imageNormal5.isEmpty() && !imageHighlighted5.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageHighlighted5, videoButton,
								options);
					}

				}

			}

			if (moreConfig != null) {

				String show6 = moreConfig.getString("show");
				if (show6.equals("1")) {
					buttonCount++;
					showMore = true;
				} else {
					showMore = false;
				}
				if (showMore) {
					String imageNormal6 = moreConfig.optString("imageNormal");
					String imageHighlighted6 = moreConfig.optString("imageHighlighted");
					moreButton = new ImageView(context);
					// No onClick case has id 10005, so a click on this button reaches default and
					// does nothing.
					moreButton.setId(10005);
					moreButton.setBackgroundResource(R.drawable.add_vlume);
					if (!imageNormal6.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageNormal6, moreButton, options);
					}
					if (imageNormal6.isEmpty() && !imageHighlighted6.isEmpty()) {
						ImageLoader.getInstance().displayImage(imageHighlighted6, moreButton,
								options);
					}
					// getJSONObject and getString throw on a missing key; as this is the last
					// entry, only moreData is lost, and the button is still added because showMore
					// is already true.
					JSONObject json2 = moreConfig.getJSONObject("parameters");
					moreData = json2.getString("data");

				}

			}

		} catch (Exception e) {
			// Any parse error is logged and swallowed, so applyProperties goes on with whatever
			// buttons were set up before the failure.
			JdLog.logThrowable(e);
		}

	}

	/**
	 * 
	 * 对配置的按钮添加点击事件
	 */

	private void addButtons() {
		// Buttons are added in a fixed order (play, volume up, volume down, screenshot, video,
		// more), whatever their order in the JSON; each view is non-null here because its flag was
		// only set to true after it was created.
		if (showPlay) {
			playButton.setOnClickListener(this);
			menuLayout.addView(playButton);
		}
		if (showVolumeUp) {
			volumeUpButton.setOnClickListener(this);
			menuLayout.addView(volumeUpButton);
		}
		if (showVolumeDown) {
			volumeDownButton.setOnClickListener(this);
			menuLayout.addView(volumeDownButton);
		}
		if (showScreenshot) {
			screenshotButton.setOnClickListener(this);
			menuLayout.addView(screenshotButton);
		}
		if (showVideo) {
			videoButton.setOnClickListener(this);
			menuLayout.addView(videoButton);
		}
		if (showMore) {
			moreButton.setOnClickListener(this);
			menuLayout.addView(moreButton);
		}
		// Every child but the last gets a 25 dp right margin, so gaps fall only between buttons;
		// with three buttons the first two get margins. The params are changed in place after
		// addView.
		int flag2 = menuLayout.getChildCount();

		for (int x = 0; x < flag2 - 1; x++) {
			LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) menuLayout
					.getChildAt(x).getLayoutParams();
			laParams.rightMargin = ScreenUtils.dpToPx(context, 25);
		}
	}

	/**
	 * 创建用于图片和视频保存的文件夹
	 */
	private void createDirs() {
		File customDir = null;
		// Creates the capture directory that captureScreenshot writes into, plus a sibling video
		// directory; mkdirs also creates missing parent directories.
		customDir = new File(AppDirectories.getBaseDir() + "/video/capture/");
		if (!customDir.exists()) {
			customDir.mkdirs();
		}

		customDir = new File(AppDirectories.getBaseDir() + "/video/video/");
		if (!customDir.exists()) {
			customDir.mkdirs();
		}

	}

	/**
	 * 截屏方法
	 */
	private void captureScreenshot() {
		String filepath;
		boolean result;
		try {
			// The timestamp has one-second resolution, so two captures in the same second produce
			// the same path.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss");
			Date curDate = new Date(System.currentTimeMillis());
			String dateString = formatter.format(curDate);

			filepath = AppDirectories.getBaseDir() + "/video/capture/"
					+ dateString + ".png";
			File f = new File(filepath);
			// An empty file is created at the path before the path is passed to vlc.a.
			if (!f.exists()) {
				f.createNewFile();
			}

			// Only this boolean decides which toast is shown; an exception anywhere in the block,
			// including a null vlc, is printed and no toast appears.
			result = vlc.a(filepath, 640, 360);
			if (result) {

				Toast.makeText(JDApplication.getInstance(), "已保存", 1000)
						.show();
			} else {
				Toast.makeText(JDApplication.getInstance(), "截图失败", 1000)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs after addView in applyProperties, so findViewById returns the same main_surface view
	 * set up there; that holder then has both this and surfaceCallback registered. It also
	 * prepares the capture directories.
	 */
	private void initVideo() {
		surfaceView = (SurfaceView) findViewById(R.id.main_surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceView.setOnClickListener(this);
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);
		surfaceHolder.addCallback(surfaceCallback);
		createDirs();
	}

	/**
	 * Stream updates are ignored by this control.
	 */
	@Override
	public void applyStream(Stream stream) {

	}

	@Override
	public void applyProperties(HashMap<String, Object> properties)
			throws JSONException {
		super.applyProperties(properties);
		// The size comes from the control model; the WRAP_CONTENT values are overwritten on the
		// next two lines.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.width = (int) Control.toFloat(controlModel.getWidth());
		params.height = (int) Control.toFloat(controlModel.getHeight());
		// Inflated with no parent, so it takes the params passed to addView below.
		View view = inflater.inflate(R.layout.model_layout_video, null);
		menuLayout = (LinearLayout) view.findViewById(R.id.play_menu);
		titleBar = (RelativeLayout) view.findViewById(R.id.iv_title);
		surfaceView = (SurfaceView) view.findViewById(R.id.main_surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);
		surfaceHolder.addCallback(this);
		surfaceView.setOnClickListener(this);
		backButton = (ImageView) view.findViewById(R.id.iv_left);
		backButton.setOnClickListener(this);

		// Parsing must come before addButtons, which reads the show flags and button views that
		// parsing fills in.
		parseButtonConfig(controlModel.textSize);
		addButtons();
		addView(view, params);
		initVideo();

		try {
			// If LibVLC creation fails, vlc stays null. The volume, pause, play, getTime,
			// isPlaying and surfaceDestroyed methods all check for null.
			vlc = org.videolan.libvlc.h.a();
		} catch (LibVlcException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 用于控制控制栏是否隐藏
	 * 
	 * @param hidden
	 */
	public void setControlsHidden(boolean hidden) {
		// Only the menu row is shown or hidden here; onClick changes the title bar separately.
		controlsHidden = hidden;
		if (hidden) {
			menuLayout.setVisibility(GONE);
		} else {
			menuLayout.setVisibility(VISIBLE);
		}
	}

	public boolean isControlsHidden() {
		return controlsHidden;
	}

	public void volumeUp() {
		if (vlc == null) {
			return;
		}
		// Raises the volume by 20 and caps it at 100: 90 becomes 100, and 50 becomes 70.
		int currentVolume = vlc.getVolume();
		if (currentVolume + 20 > 100) {
			vlc.setVolume(100);
		} else {
			vlc.setVolume(currentVolume + 20);
		}
	}

	public void volumeDown() {
		if (vlc == null) {
			return;
		}
		// Lowers the volume by 20 and floors it at 0: 15 becomes 0, and 50 becomes 30.
		int currentVolume = vlc.getVolume();
		if (currentVolume - 20 > 0) {
			vlc.setVolume(currentVolume - 20);
		} else {
			vlc.setVolume(0);
		}
	}

	public void pausePlayback() {
		if (vlc == null) {
			return;
		}
		// Pauses only while playing, so a second call leaves the state and the icon alone; the
		// play icon then offers resuming.
		if (vlc.isPlaying()) {
			vlc.pause();
			if (null != playButton) {
				playButton.setBackgroundResource(R.drawable.play);
			}
		}
	}

	@Override
	public String getCurrentValue() {
		// This control reports no value, always the empty string.
		return "";
	}

	public long getTime() {
		return vlc != null ? vlc.getTime() : 0;
	}

	public boolean isPlaying() {
		// Returns false when vlc is null, like the methods around it.
		return vlc != null && vlc.isPlaying();
	}

	public void startPlayback() {
		if (vlc == null) {
			return;
		}
		// After play, the icon goes back to pause, mirroring pausePlayback.
		vlc.play();
		playButton.setBackgroundResource(R.drawable.pause);
	}

	@Override
	public void onClick(View v2) {
		switch (v2.getId()) {
		case R.id.main_surface:
			// Surface taps toggle the menu row and the title bar together, and only in landscape;
			// in portrait they do nothing.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (isControlsHidden()) {
					titleBar.setVisibility(View.VISIBLE);
					setControlsHidden(false);
				} else {
					setControlsHidden(true);
					titleBar.setVisibility(View.GONE);
				}
			}
			break;
		// The back button finishes the hosting activity, which must be a ModelDetailActivity for
		// the cast to succeed.
		case R.id.iv_left:
			((ModelDetailActivity) context).finish();

			break;
		case 10004:

			volumeDown();

			break;
		// The choice of pause or play follows vlc's current playing state.
		case 10002:
			if (isPlaying()) {
				pausePlayback();
			} else {
				startPlayback();
				
			}

			break;
		case 10003:
			captureScreenshot();
			break;
		case 10001:
			volumeUp();
			break;

		default:
			break;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		if (vlc != null) {
			vlc.detachSurface();
		}
	}

}
