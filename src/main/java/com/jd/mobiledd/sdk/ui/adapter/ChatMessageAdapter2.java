/*
 * Shows a chat conversation in a RecyclerView and drives the state of its rows. getItemViewType
 * maps each message to one of twelve row kinds using msg_direction and body.type.
 * onCreateViewHolder inflates the matching layout into a holder, and onBindViewHolder fills it:
 * date header, avatar, body content, delete checkbox and, for sent rows, send status. The messages
 * list and the selectedIds list are shared with the activity and read on every bind. Image uploads
 * start from the bind path and voice uploads from uploadVoice; nested listener and runnable
 * classes call back through the static helpers here to resend, play audio or stop animations.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ThreadPool.ImageTaskExecutor;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.http.protocol.TFileUploader;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.activity.ActivityChattingEdit;
import com.jd.mobiledd.sdk.ui.audio.LocalAudioPlayer;
import com.jd.mobiledd.sdk.ui.audio.RemoteAudioPlayer;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;
import com.jd.mobiledd.sdk.utils.SmileyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RecyclerView adapter over a list of ChatMessage objects plus one optional loading row at the
 * end. Left layouts are used for received messages and right layouts for sent ones.
 */
public class ChatMessageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    final static String TAG = ChatMessageAdapter2.class.getSimpleName();
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder. Each code
     * picks one layout and one holder class.
     */
    private final static int LINK_LEFT = 0;
    private final static int LINK_RIGHT = 1;
    private final static int TEXT_LEFT = 2;
    private final static int TEXT_RIGHT = 3;
    private final static int FILE_LEFT = 4;
    private final static int IMAGE_LEFT = 5;
    private final static int IMAGE_RIGHT = 6;
    private final static int VOICE_LEFT = 7;
    private final static int VOICE_RIGHT = 8;

    /**
     * Codes 9 and 10 are the two evaluation rows. Code 11 is the loading row at index
     * messages.size(), which exists only while loadMoreEnabled is true.
     */
    private final static int MESSAGE_EVA_LEFT = 9;
    private final static int MESSAGE_EVA_RIGHT = 10;
    private final static int LOAD_MORE = 11;

    /**
     * Kept so callers and the nested helper classes can reach the list view that hosts this
     * adapter.
     */
    RecyclerView recyclerView;
    /**
     * Used for resources, the application context, starting link intents, building dialogs,
     * creating LocalAudioPlayer and posting work with runOnUiThread.
     */
    ActivityChattingEdit activity;

    private AdapterListener listener;
    private MessageSettings chatUiManager;
    /**
     * Adds one extra item to getItemCount while true. disableLoadMore turns it off and nothing
     * shown turns it back on.
     */
    private boolean loadMoreEnabled = true;


    /**
     * 数据源，其中的每一条消息按顺序显示
     */
    List<Object> messages = null;
    /**
     * Ids of messages whose delete checkbox is ticked. bindCheckBox reads it so a recycled row
     * shows the right checked state for its new message.
     */
    ArrayList<String> selectedIds;
    private LayoutInflater inflater;
    /**
     * Foreground drawn over a sent image or voice bubble while its upload is in progress.
     * handleSendMsgState3 clears it when the message is not an image.
     */
    private Drawable overlayDrawable;
    /**
     * Pixel width forced on image thumbnails. It is set once from 48dp at construction, so later
     * density changes are not picked up.
     */
    private int imageWidth;
    /**
     * Lower and upper pixel bounds for the voice bubble width. Bubbles grow linearly between them
     * with message duration.
     */
    private int minAudioWidth;
    private int maxAudioWidth;


    public ChatMessageAdapter2(ActivityChattingEdit activity, RecyclerView recyclerView, List<Object> messages, ArrayList<String> selectedIds) {
        this.activity = new WeakReference<ActivityChattingEdit>(activity).get();
        chatUiManager = MessageSettings.getInstance();
        this.recyclerView = recyclerView;
        this.messages = messages;
        this.selectedIds = selectedIds;
        // Built from the application context, not the activity, so inflated rows use the
        // application theme.
        this.inflater = LayoutInflater.from(this.activity.getApplicationContext());
        this.overlayDrawable = this.activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_overlay);

        // Converts dp to pixels with the current display density. At density 2.0, 48dp gives 96px,
        // 40dp gives 80px and 150dp gives 300px; the cast to int truncates any fraction.
        imageWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48.0f, this.activity.getResources().getDisplayMetrics());
        minAudioWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40.0f, this.activity.getResources().getDisplayMetrics());
        maxAudioWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 150.0f, this.activity.getResources().getDisplayMetrics());
    }

    /**
     * Passing false for attachToRoot lets the parent's layout params be used while leaving it to
     * RecyclerView to add the view itself.
     */
    private View inflateView(int resId,ViewGroup parent){
        return inflater.inflate(resId,parent,false);
    }

    /**
     * 从链接地址获得商品ID
     *
     */
    private static String extractProductId(String urlSrc) {
        // Returns the digits just before the first ".html" in the URL, or null when the URL is
        // empty or has no such match.
        String productId = null;
        if (!TextUtils.isEmpty(urlSrc)) {

            String regEx = "([0-9]+)\\.html";
            Matcher mc = Pattern.compile(regEx).matcher(urlSrc);

            // find() returns the first match anywhere in the string, so only the first
            // "digits.html" occurrence counts.
            if (mc.find()) {
                productId = mc.group();
            }

            if (!TextUtils.isEmpty(productId)) {
                // Trims the matched group at its first dot. For a URL ending in "12345.html", the
                // group is "12345.html" and the result is "12345".
                productId = productId.substring(0, productId.indexOf('.'));
                Logger2.debug(TAG, "productId----: " + productId);
            }
        }
        return productId;

    }

    /**
     * Opens the URL with a generic VIEW intent in the browsable category. Any failure, such as no
     * app to handle the intent or a null URL, is caught and only printed.
     */
    private void openLinkUrl(String url) {
        try {
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 根据消息类型加载对应的布局
        RecyclerView.ViewHolder holder = null;
        // Each branch inflates a layout without attaching it, wraps it in the matching holder and
        // stores that holder as the view's tag.
        if(VOICE_LEFT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_voice_left_layout,parent);
            holder = new VoiceLeftViewHolder(convertView);
            convertView.setTag(holder);
        }else if(VOICE_RIGHT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_voice_right_layout,parent);
            holder = new VoiceRightViewHolder(convertView);
            convertView.setTag(holder);
        }else if(LINK_LEFT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_link_left_layout,parent);
            holder = new LinkLeftViewHolder(convertView);
            convertView.setTag(holder);
        }else if(LINK_RIGHT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_link_right_layout,parent);
            holder = new LinkRightViewHolder(convertView);
            convertView.setTag(holder);
        }else if(TEXT_LEFT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_text_left_layout,parent);
            holder = new TextLeftViewHolder(convertView);
            convertView.setTag(holder);
        }else if(TEXT_RIGHT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_text_right_layout,parent);
            holder = new TextRightViewHolder(convertView);
            convertView.setTag(holder);
        }else if(FILE_LEFT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_file_left_layout,parent);
            holder = new FileViewHolder(convertView);
            convertView.setTag(holder);
        }else if(IMAGE_LEFT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_image_left_layout,parent);
            holder = new ImageLeftViewHolder(convertView);
            convertView.setTag(holder);
        }else if(IMAGE_RIGHT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_image_right_layout,parent);
            holder = new ImageRightViewHolder(convertView);
            convertView.setTag(holder);
        }else if(MESSAGE_EVA_LEFT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_eva_left_layout,parent);
            holder = new EvaluateViewHolder(convertView);
            convertView.setTag(holder);
        }else if(MESSAGE_EVA_RIGHT == viewType){
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_eva_left_layout,parent);
            holder = new EvaluateViewHolder(convertView);
            convertView.setTag(holder);
        }else if(LOAD_MORE == viewType){
            // The loading row has no fields to bind, so an empty anonymous holder is enough.
            // onBindViewHolder returns early for its position.
            holder = new RecyclerView.ViewHolder(inflateView(R.layout.jd_dongdong_sdk_progress_item,parent)) {
            };
        }
        // A view type not listed above leaves holder null.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every element in messages is cast to ChatMessage. The list must hold only ChatMessage
        // objects at every position that gets bound; the extra load-more position binds nothing.
        if (position == messages.size()) return;
        // Every holder branch below reads chatMessage.body, so body must be non-null for each
        // bound message.
        ChatMessage chatMessage = (ChatMessage) (messages.get(position));

        if (holder instanceof LinkLeftViewHolder) {
            LinkLeftViewHolder mHolder = (LinkLeftViewHolder) holder;
            // needsDateHeader decides per row. This block repeats in each branch, and GONE is set
            // explicitly so a recycled row does not keep a header from its earlier message.
            if (needsDateHeader(chatMessage, position)) {
                mHolder.timeText.setVisibility(View.VISIBLE);
                mHolder.timeText.setText(DateUtils2.formatTime(chatMessage.datetime));
            } else {
                mHolder.timeText.setVisibility(View.GONE);
            }

            setLastMessageAvatar(chatMessage, mHolder.avatar);
            mHolder.leftLinkLayout.setVisibility(View.VISIBLE);

            // A product id is taken only from URLs containing "digits.html". Other links get a
            // plain browser-opening listener instead.
            String productIdLeft = extractProductId(chatMessage.body.url);

            // A new listener is set on every bind, replacing the one left on a recycled row.
            if (!TextUtils.isEmpty(productIdLeft)) {
                mHolder.leftLinkLayout.setOnClickListener(new LeftLinkClickListener2(this, productIdLeft));
            } else {
                final String linkUrlLeft = chatMessage.body.url;
                mHolder.leftLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLinkUrl(linkUrlLeft);
                    }
                });
            }

            mHolder.linkTitle.setText(chatMessage.body.title);
            mHolder.linkDesc.setText(chatMessage.body.desc);

            // An empty image URL falls back to a bundled drawable, addressed through an
            // android.resource URI built from the resource id.
            if (!TextUtils.isEmpty(chatMessage.body.image)) {
                mHolder.linkImage.setImageURI(Uri.parse(chatMessage.body.image));
            } else {
                mHolder.linkImage.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_waiter_head));
            }
            // bindCheckBox is called in every message branch, so each message row shows its delete
            // checkbox.
            bindCheckBox(mHolder.deleteCheckBox, chatMessage);

        } else if (holder instanceof LinkRightViewHolder) {
            LinkRightViewHolder mHolder = (LinkRightViewHolder) holder;
            if (needsDateHeader(chatMessage, position)) {
                mHolder.timeText.setVisibility(View.VISIBLE);
                mHolder.timeText.setText(DateUtils2.formatTime(chatMessage.datetime));
            } else {
                mHolder.timeText.setVisibility(View.GONE);
            }

            // Sent rows always show the local user's avatar, not one looked up per message.
            setUserAvatar(mHolder.avatar);
            mHolder.linkLayout.setVisibility(View.VISIBLE);
            String productIdRight = extractProductId(chatMessage.body.url);

            if (!TextUtils.isEmpty(productIdRight)) {
                mHolder.linkLayout.setOnClickListener(new RightLinkClickListener2(this, productIdRight));
            } else {
                final String linkUrlRight = chatMessage.body.url;
                mHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLinkUrl(linkUrlRight);
                    }
                });
            }

            mHolder.linkTitle.setText(chatMessage.body.title);
            mHolder.linkDesc.setText(chatMessage.body.desc);

            if (!TextUtils.isEmpty(chatMessage.body.image)) {
                mHolder.linkImage.setImageURI(Uri.parse(chatMessage.body.image));
            } else {
                mHolder.linkImage.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_waiter_head));
            }

            bindCheckBox(mHolder.deleteCheckBox, chatMessage);

            // Link rows pass null for the image views, so only the status button and the progress
            // bar react to send status.
            handleSendMsgState3(chatMessage, position, mHolder.sendStateButton, mHolder.sendingProgress,
                    null, null);

        } else if (holder instanceof TextLeftViewHolder) {
            TextLeftViewHolder mHolder = (TextLeftViewHolder) holder;
            if (needsDateHeader(chatMessage, position)) {
                mHolder.timeText.setVisibility(View.VISIBLE);
                mHolder.timeText.setText(DateUtils2.formatTime(chatMessage.datetime));
            } else {
                mHolder.timeText.setVisibility(View.GONE);
            }

            // Received rows look up the sender's avatar by the message's vendor id. That lookup
            // runs a DAO query on every bind.
            setLastMessageAvatar(chatMessage, mHolder.avatar);
            //  文字消息
            mHolder.textView.setVisibility(View.VISIBLE);
            mHolder.smileyView.setVisibility(View.GONE);

            //keyWordPrompt
            mHolder.identifyText.setVisibility(View.GONE);
            // keyWordPrompt takes precedence. urlPrompMap is shown only when keyWordPrompt is
            // empty and urlPrompMap is non-null; otherwise the label stays hidden.
            if (!TextUtils.isEmpty(chatMessage.body.keyWordPrompt)) {
                mHolder.identifyText.setVisibility(View.VISIBLE);
                mHolder.identifyText.setText(chatMessage.body.keyWordPrompt);
            }else if(chatMessage.body.urlPrompMap != null) {
                mHolder.identifyText.setVisibility(View.VISIBLE);
                mHolder.identifyText.setText(chatMessage.body.urlPrompMap);
            }

            // A body containing either emoticon marker is shown as a single image instead of text.
            // A null content would throw here.
            if (chatMessage.body.content.contains("#E-j")
                    || chatMessage.body.content.contains("#E-b")) {

                mHolder.textView.setVisibility(View.GONE);
                mHolder.smileyView.setVisibility(View.VISIBLE);

                int drawbleid = SmileyManager.getInstance().getIconForText(chatMessage.body.content);
                // -1 means SmileyManager has no icon for the text, so no image is set.
                if (drawbleid != -1) {
                    mHolder.smileyView.setImageResource(SmileyManager.getInstance().getIconForText(chatMessage.body.content));
                }
            } else {
                mHolder.textView.setVisibility(View.VISIBLE);
                mHolder.smileyView.setVisibility(View.GONE);

                // Inline smiley codes are replaced first, then web URLs are linkified on the
                // resulting text. Exceptions from Linkify are printed and the plain text stays.
                CharSequence sequence = parseSmileyText(chatMessage.body.content);
                mHolder.textView.setText(sequence);
                try {
                    // 官方正则设置为默认属性
                    Linkify.addLinks(mHolder.textView, Linkify.WEB_URLS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            bindCheckBox(mHolder.deleteCheckBox, chatMessage);

        } else if (holder instanceof TextRightViewHolder) {
            TextRightViewHolder mHolder = (TextRightViewHolder) holder;
            if (needsDateHeader(chatMessage, position)) {
                mHolder.timeText.setVisibility(View.VISIBLE);
                mHolder.timeText.setText(DateUtils2.formatTime(chatMessage.datetime));
            } else {
                mHolder.timeText.setVisibility(View.GONE);
            }

            setUserAvatar(mHolder.avatar);
            mHolder.textView.setVisibility(View.VISIBLE);
            mHolder.smileyView.setVisibility(View.GONE);

            // Same smiley-or-text choice as the received text row. The sent row has no prompt
            // label.
            if (chatMessage.body.content.contains("#E-j")
                    || chatMessage.body.content.contains("#E-b")) {

                mHolder.textView.setVisibility(View.GONE);
                mHolder.smileyView.setVisibility(View.VISIBLE);

                int drawbleid = SmileyManager.getInstance().getIconForText(chatMessage.body.content);
                if (drawbleid != -1) {
                    mHolder.smileyView.setImageResource(SmileyManager.getInstance().getIconForText(chatMessage.body.content));
                }
            } else {
                mHolder.textView.setVisibility(View.VISIBLE);
                mHolder.smileyView.setVisibility(View.GONE);

                CharSequence sequence = parseSmileyText(chatMessage.body.content);
                mHolder.textView.setText(sequence);
                try {
                    // 官方正则设置为默认属性
                    Linkify.addLinks(mHolder.textView, Linkify.WEB_URLS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bindCheckBox(mHolder.deleteCheckBox, chatMessage);

            // Text rows also pass null image views, so only the button and spinner change with
            // send status.
            handleSendMsgState3(chatMessage, position, mHolder.sendStateButton, mHolder.sendingProgress,
                    null, null);

        } else if (holder instanceof FileViewHolder) {
            FileViewHolder mHolder = (FileViewHolder) holder;
            if (needsDateHeader(chatMessage, position)) {
                mHolder.timeText.setVisibility(View.VISIBLE);
                mHolder.timeText.setText(DateUtils2.formatTime(chatMessage.datetime));
            } else {
                mHolder.timeText.setVisibility(View.GONE);
            }

            setLastMessageAvatar(chatMessage, mHolder.avatar);
            // For files, body.url is the address handed to FileClickListener when the row is
            // tapped.
            final String path_file = chatMessage.body.url;
            // FileUtils2 turns the file name into a numeric category. Codes 2 to 9 each get their
            // own icon, while 0, 1 and any other value get the undefined-file icon.
            int fileType = FileUtils2.getFileType(chatMessage.body.name);
            switch (fileType) {
                case 2:
                    mHolder.fileImage.setImageResource(R.drawable.jd_dongdong_sdk_file_excel);
                    break;
                case 3:
                    mHolder.fileImage.setImageResource(R.drawable.jd_dongdong_sdk_file_exe);
                    break;
                case 4:
                    mHolder.fileImage.setImageResource(R.drawable.jd_dongdong_sdk_file_image);
                    break;
                case 5:
                    mHolder.fileImage.setImageResource(R.drawable.jd_dongdong_sdk_file_music);
                    break;
                case 6:
                    mHolder.fileImage.setImageResource(R.drawable.jd_dongdong_sdk_file_ppt);
                    break;
                case 7:
                    mHolder.fileImage.setImageResource(R.drawable.jd_dongdong_sdk_file_txt);
                    break;
                case 8:
                    mHolder.fileImage.setImageResource(R.drawable.jd_dongdong_sdk_file_word);
                    break;
                case 9:
                    mHolder.fileImage.setImageResource(R.drawable.jd_dongdong_sdk_file_zip);
                    break;
                case 0:
                case 1:
                default:
                    mHolder.fileImage.setImageResource(R.drawable.jd_dongdong_sdk_file_undefine);
                    break;
            }
            mHolder.fileName.setText(chatMessage.body.name);

            // The size label is made visible only for a positive size. For a size of 0 or less,
            // the label is hidden.
            if (chatMessage.body.size > 0) {
                mHolder.fileSize.setVisibility(View.VISIBLE);
                mHolder.fileSize.setText(FileUtils2.formatFileSize(chatMessage.body.size));
            } else {
                mHolder.fileSize.setVisibility(View.GONE);
            }

            // The click listener receives the adapter and the file URL, and it is rebuilt on each
            // bind.
            mHolder.fileLayout.setOnClickListener(new FileClickListener(this, path_file));

            bindCheckBox(mHolder.deleteCheckBox, chatMessage);

        } else if (holder instanceof ImageLeftViewHolder) {
            ImageLeftViewHolder mHolder = (ImageLeftViewHolder) holder;

            // Clears any view animation left on a recycled row before the image is reloaded.
            mHolder.imageView.clearAnimation();

            if (needsDateHeader(chatMessage, position)) {
                mHolder.timeText.setVisibility(View.VISIBLE);
                mHolder.timeText.setText(DateUtils2.formatTime(chatMessage.datetime));
            } else {
                mHolder.timeText.setVisibility(View.GONE);
            }

            setLastMessageAvatar(chatMessage, mHolder.avatar);
            mHolder.imageWrapper.setVisibility(View.VISIBLE);
            mHolder.imageView.setVisibility(View.VISIBLE);
            mHolder.imageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
            // 显示缩略图
            mHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // FIT_CENTER with adjustViewBounds and a fixed width lets the height follow the
            // image's aspect ratio.
            mHolder.imageView.setAdjustViewBounds(true);
            ViewGroup.LayoutParams leftParams = mHolder.imageView.getLayoutParams();


            // Every received thumbnail is forced to imageWidth, whatever the layout file
            // specifies.
            leftParams.width = imageWidth;

            mHolder.imageView.setLayoutParams(leftParams);
            String urlLeft = chatMessage.body.url;
            // URLs containing "360buyimg" that are not GIFs are rewritten by
            // TBitmapUploader.splitUrl with 200 and 200. GIFs and all other URLs are loaded
            // unchanged.
            if (urlLeft.contains("360buyimg")) {
                if (!chatMessage.body.url.endsWith(".gif")) {
                    urlLeft = TBitmapUploader.splitUrl(chatMessage.body.url, 200, 200, null);
                } else {
                    urlLeft = chatMessage.body.url;
                }
            }

            // A null body.url would throw at the contains call above, so received images need a
            // URL.
            mHolder.imageView.setImageURI(Uri.parse(urlLeft));
            bindCheckBox(mHolder.deleteCheckBox, chatMessage);

        } else if (holder instanceof ImageRightViewHolder) {
            ImageRightViewHolder mHolder = (ImageRightViewHolder) holder;
            if (needsDateHeader(chatMessage, position)) {
                mHolder.timeText.setVisibility(View.VISIBLE);
                mHolder.timeText.setText(DateUtils2.formatTime(chatMessage.datetime));
            } else {
                mHolder.timeText.setVisibility(View.GONE);
            }

            setUserAvatar(mHolder.avatar);
            // Stops any old animation and clears the bitmap first, so a recycled row does not
            // briefly show another message's picture.
            mHolder.imageView.clearAnimation();
            mHolder.imageView.setImageBitmap(null);
            mHolder.imageWrapper.setVisibility(View.VISIBLE);
            mHolder.imageView.setVisibility(View.VISIBLE);
            mHolder.imageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);

            // 显示缩略图
            mHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mHolder.imageView.setAdjustViewBounds(true);
            ViewGroup.LayoutParams rightParams = mHolder.imageView.getLayoutParams();
            rightParams.width = imageWidth;
            mHolder.imageView.setLayoutParams(rightParams);
            mHolder.imageView.setVisibility(View.VISIBLE);
            // Cleared here and set again below only for MSG_SENT. handleSendMsgState3 may also set
            // it when it starts an upload.
            mHolder.imageOverlay.setForeground(null);

            // MSG_SENT marks an image whose upload has started, so the rotating indicator and
            // overlay stay visible until the status changes.
            if (chatMessage.messageSendStatus == EnumMessageSendStatus.MSG_SENT) {
                mHolder.rightImageView.setVisibility(View.VISIBLE);
                startLoadingAnimation((ImageView) mHolder.rightImageView);
                mHolder.imageOverlay.setForeground(overlayDrawable);
            } else {
                mHolder.rightImageView.clearAnimation();
                mHolder.rightImageView.setVisibility(View.GONE);
            }

            // 显示本地文件的缩略图
            if (!TextUtils.isEmpty(chatMessage.file_path)) {
                // A local file path is preferred over the thumbnail path. With neither path
                // present, the default download icon is shown.
                Logger2.info(TAG, "------ handleRightImageMsg(), thumbnailPath: " + chatMessage.file_path + " ------");
                ImageLoader.loadLocalImage(activity, chatMessage.file_path, mHolder.imageView, R.drawable.jd_dongdong_sdk_default_download_icon);

            } else if (!TextUtils.isEmpty(chatMessage.thumbnailPath)) {
                Logger2.info(TAG, "------ handleRightImageMsg(), thumbnailPath: " + chatMessage.thumbnailPath + " ------");
                ImageLoader.loadLocalImage(activity, chatMessage.thumbnailPath, mHolder.imageView,
                        R.drawable.jd_dongdong_sdk_default_download_icon);
            } else {
                // Used when the message has no local file, as can happen for a sent image synced
                // from elsewhere.
                Logger2.info(TAG, "------ handleRightImageMsg(), default:  ------");
                mHolder.imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
            }

            bindCheckBox(mHolder.deleteCheckBox, chatMessage);

            // Image rows pass the indicator and overlay, so a MSG_SENDING image starts its upload
            // here and shows the indicator.
            handleSendMsgState3(chatMessage, position, mHolder.sendStateButton, mHolder.sendingProgress,
                    mHolder.rightImageView,
                    mHolder.imageOverlay);


        } else if (holder instanceof VoiceLeftViewHolder) {
            VoiceLeftViewHolder mHolder = (VoiceLeftViewHolder) holder;
            if (needsDateHeader(chatMessage, position)) {
                mHolder.timeText.setVisibility(View.VISIBLE);
                mHolder.timeText.setText(DateUtils2.formatTime(chatMessage.datetime));
            } else {
                mHolder.timeText.setVisibility(View.GONE);
            }

            setLastMessageAvatar(chatMessage, mHolder.avatar);
            // Received voice is played from body.url through RemoteAudioPlayer when tapped.
            String filePath = chatMessage.body.url;
            mHolder.imageOverlay.setForeground(null);
            mHolder.playTime.setVisibility(View.VISIBLE);
            // Shows the duration followed by a double-quote mark. A duration of 7 shows as 7".
            mHolder.playTime.setText(chatMessage.body.duration + "\"");
            mHolder.imageWrapper.setVisibility(View.VISIBLE);

            // The value is in pixels, not dp, so the minimum height is 50px on every density.
            mHolder.voiceImage.setMinimumHeight(50);
            int voiceresId = R.drawable.jd_dongdong_sdk_audio_play_left_3;

            mHolder.voiceImage.setScaleType(ImageView.ScaleType.FIT_START);
            mHolder.voiceImage.setAdjustViewBounds(false);
            ViewGroup.LayoutParams params = mHolder.voiceImage.getLayoutParams();
            // The width grows by the full min-to-max span per 10 units of duration and is capped
            // at maxAudioWidth. At density 1, a duration of 4 gives 40 + 0.4 × 110 = 84px, and 10
            // or more gives 150px.
            params.width = (int) Math.min(maxAudioWidth,
                    minAudioWidth + ((chatMessage.body.duration * 1.0f) / 10) * (maxAudioWidth - minAudioWidth));
            mHolder.voiceImage.setLayoutParams(params);
            mHolder.voiceImage.setImageResource(voiceresId);

            mHolder.voiceImage.setVisibility(View.VISIBLE);
            mHolder.imageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
            // 之前已经开始了，现在还在播放
            final ImageView frame = mHolder.voiceImage;
            final View parent = mHolder.itemView;
            // A row recycled or rebound while its audio plays restarts the frame animation. The
            // posted runnable checks again one second later.
            if (chatMessage.isAudioPlaying) {
                startPlayAnimation(mHolder.voiceImage, true);
                // Posted on the row view, so the runnable only runs while that view is attached to
                // a window.
                parent.postDelayed(new LeftAudioAnimationRunnable(this, chatMessage, frame, parent),
                        1000);
            }

            final int voiceResLeft = voiceresId;
            // The listener carries the static frame resource so playback can restore the idle icon
            // afterward.
            mHolder.voiceImage.setOnClickListener(new LeftAudioClickListener(this, filePath, voiceResLeft,
                    chatMessage));

            bindCheckBox(mHolder.deleteCheckBox, chatMessage);

        } else if (holder instanceof VoiceRightViewHolder) {
            VoiceRightViewHolder mHolder = (VoiceRightViewHolder) holder;
            if (needsDateHeader(chatMessage, position)) {
                mHolder.timeText.setVisibility(View.VISIBLE);
                mHolder.timeText.setText(DateUtils2.formatTime(chatMessage.datetime));
            } else {
                mHolder.timeText.setVisibility(View.GONE);
            }

            setUserAvatar(mHolder.avatar);
            // Sent voice keeps body.url here, but playAudio plays message.file_path for the right
            // side instead.
            String filePath = chatMessage.body.url;
            mHolder.imageOverlay.setForeground(null);
            mHolder.playTime.setVisibility(View.VISIBLE);
            mHolder.playTime.setText(chatMessage.body.duration + "\"");
            mHolder.imageWrapper.setVisibility(View.VISIBLE);

            mHolder.voiceImage.setMinimumHeight(50);
            // FIT_END with the right-facing frame mirrors the received bubble, which uses
            // FIT_START.
            int voiceresId = R.drawable.jd_dongdong_sdk_audio_play_right_3;
            mHolder.voiceImage.setScaleType(ImageView.ScaleType.FIT_END);
            mHolder.voiceImage.setAdjustViewBounds(false);
            ViewGroup.LayoutParams params = mHolder.voiceImage.getLayoutParams();
            // Same duration-to-width formula as the received voice row.
            params.width = (int) Math.min(maxAudioWidth,
                    minAudioWidth + ((chatMessage.body.duration * 1.0f) / 10) * (maxAudioWidth - minAudioWidth));

            mHolder.voiceImage.setLayoutParams(params);
            mHolder.voiceImage.setImageResource(voiceresId);

            mHolder.voiceImage.setVisibility(View.VISIBLE);
            mHolder.imageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);
            // 之前已经开始了，现在还在播放
            final ImageView frame = mHolder.voiceImage;
            final View parent = mHolder.itemView;
            if (chatMessage.isAudioPlaying) {
                startPlayAnimation(mHolder.voiceImage, false);
                parent.postDelayed(new RightAudioAnimationRunnable(this, chatMessage, frame, parent),
                        1000);
            }

            final int voiceResRight = voiceresId;
            mHolder.voiceImage.setOnClickListener(new RightAudioClickListener(this, filePath, voiceResRight,
                    chatMessage));

            bindCheckBox(mHolder.deleteCheckBox, chatMessage);

            // Voice rows pass the overlay but no indicator view, so only the overlay, button and
            // spinner react to send status.
            handleSendMsgState3(chatMessage, position, mHolder.sendStateButton, mHolder.sendingProgress,
                    null,
                    mHolder.imageOverlay);

        } else if (holder instanceof EvaluateViewHolder) {
            EvaluateViewHolder mHolder = (EvaluateViewHolder) holder;
            int state = 0;// 0: 未评价， 1： 非常不满意， 2：不满意 3：一般，4：满意，5：非常满意

            //我的评价
            if ("eva".equals(chatMessage.body.type)) {
                // An invitation to rate: the five hearts and the confirm button are shown, with
                // the button enabled only after a rating is stored.
                mHolder.container.setVisibility(View.VISIBLE);
                mHolder.actionButton.setVisibility(View.VISIBLE);
                // The title is "[邀评]" followed by body.url with the eva_pre string removed and
                // trimmed. A null url would throw.
                CharSequence sequence = parseSmileyText("[邀评]" + chatMessage.body.url.replace(
                        activity.getResources().getString(R.string.eva_pre), "").trim().toString());
                mHolder.nameText.setText(sequence);

                // Every heart is reset to gray and the button to its disabled look first, so the
                // switch only has to turn hearts red.
                mHolder.actionButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);
                mHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                mHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                mHolder.checkThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                mHolder.checkFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                mHolder.checkFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                // Reads the stored rating for this user, chat and message on every bind.
                state = ChatMessageDao.getInst().selectEvaResPos(UserSession.getInstance().pin, chatUiManager.chatId,
                        chatMessage.id);
                mHolder.detailText.setText("");
                // A rating of n turns the first n hearts red and sets the matching label. For
                // example, 3 reddens hearts one to three, shows "一般" and enables the button.
                // Values outside 0 to 5 leave everything gray with the button still enabled from
                // any earlier state.
                switch (state) {
                    case 0:
                        mHolder.actionButton.setEnabled(false);
                        break;
                    case 1:
                        mHolder.actionButton.setEnabled(true);
                        mHolder.actionButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        mHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.detailText.setText("非常不满意");
                        break;
                    case 2:
                        mHolder.actionButton.setEnabled(true);
                        mHolder.actionButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        mHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.detailText.setText("不满意");
                        break;
                    case 3:
                        mHolder.actionButton.setEnabled(true);
                        mHolder.actionButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        mHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.detailText.setText("一般");
                        break;
                    case 4:
                        mHolder.actionButton.setEnabled(true);
                        mHolder.actionButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        mHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.detailText.setText("满意");
                        break;
                    case 5:
                        mHolder.actionButton.setEnabled(true);
                        mHolder.actionButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        mHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.checkFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        mHolder.detailText.setText("非常满意");
                        break;
                }
            } else if ("evaed".equals(chatMessage.body.type)) {  //已经评价
                // An already-rated message hides the heart row and the button, and shows the
                // stored rating text instead.
                mHolder.container.setVisibility(View.VISIBLE);
                mHolder.checkLayout.setVisibility(View.GONE);
                mHolder.detailText.setVisibility(View.VISIBLE);
                // The rating text comes from the DAO on every bind, not from the message body.
                mHolder.detailText.setText(ChatMessageDao.getInst().selectEvaRes(UserSession.getInstance().pin, chatUiManager.chatId,
                        chatMessage.id));
                mHolder.actionButton.setVisibility(View.GONE);
                CharSequence sequence = parseSmileyText("[邀评]" + chatMessage.body.url.replace(
                        activity.getResources().getString(R.string.eva_pre), "").trim().toString());
                mHolder.nameText.setText(sequence);
                mHolder.actionButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);
            }
        }
    }


    @Override
    public int getItemCount() {
        // With 20 messages and load-more on, this returns 21. The extra index 20 becomes the
        // LOAD_MORE row.
        if(messages == null)
            return 0;
        else
            return loadMoreEnabled ? messages.size() + 1 : messages.size();
    }

    @Override
    public long getItemId(int position) {

        // Ids are just positions, so an item's id changes whenever earlier items are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is decided by direction first and body.type second. The same type string
        // maps to a left or a right layout depending on who sent the message. The extra position
        // that getItemCount adds while loadMoreEnabled is true is the loading row.
        if (position == messages.size()) return LOAD_MORE;
        ChatMessage chatMessage = (ChatMessage) (messages.get(position));

        // Sent messages map only link, text, image and voice. Any other sent type falls through to
        // the final return.
        if (EnumMessageDirection.SEND == chatMessage.msg_direction) {//就是我们自己发的，在右面
            if ("link".equals(chatMessage.body.type)) {
                return LINK_RIGHT;
            }
            if ("text".equals(chatMessage.body.type)) {
                return TEXT_RIGHT;
            }
            if ("image".equals(chatMessage.body.type)) {
                return IMAGE_RIGHT;
            }
            if ("voice".equals(chatMessage.body.type)) {
                return VOICE_RIGHT;
            }
        } else if (EnumMessageDirection.RECEIVER == chatMessage.msg_direction) {
            //收到的消息，在左面
            if ("link ".equals(chatMessage.body.type)) {
                return LINK_LEFT;
            }
            if ("text".equals(chatMessage.body.type)) {
                return TEXT_LEFT;
            }
            if ("file".equals(chatMessage.body.type)) {
                //file
                return FILE_LEFT;
            }
            if ("image".equals(chatMessage.body.type)) {
                //image
                return IMAGE_LEFT;
            }
            if ("voice".equals(chatMessage.body.type)) {
                //voice
                return VOICE_LEFT;
            }
            if ("eva".equals(chatMessage.body.type)) {
                //邀评
                return MESSAGE_EVA_LEFT;
            }
            if ("evaed".equals(chatMessage.body.type)) {
                //已经评价
                return MESSAGE_EVA_RIGHT;
            }

        }
        // Any direction or type not matched above is drawn with the received-link layout.
        return LINK_LEFT;
    }

    private boolean needsDateHeader(ChatMessage chatMessage, int position) {
        // A message with no datetime never gets a header, even at position 0.
        if (TextUtils.isEmpty(chatMessage.datetime)) {
            return false;
        }

        String msgTime = chatMessage.datetime;
        //比较当前消息时间和上一条消息时间

        String lastMsgTime = "";
        // The first row always gets a header when it has a time.
        if(position == 0) {
            return true;
        } else {
            // The header shows when DateUtils2 says the previous message's time and this one are
            // not within its interval. A null previous message is compared as an empty time.
            ChatMessage message = (ChatMessage) messages.get(position - 1);
            lastMsgTime = message != null ? message.datetime : "";
            // 需要显示时间日期
            if (!DateUtils2.isWithinInterval(lastMsgTime, msgTime)) {
                return true;
            }
            return false;
        }

    }

    /**
     * 左边视图显示客服头像，右边显示自己头像
      */

    private static void setUserAvatar(com.facebook.drawee.view.SimpleDraweeView avatar) {

        // The avatar path is stored per user under "m_user_avatar" followed by the session pin. An
        // empty value falls back to the bundled user head.
        String userAvatarPath = PreferenceStore.getInstance().getString(
                "m_user_avatar"
                        + UserSession.getInstance().pin);

        if (!TextUtils.isEmpty(userAvatarPath)) {
            // 用户头像
            avatar.setImageURI(Uri.parse(userAvatarPath));
        } else {
            avatar.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_user_head));
        }
    }

    private static void setLastMessageAvatar(ChatMessage msg, com.facebook.drawee.view.SimpleDraweeView avatar) {

        String userAvatarPath = null;
        // With an empty vendor id, nothing is set and the avatar keeps whatever a recycled row
        // last showed.
        if (!TextUtils.isEmpty(msg.body.chatinfo.venderId)) {
            Object LastMessage = LastMessageDao.getInst().findChatListItem(
                    UserSession.getInstance().pin,
                    msg.body.chatinfo.venderId);
            // No conversation record for this vendor means the bundled default head is shown.
            if (LastMessage == null) {
                avatar.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_pic_girl114));
            } else {
                // A non-null result that is not a LastMessage also leaves the avatar unchanged.
                if (LastMessage instanceof com.jd.mobiledd.sdk.db.bean.LastMessage) {
                    userAvatarPath = ((com.jd.mobiledd.sdk.db.bean.LastMessage) LastMessage).avatar;
                    if (!TextUtils.isEmpty(userAvatarPath)) {
                        // 用户头像
                        avatar.setImageURI(Uri.parse(userAvatarPath));
                    } else {
                        avatar.setImageURI(Uri.parse("android.resource://com.jd.mobiledd.sdk/" + R.drawable.jd_dongdong_sdk_pic_girl114));
                    }

                }
            }
        }

    }

    private static CharSequence parseSmileyText(String text) {
        CharSequence result = null;
        // A null text fails the instanceof test, so null is returned and the caller's setText
        // shows an empty view.
        if (text instanceof String) {
            SmileyManager smileyManager = SmileyManager.getInstance();
            // Returns null when SmileyManager.getInstance() gives null.
            if (null != smileyManager) {
                // 表情替换
                result = smileyManager.insertSmileys((CharSequence) text);
            }
        }

        return result;
    }


    private void startLoadingAnimation(ImageView view) {
        // 旋转圈
        Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.jd_dongdong_sdk_infinite_anim);
        // A linear interpolator keeps the rotation speed constant. With a 1000ms duration, the
        // indicator turns one cycle per second of the infinite animation.
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(1000);
        view.startAnimation(animation);
    }

    private void bindCheckBox(CheckBox checkBox, ChatMessage message) {
        // Every message row shows the checkbox, so the selection mode is always visible in this
        // adapter.
        checkBox.setVisibility(View.VISIBLE);
        // The listener is attached before setChecked, so a state change during binding reaches
        // this message's listener and not the one left from the row's previous message.
        checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, message));
        // Membership in selectedIds is the only source of truth for the checked state, which is
        // restored from it on every bind.
        if (selectedIds.contains(message.id)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * 停止语音播放动画，恢复静态图标
     */
    static void stopPlayAnimation(ImageView view, boolean isLeft) {
        // Only acts when a frame animation is currently set, so calling it on an idle or
        // already-stopped view does nothing.
        if (view.getDrawable() instanceof AnimationDrawable) {
            // Frame 3 is the same static icon that onBindViewHolder sets for idle voice rows.
            int resId = isLeft ? R.drawable.jd_dongdong_sdk_audio_play_left_3 : R.drawable.jd_dongdong_sdk_audio_play_right_3;
            ((AnimationDrawable) view.getDrawable()).stop();
            view.clearAnimation();
            view.setImageResource(resId);
        }
    }

    /**
     * 弹出重新发送确认对话框
     */
    static void showResendDialog(ChatMessageAdapter2 adapter, int position, ChatMessage message) {
        // Built on the activity, so the dialog lives in its window. Tapping outside dismisses it
        // without resending.
        Dialog dialog = DialogUtils.createDialog(adapter.activity, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title)).setText("重新发送?");
        Button okButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
        ((Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn)).setOnClickListener(new CancelDialogClickListener(adapter, dialog));
        // The OK listener receives the dialog, the row position and the message, so it can close
        // the dialog and resend that message.
        okButton.setOnClickListener(new ResendConfirmClickListener(adapter, dialog, position, message));
        dialog.show();
    }

    /**
     * 播放语音：左边的按地址播放，右边的播放本地文件
     */
    static void playAudio(ChatMessageAdapter2 adapter, View view, String url, boolean isLeft, int position, ChatMessage message) {
        // Received audio streams from the URL. Sent audio plays the local file path, and the url
        // argument is not used in that branch.
        if (isLeft) {
            RemoteAudioPlayer player = new RemoteAudioPlayer();
            player.setPlayListener(new RemoteAudioPlayListener(adapter, position, isLeft, message));
            player.play(url, (ImageView) view);
        } else {
            // The listener is assigned after construction and before play(), so it is in place
            // when playback starts.
            LocalAudioPlayer player = new LocalAudioPlayer(adapter.activity, isLeft, message.file_path,
                    (ImageView) view);
            player.listener = new LocalAudioPlayListener(adapter, isLeft, message);
            player.play();
        }
    }

    /**
     * 更新状态
     *
     * @param msgId  消息的ID
     * @param result 发送的状态
     */
    public final void updateMsgState(String msgId, int result) {
        // Walks the list for the first message with this id and stops there. The list is scanned
        // in display order.
        Logger2.info(TAG, "setMsgState() ---->, msg_Id: " + msgId + ", resultCode:" + result);
        for (Object object : messages) {

            if (object instanceof com.jd.mobiledd.sdk.db.bean.ChatMessage) {
                ChatMessage item = (ChatMessage) object;
                if (msgId.equals(item.id)) {
                    // Both the send status and the read status are taken from the same result code
                    // through each enum's valueOf.
                    item.messageSendStatus = EnumMessageSendStatus.valueOf(result);
                    item.messageReadStatus = EnumMessageReadStatus.valueOf(result);
                    // Refreshes every row, not just the changed one.
                    this.notifyDataSetChanged();
                    break;
                }
            } else if (object instanceof ChatMessage) {
                ChatMessage item = (ChatMessage) object;
                if (msgId.equals(item.id)) {
                    item.messageSendStatus = EnumMessageSendStatus.valueOf(result);
                    item.messageReadStatus = EnumMessageReadStatus.valueOf(result);
                    this.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    /**
     * Holder for sent voice rows. It adds the send-status button and the progress bar to the voice
     * bubble views.
     */
    private final class VoiceRightViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private com.facebook.drawee.view.SimpleDraweeView avatar;
        private ImageButton sendStateButton;
        private ProgressBar sendingProgress;
        private View imageWrapper;
        private FrameLayout imageOverlay;
        private ImageView voiceImage;
        private TextView playTime;
        private CheckBox deleteCheckBox;

        public VoiceRightViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatar = (com.facebook.drawee.view.SimpleDraweeView) convertView.findViewById(R.id.jd_dongdong_sdk_user_head);
            sendStateButton = (ImageButton) convertView
                    .findViewById(R.id.jd_dongdong_sdk_msg_send_state);
            sendingProgress = (ProgressBar) convertView
                    .findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
            imageWrapper = convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            imageOverlay = (FrameLayout) convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
            voiceImage = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            playTime = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_del);
        }
    }

    /**
     * Holder for received voice rows. Its avatar comes from the vendor-head id, and it has no
     * send-status views.
     */
    private final class VoiceLeftViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private com.facebook.drawee.view.SimpleDraweeView avatar;
        private View imageWrapper;
        private FrameLayout imageOverlay;
        private ImageView voiceImage;
        private TextView playTime;
        private CheckBox deleteCheckBox;

        public VoiceLeftViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatar = (com.facebook.drawee.view.SimpleDraweeView) convertView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            imageWrapper = convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            imageOverlay = (FrameLayout) convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
            voiceImage = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            playTime = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_del);
        }
    }

    /**
     * Holder for sent link cards, including the send-status button and the progress bar.
     */
    private final class LinkRightViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private com.facebook.drawee.view.SimpleDraweeView avatar;
        private ImageButton sendStateButton;
        private ProgressBar sendingProgress;
        private RelativeLayout linkLayout;
        private com.facebook.drawee.view.SimpleDraweeView linkImage;
        private TextView linkTitle;
        private TextView linkDesc;
        private CheckBox deleteCheckBox;

        public LinkRightViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatar = (com.facebook.drawee.view.SimpleDraweeView) convertView.findViewById(R.id.jd_dongdong_sdk_user_head);
            sendStateButton = (ImageButton) convertView
                    .findViewById(R.id.jd_dongdong_sdk_msg_send_state);
            sendingProgress = (ProgressBar) convertView
                    .findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
            linkLayout = (RelativeLayout) convertView.findViewById(R.id.jd_dongdong_sdk_link_rl);
            linkImage = (com.facebook.drawee.view.SimpleDraweeView) convertView
                    .findViewById(R.id.jd_dongdong_sdk_link_image);
            linkTitle = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_link_title);
            linkDesc = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_link_desc);
            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_del);
        }
    }

    /**
     * Holder for received link cards. Its clickable layout uses a different id from the sent card.
     */
    private final class LinkLeftViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private com.facebook.drawee.view.SimpleDraweeView avatar;
        private RelativeLayout leftLinkLayout;
        private com.facebook.drawee.view.SimpleDraweeView linkImage;
        private TextView linkTitle;
        private TextView linkDesc;
        private CheckBox deleteCheckBox;

        public LinkLeftViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatar = (com.facebook.drawee.view.SimpleDraweeView) convertView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            leftLinkLayout = (RelativeLayout) convertView.findViewById(R.id.jd_dongdong_sdk_left_link_rl);
            linkImage = (com.facebook.drawee.view.SimpleDraweeView) convertView
                    .findViewById(R.id.jd_dongdong_sdk_link_image);
            linkTitle = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_link_title);
            linkDesc = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_link_desc);
            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_del);
        }
    }

    /**
     * Holder for received file rows: icon, name, size label and a clickable container.
     */
    private final class FileViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private com.facebook.drawee.view.SimpleDraweeView avatar;
        private LinearLayout fileLayout;
        private ImageView fileImage;
        private TextView fileName;
        private TextView fileSize;
        private CheckBox deleteCheckBox;

        public FileViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatar = (com.facebook.drawee.view.SimpleDraweeView) convertView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            fileLayout = (LinearLayout) convertView
                    .findViewById(R.id.jd_dongdong_sdk_file_lin);
            fileImage = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_file_image);
            fileName = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_file_name);
            fileSize = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_file_size);
            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_del);
        }
    }

    /**
     * Holder for sent images. rightImageView is the rotating upload indicator and imageOverlay
     * carries the dimming foreground.
     */
    private final class ImageRightViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private com.facebook.drawee.view.SimpleDraweeView avatar;
        private ImageButton sendStateButton;
        private ProgressBar sendingProgress;
        private View imageWrapper;
        private FrameLayout imageOverlay;
        private ImageView imageView;
        private ImageView rightImageView;
        private CheckBox deleteCheckBox;

        public ImageRightViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatar = (com.facebook.drawee.view.SimpleDraweeView) convertView
                    .findViewById(R.id.jd_dongdong_sdk_user_head);
            sendStateButton = (ImageButton) convertView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);
            sendingProgress = (ProgressBar) convertView
                    .findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
            imageWrapper = convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            imageOverlay = (FrameLayout) convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
            imageView = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            rightImageView = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage_two_right);
            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_del);
        }
    }

    /**
     * Holder for received images. Its image view is a SimpleDraweeView, so setImageURI loads
     * remote URLs.
     */
    private final class ImageLeftViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private com.facebook.drawee.view.SimpleDraweeView avatar;
        private View imageWrapper;
        private com.facebook.drawee.view.SimpleDraweeView imageView;
        private CheckBox deleteCheckBox;

        public ImageLeftViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatar = (com.facebook.drawee.view.SimpleDraweeView) convertView
                    .findViewById(R.id.jd_dongdong_sdk_vender_head);
            imageWrapper = convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            imageView = (com.facebook.drawee.view.SimpleDraweeView) convertView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_del);
        }
    }

    /**
     * Holder for sent text, with a text view and a separate image view used when the body is a
     * single emoticon.
     */
    private final class TextRightViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private com.facebook.drawee.view.SimpleDraweeView avatar;
        private ImageButton sendStateButton;
        private ProgressBar sendingProgress;
        private TextView textView;
        private com.facebook.drawee.view.SimpleDraweeView smileyView;
        private CheckBox deleteCheckBox;

        public TextRightViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatar = (com.facebook.drawee.view.SimpleDraweeView) convertView.findViewById(R.id.jd_dongdong_sdk_user_head);
            sendStateButton = (ImageButton) convertView
                    .findViewById(R.id.jd_dongdong_sdk_msg_send_state);
            sendingProgress = (ProgressBar) convertView
                    .findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
            textView = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_common_text);
            smileyView = (com.facebook.drawee.view.SimpleDraweeView) convertView
                    .findViewById(R.id.jd_dongdong_sdk_smiley_text);
            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_del);
        }
    }

    /**
     * Holder for received text. It adds identifyText for keyword or URL prompts.
     */
    private final class TextLeftViewHolder extends RecyclerView.ViewHolder{
        private TextView timeText;
        private com.facebook.drawee.view.SimpleDraweeView avatar;
        private TextView textView;
        private com.facebook.drawee.view.SimpleDraweeView smileyView;
        private TextView identifyText;
        private CheckBox deleteCheckBox;

        public TextLeftViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatar = (com.facebook.drawee.view.SimpleDraweeView) convertView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            textView = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_common_text);
            smileyView = (com.facebook.drawee.view.SimpleDraweeView) convertView
                    .findViewById(R.id.jd_dongdong_sdk_smiley_text);
            identifyText = (TextView) convertView
                    .findViewById(R.id.jd_dongdong_sdk_identify_text);
            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_del);
        }
    }

    /**
     * Holder for both evaluation row kinds: five heart images, a rating label and a confirm
     * button.
     */
    private final class EvaluateViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView nameText;
        private LinearLayout checkLayout;
        private ImageView checkOne;
        private ImageView checkTwo;
        private ImageView checkThree;
        private ImageView checkFour;
        private ImageView checkFive;
        private TextView detailText;
        private TextView actionButton;
        public EvaluateViewHolder(View convertView) {
            super(convertView);
            container = (RelativeLayout) convertView.findViewById(R.id.evaluate_lin);
            nameText = (TextView) convertView.findViewById(R.id.eva_name);
            checkLayout = (LinearLayout) convertView.findViewById(R.id.eva_check_lin);
            checkOne = (ImageView) convertView.findViewById(R.id.eva_checkbox_one);
            checkTwo = (ImageView) convertView.findViewById(R.id.eva_checkbox_two);
            checkThree = (ImageView) convertView.findViewById(R.id.eva_checkbox_three);
            checkFour = (ImageView) convertView.findViewById(R.id.eva_checkbox_four);
            checkFive = (ImageView) convertView.findViewById(R.id.eva_checkbox_five);
            detailText = (TextView) convertView.findViewById(R.id.eva_detail);
            actionButton = (TextView) convertView.findViewById(R.id.eva_button);
        }
    }

    /**
     * Counts only messages, not the loading row that getItemCount may add.
     */
    public final int getMessageCount() {
        return this.messages.size();
    }

    /**
     * Updates the status views for a sent message. For a MSG_SENDING image, it also starts the
     * upload. Null view arguments are skipped by each null check.
     */
    private void handleSendMsgState3(ChatMessage chatMessage, int position, ImageButton sendStateButton,
                                     ProgressBar sendingProgress, final ImageView rightImageView, FrameLayout imageLayout) {
        Logger2.debug(TAG, "handleSendMsgState() ------>");
        Logger2.debug(TAG, "------ handleSendMsgState()， ChatMessage: " + chatMessage + " ------");

        // A delivered message hides both the retry button and the progress bar.
        if (EnumMessageSendStatus.MSG_SUCCESS == chatMessage.messageSendStatus) {
            if (sendStateButton != null) {
                sendStateButton.setVisibility(View.GONE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }

        } else if (EnumMessageSendStatus.MSG_SENDING == chatMessage.messageSendStatus) {
            //如果是图片
            if ("image".equals(chatMessage.body.type)) {
                // The status is switched to MSG_SENT and saved before the upload starts. A later
                // rebind therefore matches no branch here and does not start a second upload.
                chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENT;//改数据库里，此消息的状态
                ChatMessageDao.getInst().updateChatMsg(chatMessage.id, chatMessage);
                String file_path = chatMessage.body.content;
                String messageID = chatMessage.id;
                String toVid = chatMessage.body.chatinfo.venderId;
                // The uploader is stored on the message and reused. Its progress listener is set
                // only once, so it keeps the views from the first bind.
                if (chatMessage.bitmapUploader == null) {
                    chatMessage.bitmapUploader = new TBitmapUploader();
                }
                if (chatMessage.bitmapUploader.mProgressListener == null) {
                    chatMessage.bitmapUploader.mProgressListener = new UploadProgressListener(this, rightImageView, imageLayout, toVid,
                            messageID);
                }
                // Reads the image to upload from body.content. The file path is handed to the
                // uploader before it is queued on the image executor.
                chatMessage.bitmapUploader.uploadFile(file_path);
                try {
                    ImageTaskExecutor.getInstance().execute(
                            chatMessage.bitmapUploader);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // While uploading, the overlay is drawn, the retry button and spinner are hidden,
                // and the rotating indicator is shown instead.
                if (imageLayout != null) {
                    imageLayout.setForeground(overlayDrawable);
                }
                if (sendStateButton != null) {
                    sendStateButton.setVisibility(View.GONE);
                }
                if (sendingProgress != null) {
                    sendingProgress.setVisibility(View.GONE);
                }
                if (rightImageView != null) {
                    rightImageView.setVisibility(View.VISIBLE);
                    startLoadingAnimation(rightImageView);
                }

            } else {

                // Non-image messages that are still sending show only the spinner. Any indicator
                // and overlay are cleared.
                if (rightImageView != null) {
                    stopAudioAnimation(rightImageView);// 停止动画
                    rightImageView.setVisibility(View.GONE);
                }

                if (imageLayout != null) {
                    imageLayout.setForeground(null);
                }

                if (sendStateButton != null) {
                    sendStateButton.setVisibility(View.GONE);
                }

                if (sendingProgress != null) {
                    sendingProgress.setVisibility(View.VISIBLE);
                }
            }

        } else if (EnumMessageSendStatus.MSG_FAILED == chatMessage.messageSendStatus) {
            // A failed message shows the retry button, whose click opens the resend dialog through
            // ResendClickListener.
            if (sendStateButton != null) {
                sendStateButton.setVisibility(View.VISIBLE);
            }

            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }

            // The listener captures the position of this bind, so it refers to the row's index at
            // the time of binding.
            sendStateButton.setOnClickListener(new ResendClickListener(this, position, chatMessage));
        }

        Logger2.debug(TAG, "handleSendMsgState()  <------");
    }

    private void stopAudioAnimation(final ImageView view) {

        // runOnUiThread runs the runnable at once when called on the UI thread, and posts it
        // otherwise.
        activity.runOnUiThread(new StopAnimationRunnable(this, view));
    }

    static void startPlayAnimation(ImageView audio_status, boolean isLeft) {
        // Picks the left or right animation drawable, which must be an animation-list for the cast
        // below to succeed.
        int frame = isLeft ? R.drawable.jd_dongdong_sdk_frame_audio_left_play_anim : R.drawable.jd_dongdong_sdk_frame_audio_right_play_anim;
        audio_status.setImageResource(frame);
        // getDrawable returns the drawable just set, so start() runs the frames on this view.
        AnimationDrawable animationDrawable = (AnimationDrawable) audio_status.getDrawable();
        animationDrawable.start();
    }

    public final void uploadVoice(ChatMessage chatMessage) {
        // The uploader and its listener are created only the first time, so calling this again for
        // the same message reuses them.
        if (chatMessage.voiceUploader == null) {
            chatMessage.voiceUploader = new TFileUploader();
        }

        if (chatMessage.voiceUploader.mProgressListener == null) {
            chatMessage.voiceUploader.mProgressListener = new VoiceUploadProgressListener(this, chatMessage);
        }

        // Uploads the file at body.url and passes the stored progress listener explicitly.
        chatMessage.voiceUploader.uploadFile(chatMessage.body.url,
                chatMessage.voiceUploader.mProgressListener);

        try {
            // Queued on the HTTP executor. A rejection or other exception is printed and logged,
            // and the message status is not changed here.
            HttpTaskExecutor.getInstance().execute(chatMessage.voiceUploader);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.error(TAG, "------ Exception: ", ex);
        }
    }

    /**
     * Stores the listener. AdapterListener declares no methods.
     */
    public final void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Empty callback type used only as the type of the listener field.
     */
    public interface AdapterListener {
    }

    public final void setMessages(List<Object> messages) {
        // Empties the list object currently held, which is the one passed in earlier and may be
        // shared with the caller. The new list is then adopted by reference and all rows are
        // refreshed.
        this.messages.clear();
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Only changes the flag. The caller must call a notify method for the loading row to
     * disappear.
     */
    public final void disableLoadMore() {
        this.loadMoreEnabled = false;
    }
}
