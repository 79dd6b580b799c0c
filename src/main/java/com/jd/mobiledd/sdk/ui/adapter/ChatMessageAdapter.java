/*
 * Turns a shared list of chat messages into RecyclerView rows. getItemViewType picks a view type
 * constant from each message's direction and body type, onCreateViewHolder inflates the matching
 * layout into a holder class, and onBindViewHolder fills that holder from the message. For sent
 * image and voice rows, binding also starts the upload through handleSendMsgState, and a failed
 * send shows a resend button. The caller owns the message list and must call a notify method after
 * adding messages; the row count includes one extra loading row until disableLoadMore is called.
 * Package-private static helpers take the adapter as an argument and reach its activity for
 * dialogs, audio playback, evaluations and product links.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.ThreadPool.ImageTaskExecutor;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.MessageSender;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.EvaluateQuestionDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.http.protocol.TFileUploader;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageDownloadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatEvaluateQuestion;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.Fragment.FragmentChatMsgLongClick;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.ui.audio.AudioFilePlayer;
import com.jd.mobiledd.sdk.ui.audio.AudioUrlPlayer;
import com.jd.mobiledd.sdk.foreground.view.FloatLayout;
import com.jd.mobiledd.sdk.ui.widget.SkillListView;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.DialogHelper;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;
import com.jd.mobiledd.sdk.utils.SmileyManager;
import com.jd.mobiledd.sdk.utils.UrlMatcher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The adapter keeps no copy of the message data. Every bind reads msg_direction, body.type and the
 * send status straight from the ChatMessage, so a status change shows on screen only after a
 * notify call rebinds the row.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Simple class name, used as the log tag and also passed to the activity when an evaluation is
     * sent.
     */
    public static final String TAG = ChatMessageAdapter.class.getSimpleName();
    /**
     * Used to inflate layouts, look up strings and resources, start activities and show fragments;
     * the static helpers reach it through their adapter argument.
     */
    public ActivityChatting activity;
    private LayoutInflater inflater;
    /**
     * The constructor stores the caller's list object, not a copy, so additions made through
     * either reference appear here. Every non-footer entry is cast to ChatMessage when its row is
     * bound.
     */
    List<Object> messages;
    RecyclerView recyclerView;
    /**
     * Copy of the session chatId taken once in the constructor. The evaluation DAO lookups and the
     * isEvaSuccess preference key use it, so a later change to chatId is not seen by this adapter.
     */
    String vendorPin;
    MessageSettings chatSession;
    /**
     * Drawn as the foreground of a sent image while that image is still sending, dimming it under
     * the spinner.
     */
    private Drawable overlayDrawable;
    /**
     * Fixed pixel width of image thumbnails, converted from 48dp in the constructor; the height
     * follows the image through adjustViewBounds.
     */
    private int maxImageWidth;
    /**
     * Lower and upper voice bubble widths in pixels, from 40dp and 150dp. Binding interpolates
     * between them by clip duration.
     */
    private int minVoiceWidth;
    private int maxVoiceWidth;
    /**
     * Reference to this adapter that is handed to the long-click menu fragment.
     */
    private ChatMessageAdapter adapterSelf;
    /**
     * While true, getItemCount reports one extra row after the last message, which getItemViewType
     * maps to the loading row.
     */
    private boolean hasMore=true;

    /**
     * View type ids returned by getItemViewType and switched on by onCreateViewHolder.
     * EVAL_TEXT_LEFT and EVALED_TEXT_LEFT share one layout and holder class, and onBindViewHolder
     * tells them apart by body.type.
     */
    private static final int COMMON_LEFT = 0;
    private static final int LINK_LEFT = 1;
    private static final int LINK_RIGHT = 2;
    private static final int TXT_LEFT = 3;
    private static final int TXT_RIGHT = 4;
    private static final int FILE_LEFT = 5;
    private static final int IMG_LEFT = 6;
    private static final int IMG_RIGHT = 7;
    private static final int VOICE_LEFT = 8;
    private static final int VOICE_RIGHT = 9;
    private static final int JIMI_RIGHT = 10;
    private static final int EVAL_TEXT_LEFT = 11;
    private static final int EVALED_TEXT_LEFT = 12;
    private static final int LOAD_MORE = 13;
    private MessageListener callback;

    int pendingOffset = 0;
    int footerCount = 1;
    /**
     * Holder most recently created by onCreateViewHolder; each call overwrites it and returns it.
     */
    RecyclerView.ViewHolder lastViewHolder = null;

    public interface MessageListener {
    }

    /**
     * If the session singleton has no chatId yet, it is filled from the stored 'save_oppin'
     * preference before being copied to vendorPin, so evaluation lookups have a key. The three
     * pixel sizes are computed once with applyDimension, whose unit value 1 is COMPLEX_UNIT_DIP,
     * so they scale with screen density: at a density of 2.0, 48dp gives 96 pixels and the voice
     * range becomes 80 to 300 pixels.
     */
    public ChatMessageAdapter(ActivityChatting activity, RecyclerView recyclerView, List<Object> objects) {
        WeakReference<ActivityChatting> activityWeakReference = new WeakReference<ActivityChatting>(activity);
        this.activity = activityWeakReference.get();
        this.inflater = LayoutInflater.from(this.activity);
        this.chatSession = MessageSettings.getInstance();
        if (TextUtils.isEmpty(this.chatSession.chatId)) {
            String app_pin = PreferenceStore.getInstance().getString("save_oppin");
            this.chatSession.chatId = app_pin;
        }

        this.vendorPin = chatSession.chatId;
        this.messages = objects;
        this.recyclerView = recyclerView;
        this.adapterSelf = this;
        this.overlayDrawable = this.activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_overlay);
        this.maxImageWidth = (int) TypedValue.applyDimension(1, 48.0f, this.activity.getResources().getDisplayMetrics());
        this.minVoiceWidth = (int) TypedValue.applyDimension(1, 40.0f, this.activity.getResources().getDisplayMetrics());
        this.maxVoiceWidth = (int) TypedValue.applyDimension(1, 150.0f, this.activity.getResources().getDisplayMetrics());
    }

    private View inflateView(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends on both the direction and body.type. Any combination not listed
        // here, including an unknown type, falls through to COMMON_LEFT. The extra trailing
        // position that getItemCount adds while hasMore is true is the loading row.
        if (position == messages.size()) return LOAD_MORE;
        // Every entry except the footer is cast to ChatMessage, so the list must hold only
        // ChatMessage objects. A sent 'file', 'common', 'eva' or 'evaed' message has no right-hand
        // type and falls through to COMMON_LEFT, and so does a received 'jimi' message.
        ChatMessage item = (ChatMessage) messages.get(position);
        if (EnumMessageDirection.SEND == item.msg_direction) {
            if ("link".equals(item.body.type)) {
                return LINK_RIGHT;
            }
            if ("text".equals(item.body.type)) {
                return TXT_RIGHT;
            }
            if ("image".equals(item.body.type)) {
                return IMG_RIGHT;
            }
            if ("voice".equals(item.body.type)) {
                return VOICE_RIGHT;
            }
            if ("jimi".equals(item.body.type)) {
                return JIMI_RIGHT;
            }
        } else if (EnumMessageDirection.RECEIVER == item.msg_direction) {
            if ("common".equals(item.body.type)) {
                return COMMON_LEFT;
            }
            if ("link".equals(item.body.type)) {
                return LINK_LEFT;
            }
            if ("text".equals(item.body.type)) {
                return TXT_LEFT;
            }
            if ("file".equals(item.body.type)) {
                return FILE_LEFT;
            }
            if ("image".equals(item.body.type)) {
                return IMG_LEFT;
            }
            if ("voice".equals(item.body.type)) {
                return VOICE_LEFT;
            }
            if ("eva".equals(item.body.type)) {
                return EVAL_TEXT_LEFT;
            }
            if ("evaed".equals(item.body.type)) {
                return EVALED_TEXT_LEFT;
            }
        }
        return COMMON_LEFT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger2.debug(TAG, "------ onCreateViewHolder() ------>");
        // Each branch inflates its layout without attaching it to the parent, as RecyclerView
        // requires, wraps it in the matching holder and also stores the holder as the view's tag.
        if (viewType == COMMON_LEFT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_common_layout, parent);
            CommonHolder commonHolder = new CommonHolder(convertView);
            lastViewHolder = commonHolder;
            convertView.setTag(commonHolder);
        } else if (viewType == LINK_LEFT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_link_left_layout, parent);
            LeftLinkHolder leftLinkHolder = new LeftLinkHolder(convertView);
            lastViewHolder = leftLinkHolder;
            convertView.setTag(leftLinkHolder);
        } else if (viewType == LINK_RIGHT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_link_right_layout, parent);
            RightLinkHolder rightLinkHolder = new RightLinkHolder(convertView);
            lastViewHolder = rightLinkHolder;
            convertView.setTag(rightLinkHolder);
        } else if (viewType == TXT_LEFT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_text_left_layout, parent);
            LeftTextHolder leftTextHolder = new LeftTextHolder(convertView);
            lastViewHolder = leftTextHolder;
            convertView.setTag(leftTextHolder);
        } else if (viewType == TXT_RIGHT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_text_right_layout, parent);
            RightTextHolder rightTextHolder = new RightTextHolder(convertView);
            lastViewHolder = rightTextHolder;
            convertView.setTag(rightTextHolder);
        } else if (viewType == FILE_LEFT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_file_left_layout, parent);
            LeftFileHolder leftFileHolder = new LeftFileHolder(convertView);
            lastViewHolder = leftFileHolder;
            convertView.setTag(leftFileHolder);
        } else if (viewType == IMG_LEFT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_image_left_layout, parent);
            LeftImageHolder leftImageHolder = new LeftImageHolder(convertView);
            lastViewHolder = leftImageHolder;
            convertView.setTag(leftImageHolder);
        } else if (viewType == IMG_RIGHT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_image_right_layout, parent);
            RightImageHolder rightImageHolder = new RightImageHolder(convertView);
            lastViewHolder = rightImageHolder;
            convertView.setTag(rightImageHolder);
        } else if (viewType == VOICE_LEFT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_voice_left_layout, parent);
            LeftVoiceHolder leftVoiceHolder = new LeftVoiceHolder(convertView);
            lastViewHolder = leftVoiceHolder;
            convertView.setTag(leftVoiceHolder);
        } else if (viewType == VOICE_RIGHT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_voice_right_layout, parent);
            RightVoiceHolder rightVoiceHolder = new RightVoiceHolder(convertView);
            lastViewHolder = rightVoiceHolder;
            convertView.setTag(rightVoiceHolder);
        } else if (viewType == JIMI_RIGHT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_jimi_right_layout, parent);
            JimiHolder jimiHolder = new JimiHolder(convertView);
            lastViewHolder = jimiHolder;
            convertView.setTag(jimiHolder);
        } else if (viewType == EVAL_TEXT_LEFT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_eva_left_layout, parent);
            EvaluateHolder evaluateHolder = new EvaluateHolder(convertView);
            lastViewHolder = evaluateHolder;
            convertView.setTag(evaluateHolder);
        } else if (viewType == EVALED_TEXT_LEFT) {
            View convertView = inflateView(R.layout.jd_dongdong_sdk_chat_eva_left_layout, parent);
            EvaluateHolder evaluateHolder = new EvaluateHolder(convertView);
            lastViewHolder = evaluateHolder;
            convertView.setTag(evaluateHolder);
        } else if (viewType == LOAD_MORE) {
            // The loading row has no fields to fill, so an anonymous holder around the progress
            // layout is enough.
            lastViewHolder = new RecyclerView.ViewHolder(inflateView(R.layout.jd_dongdong_sdk_progress_item, parent)) {
            };
        }
        Logger2.debug(TAG, "<------ onCreateViewHolder() ------");
        return lastViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is no message behind the trailing loading row, so binding stops before the list
        // lookup, which would otherwise read one past the end.
        if (position == messages.size()) return;
        final ChatMessage item = (ChatMessage) messages.get(position);
        final TcpChatMessageBody body = item.body;
        // Holders are dispatched by class. Because holders are recycled, each branch has to set
        // the visibility and content of every view it uses; anything left untouched keeps the
        // state from the message bound before.
        if (holder instanceof CommonHolder) {
            final CommonHolder commonHolder = (CommonHolder) holder;
            Logger2.info(TAG, "handleCommonMsg() ------>");
            // All five sub-layouts are hidden first, then exactly one is shown, chosen in this
            // order of priority: order card, product card, skill list, identify card, and finally
            // plain system text.
            commonHolder.orderLayout.setVisibility(View.GONE);
            commonHolder.productLayout.setVisibility(View.GONE);
            commonHolder.skillLayout.setVisibility(View.GONE);
            commonHolder.identifyLayout.setVisibility(View.GONE);
            commonHolder.systemLayout.setVisibility(View.GONE);
            if (item.mIepOrderListBody != null) {
                commonHolder.orderLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.mIepOrderListBody.mImg)) {
                    // splitUrl is asked for a 200 by 200 version of the order image. Without an
                    // image URL the packaged waiter head is loaded through an android.resource URI
                    // instead.
                    String url = TBitmapUploader.splitUrl(item.mIepOrderListBody.mImg, 200, 200, null);
                    commonHolder.orderImage.setImageURI(Uri.parse(url));
                } else {
                    commonHolder.orderImage.setImageURI(Uri.parse("android.resource://" + "com.jd.mobiledd.sdk" + "/"
                            + R.drawable.jd_dongdong_sdk_waiter_head));
                }
                commonHolder.orderIdView.setText(item.mIepOrderListBody.orderId);
                // Prices get a yuan sign in front; the value is shown exactly as stored.
                commonHolder.orderPriceView.setText("¥" + item.mIepOrderListBody.orderPrice);
                commonHolder.orderTimeView.setText(item.mIepOrderListBody.mOrderTime);
            } else if (item.mgProductBody != null && !TextUtils.isEmpty(item.mgProductBody.imgurl) && !TextUtils.isEmpty(item.mgProductBody.name) && !TextUtils.isEmpty(item.mgProductBody.price2)) {
                final IepGetProduct.Body mgProductBody = item.mgProductBody;
                commonHolder.productLayout.setVisibility(View.VISIBLE);
                // The product variant is the only common row that shows a time header.
                if (shouldShowTime(item, position)) {
                    commonHolder.timeView.setVisibility(View.VISIBLE);
                    commonHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
                } else {
                    commonHolder.timeView.setVisibility(View.GONE);
                }
                commonHolder.sendUrlButton.setVisibility(View.GONE);
                commonHolder.productUrlView.setVisibility(View.GONE);
                if (mgProductBody != null) {
                    if (mgProductBody.price2 != null) {
                        commonHolder.productPriceView.setText("¥" + mgProductBody.price2);
                    }
                    commonHolder.productNameView.setText(mgProductBody.name);
                    if (!TextUtils.isEmpty(mgProductBody.imgurl)) {
                        String url2 = TBitmapUploader.splitUrl(mgProductBody.imgurl, 200, 200, null);
                        commonHolder.productImageView.setImageURI(Uri.parse(url2));
                    } else {
                        commonHolder.productImageView.setImageURI(Uri.parse("android.resource://" + "com.jd.mobiledd.sdk" + "/"
                                + R.drawable.jd_dongdong_sdk_waiter_head));
                    }
                }
                commonHolder.productLoadingLayout.setVisibility(View.GONE);
                commonHolder.sendUrlButton.setVisibility(View.VISIBLE);
                // The send button and the whole card get separate listeners, and both receive the
                // same product body.
                commonHolder.sendUrlButton.setOnClickListener(new ProductSendClickListener(this, mgProductBody));
                commonHolder.productLayout.setOnClickListener(new ProductClickListener(this, mgProductBody));
            } else if (item.skillList != null) {
                ArrayList<Object> skillList = item.skillList;
                commonHolder.skillLayout.setVisibility(View.VISIBLE);

                // A new SkillListAdapter is created on every bind; an empty skill list leaves it
                // without data, so the list shows nothing.
                SkillListAdapter skillAdapter = new SkillListAdapter(activity);
                commonHolder.skillList.setAdapter(skillAdapter);
                if (skillList != null && skillList.size() > 0) {
                    skillAdapter.setData(skillList);
                }

                commonHolder.skillList.setOnItemClickListener(new SkillItemClickListener(this));
            } else if (item.identifyBody != null) {
                commonHolder.identifyLayout.setVisibility(View.VISIBLE);
                commonHolder.identifyTipIcon.setVisibility(View.VISIBLE);
                commonHolder.identifyTitle.setText(item.identifyBody.message);
                if (!TextUtils.isEmpty(item.identifyBody.url)) {
                    commonHolder.identifyImage.setImageURI(Uri.parse(item.identifyBody.url));
                } else {
                    commonHolder.identifyImage.setImageURI(Uri.parse("android.resource://" + "com.jd.mobiledd.sdk" + "/"
                            + R.drawable.jd_dongdong_sdk_waiter_head));
                }
            } else {
                // Fallback for every other common message: the raw datetime string in parentheses
                // and the body content, with a touch listener on the whole block.
                commonHolder.systemLayout.setVisibility(View.VISIBLE);
                commonHolder.systemLayout.setOnTouchListener(new SystemMsgTouchListener(this));
                commonHolder.systemTimeView.setText("(" + item.datetime + ")");
                commonHolder.systemTextView.setText(item.body.content);
            }
            Logger2.info(TAG, "handleCommonMsg() <------");
        } else if (holder instanceof LeftLinkHolder) {
            final LeftLinkHolder leftLinkHolder = (LeftLinkHolder) holder;
            Logger2.info(TAG, "handleLeftLinkMsg() ------>");
            if (this.shouldShowTime(item, position)) {
                leftLinkHolder.timeView.setVisibility(View.VISIBLE);
                leftLinkHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                leftLinkHolder.timeView.setVisibility(View.GONE);
            }
            setVenderAvatar(item, leftLinkHolder.avatarView);
            leftLinkHolder.linkLayout.setVisibility(View.VISIBLE);
            // A product id is any run of digits directly before '.html' in the link URL. When one
            // is found the click goes to the product listener; otherwise the raw URL is opened
            // with ACTION_VIEW by whatever app handles it.
            String productId = extractProductId(item.body.url);
            if (!TextUtils.isEmpty(productId)) {
                leftLinkHolder.linkLayout.setOnClickListener(new LeftLinkClickListener(this, productId, item));
            } else {
                leftLinkHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // If no app can handle the URI, startActivity throws; the catch only
                            // prints the stack trace, so the click has no visible effect.
                            intent.setData(Uri.parse(item.body.url));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            leftLinkHolder.linkTitle.setText(item.body.title);
            leftLinkHolder.linkDesc.setText(item.body.desc);

            if (!TextUtils.isEmpty(item.body.image)) {
                leftLinkHolder.linkImage.setImageURI(Uri.parse(item.body.image));
            } else {
                leftLinkHolder.linkImage.setImageURI(Uri.parse("android.resource://" + "com.jd.mobiledd.sdk" + "/"
                        + R.drawable.jd_dongdong_sdk_waiter_head));
            }

            Logger2.info(TAG, "handleLeftLinkMsg() <------");
        } else if (holder instanceof RightLinkHolder) {
            final RightLinkHolder rightLinkHolder = (RightLinkHolder) holder;
            Logger2.info(TAG, "handleRightLinkMsg() ------>");
            if (this.shouldShowTime(item, position)) {
                rightLinkHolder.timeView.setVisibility(View.VISIBLE);
                rightLinkHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                rightLinkHolder.timeView.setVisibility(View.GONE);
            }

            // Right-hand rows show the user's own avatar, while left-hand rows look up the other
            // party's avatar through setVenderAvatar.
            setSelfAvatar(rightLinkHolder.avatarView);
            rightLinkHolder.linkLayout.setVisibility(View.VISIBLE);
            String productId = extractProductId(item.body.url);
            if (!TextUtils.isEmpty(productId)) {
                rightLinkHolder.linkLayout.setOnClickListener(new RightLinkClickListener(this, productId, item));
            } else {
                rightLinkHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(item.body.url));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            rightLinkHolder.linkTitle.setText(item.body.title);
            rightLinkHolder.linkDesc.setText(item.body.desc);

            if (!TextUtils.isEmpty(item.body.image)) {
                rightLinkHolder.linkImage.setImageURI(Uri.parse(item.body.image));
            } else {
                rightLinkHolder.linkImage.setImageURI(Uri.parse("android.resource://" + "com.jd.mobiledd.sdk" + "/"
                        + R.drawable.jd_dongdong_sdk_waiter_head));
            }

            // Right-hand rows end with the send-state controls: progress bar, resend button and,
            // for images and voice, starting the upload.
            handleSendMsgState(item, rightLinkHolder, position, rightLinkHolder.sendStateButton, rightLinkHolder.sendingBar);
            Logger2.info(TAG, "handleRightLinkMsg() <------");
        } else if (holder instanceof LeftTextHolder) {
            final LeftTextHolder leftTextHolder = (LeftTextHolder) holder;
            Logger2.info(TAG, "handleLeftTextMsg() ------>");
            if (shouldShowTime(item, position)) {
                leftTextHolder.timeView.setVisibility(View.VISIBLE);
                leftTextHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                leftTextHolder.timeView.setVisibility(View.GONE);
            }
            setVenderAvatar(item, leftTextHolder.avatarView);

            // if the message is smiley or not
            leftTextHolder.textView.setVisibility(View.VISIBLE);
            // The identify line shows keyWordPrompt when it is set, otherwise urlPrompMap; when
            // both are empty it stays hidden from the reset above.
            leftTextHolder.smileyView.setVisibility(View.GONE);
            leftTextHolder.identifyView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.body.keyWordPrompt)) {
                leftTextHolder.identifyView.setVisibility(View.VISIBLE);
                leftTextHolder.identifyView.setText(item.body.keyWordPrompt);
            } else if (item.body.urlPrompMap != null) {
                leftTextHolder.identifyView.setVisibility(View.VISIBLE);
                leftTextHolder.identifyView.setText(item.body.urlPrompMap);
            }
            // A body containing '#E-j' or '#E-b' anywhere is shown as a single smiley image
            // instead of text, and the rest of its characters are not displayed.
            if (item.body.content.contains("#E-j")
                    || item.body.content.contains("#E-b")) {
                leftTextHolder.textView.setVisibility(View.GONE);
                leftTextHolder.smileyView.setVisibility(View.VISIBLE);

                // getIconForText returns -1 when it finds no icon; the image resource is then left
                // as it was.
                if (SmileyManager.getInstance().getIconForText(item.body.content) != -1) {
                    leftTextHolder.smileyView.setImageResource(SmileyManager.getInstance().getIconForText(item.body.content));
                }

                leftTextHolder.smileyView.setOnLongClickListener(new LeftSmileyLongClickListener(this, item, position));
            } else {
                leftTextHolder.textView.setVisibility(View.VISIBLE);
                leftTextHolder.smileyView.setVisibility(View.GONE);
                // Plain text goes through SmileyManager.insertSmileys so that smiley codes inside
                // the text render inline.
                CharSequence smileyTextStr = toSmileyText(item.body.content);
                leftTextHolder.textView.setText(smileyTextStr);
                try {
                    // Linkify runs after setText, so links are detected on the text of this
                    // message.
                    Linkify.addLinks(leftTextHolder.textView, Linkify.WEB_URLS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                leftTextHolder.textView.setOnLongClickListener(new LeftTextLongClickListener(this, item, position));
            }
            Logger2.info(TAG, "handleLeftTextMsg() <------");
        } else if (holder instanceof RightTextHolder) {
            final RightTextHolder rightTextHolder = (RightTextHolder) holder;
            Logger2.info(TAG, "handleRightTextMsg() ------>");
            if (shouldShowTime(item, position)) {
                rightTextHolder.timeView.setVisibility(View.VISIBLE);
                rightTextHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                rightTextHolder.timeView.setVisibility(View.GONE);
            }

            setSelfAvatar(rightTextHolder.avatarView);
            rightTextHolder.textView.setVisibility(View.VISIBLE);
            rightTextHolder.productLayout.setVisibility(View.GONE);
            rightTextHolder.smileyView.setVisibility(View.GONE);
            // Same smiley test as for received text. A sent body that is not a smiley is then
            // checked for being exactly a product page URL.
            if (item.body.content.contains("#E-j")
                    || item.body.content.contains("#E-b")) {
                rightTextHolder.textView.setVisibility(View.GONE);
                rightTextHolder.productLayout.setVisibility(View.GONE);
                rightTextHolder.smileyView.setVisibility(View.VISIBLE);

                if (SmileyManager.getInstance().getIconForText(item.body.content) != -1) {
                    rightTextHolder.smileyView.setImageResource(SmileyManager.getInstance().getIconForText(item.body.content));
                }
                rightTextHolder.smileyView.setOnLongClickListener(new RightSmileyLongClickListener(this, item, position));

            } else {
                // the product url

                final String message = item.body.content;

                // judgeUrl accepts only a body that is nothing but one product page URL, so a bare
                // URL becomes a product card, while the same URL with extra words stays a plain
                // text bubble.
                boolean isUrl = judgeUrl(message);
                if (isUrl) {
                    rightTextHolder.textView.setVisibility(View.GONE);
                    rightTextHolder.productLayout.setVisibility(View.VISIBLE);
                    rightTextHolder.smileyView.setVisibility(View.GONE);
                    rightTextHolder.productLoadingLayout.setVisibility(View.GONE);
                    rightTextHolder.productUrlView.setText(item.body.content);
                    rightTextHolder.sendUrlButton.setVisibility(View.GONE);
                    // Since judgeUrl passed, the text has digits before '.html', so both click
                    // listeners receive a non-empty product id.
                    String productId = extractProductId(item.body.content);
                    rightTextHolder.productLayout.setOnClickListener(new ProductLayoutClickListener(this, productId, item));
                    rightTextHolder.productUrlView.setOnClickListener(new ProductUrlClickListener(this, productId, item));

                    // mgProductBody is filled elsewhere once product information is available;
                    // until then the card shows only the URL text and none of the name, price or
                    // image.
                    final IepGetProduct.Body productBody = item.mgProductBody;
                    if (productBody != null) {
                        rightTextHolder.productNameView.setText(productBody.name);
                        // A missing price shows the 'no price' string rather than a lone currency
                        // sign.
                        if (!TextUtils.isEmpty(productBody.price2)) {
                            rightTextHolder.productPriceView.setText("¥" + productBody.price2);
                        } else {
                            rightTextHolder.productPriceView.setText(activity.getString(R.string.jd_browse_product_no_price));
                        }

                        if (!TextUtils.isEmpty(productBody.imgurl)) {
                            rightTextHolder.productImageView.setImageURI(Uri.parse(productBody.imgurl));
                        }
                    } else {
                        // product details are not loaded yet, request them
                        if (!TextUtils.isEmpty(item.body.content)) {
                            // No product details yet, so an HTTP request is built with the
                            // session's aid as token and its pin, and run on HttpTaskExecutor with
                            // a listener that holds this item and holder. A new request is made on
                            // each bind while mgProductBody is still null.
                            TBoGetProductInfo tBoGetProductInfo = new TBoGetProductInfo(IepGetProduct.class);
                            tBoGetProductInfo.setOnEventListener(new ProductInfoEventListener(this, item, rightTextHolder));
                            try {
                                tBoGetProductInfo.mAppId = "APP_ID_PLACEHOLDER";
                                tBoGetProductInfo.mToken = UserSession.getInstance().aid;
                                tBoGetProductInfo.mPin = UserSession.getInstance().pin;
                                // parseLong throws for a null or non-numeric id; the catch below
                                // prints it and the request is not submitted.
                                tBoGetProductInfo.mPid = Long.parseLong(extractProductId(item.body.content));
                                HttpTaskExecutor.getInstance().execute(tBoGetProductInfo);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                } else {
                    // Ordinary sent text: smileys are expanded, web URLs are linkified, and a
                    // long-click listener is attached, just as on the received side.
                    rightTextHolder.textView.setVisibility(View.VISIBLE);
                    rightTextHolder.smileyView.setVisibility(View.GONE);
                    rightTextHolder.productLayout.setVisibility(View.GONE);
                    CharSequence smileyTextStr = toSmileyText(item.body.content);
                    rightTextHolder.textView.setText(smileyTextStr);
                    try {
                        Linkify.addLinks(rightTextHolder.textView, Linkify.WEB_URLS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rightTextHolder.textView.setOnLongClickListener(new RightTextLongClickListener(this, item, position));
                }
            }

            handleSendMsgState(item, rightTextHolder, position, rightTextHolder.sendStateButton, rightTextHolder.sendingBar);
            Logger2.info(TAG, "handleRightTextMsg() <------");
        } else if (holder instanceof LeftFileHolder) {
            final LeftFileHolder leftFileHolder = (LeftFileHolder) holder;
            Logger2.info(TAG, "handleLeftFileMsg() ------>");
            if (shouldShowTime(item, position)) {
                leftFileHolder.timeView.setVisibility(View.VISIBLE);
                leftFileHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                leftFileHolder.timeView.setVisibility(View.GONE);
            }
            setVenderAvatar(item, leftFileHolder.avatarView);
            final String url = item.body.url;
            // 文件图标
            int id = FileUtils2.getFileType(body.name);
            // FileUtils2.getFileType maps the file name to a category number. The values 0 and 1,
            // and any value not listed, keep the undefined icon; 2 through 9 select the excel,
            // exe, image, music, ppt, txt, word and zip drawables in that order.
            int resId = R.drawable.jd_dongdong_sdk_file_undefine;
            switch (id) {
                case 0:
                    resId = R.drawable.jd_dongdong_sdk_file_undefine;
                    break;
                case 1:
                    break;
                case 2:
                    resId = R.drawable.jd_dongdong_sdk_file_excel;
                    break;
                case 3:
                    resId = R.drawable.jd_dongdong_sdk_file_exe;
                    break;
                case 4:
                    resId = R.drawable.jd_dongdong_sdk_file_image;
                    break;
                case 5:
                    resId = R.drawable.jd_dongdong_sdk_file_music;
                    break;
                case 6:
                    resId = R.drawable.jd_dongdong_sdk_file_ppt;
                    break;
                case 7:
                    resId = R.drawable.jd_dongdong_sdk_file_txt;
                    break;
                case 8:
                    resId = R.drawable.jd_dongdong_sdk_file_word;
                    break;
                case 9:
                    resId = R.drawable.jd_dongdong_sdk_file_zip;
                    break;
                default:
                    resId = R.drawable.jd_dongdong_sdk_file_undefine;
                    break;
            }
            leftFileHolder.fileIcon.setImageResource(resId);
            leftFileHolder.fileNameView.setText(item.body.name);

            // The size line is made visible only for a positive size; for zero or less its
            // visibility stays as the layout or an earlier bind of this holder left it.
            if (body.size > 0) {
                leftFileHolder.fileSizeView.setVisibility(View.VISIBLE);
                leftFileHolder.fileSizeView.setText(FileUtils2.formatFileSize(item.body.size));
            }

            leftFileHolder.fileLayout.setOnClickListener(new FileClickListener(this, url));
            Logger2.info(TAG, "handleLeftFileMsg() <------");
        } else if (holder instanceof LeftImageHolder) {
            final LeftImageHolder leftImageHolder = (LeftImageHolder) holder;
            Logger2.info(TAG, "handleLeftImageMsg() ------>");
            // Clears any animation left on this recycled image view by the message bound before.
            leftImageHolder.imageView.clearAnimation();
            if (shouldShowTime(item, position)) {
                leftImageHolder.timeView.setVisibility(View.VISIBLE);
                leftImageHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                leftImageHolder.timeView.setVisibility(View.GONE);
            }
            setVenderAvatar(item, leftImageHolder.avatarView);
            leftImageHolder.wrapperView.setVisibility(View.VISIBLE);
            leftImageHolder.imageView.setVisibility(View.VISIBLE);
            leftImageHolder.wrapperView.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
            leftImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            leftImageHolder.imageView.setAdjustViewBounds(true);
            // The width is fixed at maxImageWidth, and with adjustViewBounds the height follows
            // the image's aspect ratio.
            ViewGroup.LayoutParams params = leftImageHolder.imageView.getLayoutParams();
            params.width = maxImageWidth;
            leftImageHolder.imageView.setLayoutParams(params);

            String url = "";
            // Shop-hosted images are requested at 200x200, except GIFs, which load as given.
            // Images from other hosts load as given.
            if (item.body.url.contains("shopimg")) {
                if (!item.body.url.endsWith(".gif")) {
                    url = TBitmapUploader.splitUrl(item.body.url, 200, 200, null);
                } else {
                    url = item.body.url;
                }
            } else {
                url = item.body.url;
            }
            leftImageHolder.imageView.setImageURI(Uri.parse(url));

            ImageView imageView = leftImageHolder.imageView;
            int status = item.messageDownloadStatus.value();
            // A preview click listener is attached only when the download status is not ERROR.
            if (imageView != null && item != null && status != EnumMessageDownloadStatus.ERROR.value()) {
                imageView.setOnClickListener(new LeftImageClickListener(this, item));
            }

            leftImageHolder.imageView.setOnLongClickListener(new LeftImageLongClickListener(this, item, position));
            Logger2.info(TAG, "handleLeftImageMsg() <------");
        } else if (holder instanceof RightImageHolder) {
            final RightImageHolder rightImageHolder = (RightImageHolder) holder;
            Logger2.info(TAG, "handleRightImageMsg() ------>");
            Logger2.info(TAG, "------ handleRightImageMsg(), position: " + position + " ------");
            if (shouldShowTime(item, position)) {
                rightImageHolder.timeView.setVisibility(View.VISIBLE);
                rightImageHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                rightImageHolder.timeView.setVisibility(View.GONE);
            }

            setSelfAvatar(rightImageHolder.avatarView);

            // Clearing the animation and the bitmap first keeps a recycled holder from showing the
            // previous message's image while the local file loads.
            rightImageHolder.imageView.clearAnimation();

            rightImageHolder.imageView.setImageBitmap(null);

            rightImageHolder.wrapperView.setVisibility(View.VISIBLE);

            rightImageHolder.imageView.setVisibility(View.VISIBLE);

            rightImageHolder.wrapperView.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);


            rightImageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rightImageHolder.imageView.setAdjustViewBounds(true);
            ViewGroup.LayoutParams params = rightImageHolder.imageView.getLayoutParams();
            params.width = maxImageWidth;
            rightImageHolder.imageView.setLayoutParams(params);

            rightImageHolder.imageView.setVisibility(View.VISIBLE);

            // The overlay is cleared here, and set again just below only while the message is
            // still sending; handleSendMsgState later sets it again for that same state.
            rightImageHolder.overlayLayout.setForeground(null);

            if (item.messageSendStatus == EnumMessageSendStatus.MSG_SENDING) {
                rightImageHolder.sendingImage.setVisibility(View.VISIBLE);
                startLoadingAnimation(rightImageHolder.sendingImage);
                rightImageHolder.overlayLayout.setForeground(overlayDrawable);
            }
            // Image source order: the full local file, then its thumbnail, then a default icon.
            // The first two also bind a preview click, passing the same absolute path for all
            // three path arguments.
            if (!TextUtils.isEmpty(item.file_path)) {
                File file = new File(item.file_path);
                Logger2.info(TAG, "------ handleRightImageMsg(), file_path: " + item.file_path + " ------");
                ImageLoader.loadLocalImage(activity, item.file_path, rightImageHolder.imageView,
                        R.drawable.jd_dongdong_sdk_default_download_icon);
                bindImageClick(rightImageHolder.imageView, item, file.getAbsolutePath(), file.getAbsolutePath(),
                        item.messageDownloadStatus.value(), file.getAbsolutePath(), item.id);
            } else if (!TextUtils.isEmpty(item.thumbnailPath)) {
                File file = new File(item.thumbnailPath);
                Logger2.info(TAG, "------ handleRightImageMsg(), thumbnailPath: " + item.thumbnailPath + " ------");
                ImageLoader.loadLocalImage(activity, item.thumbnailPath, rightImageHolder.imageView,
                        R.drawable.jd_dongdong_sdk_default_download_icon);
                bindImageClick(rightImageHolder.imageView, item, file.getAbsolutePath(), file.getAbsolutePath(),
                        item.messageDownloadStatus.value(), file.getAbsolutePath(), item.id);
            } else {
                Logger2.info(TAG, "------ handleRightImageMsg(), default:  ------");
                rightImageHolder.imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
            }

            rightImageHolder.imageView.setOnLongClickListener(new RightImageLongClickListener(this, item, position));
            handleSendMsgState(item, rightImageHolder, position, rightImageHolder.sendStateButton, rightImageHolder.sendingBar);
            Logger2.info(TAG, "handleRightImageMsg() <------");
        } else if (holder instanceof LeftVoiceHolder) {
            final LeftVoiceHolder leftVoiceHolder = (LeftVoiceHolder) holder;
            Logger2.info(TAG, "handleLeftVoiceMsg() ------>");
            if (shouldShowTime(item, position)) {
                leftVoiceHolder.timeView.setVisibility(View.VISIBLE);
                leftVoiceHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                leftVoiceHolder.timeView.setVisibility(View.GONE);
            }
            setVenderAvatar(item, leftVoiceHolder.avatarView);
            // Same layout steps as the sent voice row, but with the incoming bubble, start
            // alignment and no send-state controls.
            leftVoiceHolder.overlayLayout.setForeground(null);
            leftVoiceHolder.durationView.setVisibility(View.VISIBLE);
            leftVoiceHolder.durationView.setText(item.body.duration + "\"");
            leftVoiceHolder.wrapperView.setVisibility(View.VISIBLE);
            // setMinimumHeight takes raw pixels, so this is 50 pixels, not 50dp.
            leftVoiceHolder.voiceImage.setMinimumHeight(50);

            // The idle image is the third frame of the left play animation; stopAudioAnimation
            // restores this same frame when playback ends.
            int frontResId = R.drawable.jd_dongdong_sdk_audio_play_left_3;

            // FIT_START keeps the icon at the start edge of the wider bubble; the sent row uses
            // FIT_END to keep it at the end edge.
            leftVoiceHolder.voiceImage.setScaleType(ImageView.ScaleType.FIT_START);
            leftVoiceHolder.voiceImage.setAdjustViewBounds(false);
            ViewGroup.LayoutParams params = leftVoiceHolder.voiceImage.getLayoutParams();

            // Width grows linearly with duration and reaches the maximum at a duration of 10. A
            // duration of 5 gives 0.5, so 40dp plus half of the 110dp range, 95dp; a duration of
            // 20 would give 260dp and Math.min caps it at 150dp. A duration of 0 gives the 40dp
            // minimum.
            float less = item.body.duration * 1.0f / 10f;
            params.width = (int) Math.min(maxVoiceWidth, minVoiceWidth + less * (maxVoiceWidth - minVoiceWidth));
            leftVoiceHolder.voiceImage.setLayoutParams(params);
            leftVoiceHolder.voiceImage.setImageResource(frontResId);
            leftVoiceHolder.voiceImage.setVisibility(View.VISIBLE);
            leftVoiceHolder.wrapperView.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);

            final ImageView voiceImageView = leftVoiceHolder.voiceImage;
            final View view = leftVoiceHolder.itemView;
            // A message that is already marked as playing restarts the frame animation when
            // rebound, and a task holding the item, image view and row view is posted to run one
            // second later.
            if (item.isAudioPlaying) {
                startAudioAnimation(leftVoiceHolder.voiceImage, true);
                view.postDelayed(new LeftVoicePlayingTask(this, item, voiceImageView, view), 1000L);
            }

            // The click listener gets the idle frame resource, and long press opens the message
            // menu with this position.
            leftVoiceHolder.voiceImage.setOnClickListener(new LeftVoiceClickListener(this, item, frontResId));
            leftVoiceHolder.voiceImage.setOnLongClickListener(new LeftVoiceLongClickListener(this, item, position));

            Logger2.info(TAG, "handleLeftVoiceMsg() <------");
        } else if (holder instanceof RightVoiceHolder) {
            final RightVoiceHolder rightVoiceHolder = (RightVoiceHolder) holder;
            Logger2.info(TAG, "handleRightVoiceMsg() ------>");
            if (shouldShowTime(item, position)) {
                rightVoiceHolder.timeView.setVisibility(View.VISIBLE);
                rightVoiceHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                rightVoiceHolder.timeView.setVisibility(View.GONE);
            }

            setSelfAvatar(rightVoiceHolder.avatarView);
            final String url = item.body.url;

            rightVoiceHolder.overlayLayout.setForeground(null);
            rightVoiceHolder.durationView.setVisibility(View.VISIBLE);
            rightVoiceHolder.durationView.setText(item.body.duration + "\"");
            rightVoiceHolder.wrapperView.setVisibility(View.VISIBLE);
            rightVoiceHolder.voiceImage.setMinimumHeight(50);

            int frontResId = R.drawable.jd_dongdong_sdk_audio_play_right_3;
            rightVoiceHolder.voiceImage.setScaleType(ImageView.ScaleType.FIT_END);
            rightVoiceHolder.voiceImage.setAdjustViewBounds(false);
            ViewGroup.LayoutParams params = rightVoiceHolder.voiceImage.getLayoutParams();
            // Same width formula as the received voice row, so equal durations give equal bubble
            // widths on both sides.
            float less = item.body.duration * 1.0f / 10f;
            params.width = (int) Math.min(maxVoiceWidth, minVoiceWidth + less * (maxVoiceWidth - minVoiceWidth));
            rightVoiceHolder.voiceImage.setLayoutParams(params);
            rightVoiceHolder.voiceImage.setImageResource(frontResId);
            rightVoiceHolder.voiceImage.setVisibility(View.VISIBLE);
            rightVoiceHolder.wrapperView.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);

            final ImageView voiceImageView2 = rightVoiceHolder.voiceImage;
            final View view2 = rightVoiceHolder.itemView;
            // Playing state is restored the same way as on the received side, using the right-hand
            // animation.
            if (item.isAudioPlaying) {
                startAudioAnimation(rightVoiceHolder.voiceImage, false);
                view2.postDelayed(new RightVoicePlayingTask(this, item, voiceImageView2, view2), 1000L);
            }

            // The sent row's click listener also receives body.url; sent clips are later played
            // from file_path in onAudioClick.
            rightVoiceHolder.voiceImage.setOnClickListener(new RightVoiceClickListener(this, url, frontResId, item));
            rightVoiceHolder.voiceImage.setOnLongClickListener(new RightVoiceLongClickListener(this, item, position));
            handleSendMsgState(item, rightVoiceHolder, position, rightVoiceHolder.sendStateButton, rightVoiceHolder.sendingBar);
            Logger2.info(TAG, "handleRightVoiceMsg() <------");
        } else if (holder instanceof JimiHolder) {
            final JimiHolder jimiHolder = (JimiHolder) holder;
            Logger2.info(TAG, "handleJimiMsg() ------>");
            if (shouldShowTime(item, position)) {
                jimiHolder.timeView.setVisibility(View.VISIBLE);
                jimiHolder.timeView.setText(DateUtils2.formatChatTime(item.datetime));
            } else {
                jimiHolder.timeView.setVisibility(View.GONE);
            }
            jimiHolder.jimiLayout.setVisibility(View.VISIBLE);
            jimiHolder.jimiView.setText(activity.getString(R.string.jimi_message_tips));
            // The body must contain the jimi_message_tips string. The prefix is the text before
            // its first occurrence, and the suffix is everything after it with every occurrence
            // removed, so 'A<tip>B' gives prefix 'A', link text '<tip>' and suffix 'B'. Without
            // the string, indexOf returns -1 and substring throws.
            jimiHolder.prefixView.setText(item.body.content.substring(0, item.body.content.indexOf(activity.getString(R.string.jimi_message_tips))));
            jimiHolder.suffixView.setText(item.body.content.substring(item.body.content.indexOf(activity.getString(R.string.jimi_message_tips)), item.body.content.length()).replace(activity.getString(R.string.jimi_message_tips), ""));

            jimiHolder.jimiLayout.setOnClickListener(new JimiClickListener(this));
            Logger2.info(TAG, "handleJimiMsg() <------");
        } else if (holder instanceof EvaluateHolder) {
            final EvaluateHolder evaluateHolder = (EvaluateHolder) holder;
            Logger2.info(TAG, "handleLeftTextMsg() ------>");
            if ("eva".equals(body.type)) {
                evaluateHolder.evaluateLayout.setVisibility(View.VISIBLE);
                evaluateHolder.buttonView.setVisibility(View.VISIBLE);
                evaluateHolder.checkLayout.setVisibility(View.VISIBLE);
                evaluateHolder.resultView.setVisibility(View.GONE);
                // The topic name is body.url with the eva_pre string resource removed and the rest
                // trimmed, then passed through smiley expansion.
                CharSequence smileyTextStr = toSmileyText(body.url.replace(activity.getResources().getString(R.string.eva_pre), "").trim().toString());
                evaluateHolder.nameView.setText(smileyTextStr);
                //将button回复为灰色
                evaluateHolder.buttonView.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);
                //将所有的爱心恢复为灰色
                evaluateHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                // All five hearts return to grey before the stored score is applied, since a
                // recycled holder may carry red hearts from another evaluation.
                evaluateHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                evaluateHolder.checkThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                evaluateHolder.checkFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                evaluateHolder.checkFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                // selectEvaResPos returns the stored score for this user, vendor and message,
                // where 0 means none has been chosen. Each score from 1 to 5 lights that many
                // hearts red and sets a label running from 'very dissatisfied' at 1 to 'very
                // satisfied' at 5. Scores 1 to 3 also show the option tags and the comment box;
                // scores 4 and 5 hide the comment box. Any other value keeps the grey reset.
                switch (ChatMessageDao.getInst().selectEvaResPos(UserSession.getInstance().pin, vendorPin, item.id)) {
                    // No score yet, so the submit button is disabled and keeps the grey background
                    // set above.
                    case 0:
                        evaluateHolder.buttonView.setEnabled(false);
                        break;
                    case 1:
                        evaluateHolder.flowLayout.setVisibility(View.VISIBLE);
                        evaluateHolder.editView.setVisibility(View.VISIBLE);
                        addEvaluateOptions(evaluateHolder.flowLayout);
                        evaluateHolder.buttonView.setEnabled(true);
                        evaluateHolder.buttonView.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        evaluateHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.detailView.setText("非常不满意");
                        break;
                    case 2:
                        evaluateHolder.flowLayout.setVisibility(View.VISIBLE);
                        evaluateHolder.editView.setVisibility(View.VISIBLE);
                        addEvaluateOptions(evaluateHolder.flowLayout);
                        evaluateHolder.buttonView.setEnabled(true);
                        evaluateHolder.buttonView.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        evaluateHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.detailView.setText("不满意");
                        break;
                    case 3:
                        evaluateHolder.flowLayout.setVisibility(View.VISIBLE);
                        evaluateHolder.editView.setVisibility(View.VISIBLE);
                        addEvaluateOptions(evaluateHolder.flowLayout);
                        evaluateHolder.buttonView.setEnabled(true);
                        evaluateHolder.buttonView.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        evaluateHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.detailView.setText("一般");
                        break;
                    case 4:
                        evaluateHolder.buttonView.setEnabled(true);
                        evaluateHolder.editView.setVisibility(View.GONE);
                        evaluateHolder.buttonView.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        evaluateHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.detailView.setText("满意");
                        break;
                    case 5:
                        evaluateHolder.buttonView.setEnabled(true);
                        evaluateHolder.editView.setVisibility(View.GONE);
                        evaluateHolder.buttonView.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                        evaluateHolder.checkOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.checkFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        evaluateHolder.detailView.setText("非常满意");
                        break;
                    default:
                        break;
                }
                // The preference key joins 'isEvaSuccess', the user pin, vendorPin and the message
                // id, so a submitted evaluation is remembered per message. Once it is set, the
                // stored result text and score label replace the hearts, tags, comment box and
                // button.
                if (PreferenceStore.getInstance().getBoolean("isEvaSuccess" + UserSession.getInstance().pin + vendorPin + item.id)) {
                    evaluateHolder.checkLayout.setVisibility(View.GONE);
                    evaluateHolder.flowLayout.setVisibility(View.GONE);
                    evaluateHolder.detailView.setVisibility(View.VISIBLE);
                    evaluateHolder.resultView.setVisibility(View.VISIBLE);
                    evaluateHolder.resultView.setText(ChatMessageDao.getInst().selectEvaResult(UserSession.getInstance().pin, vendorPin, item.id));
                    evaluateHolder.detailView.setText(ChatMessageDao.getInst().selectEvaRes(UserSession.getInstance().pin, vendorPin, item.id));
                    evaluateHolder.buttonView.setVisibility(View.GONE);
                    evaluateHolder.editView.setVisibility(View.GONE);
                }
                // Each heart and the submit button get a listener that holds this holder and item,
                // so a tap can redraw this row directly without a rebind.
                evaluateHolder.checkOne.setOnClickListener(new FirstHeartClickListener(this, evaluateHolder, item));
                evaluateHolder.checkTwo.setOnClickListener(new SecondHeartClickListener(this, evaluateHolder, item));
                evaluateHolder.checkThree.setOnClickListener(new ThirdHeartClickListener(this, evaluateHolder, item));
                evaluateHolder.checkFour.setOnClickListener(new FourthHeartClickListener(this, evaluateHolder, item));
                evaluateHolder.checkFive.setOnClickListener(new FifthHeartClickListener(this, evaluateHolder, item));
                evaluateHolder.buttonView.setOnClickListener(new EvaluateSubmitClickListener(this, item, evaluateHolder));
            } else if ("evaed".equals(body.type)) {
                // An already-evaluated row shows only the topic name and the stored score label;
                // it hides every input and attaches no listeners.
                evaluateHolder.evaluateLayout.setVisibility(View.VISIBLE);
                evaluateHolder.editView.setVisibility(View.GONE);
                evaluateHolder.flowLayout.setVisibility(View.GONE);
                evaluateHolder.checkLayout.setVisibility(View.GONE);
                evaluateHolder.detailView.setVisibility(View.VISIBLE);
                evaluateHolder.detailView.setText(ChatMessageDao.getInst().selectEvaRes(UserSession.getInstance().pin, vendorPin, item.id));
                evaluateHolder.buttonView.setVisibility(View.GONE);
                CharSequence smileyTextStr = toSmileyText(body.url.replace(activity.getResources().getString(R.string.eva_pre), "").trim().toString());
                evaluateHolder.nameView.setText(smileyTextStr);
                evaluateHolder.buttonView.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);
            }

            Logger2.info(TAG, "handleLeftTextMsg() <------");
        }
    }

    /**
     * Views of the evaluation row, shared by the open 'eva' variant and the finished 'evaed'
     * variant.
     */
    final class EvaluateHolder extends RecyclerView.ViewHolder {
        private RelativeLayout evaluateLayout;//评价层
        /**
         * Container for the option tags. addEvaluateOptions fills it and skips it once it already
         * has children.
         */
        FloatLayout flowLayout;//评价字流
        private TextView nameView;//评价点名
        LinearLayout checkLayout;//评价布局
        ImageView checkOne;//第一星
        ImageView checkTwo;
        ImageView checkThree;
        ImageView checkFour;
        ImageView checkFive;
        TextView detailView;//评价点详情
        TextView buttonView;//确认按钮
        TextView resultView;//评价点提交结果
        EditText editView;//评价附言

        public EvaluateHolder(View itemView) {
            super(itemView);
            evaluateLayout = (RelativeLayout) itemView.findViewById(R.id.evaluate_lin);
            flowLayout = (FloatLayout) itemView.findViewById(R.id.flow_layout);
            nameView = (TextView) itemView.findViewById(R.id.eva_name);
            checkLayout = (LinearLayout) itemView.findViewById(R.id.eva_check_lin);
            checkOne = (ImageView) itemView.findViewById(R.id.eva_checkbox_one);
            checkTwo = (ImageView) itemView.findViewById(R.id.eva_checkbox_two);
            checkThree = (ImageView) itemView.findViewById(R.id.eva_checkbox_three);
            checkFour = (ImageView) itemView.findViewById(R.id.eva_checkbox_four);
            checkFive = (ImageView) itemView.findViewById(R.id.eva_checkbox_five);
            detailView = (TextView) itemView.findViewById(R.id.eva_detail);
            buttonView = (TextView) itemView.findViewById(R.id.eva_button);
            resultView = (TextView) itemView.findViewById(R.id.eva_result);
            editView = (EditText) itemView.findViewById(R.id.eva_edit);
        }
    }

    /**
     * Row that splits the message text around the jimi tips string into a prefix, a tappable
     * middle and a suffix.
     */
    private final class JimiHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private LinearLayout jimiLayout;
        private TextView jimiView;
        private TextView prefixView;
        private TextView suffixView;

        public JimiHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            jimiLayout = (LinearLayout) itemView.findViewById(R.id.go_to_jimi_lin);
            jimiView = (TextView) itemView.findViewById(R.id.go_to_jimi);
            prefixView = (TextView) itemView.findViewById(R.id.go_to_jimi_pre);
            suffixView = (TextView) itemView.findViewById(R.id.go_to_jimi_end);
        }
    }

    /**
     * Sent voice row; sendStateButton and sendingBar are the controls that handleSendMsgState
     * shows or hides.
     */
    private final class RightVoiceHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private ImageButton sendStateButton;
        private ProgressBar sendingBar;
        private View wrapperView;
        private FrameLayout overlayLayout;
        private ImageView voiceImage;
        private TextView durationView;

        public RightVoiceHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);
            sendStateButton = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);
            sendingBar = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
            wrapperView = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            overlayLayout = (FrameLayout) itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
            voiceImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            durationView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
        }
    }

    /**
     * Received voice row, with no send-state controls.
     */
    private final class LeftVoiceHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private View wrapperView;
        private FrameLayout overlayLayout;
        private ImageView voiceImage;
        private TextView durationView;

        public LeftVoiceHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            wrapperView = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            overlayLayout = (FrameLayout) itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
            voiceImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            durationView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
        }

    }

    /**
     * Sent image row. overlayLayout dims the image while it sends, and sendingImage is the spinner
     * that startLoadingAnimation rotates.
     */
    final class RightImageHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private ImageButton sendStateButton;
        private ProgressBar sendingBar;
        private View wrapperView;
        FrameLayout overlayLayout;
        ImageView imageView;
        private ImageView sendingImage;

        public RightImageHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);
            sendStateButton = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);
            sendingBar = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
            wrapperView = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            overlayLayout = (FrameLayout) itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
            imageView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            sendingImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage_two_right);
        }
    }

    /**
     * Received image row; imageView is a SimpleDraweeView so it can load remote URLs through
     * setImageURI.
     */
    private final class LeftImageHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private View wrapperView;
        private FrameLayout overlayLayout;
        private SimpleDraweeView imageView;
        private ImageView imageTwoView;

        public LeftImageHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            wrapperView = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            overlayLayout = (FrameLayout) itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            imageTwoView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage_two);
        }
    }

    /**
     * Received file row with a type icon, the name and an optional size line.
     */
    private final class LeftFileHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private LinearLayout fileLayout;
        private ImageView fileIcon;
        private TextView fileNameView;
        private TextView fileSizeView;

        public LeftFileHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            fileLayout = (LinearLayout) itemView.findViewById(R.id.jd_dongdong_sdk_file_lin);
            fileIcon = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_file_image);
            fileNameView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_file_name);
            fileSizeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_file_size);
        }
    }

    /**
     * Sent text row, which also serves as a product card when the text is exactly a product page
     * URL.
     */
    final class RightTextHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private ImageButton sendStateButton;
        private ProgressBar sendingBar;
        private TextView textView;
        private SimpleDraweeView smileyView;
        private RelativeLayout productLayout;
        private RelativeLayout productLoadingLayout;
        private TextView productUrlView;
        SimpleDraweeView productImageView;
        TextView productNameView;
        TextView productPriceView;
        private TextView sendUrlButton;

        public RightTextHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);
            sendStateButton = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);
            sendingBar = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
            textView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_common_text);
            smileyView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_smiley_text);
            productLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_rl);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            productLoadingLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
            productUrlView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_url);
            productImageView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_product_iv);
            productNameView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_name);
            productPriceView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);
            sendUrlButton = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
        }

    }

    /**
     * Received text row with an extra line for keyword or URL prompts.
     */
    private final class LeftTextHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private TextView textView;
        private SimpleDraweeView smileyView;
        private TextView identifyView;

        public LeftTextHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            textView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_common_text);
            smileyView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_smiley_text);
            identifyView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_identify_text);
        }
    }

    /**
     * Sent link card with title, description and image, plus send-state controls.
     */
    private final class RightLinkHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private ImageButton sendStateButton;
        private ProgressBar sendingBar;
        private RelativeLayout linkLayout;
        private SimpleDraweeView linkImage;
        private TextView linkTitle;
        private TextView linkDesc;

        public RightLinkHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);
            sendStateButton = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);
            sendingBar = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
            linkLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_link_rl);
            linkImage = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_link_image);
            linkTitle = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_title);
            linkDesc = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_desc);
        }
    }

    /**
     * Received link card; its clickable layout uses a different view id from the sent card.
     */
    private final class LeftLinkHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private SimpleDraweeView avatarView;
        private RelativeLayout linkLayout;
        private SimpleDraweeView linkImage;
        private TextView linkTitle;
        private TextView linkDesc;

        public LeftLinkHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            linkLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_left_link_rl);
            linkImage = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_link_image);
            linkTitle = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_title);
            linkDesc = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_desc);
        }
    }

    /**
     * Holds five alternative sub-layouts (system text, order, identify, skills and product);
     * binding shows only one of them at a time.
     */
    private final class CommonHolder extends RecyclerView.ViewHolder {
        private LinearLayout systemLayout;
        private TextView systemTimeView;
        private TextView systemTextView;
        private RelativeLayout orderLayout;
        private SimpleDraweeView orderImage;
        private TextView orderIdView;
        private TextView orderPriceView;
        private TextView orderTimeView;
        private RelativeLayout identifyLayout;
        private ImageView identifyTipIcon;
        private TextView identifyTitle;
        private SimpleDraweeView identifyImage;
        private RelativeLayout skillLayout;
        private SkillListView skillList;
        private RelativeLayout productLayout;
        private TextView timeView;
        private RelativeLayout productLoadingLayout;
        private TextView productUrlView;
        private SimpleDraweeView productImageView;
        private TextView productNameView;
        private TextView productPriceView;
        private TextView sendUrlButton;

        public CommonHolder(View itemView) {
            super(itemView);
            systemLayout = (LinearLayout) itemView.findViewById(R.id.jd_dongdong_sdk_system_msg_ll);
            systemTimeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_system_msg_time);
            systemTextView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_system_msg_tv);
            orderLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_ll_order_item);
            orderImage = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_order_iv);
            orderIdView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_order_id);
            orderPriceView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_order_price);
            orderTimeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_order_time);
            identifyLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_identify_rel);
            identifyTipIcon = (ImageView) itemView.findViewById(R.id.dd_sdk_identify_tip_icon);
            identifyTitle = (TextView) itemView.findViewById(R.id.identifyl_title);
            identifyImage = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_identify_image);
            skillLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_skill_rel);
            skillList = (SkillListView) itemView.findViewById(R.id.jd_dongdong_sdk_skill_list);
            productLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_rl);
            timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            productLoadingLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
            productUrlView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_url);
            productImageView = (SimpleDraweeView) itemView.findViewById(R.id.jd_dongdong_sdk_product_iv);
            productNameView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_name);
            productPriceView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);
            sendUrlButton = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
        }
    }

    /**
     * 是否显示时间
     */
    private boolean shouldShowTime(ChatMessage message, int position) {
        // An empty datetime hides the header. Otherwise the first row always shows it, and every
        // later row shows it when DateUtils2.isSameTimeGroup reports that the previous row's time
        // and this one fall in different groups. The previous entry is cast to ChatMessage; a null
        // previous entry is compared as an empty string.
        if (TextUtils.isEmpty(message.datetime)) {
            return false;
        }
        String time = message.datetime;
        if (position == 0) {
            return true;
        }
        ChatMessage prev = (ChatMessage) messages.get(position - 1);
        String prevTime = "";
        if (prev != null) {
            prevTime = prev.datetime;
        }
        if (!DateUtils2.isSameTimeGroup(prevTime, time)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the image preview screen with the image info under 'images', the start index, the sent
     * or received marker, and 'from' set to 'chat'. The context must be able to start activities.
     */
    public static void openImagePreview(Context context, ActivityImagePreview.ImageInfo imageInfo, int index, String sendOrRec) {
        Intent intent = new Intent(context, ActivityImagePreview.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("images", imageInfo);
        bundle.putInt("index", index);
        bundle.putString("sendOrRec", sendOrRec);
        bundle.putString("from", "chat");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // With 3 messages and hasMore true the count is 4, and position 3 is the loading row; with
        // hasMore false it is 3. A null list gives 0.
        if (messages != null) return hasMore ? messages.size() + 1 : messages.size();
        return 0;
    }

    /**
     * Ids are just positions, so they move when rows shift and do not identify messages.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Number of messages only, without the loading row that getItemCount may add.
     */
    public final int getCount() {
        return messages.size();
    }

    public final List<Object> getMessages() {
        return messages;
    }

    /**
     * Appends without notifying, so the caller must call a notify method before the new row
     * appears. A null list or a null message is ignored.
     */
    public final void addMessage(ChatMessage message) {
        if (messages != null && message != null) {
            messages.add(message);
        }
    }

    /**
     * Clears the old list object in place before switching to the new one, so anyone else still
     * holding the old list sees it emptied. The new list is stored as given and the whole view is
     * rebound.
     */
    public final void setMessages(List<Object> list) {
        messages.clear();
        messages = list;
        notifyDataSetChanged();
    }

    public final void clearMessages() {
        if (messages != null) {
            messages.clear();
        }
        notifyDataSetChanged();
    }

    public final void setListener(MessageListener listener) {
        this.callback = listener;
    }

    /**
     * Adds one tag per evaluation question stored for the current chatId. A group that already has
     * children is left alone, so a recycled row keeps its tags and they are never added twice. The
     * tags built in one call share a boolean array sized to the question count, and each listener
     * gets its own index into it. Any exception, for example from the DAO, is logged and leaves
     * the group with whatever tags were added before it.
     */
    public final void addEvaluateOptions(final ViewGroup viewGroup) {
        if (viewGroup.getChildCount() > 0) return;
        try {

            final ArrayList<TcpDownChatEvaluateQuestion.Body> mEnts = EvaluateQuestionDao.getInst().findEvaluateQuestionAll(chatSession.chatId);
            if (mEnts != null && mEnts.size() > 0) {
                int size = mEnts.size();
                final boolean[] statusArray = new boolean[size];
                for (int i = 0; i < size; i++) {
                    final TcpDownChatEvaluateQuestion.Body tcpDownChatEvaluateQuestion = mEnts.get(i);
                    // Inflated from the application context with the group as parent but not
                    // attached; addView attaches it just after.
                    LinearLayout ll = (LinearLayout) LayoutInflater.from(JdImSdkWrapper.getContext().getApplicationContext()).inflate(R.layout.jd_dongdong_sdk_chat_eva_text, viewGroup, false);
                    final TextView textView = (TextView) ll.findViewById(R.id.eva_text);
                    textView.setText(tcpDownChatEvaluateQuestion.title);
                    textView.setOnClickListener(new EvaluateQuestionClickListener(this, i, statusArray, textView, tcpDownChatEvaluateQuestion));
                    viewGroup.addView(ll);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "------ Exception: ", e);
        }
    }

    /**
     * Removes the loading row from getItemCount without notifying; the caller must refresh the
     * view for the row to disappear.
     */
    public final void disableLoadMore() {
        hasMore = false;
    }

    /**
     * For a received message with an empty first path, that path falls back to str3, or to str2
     * when str3 is empty too: ('', 'b', 'c') uses 'c' and ('', 'b', '') uses 'b'. Sent messages
     * keep their arguments as given. In both cases the image URL is what UrlMatcher.findUrl
     * extracts from body.url.
     */
    public static ActivityImagePreview.ImageInfo buildImageInfo(ChatMessage chatMessage, String str, String str2, String str3) {
        if (chatMessage.msg_direction == EnumMessageDirection.RECEIVER) {
            if (TextUtils.isEmpty(str)) {
                if (TextUtils.isEmpty(str3)) {
                    str = str2;
                } else {
                    str = str3;
                }
            }
            return new ActivityImagePreview.ImageInfo(UrlMatcher.findUrl(chatMessage.body.url), str, chatMessage.id, chatMessage.datetime, str2, str3);
        }
        return new ActivityImagePreview.ImageInfo(UrlMatcher.findUrl(chatMessage.body.url), str, chatMessage.id, chatMessage.datetime, str2, str3);
    }

    /**
     * Reads the user's avatar URL from the preference stored under 'm_user_avatar' plus the
     * session pin, and falls back to the packaged user head when it is empty.
     */
    private static void setSelfAvatar(SimpleDraweeView simpleDraweeView) {
        String pin = UserSession.getInstance().pin;
        String string = PreferenceStore.getInstance().getString("m_user_avatar" + pin);
        if (!TextUtils.isEmpty(string)) {
            simpleDraweeView.setImageURI(Uri.parse(string));
        } else {
            simpleDraweeView.setImageURI(Uri.parse("android.resource://" + "com.jd.mobiledd.sdk" + "/"
                    + R.drawable.jd_dongdong_sdk_user_head));
        }
    }

    /**
     * Does nothing when the message has no venderId. Otherwise it looks up the chat-list entry for
     * this user and vendor: a LastMessage with an avatar shows that avatar, and a missing entry or
     * empty avatar shows the packaged default, while an entry of another type leaves the image
     * unchanged. The click listener is set whenever a venderId is present.
     */
    private void setVenderAvatar(ChatMessage message, SimpleDraweeView simpleDraweeView) {
        if (!TextUtils.isEmpty(message.body.chatinfo.venderId)) {
            Object findChatListItem = LastMessageDao.getInst().findChatListItem(UserSession.getInstance().pin, message.body.chatinfo.venderId);
            if (findChatListItem != null) {
                if (findChatListItem instanceof LastMessage) {
                    LastMessage lastMessage = (LastMessage) findChatListItem;
                    if (!TextUtils.isEmpty(lastMessage.avatar)) {
                        simpleDraweeView.setImageURI(Uri.parse(lastMessage.avatar));
                    } else {
                        simpleDraweeView.setImageURI(Uri.parse("android.resource://" + "com.jd.mobiledd.sdk" + "/"
                                + R.drawable.jd_dongdong_sdk_pic_girl114));
                    }
                }
            } else {
                simpleDraweeView.setImageURI(Uri.parse("android.resource://" + "com.jd.mobiledd.sdk" + "/"
                        + R.drawable.jd_dongdong_sdk_pic_girl114));
            }

            // The try covers only creating and setting the listener; a failure is logged and the
            // avatar stays visible without a click action.
            try {
                simpleDraweeView.setOnClickListener(new VenderAvatarClickListener(this));
            } catch (Exception e) {
                Logger2.info("click venderHead---->", "点击商家头像进入资料也失败 : " + e.toString());
            }
        }
    }

    /**
     * Null input returns null, which a TextView shows as empty; any other text has its smiley
     * codes replaced by SmileyManager.
     */
    private static CharSequence toSmileyText(String paramString) {
        if (paramString == null) {
            return null;
        }
        SmileyManager smileyManage = SmileyManager.getInstance();
        return smileyManage.insertSmileys(paramString);
    }

    /**
     * Finds the first message with this id, sets its send and read status, redraws the whole list
     * and stops. msg_Id must not be null, since equals is called on it; an id that is not in the
     * list changes nothing and triggers no redraw.
     */
    public final void updateMsgState(String msg_Id, int sendStatus) {
        Logger2.info(TAG, "setMsgState() ---->, msg_Id: " + msg_Id + ", resultCode:" + sendStatus);
        for (Object obj : messages) {
            if (obj instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) obj;
                if (!msg_Id.equals(chatMessage.id)) {
                    continue;
                }

                // The same integer is decoded by both enums, so the send code is also used as the
                // read status.
                chatMessage.messageSendStatus = EnumMessageSendStatus.valueOf(sendStatus);
                chatMessage.messageReadStatus = EnumMessageReadStatus.valueOf(sendStatus);

                // notifyDataSetChanged rebinds every visible row, which runs handleSendMsgState
                // again for this message with its new status.
                notifyDataSetChanged();
                return;
            } else if (obj instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) obj;
                if (!msg_Id.equals(chatMessage.id)) {
                    continue;
                }

                chatMessage.messageSendStatus = EnumMessageSendStatus.valueOf(sendStatus);
                chatMessage.messageReadStatus = EnumMessageReadStatus.valueOf(sendStatus);

                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Same search as updateMsgState, but the read and send statuses come from separate codes.
     */
    public final void updateReadSendStatus(String msg_Id, int readStatus, int sendStatus) {
        Logger2.info(TAG, "setMsgReadSendStatus() ---->, msg_Id: " + msg_Id + ", readStatus:" + readStatus);
        Logger2.info(TAG, "setMsgReadSendStatus() ---->, msg_Id: " + msg_Id + ", sendStatus:" + sendStatus);

        for (Object obj : messages) {
            if (obj instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) obj;
                if (!msg_Id.equals(chatMessage.id)) {
                    continue;
                }

                chatMessage.messageSendStatus = EnumMessageSendStatus.valueOf(sendStatus);
                chatMessage.messageReadStatus = EnumMessageReadStatus.valueOf(readStatus);

                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Shows the send state of a sent row and, for images and voice, starts the upload. Image sends
     * use the overlay and the rotating sendingImage, while voice and other types use the progress
     * bar. In every group a failed send shows the resend button with a listener for its type. A
     * status other than success, sending or failed changes nothing here.
     */
    private void handleSendMsgState(ChatMessage message, RecyclerView.ViewHolder viewHolder, int position, ImageView button, ProgressBar progressbar) {

        Logger2.debug(TAG, "handleSendMsgState() ------>");
        Logger2.info(TAG, "------ handleSendMsgState(), position: " + position + " ------");
        Logger2.debug(TAG, "------ handleSendMsgState()， ChatMessage: " + message + " ------");

        if ("image".equals(message.body.type)) {

            // Only sent image rows pass an image message here, because sent images always map to
            // IMG_RIGHT, so the cast holds.
            RightImageHolder rightImageHolder = (RightImageHolder) viewHolder;

            if (EnumMessageSendStatus.MSG_SUCCESS == message.messageSendStatus) {
                Logger2.debug(TAG, "------- MSG_SUCCESS:" + message.messageSendStatus);

                if (button != null) {
                    button.setVisibility(View.GONE);
                }

                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }

                if (rightImageHolder.sendingImage != null) {
                    rightImageHolder.sendingImage.setVisibility(View.GONE);
                }
            } else if (EnumMessageSendStatus.MSG_SENDING == message.messageSendStatus) {
                Logger2.debug(TAG, "------- MSG_SENDING:" + message.messageSendStatus);

                // UpdateSendingStatusTask is queued on the database executor on every bind of a
                // sending image, before the check for an upload already running.
                DBTaskExecutor.getInstance().execute(new UpdateSendingStatusTask(this, message));
                if (rightImageHolder.overlayLayout != null) {
                    rightImageHolder.overlayLayout.setForeground(overlayDrawable);
                }

                if (button != null) {
                    button.setVisibility(View.GONE);
                }

                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }

                if (rightImageHolder.sendingImage != null) {
                    rightImageHolder.sendingImage.setVisibility(View.VISIBLE);
                    startLoadingAnimation(rightImageHolder.sendingImage);
                }

                // an upload is already running for this message
                if (message.bitmapUploader != null) {
                    return;
                }

                // On the first bind of a sending image there is no uploader yet, so the upload
                // starts here; later rebinds return just above.
                uploadBitmap(message);

            } else if (EnumMessageSendStatus.MSG_FAILED == message.messageSendStatus) {
                Logger2.debug(TAG, "------- MSG_FAILED:" + message.messageSendStatus);

                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                }

                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }

                if (rightImageHolder.sendingImage != null) {
                    rightImageHolder.sendingImage.setVisibility(View.GONE);
                }

                // The resend listener is set only in the failed state, and receives the position
                // and message.
                button.setOnClickListener(new ImageResendClickListener(this, position, message));

            }

        } else if ("voice".equals(message.body.type)) {
            if (EnumMessageSendStatus.MSG_SUCCESS == message.messageSendStatus) {
                Logger2.debug(TAG, "------- MSG_SUCCESS:" + message.messageSendStatus);

                if (button != null) {
                    button.setVisibility(View.GONE);
                }

                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }
            } else if (EnumMessageSendStatus.MSG_SENDING == message.messageSendStatus) {
                Logger2.debug(TAG, "------- MSG_SENDING:" + message.messageSendStatus);

                if (button != null) {
                    button.setVisibility(View.GONE);
                }

                if (progressbar != null) {
                    progressbar.setVisibility(View.VISIBLE);
                }

                // The voice uploader and its listener are created once per message and then
                // reused. This branch calls uploadFile and submits the uploader only when no
                // uploader exists yet for the message.
                if (message.voiceUploader != null) {
                    return;
                }

                if (message.voiceUploader == null) {
                    message.voiceUploader = new TFileUploader();
                }

                if (message.voiceUploader.mProgressListener == null) {
                    message.voiceUploader.mProgressListener = new VoiceUploadListener(this, message);
                }

                // The file named by body.url is uploaded with the stored listener. Voice uploads
                // run on HttpTaskExecutor, while image uploads use ImageTaskExecutor.
                message.voiceUploader.uploadFile(message.body.url, message.voiceUploader.mProgressListener);

                try {
                    HttpTaskExecutor.getInstance().execute(message.voiceUploader);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "------ Exception: ", e);
                }
            } else if (EnumMessageSendStatus.MSG_FAILED == message.messageSendStatus) {
                Logger2.debug(TAG, "------- MSG_FAILED:" + message.messageSendStatus);
                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                }

                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }

                button.setOnClickListener(new VoiceResendClickListener(this, position, message));

            }
        } else {
            // Text, link and other types have no upload step; only the progress bar and the resend
            // button reflect their status.
            if (EnumMessageSendStatus.MSG_SUCCESS == message.messageSendStatus) {
                Logger2.debug(TAG, "------- MSG_SUCCESS:" + message.messageSendStatus);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }

                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }
            } else if (EnumMessageSendStatus.MSG_SENDING == message.messageSendStatus) {
                Logger2.debug(TAG, "------- MSG_SENDING:" + message.messageSendStatus);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }

                if (progressbar != null) {
                    progressbar.setVisibility(View.VISIBLE);
                }
            } else if (EnumMessageSendStatus.MSG_FAILED == message.messageSendStatus) {
                Logger2.debug(TAG, "------- MSG_FAILED:" + message.messageSendStatus);

                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                }

                if (progressbar != null) {
                    progressbar.setVisibility(View.GONE);
                }

                button.setOnClickListener(new TextResendClickListener(this, position, message));

            }
        }
        Logger2.info(TAG, "handleSendMsgState() <------");
    }

    /**
     * Sets a preview click unless the download status is ERROR; the three paths and the id string
     * go to ImagePreviewClickListener unchanged.
     */
    private void bindImageClick(ImageView imageView, ChatMessage message, String str, String str2, int numRes, String str3, String str4) {
        if (imageView != null && message != null && numRes != EnumMessageDownloadStatus.ERROR.value()) {
            imageView.setOnClickListener(new ImagePreviewClickListener(this, message, str, str2, str3, str4));
        }
    }

    /**
     * Loads the infinite animation resource, uses a linear interpolator so the speed stays even,
     * and sets one cycle to 1000 ms before starting it on the view.
     */
    private void startLoadingAnimation(ImageView imageView) {
        Animation loadAnimation = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.jd_dongdong_sdk_infinite_anim);
        loadAnimation.setInterpolator(new LinearInterpolator());
        loadAnimation.setDuration(1000L);
        imageView.startAnimation(loadAnimation);
    }

    /**
     * Shows the long-click menu fragment under the tag 'msg_long_click', passing the item, its
     * position, the activity, this adapter and the list view. Any failure while showing it is
     * logged as a warning.
     */
    public final void showLongClickMenu(ChatMessage item, int position) {
        try {
            FragmentChatMsgLongClick longClick = new FragmentChatMsgLongClick(item, position, activity, adapterSelf, recyclerView);
            longClick.show(activity.getSupportFragmentManager(), "msg_long_click");
        } catch (Exception ex) {
            Logger2.warn(TAG, "长按弹出框失败");
            ex.printStackTrace();
        }
    }

    /**
     * Acts only when the view is showing an AnimationDrawable, meaning a clip is playing. It then
     * stops the animation and puts back the still third frame for the left or right side, the same
     * image that binding sets when the clip is idle.
     */
    static void stopAudioAnimation(ImageView imageView, boolean isLeft) {
        if (imageView.getDrawable() instanceof AnimationDrawable) {
            int resId = isLeft ? R.drawable.jd_dongdong_sdk_audio_play_left_3 : R.drawable.jd_dongdong_sdk_audio_play_right_3;
            ((AnimationDrawable) imageView.getDrawable()).stop();
            imageView.clearAnimation();
            imageView.setImageResource(resId);
        }
    }

    /**
     * Builds an OK and Cancel dialog with the resend prompt; touching outside closes it. Both
     * buttons get listeners that hold the dialog, and the OK listener also gets the message and
     * position.
     */
    static void showResendDialog(ChatMessageAdapter adapter, int position, ChatMessage message) {
        Dialog dialog = DialogHelper.createDialog(adapter.activity, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title))
                .setText(adapter.activity.getString(R.string.resend_message_tips));
        Button okButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
        ((Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn)).setOnClickListener(new DialogCancelClickListener(adapter, dialog));
        okButton.setOnClickListener(new ResendConfirmClickListener(adapter, dialog, message, position));
        dialog.show();
    }

    /**
     * Received clips are played from the URL by AudioUrlPlayer; sent clips are played from the
     * local file_path by AudioFilePlayer. Both branches cast view to ImageView, so the caller must
     * pass the voice image view.
     */
    static void onAudioClick(ChatMessageAdapter adapter, View view, String url, boolean isReceived, int position, ChatMessage message) {
        Logger2.debug(TAG, "onAudioClick() ------>");
        if (isReceived) {
            AudioUrlPlayer player = new AudioUrlPlayer();
            player.setListener(new RemoteAudioPlayListener(adapter, position, isReceived, message));
            player.play(url, (ImageView) view);
        } else {
            AudioFilePlayer player = new AudioFilePlayer(adapter.activity, isReceived, message.file_path, (ImageView) view);
            player.listener = new LocalAudioPlayListener(adapter, isReceived, message);
            player.play();
        }
    }

    /**
     * Static bridge to the private startLoadingAnimation for code that holds only an adapter
     * reference.
     */
    static void animateLoading(ChatMessageAdapter adapter, ImageView imageView) {
        adapter.startLoadingAnimation(imageView);
    }

    /**
     * Builds a TcpUpAsk from the latest message the user sent in this chat and sends it to
     * receiver. A text message supplies its content, and any other type supplies url, title, image
     * and desc. With no recent message, or one without a body, a default text built from the
     * user's pin is used. Every variant carries the chatId, the unified entry's pid, orderId and
     * entry, and the activity's waiterAppId.
     */
    static void sendAskMessage(ChatMessageAdapter adapter, String receiver) {
        Object recentSendChatMsg = ChatMessageDao.getInst()
                .getRecentSendChatMsg(UserSession.getInstance().pin, MessageSettings.getInstance().chatId);
        TcpUpAsk ask;
        if (recentSendChatMsg != null && recentSendChatMsg instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) recentSendChatMsg;
            if (message.body != null) {
                if ("text".equals(message.body.type)) {
                    ask = (TcpUpAsk) MessageFactory.create(0, message.body.type, message.body.content, null, null,
                            receiver, MessageSettings.getInstance().chatId,
                            MessageSettings.getInstance().chatParams.unifiedEntry.pid,
                            MessageSettings.getInstance().chatParams.unifiedEntry.orderId,
                            MessageSettings.getInstance().chatParams.unifiedEntry.entry,
                            adapter.activity.waiterAppId, null, null, null);
                } else {
                    ask = (TcpUpAsk) MessageFactory.create(0, message.body.type, null, message.body.url, null,
                            receiver, MessageSettings.getInstance().chatId,
                            MessageSettings.getInstance().chatParams.unifiedEntry.pid,
                            MessageSettings.getInstance().chatParams.unifiedEntry.orderId,
                            MessageSettings.getInstance().chatParams.unifiedEntry.entry,
                            adapter.activity.waiterAppId, message.body.title, message.body.image, message.body.desc);
                }
            } else {
                // The default text names the customer by pin and says they joined the
                // consultation.
                ask = (TcpUpAsk) MessageFactory.create(0, "text",
                        "顾客" + UserSession.getInstance().pin + "加入咨询", null, null, receiver,
                        MessageSettings.getInstance().chatId,
                        MessageSettings.getInstance().chatParams.unifiedEntry.pid,
                        MessageSettings.getInstance().chatParams.unifiedEntry.orderId,
                        MessageSettings.getInstance().chatParams.unifiedEntry.entry,
                        adapter.activity.waiterAppId, null, null, null);
            }
        } else {
            ask = (TcpUpAsk) MessageFactory.create(0, "text",
                    "顾客" + UserSession.getInstance().pin + "加入咨询", null, null, receiver,
                    MessageSettings.getInstance().chatId,
                    MessageSettings.getInstance().chatParams.unifiedEntry.pid,
                    MessageSettings.getInstance().chatParams.unifiedEntry.orderId,
                    MessageSettings.getInstance().chatParams.unifiedEntry.entry,
                    adapter.activity.waiterAppId, null, null, null);
        }
        MessageSender.getInstance();
        MessageSender.send(ask);
    }

    /**
     * Passes the score as a string, together with this adapter's TAG, to the activity, which does
     * the actual sending.
     */
    static void sendEvaluate(ChatMessageAdapter adapter, String content, int score, TextView view, String messageId, String extra) {
        adapter.activity.sendChatEvalute(String.valueOf(score), content, view, messageId, extra, TAG);
    }

    /**
     * Tries a deep link whose params are a JSON object requesting the product detail page for
     * skuId. If no activity handles it, fallbackUrl is opened with a plain VIEW intent instead.
     * Other exceptions are only logged.
     */
    static void openProductDetail(ChatMessageAdapter adapter, String skuId, String fallbackUrl) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            JSONObject object = new JSONObject();
            object.put("category", "jump");
            object.put("des", "productDetail");
            object.put("skuId", skuId);
            object.put("sourceType", "im_dongodng");
            object.put("sourceValue", "");
            object.put("landPageId", "");
            String uri = "openapp.mallapp://virtual?params=" + object.toString();
            intent.setData(Uri.parse(uri));
            adapter.activity.startActivity(intent);
            Logger2.warn(TAG, "------ JumpProductUri:" + uri);
        } catch (ActivityNotFoundException e) {
            // the shopping app is not installed, open the page in a browser instead
            Logger2.error(TAG, "------ Exception:", e);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(fallbackUrl));
            adapter.activity.startActivity(intent);
        } catch (Exception e) {
            Logger2.error(TAG, "------ Exception:", e);
        }
    }

    /**
     * Runs ImageViewUpdateTask on the main thread, where Android requires view changes to happen.
     */
    static void updateImageOnUiThread(ChatMessageAdapter adapter, ImageView imageView) {
        adapter.activity.runOnUiThread(new ImageViewUpdateTask(adapter, imageView));
    }

    /**
     * whether the text is exactly one product page url
     */
    private boolean judgeUrl(String strUrl) {

        if (TextUtils.isEmpty(strUrl)) {
            return false;
        }

        String url = strUrl;
        int pos = url.indexOf("http://");

        if (pos >= 0) {
            url = url.substring(pos);
        }

        pos = url.indexOf(".html");
        if (pos > 0) {
            url = url.substring(0, pos + 5);
        }

        if (strUrl.length() > url.length()) {
            return false;
        }

        // The whole string must be the product host, then a path of digits, then '.html'; those
        // digits are the product id.
        Matcher matcher = Pattern.compile("^http://item.shop.example/([0-9]+)\\.html$").matcher(url);

        return matcher.matches();
    }

    /**
     * extract the productId from string
     */
    private static String extractProductId(String strUrl) {

        // Finds the first run of digits followed by '.html' and keeps only the digits, so
        // '/100012.html?a=1' gives '100012'. Empty input or no match returns null. Unlike judgeUrl
        // it accepts surrounding text and any scheme.
        String productId = null;

        if (!TextUtils.isEmpty(strUrl)) {
            String regEx = "([0-9]+)\\.html";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(strUrl);

            if (matcher.find()) {
                productId = matcher.group();
            }

            if (!TextUtils.isEmpty(productId)) {
                productId = productId.substring(0, productId.indexOf('.'));

                Logger2.debug(TAG, "------ productId: " + productId);
            }
        }

        return productId;
    }

    /**
     * Creates the uploader and its progress listener only when they are missing, so a second call
     * for the same message reuses both. It then gives the uploader the local file_path and queues
     * it on ImageTaskExecutor. A failure to queue is logged, and the message status is not changed
     * here.
     */
    public final void uploadBitmap(ChatMessage chatMessage) {
        if (chatMessage.bitmapUploader == null) {
            chatMessage.bitmapUploader = new TBitmapUploader();
        }

        if (chatMessage.bitmapUploader.mProgressListener == null) {
            chatMessage.bitmapUploader.mProgressListener = new ImageUploadListener(this, chatMessage);
        }

        chatMessage.bitmapUploader.uploadFile(chatMessage.file_path);
        try {
            ImageTaskExecutor.getInstance().execute(chatMessage.bitmapUploader);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, "------ Exception: ", e);
        }
    }

    /**
     * Swaps in the left or right frame animation and starts it; the cast requires those resources
     * to be animation lists. stopAudioAnimation reverses this.
     */
    static void startAudioAnimation(ImageView paramImageView, boolean isLeft) {
        paramImageView.setImageResource(isLeft ? R.drawable.jd_dongdong_sdk_frame_audio_left_play_anim
                : R.drawable.jd_dongdong_sdk_frame_audio_right_play_anim);
        AnimationDrawable localAnimationDrawable = (AnimationDrawable) paramImageView.getDrawable();
        localAnimationDrawable.start();
    }

}
