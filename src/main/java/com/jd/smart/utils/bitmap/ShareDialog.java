/*
 * Builds a share panel with WeChat chat, WeChat Moments, QQ, Qzone, Weibo and cancel buttons,
 * shown either as a full-width bottom dialog or inside a caller's layout. Callers set the title,
 * description, links, image URL, bitmap and mode through the setters before the user taps, because
 * onClick reads those fields only at click time. For two host activity types onClick first logs an
 * analytics event, then routes each button by useImageShare to an image share or a link share.
 * Link shares that have an image URL fetch a thumbnail in an AsyncTask and send from
 * onPostExecute. Every click ends by closing the dialog.
 */
package com.jd.smart.utils.bitmap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.HealthTimelineActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.PackageInfoUtil;
import com.jd.smart.utils.ScreenUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.g;
import com.sina.weibo.sdk.api.a.i;
import com.sina.weibo.sdk.api.a.o;
import com.sina.weibo.sdk.api.h;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ShareDialog implements View.OnClickListener {

	/**
	 * Holds the same object as hostContext. It is used for resources, toasts and SDK setup, and
	 * the QQ share methods cast it to Activity, so QQ sharing needs an Activity here.
	 */
	Context context;
	// 微信api相关
	private IWXAPI wxApi;

	// QQ的api
	private com.tencent.tauth.c qqApi;

	// 微博api
	private g weiboApi;

	// QQ的 用于分享的api
	private com.tencent.connect.c.a qqShareApi;

	// 分享链接
	private String pageUrl;
	// 分享图片链接
	private String imageUrl = null;

	// 对话框视图
	private View shareView;
	private String title;
	private Dialog dialog;

	// 微信相关按钮
	private View weixinButton;
	private View momentsButton;

	// QQ相关按钮
	private View qqButton;
	private View qzoneButton;

	private View weiboButton;
	private TextView cancelButton;

	/**
	 * Read only in image mode, for WeChat and Weibo. When it is null, WeChat gets a text-only
	 * message and Weibo gets the app icon.
	 */
	private Bitmap shareBitmap;

	/**
	 * Default text for every platform until setDescription replaces it. Weibo image mode sends its
	 * own fixed text instead.
	 */
	private String description = "我正在使用智家助手的智能产品，快来看看吧。";

	/**
	 * Checked per button in onClick. True sends shareBitmap or targetUrl as an image; false sends
	 * a link built from title, pageUrl and imageUrl.
	 */
	private boolean useImageShare;
	/**
	 * Sent as the extra analytics value only when the host is a ModelDetailActivity.
	 */
	private String trackingParam;
	/**
	 * Read only in image mode, where shareWebpageToQQ receives it as the image location, either an
	 * http: URL or a local path.
	 */
	private String targetUrl;

	// 判断是哪个界面来的
	private int sourceType;
	/**
	 * onClick tests this with instanceof to choose the analytics event id.
	 */
	private Context hostContext;

	private View anchorView;

	/**
	 * 初始化分享对话框
	 * 
	 * @param context
	 *            上下文
	 */
	public ShareDialog(Context context, int sourceType) {
		this(context, sourceType, null);
	}

	/**
	 * 初始化分享对话框
	 * 
	 * @param context
	 *            上下文
	 * @param rootLayout
	 *            根布局，如果为null则以Dialog的方式来展示
	 */
	public ShareDialog(Context context, int sourceType, ViewGroup rootLayout) {
		// With a null rootLayout the view is shown as a bottom dialog; otherwise it is added to
		// rootLayout, dialog stays null, and show and close do nothing.
		super();
		hostContext = context;
		this.sourceType = sourceType;
		this.context = context;
		// The SDK clients are created once here and reused by every share call. The QQ share
		// client is built from qqApi, so qqApi must be created first.
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		qqApi = com.tencent.tauth.c.a("YOUR_QQ_APP_ID", JDApplication.getInstance());
		qqShareApi = new com.tencent.connect.c.a(context, qqApi.b());

		weiboApi = o.a(context, "YOUR_WEIBO_APP_KEY");

		// The same inflated view serves both display modes, and this object handles clicks on all
		// six buttons.
		shareView = View.inflate(context, R.layout.dialog_share, null);
		weixinButton = shareView.findViewById(R.id.iv_weixin);
		momentsButton = shareView.findViewById(R.id.iv_pengyouquan);
		qqButton = shareView.findViewById(R.id.iv_qq);

		weiboButton = shareView.findViewById(R.id.iv_weibo);
		qzoneButton = shareView.findViewById(R.id.iv_qzone);
		cancelButton = (TextView) shareView.findViewById(R.id.cancel_dialog);

		weixinButton.setOnClickListener(this);
		momentsButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		if (rootLayout == null) {

			// 设置模式
			dialog = new Dialog(context, R.style.sharedialogTheme);
			dialog.addContentView(shareView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.windowstyle);
			// 设置对话框宽度
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			// The window width is set to the screen width so the bottom-gravity dialog spans the
			// whole screen.
			lp.width = ScreenUtils.getScreenWidth();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		} else {
			rootLayout.addView(shareView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setAnchorView(View view) {
		this.anchorView = view;
	}

	/**
	 * Acts only in dialog mode, and skips a second show while the dialog is already visible.
	 */
	public void show() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void setShareBitmap(Bitmap shareBitmap) {
		this.shareBitmap = shareBitmap;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUseImageShare(boolean useImageShare) {
		this.useImageShare = useImageShare;
	}

	public void setTrackingParam(String trackingParam) {
		this.trackingParam = trackingParam;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 关闭分享对话框
	 */
	public void close() {
		// Only dismisses the dialog; in embedded mode the panel is not removed from rootLayout.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 设置分享的链接
	 * 
	 * @param pageUrl
	 */
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/**
	 * WeChat link share. execute takes the image URL, doInBackground turns it into a 100x100
	 * thumbnail off the UI thread, and onPostExecute sends the request on the UI thread.
	 */
	class WeChatShareTask extends AsyncTask<String, Integer, Bitmap> {

		private String description;

		private String title;

		private String pageUrl;

		private boolean isZone;

		public WeChatShareTask(String pageUrl, String title,
				String description, boolean isZone) {
			super();
			this.description = description;
			this.title = title;
			this.pageUrl = pageUrl;
			this.isZone = isZone;
			JdLog.logDebug("Wechat", "isZone is :" + isZone);

		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap thumb = null;
			InputStream in = null;
			// Any failure while opening, reading or decoding falls back to the app icon, and the
			// finally block closes the stream either way.
			try {
				in = new URL(params[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// extractThumbnail scales the image to cover 100x100 and crops the centre. For
				// example, a 640x480 image is scaled to about 133x100 and its sides are trimmed.
				thumb = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
				// The full-size image is freed right away unless it is itself the thumbnail.
				if (thumb != bitmap) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				JdLog.logDebug("GoodsFragment", e.toString());
				thumb = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.app_icon);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						JdLog.logDebug("GoodsFragment", e.toString());
					}
				}
			}

			return thumb;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			sendShare(result);
		}

		protected void sendShare(Bitmap thumbnail) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = pageUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;

			// compressToLimit recycles the thumbnail after encoding and compares the size in whole
			// KB. 33791 bytes (32 KB) passes as PNG, while 33792 bytes (33 KB) is re-encoded as
			// JPEG from quality 100 down in steps of 10.
			msg.thumbData = BitmapCompressor.compressToLimit(thumbnail, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// isZone picks the Moments timeline; false sends to a chat session.
			if (isZone) {
				JdLog.logDebug("Wechat", "isZone is true");
				// 分享到朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				JdLog.logDebug("Wechat", "isZone is false");
				// 分享给朋友
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			wxApi.sendReq(req);

		}
	}

	/**
	 * Weibo link share. It downloads the image and falls back to the app icon the same way as
	 * WeChatShareTask, but the thumbnail is 300x300.
	 */
	class WeiboShareTask extends AsyncTask<String, Integer, Bitmap> {

		String pageUrl;
		String title;
		String description;

		public WeiboShareTask(String pageUrl, String title, String description) {
			super();
			this.pageUrl = pageUrl;
			this.title = title;
			this.description = description;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap thumb = null;
			InputStream in = null;

			try {
				in = new URL(params[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				thumb = ThumbnailUtils.extractThumbnail(bitmap, 300, 300);
				if (thumb != bitmap) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				JdLog.logDebug("GoodsFragment", e.toString());
				thumb = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.app_icon);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						JdLog.logDebug("GoodsFragment", e.toString());
					}
				}
			}

			return thumb;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			sendShare(result);
		}

		/**
		 * The one thumbnail is passed to both the ImageObject and the WebpageObject, and the
		 * WebpageObject also gets description and pageUrl.
		 */
		protected void sendShare(Bitmap thumbnail) {
			h weiboMessage = new h();
			TextObject textObject = new TextObject();
			textObject.g = description;
			weiboMessage.a_4 = textObject;

			ImageObject imageObject = new ImageObject();
			imageObject.b(thumbnail);
			weiboMessage.b = imageObject;

			WebpageObject mediaObject = new WebpageObject();
			mediaObject.c = com.sina.weibo.sdk.a.c.a();
			mediaObject.d = "";
			mediaObject.e = description;
			mediaObject.a(thumbnail);
			mediaObject.a_4 = pageUrl;
			mediaObject.g = "Webpage 默认文案";
			weiboMessage.c = mediaObject;

			i request = new i();
			request.a = String.valueOf(System.currentTimeMillis());
			request.b = weiboMessage;
			weiboApi.a(request);

		}
	}

	/**
	 * 分享到微博
	 * 
	 * @param title
	 *            分享的标题
	 * @param description
	 *            分享的文字
	 * @param pageUrl
	 *            分享的链接
	 * @param bt
	 *            图片bitmap
	 */
	private void shareToWeibo(String title, String description,
			String pageUrl, Bitmap bt) {

		h weiboMessage = new h();
		// A text part is added only for a non-empty description.
		if (description != null && description.length() > 0) {
			TextObject textObject = new TextObject();
			textObject.g = description;
			weiboMessage.a_4 = textObject;
		}
		// A given bitmap is scaled to width 150 with its aspect ratio kept, so 600x400 becomes
		// 150x100. With no bitmap, the app icon is used unscaled.
		if (bt != null) {
			bt = Bitmap.createScaledBitmap(bt, 150, 150 * bt.getHeight()
					/ bt.getWidth(), true);
		} else {
			bt = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.app_icon);
		}
		ImageObject imageObject = new ImageObject();
		imageObject.a(bt);
		imageObject.b(bt);
		weiboMessage.b = imageObject;

		i request = new i();
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = weiboMessage;
		weiboApi.a(request);
	}

	// 分享到qq
	private void shareToQQ(String title, String description, String pageUrl,
			String bt, boolean isZone) {
		// If the QQ app package is not installed, a toast is shown and nothing is shared.
		if (!PackageInfoUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
			Toast.makeText(context, "未安装QQ或者版本太低", Toast.LENGTH_SHORT).show();
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("appName",
				PackageInfoUtil.getAppName(context));
		// Each text field is put only when non-empty, so null or empty values send no key at all.
		if (title != null && title.length() > 0)
			bundle.putString("title", title);
		if (description != null && description.length() > 0)
			bundle.putString("summary", description);
		if (pageUrl != null && pageUrl.length() > 0)
			bundle.putString("targetUrl", pageUrl);
		// Only image URLs starting with "http:" are sent; an "https:" URL or a local path is left
		// out here.
		if (bt != null && bt.length() > 0 && bt.startsWith("http:"))
			bundle.putString("imageUrl", bt);
		bundle.putInt("req_type", 1);
		if (isZone) {
			bundle.putInt("cflag", 1);// 1代表分享到qzone
		} else {
			bundle.putInt("cflag", 0);
		}
		// The context cast requires an Activity. Results go to a ShareFeedbackListener that holds
		// this dialog.
		qqShareApi.a((Activity) context, bundle, new ShareFeedbackListener(
				this));
	}

	// 分享网页到qq
	private void shareWebpageToQQ(String title, String description,
			String pageUrl, String bt, boolean isZone, boolean isLocalImg) {
		if (!PackageInfoUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
			Toast.makeText(context, "未安装QQ或者版本太低", Toast.LENGTH_SHORT).show();
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("appName",
				PackageInfoUtil.getAppName(context));
		if (title != null && title.length() > 0)
			bundle.putString("title", title);
		if (description != null && description.length() > 0)
			bundle.putString("summary", description);
		if (pageUrl != null && pageUrl.length() > 0)
			bundle.putString("targetUrl", pageUrl);
		// An http: URL goes in as imageUrl, and any other non-empty value is treated as a local
		// path. With isLocalImg that also sets req_type 5, as in image mode where targetUrl is a
		// file path. Without isLocalImg no req_type is put.
		if (bt != null && bt.length() > 0 && bt.startsWith("http:")) {
			bundle.putString("imageUrl", bt);
		} else if (!TextUtils.isEmpty(bt)) {
			bundle.putString("imageLocalUrl", bt);
			if (isLocalImg) {
				bundle.putInt("req_type", 5);
			}
		}
		if (title != null && title.length() > 0) {
			bundle.putString("title", title);
		}
		if (isZone) {
			bundle.putInt("cflag", 1);// 1代表分享到qzone
		} else {
			bundle.putInt("cflag", 0);
		}
		qqShareApi.a((Activity) context, bundle, new ShareToastListener(this));
	}

	// 分享图片到qq
	public void shareImageToQQ(String imagePath, String title,
			String description, String image) {
		if (!PackageInfoUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
			Toast.makeText(context, "未安装QQ或者版本太低", Toast.LENGTH_SHORT).show();
			return;
		}
		// Unlike the other QQ methods, this one goes through qqApi, always sets cflag 1, and puts
		// values without checking for empty ones.
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("targetUrl", imagePath);
		params.putString("summary", description);
		params.putString("imageUrl", image);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(image);
		// A Bundle keeps only the last value for a key, so imageUrl ends up as a one-element list,
		// not the string put above.
		params.putStringArrayList("imageUrl", paths);
		params.putString("appName",
				PackageInfoUtil.getAppName(context));
		params.putInt("cflag", 1);
		qqApi.a((Activity) context, params, new ShareLogListener(this));
	}

	@Override
	public void onClick(View v) {
		// 添加统计点

		switch (v.getId()) {

		// Each button first logs an event whose id depends on whether the host is a
		// HealthTimelineActivity or a ModelDetailActivity; any other host logs nothing.
		case R.id.iv_weixin:// 微信分享

			if (hostContext instanceof HealthTimelineActivity) {
				MobJaAgentProxy.onEvent(context, "JDweilink_201506253|33");
			} else if (hostContext instanceof ModelDetailActivity) {
				MobJaAgentProxy.onEvent(context, "weilian_201607054|23",
						trackingParam);
			}

			JdLog.logAndPersist("iv_weixin", "微信按钮被点击");
			// 微信分享
			if (wxApi.isWXAppInstalled()) {
				// Reached only when WeChat is installed; the QQ buttons check inside their share
				// methods instead. Image mode with a null shareBitmap becomes a text-only message.
				if (useImageShare) {
					shareToWeixin("智家助手", description,
							shareBitmap, false);
				} else {
					shareWebpageToWeixin(title, description, imageUrl, pageUrl,
							false);
				}
			} else {
				Toast.makeText(context, "未安装微信或者版本太低，不支持分享图片",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_pengyouquan:// 朋友圈分享

			if (hostContext instanceof HealthTimelineActivity) {
				MobJaAgentProxy.onEvent(context, "JDweilink_201506253|34");
			} else if (hostContext instanceof ModelDetailActivity) {
				MobJaAgentProxy.onEvent(context, "weilian_201607054|24",
						trackingParam);
			}

			// 微信朋友圈分享
			if (wxApi.isWXAppInstalled()) {
				JdLog.logAndPersist("iv_weixin", "朋友圈按钮被点击");
				if (useImageShare) {
					shareToWeixin("智家助手", description,
							shareBitmap, true);
				} else {
					shareWebpageToWeixin(title, description, imageUrl, pageUrl,
							true);
				}
			} else {
				Toast.makeText(context, "未安装微信或者版本太低，不支持分享图片",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_qq:// QQ分享

			if (hostContext instanceof HealthTimelineActivity) {
				MobJaAgentProxy.onEvent(context, "JDweilink_201506253|35");
			} else if (hostContext instanceof ModelDetailActivity) {
				MobJaAgentProxy.onEvent(context, "weilian_201607054|25",
						trackingParam);
			}

			// Image mode uses a fixed link and sends targetUrl as the image. Otherwise the
			// configured title, pageUrl and imageUrl are used.
			if (useImageShare) {
				shareWebpageToQQ("智家助手", description,
						"http://share.example", targetUrl, false, true);
			} else {
				shareToQQ(title, description, pageUrl, imageUrl, false);
			}

			break;

		case R.id.iv_weibo:// 微博分享
		{
			if (hostContext instanceof HealthTimelineActivity) {
				MobJaAgentProxy.onEvent(context, "JDweilink_201506253|36");
			} else if (hostContext instanceof ModelDetailActivity) {
				MobJaAgentProxy.onEvent(context, "weilian_201607054|26",
						trackingParam);
			}

			weiboApi.b();

			// 通过task分享网页
			if (sourceType == 20) {

			} else {

			}
			// Image mode sends fixed text with shareBitmap straight away. Link mode downloads
			// imageUrl in a WeiboShareTask, and errors from starting that task are only logged.
			if (useImageShare) {
				shareToWeibo("智家助手",
						"我正在使用智家助手摄像头，随时随地观看，下面是我分享的精彩内容：http://share.example/app/download",
						"http://share.example", shareBitmap);
			} else {
				try {
					new WeiboShareTask(pageUrl, title, description)
							.execute(imageUrl);
				} catch (Exception e) {
					JdLog.logDebug("GoodsSearch", e.toString());
				}
			}

			break;
		}
		case R.id.iv_qzone:// QQ空间分享

			if (hostContext instanceof HealthTimelineActivity) {
				MobJaAgentProxy.onEvent(context, "JDweilink_201506253|37");
			} else if (hostContext instanceof ModelDetailActivity) {
				MobJaAgentProxy.onEvent(context, "weilian_201607054|27",
						trackingParam);
			}
			if (useImageShare) {
				shareWebpageToQQ("智家助手", description,
						"http://share.example", targetUrl, true, true);
			} else {
				// Qzone link mode goes through shareImageToQQ, with pageUrl as the link and
				// imageUrl as the image.
				shareImageToQQ(pageUrl, title, description, imageUrl);
			}

			break;

		case R.id.cancel_dialog:// 分享对话框取消按钮

			if (hostContext instanceof ModelDetailActivity) {
				MobJaAgentProxy.onEvent(context, "weilian_201607054|28",
						trackingParam);
			}
			close();

			break;

		}
		// Runs after every case, cancel included, so any tap dismisses the dialog. The earlier
		// close in the cancel branch means this second call finds it not showing and does nothing.
		close();

	}

	/**
	 * 分享到微信图片
	 * 
	 * @param title
	 *            分享标题
	 * @param description
	 *            分享的文字
	 * @param bitmap
	 *            分享的图片
	 * @param tired
	 *            是否分享到朋友圈
	 */
	private void shareToWeixin(final String title, final String description,
			Bitmap bitmap, boolean tired) {
		// A null bitmap sends a text-only message that uses description as both the text and the
		// description.
		if (bitmap == null) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = description;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = description;

			// 发送消息
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			// true targets the Moments timeline; false targets a chat session.
			req.scene = tired ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		} else {

			// The full bitmap goes into the image object before scaling, so only the thumbnail is
			// cut to width 150; a 300x600 bitmap gives a 150x300 thumbnail.
			WXImageObject imgObj = new WXImageObject(bitmap);

			// 缩放出缩略图
			bitmap = Bitmap.createScaledBitmap(bitmap, 150,
					150 * bitmap.getHeight() / bitmap.getWidth(), true);

			WXMediaMessage msg = new WXMediaMessage();
			if (title != null && title.length() > 0) {
				msg.title = title;
			}
			if (description != null && description.length() > 0) {
				msg.description = description;
			}
			msg.setThumbImage(bitmap);
			msg.mediaObject = imgObj;
			// 发送消息
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = tired ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		}

	}

	/**
	 * 分享到微信网页
	 * 
	 * @param title
	 *            分享的标题
	 * @param description
	 *            分享的文字
	 * @param imgUrl
	 *            分享的图片链接
	 * @param shareUrl
	 *            分享的超链接
	 * @param isZone
	 *            是否分享到朋友圈
	 */
	private void shareWebpageToWeixin(String title, String description,
			String imgUrl, String shareUrl, boolean isZone) {
		// Any non-null image URL, even an empty one, goes through WeChatShareTask. A null URL
		// sends at once, with the app icon as thumbnail compressed on the calling thread.
		if (imgUrl != null) {
			new WeChatShareTask(shareUrl, title, description, isZone)
					.execute(imgUrl);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			Bitmap thumb = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.app_icon);
			msg.thumbData = BitmapCompressor.compressToLimit(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (isZone) {
				// 分享到朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				// 分享给朋友
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			wxApi.sendReq(req);
		}
	}

	/**
	 * Returns the type followed by the current time in milliseconds, or the time alone for a null
	 * type. Callers tag requests as text, img or webpage.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
