/*
 * Shows a chat history list in a RecyclerView: each ChatMessage gets a view type from its
 * direction (SEND goes on the right, RECEIVER on the left) and its body type. onCreateViewHolder
 * inflates the layout for that type into a matching holder, and onBindViewHolder fills it with
 * avatar, date header, content and click or long-click listeners. The static helpers (dialogs,
 * audio playback, frame and rotate animations, image preview) take the adapter as an argument and
 * build or drive the listener objects created during binding. RecyclerView calls getItemViewType,
 * then onCreateViewHolder, then onBindViewHolder for each position. prependMessages inserts older
 * messages at the head of the shared messages list and rebinds everything.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.ui.activity.ActivityHistory;
import com.jd.mobiledd.sdk.ui.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.ui.audio.AudioPlayer;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;
import com.jd.mobiledd.sdk.utils.SmileyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Tag passed to every Logger2 call in this adapter.
	 */
	static final String TAG = ChatHistoryAdapter.class.getSimpleName();
	
	//item的类型
	private final int TYPE_LEFT_TEXT = 1 ;
	/**
	 * Received (left) message types are numbered 1 to 5. The sent (right) types below are the same
	 * kinds offset by 16, so TYPE_RIGHT_TEXT is 1 + 16 = 17.
	 */
	private final int TYPE_LEFT_FILE = 2 ;
	private final int TYPE_LEFT_IMAGE = 3 ;
	private final int TYPE_LEFT_LINK = 4 ;
	private final int TYPE_LEFT_VOICE = 5 ;
	
	private final int TYPE_RIGHT_TEXT = 17 ;
	private final int TYPE_RIGHT_FILE = 18 ;
	private final int TYPE_RIGHT_IMAGE = 19 ;
	private final int TYPE_RIGHT_LINK = 20 ;
	private final int TYPE_RIGHT_VOICE = 21 ;
	
	/**
	 * Returned for a null body, an unknown body type or an unknown direction. It yields an empty
	 * placeholder view that onBindViewHolder skips.
	 */
	private final int TYPE_UNDEFINED = 32 ;

	LinearLayout container ;
	
	/**
	 * Rows for the text function dialog, each a map with the single key "MSG_NAME". It is cleared
	 * and refilled on every showTextFunctionDialog call, and the SimpleAdapter in that dialog
	 * reads this same list.
	 */
	ArrayList<Map<String,Object>> functionItems =  new ArrayList<Map<String,Object>>();
	
	/**
	 * The caller's list is kept as given, not copied. It is typed List<Object>, but every read
	 * casts an entry to ChatMessage, so each entry must be a ChatMessage. prependMessages inserts
	 * into this same list.
	 */
	private List<Object> messages;

	int pendingCount = 0 ;

	TextView statusView ;
	
	ActivityHistory activity;
	
	/**
	 * Pixel widths derived from dp in the constructor; they bound the width of a voice bubble
	 * icon.
	 */
	private int minVoiceWidth ;
	private int maxVoiceWidth ;
	/**
	 * Fixed pixel width given to image message views on both sides.
	 */
	private int imageWidth ;
	
	/**
	 * Keeps the message list, activity, container and status view, then converts the three dp
	 * sizes to pixels for the current screen.
	 */
	public ChatHistoryAdapter(ActivityHistory activity, List<Object> messages, LinearLayout container, TextView statusView) {

		//WeakReference:弱引用(便于垃圾回收器回收和释放资源变量)
		this.messages = messages;
		this.activity =	(ActivityHistory) new WeakReference<ActivityHistory>(activity).get(); // get the activity object.
		this.container = container ;
		this.statusView = statusView ;
		
		// applyDimension scales dp by the display density. At density 2.0, 48 dp becomes 96 px, 40
		// dp becomes 80 px and 150 dp becomes 300 px, and the cast truncates any fraction.
		this.imageWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 48,	activity.getResources().getDisplayMetrics() );
		this.minVoiceWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40,	activity.getResources().getDisplayMetrics() );
		this.maxVoiceWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 150,	activity.getResources().getDisplayMetrics() );
	}


	/**
	 * Returns the first run of digits that is directly followed by ".html", or null when the url
	 * is null or empty or has no such run. For example, "x/12345.html?a=1" matches "12345.html"
	 * and yields "12345".
	 */
	private static String extractProductId(String url){
        String ret = null;
        if(!TextUtils.isEmpty(url)){
            String r = "([0-9]+)\\.html";
            Pattern pattern = Pattern.compile(r);
            Matcher matcher = pattern.matcher(url);
            // find() takes the first match only, and group() returns the whole match including
            // ".html".
            if(matcher.find()){
                ret = matcher.group();
            }
			if(!TextUtils.isEmpty(ret)){
				// The matched digits hold no '.', so cutting at the first '.' keeps exactly the
				// digit run.
				ret = ret.substring(0,ret.indexOf('.'));
				Logger2.info(TAG, "getProductId() >>> result is " + ret);
			}
        }
        return ret;
    }

	/**
	 * Shows the formatted time above a row unless DateUtils2.isCloseTime judges it close to the
	 * previous row's time. The row at position 0 always shows it. Both rows are cast to
	 * ChatMessage.
	 */
	private void bindDateHeader(int position,TextView headerTimeView){
		ChatMessage baseMessage = (ChatMessage) messages.get(position);
		// With no datetime it returns without touching the header view, so the view keeps the
		// visibility and text it already had.
		if(TextUtils.isEmpty(baseMessage.datetime)){
			return;
		}
		String datetime = baseMessage.datetime ;
		String lastTime = "";

		if(position != 0){
			ChatMessage baseMessage2 = (ChatMessage)messages.get(position - 1);
			// If the previous entry is null, lastTime stays empty and is still passed to
			// isCloseTime.
			if(baseMessage2 != null){
				lastTime = baseMessage2.datetime ;
			}
			if(DateUtils2.isCloseTime(lastTime, datetime)) {
				headerTimeView.setVisibility(View.GONE);
				headerTimeView.setText("");
			}else {
				headerTimeView.setVisibility(View.VISIBLE);
				headerTimeView.setText(DateUtils2.formatTime(baseMessage.datetime));
			}
		}else {
			headerTimeView.setVisibility(View.VISIBLE);
			headerTimeView.setText(DateUtils2.formatTime(baseMessage.datetime));
		}	
	}

	//===========================================ActivityImagePreview=========================================//
	//打开图片预览
	public static void openImagePreview(Context context,ActivityImagePreview.ImageInfo info,int pre, String sendOrRec){
		// Packs the image info, the start index, the send/receive marker and a "from" value of
		// "history" into the intent extras, then starts ActivityImagePreview from the given
		// context.
		Intent intent = new Intent(context, ActivityImagePreview.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("images",info);
		bundle.putInt("index", pre);
		bundle.putString("sendOrRec", sendOrRec);
		bundle.putString("from", "history");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	//停止动画,恢复语音图标
	static void stopAudioAnimation(ImageView voiceIcon, boolean left) {
		// Only acts after startAudioAnimation has put an AnimationDrawable on the icon. It stops
		// the frames, clears any view animation and restores the static third frame for the given
		// side.
		if (voiceIcon.getDrawable() instanceof AnimationDrawable) {
			int currImage = left ? R.drawable.jd_dongdong_sdk_audio_play_left_3 : R.drawable.jd_dongdong_sdk_audio_play_right_3;
			((AnimationDrawable) voiceIcon.getDrawable()).stop();
			voiceIcon.clearAnimation();
			voiceIcon.setImageResource(currImage);
		}
	}

	//播放语音
	static void onAudioClick(ChatHistoryAdapter adapter, View view, String url, boolean left, int currImage, ChatMessage message) {
		Logger2.info(TAG, "onAudioClick() ------>");
		// A new AudioPlayer is made on every call. HistoryAudioPlayListener gets the adapter, the
		// resting icon id, the side and the message. The view is cast to ImageView, so callers
		// must pass the voice icon.
		AudioPlayer player = new AudioPlayer();
		player.setOnPlayListener(new HistoryAudioPlayListener(adapter, currImage, left, message));
		player.play(url, (ImageView) view);
	}

	//开启旋转动画
	static void startRotateAnimation(ChatHistoryAdapter adapter, ImageView view) {
		// Loads the animation through the adapter's activity. The linear interpolator and the 1000
		// ms duration set here override the values from the resource.
		Animation animation = AnimationUtils.loadAnimation(adapter.activity, R.anim.jd_dongdong_sdk_infinite_anim);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1000);
		view.startAnimation(animation);
	}

	//文本消息的功能菜单
	static void showTextFunctionDialog(ChatHistoryAdapter adapter, String text) {
		// Each string from the text_history_function array becomes one row. SimpleAdapter maps the
		// "MSG_NAME" value onto the item's text view, and both listeners receive the dialog so
		// they can act on it.
		String[] functions = adapter.activity.getResources().getStringArray(R.array.text_history_function);
		adapter.functionItems.clear();
		for (String function : functions) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("MSG_NAME", function);
			adapter.functionItems.add(map);
		}
		Dialog dialog = DialogUtils2.createDialog(adapter.activity, R.layout.jd_dongdong_sdk_chat_text_function_dailog);
		dialog.setCanceledOnTouchOutside(true);
		// The cancel button listener gets the adapter and dialog. The item listener below also
		// gets the text the menu acts on.
		dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_btn).setOnClickListener(new TextFunctionCancelListener(adapter, dialog));
		ListView functionList = (ListView) dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_function);
		functionList.setAdapter(new SimpleAdapter(adapter.activity, adapter.functionItems, R.layout.jd_dongdong_sdk_chat_text_function_item,
				new String[]{"MSG_NAME"}, new int[]{R.id.jd_dongdong_sdk_tv_text_func_item_msg}));
		functionList.setOnItemClickListener(new TextFunctionItemClickListener(adapter, text, dialog));
		dialog.show();
	}

	//开启动画
	static void startAudioAnimation(ImageView voiceIcon, boolean left) {
		// Swaps in the frame animation for the given side before starting it. The cast assumes
		// both resources are AnimationDrawables.
		voiceIcon.setImageResource(left ? R.drawable.jd_dongdong_sdk_frame_audio_left_play_anim : R.drawable.jd_dongdong_sdk_frame_audio_right_play_anim);
		final AnimationDrawable animation = (AnimationDrawable) voiceIcon.getDrawable();
		animation.start();
	}

	private static CharSequence parseSmileys(String content){
		// The parameter is already a String, so this is true for any non-null content; null
		// content returns null, which setText shows as empty.
		if(content instanceof String){
			return SmileyManager.getInstance().insertSmileys((CharSequence) content);
		}
		return null;
	}

	//选择语音播放模式(扬声器/听筒)
	static void showAudioModeDialog(ChatHistoryAdapter adapter, View view, String url, boolean left, int currImage, ChatMessage message) {
		// Offers speaker and headset playback. Both listeners receive the dialog plus the same
		// view, URL, side, icon id and message that onAudioClick needs.
		Dialog dialog = DialogUtils2.createDialog(adapter.activity, R.layout.jd_dongdong_sdk_audio_play_mode_dailog);
		dialog.setCanceledOnTouchOutside(true);
		TextView speakerView = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_audio_mode_speaker_btn);
		TextView headsetView = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_audio_mode_headset_btn);
		speakerView.setOnClickListener(new SpeakerModeClickListener(adapter, dialog, view, url, left, currImage, message));
		headsetView.setOnClickListener(new HeadsetModeClickListener(adapter, dialog, view, url, left, currImage, message));
		dialog.show();
	}

	//在列表顶来添加一组历史消息
	public final void prependMessages(List<ChatMessage> messages){
		// Inserts the batch at index 0 in the order given, ahead of the existing entries.
		// notifyDataSetChanged rebinds every row, so date headers are recomputed against their new
		// neighbours.
		this.messages.addAll(0, messages);
		notifyDataSetChanged();
	}


	//信息的大小;
	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return messages != null ? messages.size() : 0;
	}

	//item的id
	@Override
	public long getItemId(int position) {
		// Ids are positions, so after prependMessages the same message has a different id.
		return position;
	}

	//返回item的视图类型;
	@Override
	public int getItemViewType(int position) {
		// Chooses the type from msg_direction and body.type. body.type must not be null, because a
		// switch on a null String throws NullPointerException. For example, a SEND message of type
		// "voice" sets flag 3 and returns TYPE_RIGHT_VOICE (21).
		ChatMessage message = (ChatMessage) this.messages.get(position);
		//body的实例;
		TcpChatMessageBody body = message.body ;

		if(EnumMessageDirection.SEND == message.msg_direction){
			if (body == null) {
				Logger2.debug(TAG, "getItemViewType(int position) >>> TcpUpAsk.body is null");
				return TYPE_UNDEFINED ;
			}
			Logger2.debug(TAG, "getItemViewType() >>> right, position : " + position +", type : " + body.type );
			// Stays -1 for an unrecognised type, which reaches the default branch and then falls
			// through to TYPE_UNDEFINED at the end.
			int flag = -1 ;
			switch (body.type) {
				case "text" :
					flag = 0 ;
					break;
				case "image" :
					flag = 1 ;
					break ;
				case "file" :
					flag = 2 ;
					break ;
				case "voice" :
					flag = 3 ;
					break ;
				case "link" :
					flag = 4 ;
					break ;
			}
			switch (flag) {
				case 0 :
					return TYPE_RIGHT_TEXT ;
				case 1 :
					return TYPE_RIGHT_IMAGE ;
				case 2 :
					return TYPE_RIGHT_FILE ;
				case 3 :
					return TYPE_RIGHT_VOICE ;
				case 4 :
					return TYPE_RIGHT_LINK ;
				default :
					break;
			}
		}else if(EnumMessageDirection.RECEIVER == message.msg_direction){//左边消息
			if (body == null) {
				Logger2.debug(TAG, "getItemViewType(int position) >>> TcpDownAnswer.body is null");
				return TYPE_UNDEFINED ;
			}
			Logger2.debug(TAG, "getItemViewType() >>> left, position:" + position +", type:" + body.type );

			switch (body.type) {
				case "text":
					return TYPE_LEFT_TEXT;
				case "image":
					return TYPE_LEFT_IMAGE ;
				case "file":
					return TYPE_LEFT_FILE ;
				case "voice":
					return TYPE_LEFT_VOICE ;
				case "link":
					return TYPE_LEFT_LINK ;
				default:
					break;
			}
		}
		return TYPE_UNDEFINED ;
	}
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		Logger2.info(TAG, "onBindViewHolder() >>> position is " + position);
		if(holder.getItemViewType() == TYPE_UNDEFINED){
			Logger2.debug(TAG, "onBindViewHolder() >>> item type is undefined");
			return ;
		}
		
		if (messages == null || messages.size() == 0) {
			Logger2.debug(TAG, "onBindViewHolder() >>> mItems is null or size is zero");
			return;
		}

		ChatMessage baseMessage = (ChatMessage)messages.get(position);
		if(baseMessage == null){
			return ;	
		}
		Logger2.debug(TAG, "onBindViewHolder() >>> item is " + baseMessage);

		if(baseMessage.msg_direction == EnumMessageDirection.SEND){//右边消息
			Logger2.debug(TAG, "onBindViewHolder() >>> baseMessage instanceof TcpUpAsk");
			
			TcpChatMessageBody body = baseMessage.body;
			if(body == null){
				Logger2.debug(TAG, "onBindViewHolder() >>>  body == null");
				return ;
			}
			
			// Every sent row uses the current user's avatar, stored under "m_user_avatar" plus the
			// session pin. When it is empty the avatar view is left unchanged.
			final String  avatar = PreferenceStore.getInstance().getString("m_user_avatar" + UserSession.getInstance().pin);//当前用户头像
			if(holder instanceof RightTextViewHolder){
				Logger2.debug(TAG, "onBindViewHolder() >>> holder instanceof RightTextRecyclerViewHolder");
				
				RightTextViewHolder vh = (RightTextViewHolder) holder ;
				/* 头像背景 */
				if(!TextUtils.isEmpty(avatar)){
					vh.avatar.setImageURI(Uri.parse(avatar));
				}
				
				//日期的显示;
				bindDateHeader(position, vh.timeView);
				
				vh.contentView.setVisibility(View.VISIBLE);
				if(body.content != null){
					// Removes every occurrence of the eva_pre string, trims, then replaces smiley
					// codes. Linkify runs after setText so web URLs in the final text become
					// links; any exception it throws is printed and ignored.
					String content = body.content.replace(activity.getResources().getString(R.string.eva_pre), "").trim().toString();
					CharSequence contentSmiley = parseSmileys(content);
					
					vh.contentView.setText(contentSmiley) ;
					try {
						Linkify.addLinks(vh.contentView, Linkify.WEB_URLS);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// The long-click listener gets the raw body, while the received-text listener
					// gets the smiley-expanded text.
					vh.contentView.setOnLongClickListener(new RightTextLongClickListener(this, body));
				}
				
			}else if(holder instanceof RightImageViewHolder){
				Logger2.debug(TAG, "onBindViewHolder() >>> holder instanceof RightImageRecyclerViewHolder");
				
				RightImageViewHolder vh = (RightImageViewHolder) holder ;
				
				if (!TextUtils.isEmpty(avatar)) {
					vh.avatar.setImageURI(Uri.parse(avatar));
				}
				
				bindDateHeader(position, vh.timeView);
				
				vh.image.setVisibility(View.VISIBLE) ;
				
				// Only the width is forced to imageWidth; the height stays as the layout defines
				// it.
				ViewGroup.LayoutParams layoutParams = vh.image.getLayoutParams();
				layoutParams.width = imageWidth ;
				vh.image.setLayoutParams(layoutParams);
				
				//如果是Gif的,就加载GifUrl;
				if (body.url != null) {
					if(body.url.endsWith(".gif")){
						Logger2.debug(TAG, "------ handleRightImageMsg(), thumbnailPath: " + body.url +" ------");
						ImageLoader.displayImage( activity,  body.url, vh.image, R.drawable.jd_dongdong_sdk_default_download_icon);
					}else{
						Logger2.debug(TAG, "------ handleRightImageMsg(), thumbnailPath: " + body.url +" ------");
						ImageLoader.displayImage(activity, body.url,vh.image,R.drawable.jd_dongdong_sdk_default_download_icon);
					}
				}
				
				vh.image.setOnClickListener(new RightImageClickListener(this, body, baseMessage));
				
			}else if(holder instanceof RightVoiceViewHolder){
				Logger2.debug(TAG, "onBindViewHolder() >>> holder instanceof RightVoiceRecyclerViewHolder");
				
				RightVoiceViewHolder vh = (RightVoiceViewHolder) holder ;
				
				if(!TextUtils.isEmpty(avatar)){
					vh.avatar.setImageURI(Uri.parse(avatar));
				}
				
				bindDateHeader(position, vh.timeView);
				
				//--------------------VoiceImageView------------
				vh.durationView.setVisibility(View.VISIBLE) ;
				// Shows the duration followed by a '"' mark, so 5 appears as 5".
				vh.durationView.setText((body.duration )+  "\"");
				int currImage = R.drawable.jd_dongdong_sdk_audio_play_right_3;
				vh.voiceIcon.setImageResource(currImage);
				vh.wrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);
				vh.wrapper.setVisibility(View.VISIBLE) ;
				
				// FIT_END keeps the icon at the right edge of the widened sent bubble; received
				// bubbles use FIT_START.
				vh.voiceIcon.setScaleType(ImageView.ScaleType.FIT_END);
				vh.voiceIcon.setAdjustViewBounds(false) ;
				ViewGroup.LayoutParams layoutParams = vh.voiceIcon.getLayoutParams();
				// Width grows linearly from minVoiceWidth by one tenth of the range per unit of
				// duration and is capped at maxVoiceWidth. At density 2.0 (80 to 300 px), a
				// duration of 5 gives 80 + 0.5 × 220 = 190 px, and 10 or more gives 300 px.
				layoutParams.width = (int)Math.min(maxVoiceWidth, minVoiceWidth + body.duration*1.0f/10*(maxVoiceWidth - minVoiceWidth)) ;

				vh.voiceIcon.setLayoutParams(layoutParams);
				vh.voiceIcon.setVisibility(View.VISIBLE);
				
				final ImageView vi = vh.voiceIcon ;
				final View view = vh.voiceIcon ;
				// When a recycled row shows a message still marked as playing, the frame animation
				// is restarted and RightAudioAnimationTask is posted to run after 1000 ms with the
				// message and icon.
				if(baseMessage.isAudioPlaying){
					startAudioAnimation(vh.voiceIcon, false) ;
					
					view.postDelayed(new RightAudioAnimationTask(this, baseMessage, vi, view), 1000);
				}
				
				final String url = body.url ;
				
				/*-----------------------语音图标事件----------------------------*/
				vh.voiceIcon.setOnClickListener( new RightVoiceClickListener(this,url,currImage,baseMessage));
				vh.voiceIcon.setOnLongClickListener( new RightVoiceLongClickListener(this,url,currImage,baseMessage));
			} else if(holder instanceof RightLinkViewHolder){//右边链接
				Logger2.debug(TAG, "onBindViewHolder() >>> holder instanceof RightLinkRecyclerViewHolder");
				RightLinkViewHolder vh = (RightLinkViewHolder) holder;
				if(!TextUtils.isEmpty(avatar)){
					vh.avatar.setImageURI(Uri.parse(avatar));
				}
				bindDateHeader(position,vh.timeView);

				vh.linkImage.setVisibility(View.VISIBLE);
				// The value is the digit string from extractProductId, or null when the URL has no
				// "digits.html" part; it is handed to the click listener together with the body.
				String linkImageUrl = extractProductId(body.url);
				vh.linkImage.setOnClickListener(new RightLinkClickListener(this, linkImageUrl, body));
				vh.linkTitle.setText(body.title);
				vh.linkDesc.setText(body.desc);
			}
			
		}else if(baseMessage.msg_direction == EnumMessageDirection.RECEIVER){//左边消息
			Logger2.debug(TAG, "onBindViewHolder() >>> baseMessage instanceof TcpDownAnswer");
			TcpChatMessageBody body = baseMessage.body;
			if(body == null){
				Logger2.debug(TAG, "onBindViewHolder() >>> body == null");
				return ;
			}

			// body.chatinfo must be non-null here. Its venderId and the current pin are used to
			// look up a LastMessage entry on every bind of a received row, and that entry's avatar
			// becomes the vendor head.
			String entryId = body.chatinfo.venderId;
			Object item = LastMessageDao.getInst().findChatListItem(UserSession.getInstance().pin, entryId);
			String venderHead = null;
			if (item != null && item instanceof LastMessage) {
				LastMessage chatListItem = (LastMessage) item;
				 venderHead = chatListItem.avatar;
			}
			if(holder instanceof LeftTextViewHolder){
				Logger2.debug(TAG, "onBindViewHolder() >>> holder instanceof LeftTextRecyclerViewHolder");
				
				LeftTextViewHolder vh = (LeftTextViewHolder) holder ;
				
				if (!TextUtils.isEmpty(venderHead)) {
					vh.avatar.setImageURI(Uri.parse(venderHead));
				}else{
					// With no vendor avatar, an android.resource URI built from the package name
					// and the drawable id shows the default waiter head.
					vh.avatar.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_waiter_head));
				}
				bindDateHeader(position, vh.timeView);
				
				//正常消息
				if(body.content != null){
					String content = body.content.replace(activity.getResources().getString(R.string.eva_pre), "").trim().toString();
					CharSequence contentSmiley = parseSmileys(content);
					
					vh.contentView.setVisibility(View.VISIBLE) ;
					vh.contentView.setText(contentSmiley) ;
					try {
						Linkify.addLinks(vh.contentView, Linkify.WEB_URLS);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					//文本消息长按
					vh.contentView.setOnLongClickListener(new LeftTextLongClickListener(this, contentSmiley));
				}
			}else if(holder instanceof LeftImageViewHolder){
				Logger2.debug(TAG, "onBindViewHolder() >>> holder instanceof LeftImageRecyclerViewHolder");
				
				LeftImageViewHolder vh = (LeftImageViewHolder) holder ;
				
				if (!TextUtils.isEmpty(venderHead)) {
					vh.avatar.setImageURI(Uri.parse(venderHead));
				}else{
					vh.avatar.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_waiter_head));
				}
				
				bindDateHeader(position, vh.timeView);

				vh.image.setVisibility(View.VISIBLE) ;
				
				ViewGroup.LayoutParams layoutParams = vh.image.getLayoutParams();
				layoutParams.width = imageWidth ;
				vh.image.setLayoutParams(layoutParams);

				//如果是Gif的,就加载GifUrl;
				if (body.url != null) {
					if(body.url.endsWith(".gif")){
						// For GIFs a new drawee controller is built from the URL and the view's
						// current controller and set on the view. Other URLs go through
						// TBitmapUploader.splitUrl with 200 and 200 to get a thumbnail address.
						String gifUrl = body.url ;			
						com.facebook.drawee.a.a controller = ((com.facebook.drawee.backends.pipeline.c) ((com.facebook.drawee.backends.pipeline.c) com.facebook.drawee.backends.pipeline.a.a()
								.a(Uri.parse(gifUrl)).a(vh.image.getController())).a(true)).h();
						vh.image.setController(controller);
					}else{
						String thumbnailPath = TBitmapUploader.splitUrl(body.url, 200, 200,null);
						vh.image.setImageURI(Uri.parse(thumbnailPath));
					}
				}
				
				//单击图片
				vh.image.setOnClickListener(new LeftImageClickListener(this, body, baseMessage));
				
			}else if(holder instanceof LeftFileViewHolder){
				Logger2.debug(TAG, "onBindViewHolder() >>> holder instanceof LeftFileRecyclerViewHolder");
				
				LeftFileViewHolder vh = (LeftFileViewHolder) holder ;
				
				if (!TextUtils.isEmpty(venderHead)) {
					vh.avatar.setImageURI(Uri.parse(venderHead));
				}else{
					vh.avatar.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_waiter_head));
				}
				
				bindDateHeader(position, vh.timeView);
				
				final String url = body.url ;

				// Maps the numeric code from FileUtils2.getFileType to an icon: 2 excel, 3 exe, 4
				// image, 5 music, 6 ppt, 7 txt, 8 word, 9 zip; any other code keeps the undefined
				// icon.
				int suffix = FileUtils2.getFileType(baseMessage.body.name) ;
				
				int currImageId = R.drawable.jd_dongdong_sdk_file_undefine;
				
				switch (suffix) {
				case 2:
					currImageId = R.drawable.jd_dongdong_sdk_file_excel;
					break;

				case 8:
					currImageId = R.drawable.jd_dongdong_sdk_file_word;
					break;
				case 6:
					currImageId = R.drawable.jd_dongdong_sdk_file_ppt;
					break;
				case 7:
					currImageId = R.drawable.jd_dongdong_sdk_file_txt;
					break;
				case 5:
					currImageId = R.drawable.jd_dongdong_sdk_file_music;
					break;
				case 9:
					currImageId = R.drawable.jd_dongdong_sdk_file_zip;
					break;
				case 3:
					currImageId = R.drawable.jd_dongdong_sdk_file_exe;
					break;
				case 4:
					currImageId = R.drawable.jd_dongdong_sdk_file_image;
					break;
				default:
					currImageId = R.drawable.jd_dongdong_sdk_file_undefine;
					break;
				}
				
				vh.fileIcon.setImageResource(currImageId);
				vh.fileNameView.setText(baseMessage.body.name) ;
				
				// The size line is shown only for a positive byte count.
				if(baseMessage.body.size > 0){
					vh.fileSizeView.setVisibility(View.VISIBLE) ;
					vh.fileSizeView.setText(FileUtils2.formatFileSize(baseMessage.body.size));
				}else{
					vh.fileSizeView.setVisibility(View.GONE) ;
				}
				
				//单击文件
				vh.fileContainer.setOnClickListener(new LeftFileClickListener(this, url));
				
			}else if(holder instanceof LeftVoiceViewHolder){
				Logger2.debug(TAG, "onBindViewHolder() >>> holder instanceof LeftVoiceRecyclerViewHolder");
				
				LeftVoiceViewHolder vh = (LeftVoiceViewHolder) holder ;
				
				if (!TextUtils.isEmpty(venderHead)) {
					vh.avatar.setImageURI(Uri.parse(venderHead));
				}else{
					vh.avatar.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_waiter_head));
				}
				
				bindDateHeader(position, vh.timeView);
				
				//--------------------VoiceImageView------------

				vh.durationView.setVisibility(View.VISIBLE) ;
				vh.durationView.setText(String.valueOf(body.duration) +  "\"");
				
				int currImage = R.drawable.jd_dongdong_sdk_audio_play_left_3;
				vh.voiceIcon.setImageResource(currImage);
				vh.wrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
				vh.wrapper.setVisibility(View.VISIBLE);
				
				vh.voiceIcon.setScaleType(ImageView.ScaleType.FIT_START);
				vh.voiceIcon.setAdjustViewBounds(false) ;
				ViewGroup.LayoutParams layoutParams = vh.voiceIcon.getLayoutParams();
				// Same width formula as the sent voice row: 80 px at duration 0, rising to the 300
				// px cap at duration 10 on a density 2.0 screen.
				layoutParams.width = (int)Math.min(maxVoiceWidth, minVoiceWidth + body.duration*1.0f/10*(maxVoiceWidth - minVoiceWidth)) ;
				vh.voiceIcon.setLayoutParams(layoutParams);
				vh.voiceIcon.setVisibility(View.VISIBLE) ;
				
				final ImageView vi = vh.voiceIcon ;
				final View view = vh.voiceIcon ;
				if(baseMessage.isAudioPlaying){
					startAudioAnimation(vh.voiceIcon, true);
					// Restores the playing animation for a received voice row and schedules
					// LeftAudioAnimationTask after 1000 ms, as on the sent side.
					view.postDelayed(new LeftAudioAnimationTask(this, baseMessage, vi, view), 1000);
				}
				final String url = body.url ;

				vh.voiceIcon.setOnClickListener(new LeftVoiceClickListener(this, url, currImage, baseMessage));
				vh.voiceIcon.setOnLongClickListener(new LeftVoiceLongClickListener(this, url, currImage, baseMessage));
				
			}else if(holder instanceof LeftLinkViewHolder){//左边链接
				Logger2.debug(TAG, "onBindViewHolder() >>> holder instanceof LeftLinkRecyclerViewHolder");
				LeftLinkViewHolder vh = (LeftLinkViewHolder) holder;
				if(!TextUtils.isEmpty(venderHead)){
					vh.avatar.setImageURI(Uri.parse(venderHead));
				}else{
					vh.avatar.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_waiter_head));
				}
				bindDateHeader(position,vh.timeView);

				String imageLink = extractProductId(body.url);
				// Unlike the sent link row, the link image's visibility is not set here, so it
				// keeps the layout's value.
				vh.linkImage.setOnClickListener(new LeftLinkClickListener(this, imageLink, body));
				vh.linkTitle.setText(body.title);
				vh.linkDesc.setText(body.desc);

			}
		}
	}

	/**
	 * Holds the views of a received link row. Received holders look up the vendor_head avatar id,
	 * and sent holders look up user_head.
	 */
	public final class LeftLinkViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView avatar;
		public TextView timeView ;
		public SimpleDraweeView linkImage;
		public TextView linkTitle;
		public TextView linkDesc;

		public LeftLinkViewHolder(View v) {
			super(v);
			Logger2.debug(TAG, "LeftLinkRecyclerViewHolder() >>>");
			avatar = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_vender_head);
			timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_msg_time);
			linkImage = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_link_image);
			linkTitle = (TextView) v.findViewById(R.id.jd_dongdong_sdk_link_title);
			linkDesc = (TextView) v.findViewById(R.id.jd_dongdong_sdk_link_desc);
		}
	}

	public final class RightLinkViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView avatar;
		public TextView timeView ;
		public SimpleDraweeView linkImage;
		public TextView linkTitle;
		public TextView linkDesc;

		public RightLinkViewHolder(View v) {
			super(v);
			Logger2.debug(TAG, "RightLinkRecyclerViewHolder() >>>");
			avatar = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_user_head);
			timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_msg_time);
			linkImage = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_link_image);
			linkTitle = (TextView) v.findViewById(R.id.jd_dongdong_sdk_link_title);
			linkDesc = (TextView) v.findViewById(R.id.jd_dongdong_sdk_link_desc);
		}
	}
	
	/**
	 * Some fields are private, but the enclosing adapter can still read them in onBindViewHolder
	 * because Java lets an outer class access its inner class's private members.
	 */
	public final class LeftFileViewHolder extends RecyclerView.ViewHolder  {
		public SimpleDraweeView avatar;
		public TextView timeView ;
		private LinearLayout fileContainer ;
		public ImageView fileIcon;
		private TextView fileNameView;
		private TextView fileSizeView;
		
		public LeftFileViewHolder(View v) {
			super(v);
			Logger2.debug(TAG, "LeftFileRecyclerViewHolder() >>>");
			avatar = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_vender_head);
			timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_msg_time);
			fileContainer = (LinearLayout) v.findViewById(R.id.jd_dongdong_sdk_file_lin);
			fileIcon = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_file_image);
			fileNameView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_file_name);
			fileSizeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_file_size);
		}

	}
	
	/**
	 * The image here is a SimpleDraweeView, so onBindViewHolder can give it a URI or a drawee
	 * controller directly.
	 */
	public final class LeftImageViewHolder extends RecyclerView.ViewHolder {
		
		public SimpleDraweeView avatar;
		public TextView timeView ;
		public SimpleDraweeView image;
		
		public LeftImageViewHolder(View v) {
			super(v);
			Logger2.debug(TAG, "LeftImageRecyclerViewHolder() >>>");
			
			avatar = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_vender_head);
			timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_msg_time);
			image = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
		}

	}

	public final class LeftTextViewHolder extends RecyclerView.ViewHolder {
		
		public SimpleDraweeView avatar;
		public TextView timeView ;
		public TextView contentView;
		public ImageView smileyView;
		public TextView identifyView;
		
		public LeftTextViewHolder(View v) {
			super(v);
			Logger2.debug(TAG, "LeftTextRecyclerViewHolder() >>>");
			avatar = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_vender_head);
			timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_msg_time);
			contentView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_common_text);
			smileyView = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_smiley_text);
			identifyView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_identify_text);
		}
	}
	
	
	public final class RightImageViewHolder extends RecyclerView.ViewHolder {
		
		public SimpleDraweeView avatar;
		public TextView timeView ;
		/**
		 * The sent image is a plain ImageView, which is why it is filled through ImageLoader
		 * instead of setImageURI.
		 */
		public ImageView image ;
		
		public RightImageViewHolder(View v) {
			super(v);
			Logger2.debug(TAG, "RightImageRecyclerViewHolder() >>>");
			avatar = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_user_head);
			timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_msg_time);
			image = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
		}

	}
	
	public final class RightTextViewHolder extends RecyclerView.ViewHolder {
		
		public SimpleDraweeView avatar;
		public TextView timeView ;
		public TextView contentView;
		public ImageView smileyView;
		
		public RightTextViewHolder(View v) {
			super(v);
			Logger2.debug(TAG, " RightTextRecyclerViewHolder() >>>");
			avatar = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_user_head);
			timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_msg_time);
			contentView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_common_text);
			smileyView = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_smiley_text);
		}
	}
	
	/**
	 * Wraps a bare View for TYPE_UNDEFINED and TYPE_RIGHT_FILE rows. None of the holder checks in
	 * onBindViewHolder match it, so these rows stay blank.
	 */
	public final class UndefinedViewHolder extends RecyclerView.ViewHolder { 
		public UndefinedViewHolder(View v) {
			super(v);
		}
		
	}
	
	public final class RightVoiceViewHolder extends RecyclerView.ViewHolder {
		
		public SimpleDraweeView avatar;
		public TextView timeView ;
		public TextView durationView;
		public ImageView  voiceIcon ;
		
		public FrameLayout overlay ;
		public RelativeLayout wrapper;
		
		/**
		 * wrapper gets the sent-bubble background during binding; voiceIcon takes the
		 * duration-based width.
		 */
		public RightVoiceViewHolder(View v) {
			super(v);
			Logger2.debug(TAG, "RightVoiceRecyclerViewHolder() >>>");
			avatar = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_user_head);
			timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_msg_time);
			
			durationView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
			voiceIcon = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
			overlay = (FrameLayout) v.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
			wrapper = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
		}
	}

	public final class LeftVoiceViewHolder extends RecyclerView.ViewHolder {
		
		public SimpleDraweeView avatar;
		public TextView timeView ;
		public TextView durationView ;
		public ImageView voiceIcon ;
		
		public FrameLayout overlay ;
		public RelativeLayout wrapper;
		
		/**
		 * Same view ids as the sent voice holder except the avatar, which uses the vendor head id.
		 */
		public LeftVoiceViewHolder(View v) {
			super(v);
			Logger2.debug(TAG, "LeftVoiceRecyclerViewHolder() >>>");
		
			avatar = (SimpleDraweeView) v.findViewById(R.id.jd_dongdong_sdk_vender_head);
			timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_msg_time);
			durationView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
			voiceIcon = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
			
			overlay = (FrameLayout) v.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
			wrapper = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
		}
	}
	//返回item信息;
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,	int viewType) {
		
		// Every value getItemViewType can return has a case here; any other value would leave
		// holder null. Layouts are inflated with attachToRoot false because RecyclerView adds the
		// view itself.
		Logger2.debug(TAG, "onCreateViewHolder() >>>");
		RecyclerView.ViewHolder holder = null ;
		View v = null ;
		
		switch (viewType) {
		
		/*================================左边消息==============================*/
		case TYPE_LEFT_TEXT :
			v =  LayoutInflater.from(parent.getContext() ).inflate(R.layout.jd_dongdong_sdk_chat_text_left_layout, parent, false);
			holder =  new LeftTextViewHolder(v) ;
			break;
		case TYPE_LEFT_IMAGE :
			v =  LayoutInflater.from(parent.getContext() ).inflate(R.layout.jd_dongdong_sdk_chat_image_left_layout, parent, false);
			holder =  new LeftImageViewHolder(v) ;
			break;
		case TYPE_LEFT_FILE :
			v =  LayoutInflater.from(parent.getContext() ).inflate(R.layout.jd_dongdong_sdk_chat_file_left_layout, parent, false);
			holder =  new LeftFileViewHolder(v) ;
			break;
		case TYPE_LEFT_VOICE :
			v =  LayoutInflater.from(parent.getContext() ).inflate(R.layout.jd_dongdong_sdk_chat_voice_left_layout, parent, false);
			holder =  new LeftVoiceViewHolder(v) ;
			break;
		case TYPE_LEFT_LINK:
			v = LayoutInflater.from(parent.getContext() ).inflate(R.layout.jd_dongdong_sdk_chat_link_left_layout,parent,false);
			holder = new LeftLinkViewHolder(v);
			break;
		
			/*================================右边消息==============================*/
		case TYPE_RIGHT_TEXT :
			v =  LayoutInflater.from(parent.getContext() ).inflate(R.layout.jd_dongdong_sdk_chat_text_right_layout, parent, false); 
			holder =  new RightTextViewHolder(v) ;
			break;
		case TYPE_RIGHT_IMAGE :
			v =  LayoutInflater.from(parent.getContext() ).inflate(R.layout.jd_dongdong_sdk_chat_image_right_layout, parent, false);
			holder =  new RightImageViewHolder(v) ;
			break;
		case TYPE_RIGHT_FILE :
			// Sent file messages get an empty View built on the activity instead of an inflated
			// layout.
			holder = new UndefinedViewHolder(new View(activity));
			break;
		case TYPE_RIGHT_VOICE :
			v =  LayoutInflater.from(parent.getContext() ).inflate(R.layout.jd_dongdong_sdk_chat_voice_right_layout, parent, false);
			holder =  new RightVoiceViewHolder(v) ;
			break;
		case TYPE_RIGHT_LINK:
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_dongdong_sdk_chat_link_right_layout,parent,false);
			holder = new RightLinkViewHolder(v);
			break;
		case TYPE_UNDEFINED :
			// Undefined rows get an empty View, and onBindViewHolder returns at once for them.
			View view = new View(activity);
			holder = new UndefinedViewHolder(view);
			break;
		}

		return holder ;
	}
}
