package com.jd.mobiledd.sdk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.ThreadPool.ImageTaskExecutor;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ChatMessageConverter;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.http.protocol.TFileUploader;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownStatus;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpChatEvaluate;
import com.jd.mobiledd.sdk.ui.Fragment.FragmentChatBottom;
import com.jd.mobiledd.sdk.ui.Fragment.FragmentEvaluate;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.audio.AudioLoader;
import com.jd.mobiledd.sdk.ui.audio.AudioPlayer;
import com.jd.mobiledd.sdk.ui.audio.VoicePlayer;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.AppStateUtils;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.SmileyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The chat with a vender's waiter (the vender is MessageSettings.chatId). It shows the messages
 * kept for this chat, sends what the user types (the chat service connects and authenticates
 * first), shows each answer as it comes and the waiter's status in the title. Every message
 * sent and received is kept in the message table, where the history reads it. The input bar is
 * FragmentChatBottom: text with smileys, pictures from the gallery or the camera (uploaded first,
 * then sent as an image message), voice messages recorded with its audio button (the Speex file
 * uploaded first, then sent as a voice message), and the rating of the chat (FragmentEvaluate).
 * A tap on a voice message plays it.
 */
public class ActivityChatting extends BaseActivity implements View.OnClickListener,
        FragmentEvaluate.OnFragmentEvaluateListener, FragmentChatBottom.ChatFragmentListener {

    private static final String TAG = ActivityChatting.class.getSimpleName();
    private static final int PAGE = 50;

    private final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private MessageListAdapter adapter;
    private ListView listView;
    private TextView statusView;
    private View recordLayout;
    private TextView recordText;
    private TextView recordTime;
    private boolean recordCancelPending;
    private String chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_chat_layout);
        MessageSettings settings = MessageSettings.getInstance();
        chatId = settings.chatId;
        ((TextView) findViewById(R.id.jd_dongdong_sdk_lv_title)).setText(
                TextUtils.isEmpty(settings.chatTitle) ? "在线客服" : settings.chatTitle);
        statusView = (TextView) findViewById(R.id.jd_dongdong_sdk_title_online_status);
        listView = (ListView) findViewById(R.id.jd_dongdong_sdk_lv_chat);
        adapter = new MessageListAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.check_history_layout).setOnClickListener(this);
        recordLayout = findViewById(R.id.jd_dongdong_sdk_audio_record_rl);
        recordText = (TextView) findViewById(R.id.jd_dongdong_sdk_audio_record_tv);
        recordTime = (TextView) findViewById(R.id.jd_dongdong_sdk_audio_record_time_tv);
        FragmentChatBottom bottom = (FragmentChatBottom) getSupportFragmentManager().findFragmentById(R.id.jd_dongdong_sdk_bottom_bar);
        if (bottom == null) {
            bottom = new FragmentChatBottom();
            getSupportFragmentManager().beginTransaction().add(R.id.jd_dongdong_sdk_bottom_bar, bottom).commitNow();
        }
        bottom.setListener(this);

        loadMessages();
        // Asks for the waiter's status; the answer is shown when it comes.
        ServiceManager.sendMessage(MessageFactory.creatWaiterStatus(chatId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // What came while the page was away is read now, and its notification goes.
        ChatMessageDao.getInst().updateChatMsgUnreadStatetoReadState(UserSession.getInstance().pin, chatId);
        new Notifier(this).cancelNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A voice message still playing stops with the page, as in the older chat page.
        AudioPlayer.reset();
    }

    private void loadMessages() {
        messages.clear();
        // the newest page, shown oldest first
        ArrayList<Object> rows = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin, chatId, 0, PAGE, true);
        if (rows != null) {
            Collections.reverse(rows);
            for (Object row : rows) {
                if (row instanceof ChatMessage) {
                    messages.add((ChatMessage) row);
                }
            }
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(Math.max(0, messages.size() - 1));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.check_history_layout) {
            startActivity(new Intent(this, ActivityHistory.class));
        } else if (id == R.id.jd_dongdong_sdk_tool_comment_btn) {
            if (getSupportFragmentManager().findFragmentByTag(FragmentEvaluate.TAG) == null) {
                FragmentEvaluate.newInstance().show(getSupportFragmentManager(), FragmentEvaluate.TAG);
            }
        }
    }

    /** The audio button is pressed: the recording shows, to be cancelled by sliding up. */
    @Override
    public void onTouchChange(boolean down) {
        recordCancelPending = false;
        recordText.setText("手指上滑，取消发送");
        recordTime.setText("");
        recordLayout.setVisibility(down ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStarted() {
        recordLayout.setVisibility(View.VISIBLE);
    }

    /** The finger crossed the line above the audio button: releasing now cancels, or no longer. */
    @Override
    public void onChangeUi() {
        recordCancelPending = !recordCancelPending;
        recordText.setText(recordCancelPending ? "松开手指，取消发送" : "手指上滑，取消发送");
    }

    /** The last ten seconds of the minute a recording may last are counted down. */
    @Override
    public void onShowCountDown(int timeLeft) {
        recordTime.setText(timeLeft <= 10 ? timeLeft + "\"" : "");
    }

    /**
     * A recording ended: a cancelled one is dropped with its file; one that was kept (a recording
     * too short is deleted by the audio button) is sent as a voice message.
     */
    @Override
    public void onEnded(int duration, String audioPath, boolean cancel) {
        recordLayout.setVisibility(View.GONE);
        if (audioPath == null || !new File(audioPath).exists()) {
            return;
        }
        if (cancel) {
            new File(audioPath).delete();
            return;
        }
        sendVoice(audioPath, Math.max(1, duration));
    }

    /**
     * Sends a recorded voice (a Speex file) of the duration in seconds: it shows at once as
     * sending, the file is uploaded, and the voice message with the uploaded address and the
     * duration goes to the vender; a failed upload shows the message as failed.
     */
    public void sendVoice(final String path, int duration) {
        IpcTransferObject transfer = MessageSettings.getInstance().transferObject;
        IpcTransferObject.UnifiedEntry entry = transfer == null || transfer.unifiedEntry == null
                ? new IpcTransferObject.UnifiedEntry() : transfer.unifiedEntry;
        final TcpUpAsk ask = (TcpUpAsk) MessageFactory.createAsk(duration, "voice", null, path, null, entry.groupId, chatId,
                entry.pid, entry.orderId, entry.entry, null, null, null, null);
        final ChatMessage chatMessage = ChatMessageConverter.toChatMessage(ask);
        chatMessage.file_path = path;
        chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
        chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
        ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage);
        messages.add(chatMessage);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);

        TFileUploader uploader = new TFileUploader();
        uploader.uploadFile(path, new TFileUploader.ProgressListener() {
            public void onSuccess(final String urlTail) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ask.body.url = urlTail;
                        ChatMessageDao.getInst().updateVoiceUrl(chatMessage.id, urlTail);
                        ServiceManager.sendMessage(ask);
                    }
                });
            }

            public void onFailure() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
                        ChatMessageDao.getInst().updateChatMsgSendState(chatMessage.id, 0, EnumMessageSendStatus.MSG_FAILED.value());
                        adapter.notifyDataSetChanged();
                        showMsg("语音发送失败");
                    }
                });
            }

            public void onCancel() {
                onFailure();
            }
        });
        HttpTaskExecutor.getInstance().execute(uploader);
    }

    /**
     * The rating of FragmentEvaluate: the score is the text of the chosen heart (score_one ..
     * score_five), sent as 1..5 with the remark to the vender; the dialog closes.
     */
    @Override
    public void onSendEvaluate(String evalFlag, String score, TextView mYesInvite, String mNoInvite, String reason, String type) {
        int[] names = {R.string.score_one, R.string.score_two, R.string.score_three, R.string.score_four, R.string.score_five};
        int value = 0;
        for (int i = 0; i < names.length; i++) {
            if (getString(names[i]).equals(score)) {
                value = i + 1;
            }
        }
        if (value == 0) {
            showMsg("请选择满意度");
            return;
        }
        TcpUpChatEvaluate.Body body = new TcpUpChatEvaluate.Body();
        body.venderId = chatId;
        body.score = value;
        body.remark = reason;
        body.evalFlag = evalFlag;
        body.type = type;
        UserSession session = UserSession.getInstance();
        ServiceManager.sendMessage(new TcpUpChatEvaluate(MessageFactory.creatMsgId(), session.aid, session.pin, chatId, body));
        FragmentEvaluate dialog = (FragmentEvaluate) getSupportFragmentManager().findFragmentByTag(FragmentEvaluate.TAG);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Sends a picture of the phone: it shows at once as sending, is uploaded (a copy scaled to
     * the send size unless the original is asked for), and the image message with the uploaded
     * address goes to the vender; a failed upload shows the message as failed.
     */
    public void sendImage(final String path, final boolean original) {
        if (path == null || !new File(path).exists()) {
            showMsg("图片不存在");
            return;
        }
        IpcTransferObject transfer = MessageSettings.getInstance().transferObject;
        IpcTransferObject.UnifiedEntry entry = transfer == null || transfer.unifiedEntry == null
                ? new IpcTransferObject.UnifiedEntry() : transfer.unifiedEntry;
        final TcpUpAsk ask = (TcpUpAsk) MessageFactory.createAsk(0, "image", null, null, null, entry.groupId, chatId,
                entry.pid, entry.orderId, entry.entry, null, null, null, null);
        final ChatMessage chatMessage = ChatMessageConverter.toChatMessage(ask);
        chatMessage.file_path = path;
        chatMessage.thumbnailPath = path;
        chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
        chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
        ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage);
        messages.add(chatMessage);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);

        final TBitmapUploader uploader = new TBitmapUploader();
        uploader.mProgressListener = new TBitmapUploader.UploadListener() {
            public void onUploadStart() {
            }

            public void onUploadFailed(String localPath) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
                        ChatMessageDao.getInst().updateChatMsgSendState(chatMessage.id, 0, EnumMessageSendStatus.MSG_FAILED.value());
                        adapter.notifyDataSetChanged();
                        showMsg("图片发送失败");
                    }
                });
            }

            public void onUploadSuccess(String localPath, final String urlTail) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ask.body.url = urlTail;
                        ask.body.thumbnail = urlTail;
                        chatMessage.body.url = urlTail;
                        chatMessage.body.thumbnail = urlTail;
                        ChatMessageDao.getInst().updateChatMsg(chatMessage.id, chatMessage);
                        ServiceManager.sendMessage(ask);
                    }
                });
            }

            public void onUploadCancelled(String localPath) {
                onUploadFailed(localPath);
            }
        };
        ImageTaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                uploader.uploadFile(original ? path : scaledCopy(path));
                uploader.run();
            }
        });
    }

    /** A JPEG copy of the picture in the temp folder, no larger than the send size; else the picture. */
    private static String scaledCopy(String path) {
        try {
            Bitmap bitmap = ImageLoader.decode(path, TBitmapUploader.SIZE_SEND_IMAGE_WIDTH);
            if (bitmap == null) {
                return path;
            }
            File copy = new File(FileUtils2.getTempDir(), "send_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(copy);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Logger2.error(TAG, "------ the picture is sent as it is: ", e);
            return path;
        }
    }

    /**
     * Sends a message of the type to the vender. Text that is empty or only blanks is not sent.
     * The message is kept as sending until the server confirms it.
     */
    public void sendText(String type, String content, String url, String thumbnail, String title) {
        if ("text".equals(type) && (content == null || content.trim().length() == 0)) {
            showMsg("不能发送空白消息");
            return;
        }
        IpcTransferObject transfer = MessageSettings.getInstance().transferObject;
        IpcTransferObject.UnifiedEntry entry = transfer == null || transfer.unifiedEntry == null
                ? new IpcTransferObject.UnifiedEntry() : transfer.unifiedEntry;
        TcpUpAsk ask = (TcpUpAsk) MessageFactory.createAsk(0, type, content, url, thumbnail, entry.groupId, chatId,
                entry.pid, entry.orderId, entry.entry, null, title, null, null);
        ChatMessage chatMessage = ChatMessageConverter.toChatMessage(ask);
        chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
        chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
        ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage);
        messages.add(chatMessage);
        adapter.notifyDataSetChanged();
        ServiceManager.sendMessage(ask);
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage message) {
        if (message instanceof TcpDownAnswer) {
            TcpDownAnswer answer = (TcpDownAnswer) message;
            String vender = answer.body != null && answer.body.chatinfo != null ? answer.body.chatinfo.venderId : null;
            if (chatId != null && !chatId.equals(vender)) {
                return;
            }
            ChatMessage chatMessage = ChatMessageConverter.convert(answer);
            chatMessage.msg_direction = EnumMessageDirection.RECEIVER;
            chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
            chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
            // A page that is not in front leaves it to the receiving task, which keeps it unread.
            if (AppStateUtils.getInstance().isForeground() && AppStateUtils.getInstance().getCurrentActivity() == this) {
                if (ChatMessageDao.getInst().IsRepeatedMsg(UserSession.getInstance().pin, answer.from == null ? null : answer.from.pin, answer.mid)) {
                    return;
                }
                ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage);
            }
            messages.add(chatMessage);
            adapter.notifyDataSetChanged();
            listView.setSelection(messages.size() - 1);
        } else if ("chat_evaluate_result".equals(message.type)) {
            showMsg("感谢您的评价");
        } else if ("chat_message_result".equals(message.type)) {
            ChatMessageDao.getInst().updateChatMsgSendState(message.id, message.mid, EnumMessageSendStatus.MSG_SUCCESS.value());
            for (ChatMessage m : messages) {
                if (message.id != null && message.id.equals(m.id)) {
                    m.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
                    m.mid = message.mid;
                }
            }
            adapter.notifyDataSetChanged();
        } else if (message instanceof TcpDownStatus) {
            TcpDownStatus status = (TcpDownStatus) message;
            if (status.data != null) {
                for (TcpDownStatus.Body body : status.data) {
                    if (chatId == null || chatId.equals(body.pin)) {
                        statusView.setText(statusText(body.status));
                    }
                }
            }
        }
    }

    @Override
    public void onServiceSendPacket(BaseUpMessage message) {
        // A chat message that timed out is shown as failed.
        if (message.messageSendStatus == EnumMessageSendStatus.MSG_FAILED) {
            for (ChatMessage m : messages) {
                if (message.id != null && message.id.equals(m.id)) {
                    m.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
                }
            }
            adapter.notifyDataSetChanged();
            Logger2.warn(TAG, "message not sent: " + message.id);
        }
    }

    private static String statusText(int status) {
        switch (status) {
            case TcpDownStatus.PLAIN:
                return "在线";
            case TcpDownStatus.BUSY:
                return "忙碌";
            case TcpDownStatus.SUSPEND:
                return "离开";
            default:
                return "离线";
        }
    }

    /** A tap on an image message opens its big picture. */
    private class ImageClickListener implements View.OnClickListener {
        private final ChatMessage message;
        private final boolean sent;

        ImageClickListener(ChatMessage message, boolean sent) {
            this.message = message;
            this.sent = sent;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ActivityChatting.this, ActivityImagePreview.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("images", new ActivityImagePreview.ImageInfo(message.body.url, message.file_path,
                    message.id, message.datetime, message.thumbnailPath, null));
            bundle.putInt("index", 0);
            bundle.putString("sendOrRec", sent ? "send" : "rec");
            bundle.putString("from", "chat");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * A tap on a voice message plays it: one sent from the phone plays its recorded file, one
     * received is fetched from its address into the audio cache first.
     */
    private class VoiceClickListener implements View.OnClickListener, VoicePlayer.PlayListener, AudioLoader.DownloadListener2 {
        private final ChatMessage message;
        private final boolean sent;

        VoiceClickListener(ChatMessage message, boolean sent) {
            this.message = message;
            this.sent = sent;
        }

        @Override
        public void onClick(View v) {
            if (sent && message.file_path != null && new File(message.file_path).exists()) {
                play(message.file_path, (ImageView) v);
            } else {
                AudioLoader loader = new AudioLoader();
                loader.setListener(this);
                loader.download(message.body.url, (ImageView) v);
            }
        }

        private void play(String path, ImageView view) {
            VoicePlayer player = new VoicePlayer(ActivityChatting.this, !sent, path, view);
            player.listener = this;
            player.play();
        }

        public void onStarted() {
        }

        public void onFinished(String path) {
        }

        public void onError(String error) {
            showMsg("语音播放失败");
        }

        public void onProgress(ImageView view) {
        }

        public void onDownloaded(String filePath, ImageView view) {
            play(filePath, view);
        }

        public void onFailed(ImageView view) {
            showMsg("语音下载失败");
        }

        public void onCancelled(ImageView view) {
        }
    }

    private class MessageListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 6;
        }

        /** received or sent (0/1), plus text 0, image 2, voice 4 */
        @Override
        public int getItemViewType(int position) {
            ChatMessage message = messages.get(position);
            boolean image = message.body != null && "image".equals(message.body.type);
            boolean voice = message.body != null && "voice".equals(message.body.type);
            return (message.msg_direction == EnumMessageDirection.SEND ? 1 : 0) + (image ? 2 : voice ? 4 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage message = messages.get(position);
            boolean sent = message.msg_direction == EnumMessageDirection.SEND;
            int kind = getItemViewType(position) / 2;
            boolean image = kind == 1;
            int layout = kind == 2 ? (sent ? R.layout.jd_dongdong_sdk_chat_voice_right_layout : R.layout.jd_dongdong_sdk_chat_voice_left_layout)
                    : image ? (sent ? R.layout.jd_dongdong_sdk_chat_image_right_layout : R.layout.jd_dongdong_sdk_chat_image_left_layout)
                    : (sent ? R.layout.jd_dongdong_sdk_chat_text_right_layout : R.layout.jd_dongdong_sdk_chat_text_left_layout);
            View view = convertView != null ? convertView : LayoutInflater.from(ActivityChatting.this).inflate(layout, parent, false);
            if (kind == 2) {
                // the bubble grows with the duration up to ten seconds
                ImageView voiceImage = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
                float density = getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams params = voiceImage.getLayoutParams();
                params.width = (int) (density * Math.min(150f, 40f + message.body.duration / 10f * 110f));
                voiceImage.setLayoutParams(params);
                voiceImage.setImageResource(sent ? R.drawable.jd_dongdong_sdk_audio_play_right_3 : R.drawable.jd_dongdong_sdk_audio_play_left_3);
                voiceImage.setOnClickListener(new VoiceClickListener(message, sent));
                ((TextView) view.findViewById(R.id.jd_dongdong_sdk_audio_play_time)).setText(message.body.duration + "\"");
            } else if (image) {
                // the picture of the phone while it is there, else the uploaded one
                String picture = message.file_path != null && new File(message.file_path).exists() ? message.file_path
                        : TBitmapUploader.splitUrl(message.body.url, 200, 200, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
                ImageLoader.display(ActivityChatting.this, picture, imageView);
                imageView.setOnClickListener(new ImageClickListener(message, sent));
            } else {
                // smileys show as their pictures, as in the input
                ((TextView) view.findViewById(R.id.jd_dongdong_sdk_iv_chat_text)).setText(message.body == null
                        || message.body.content == null ? "" : SmileyManager.getInstance().insertSmileys(message.body.content));
            }
            String time = DateUtils2.formatChatTime(message.datetime);
            if (sent && message.messageSendStatus == EnumMessageSendStatus.MSG_FAILED) {
                time = time + " 发送失败";
            }
            ((TextView) view.findViewById(R.id.jd_dongdong_sdk_msg_time)).setText(time);
            return view;
        }
    }
}
