package com.jd.mobiledd.sdk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.ThreadPool.ImageTaskExecutor;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ChatMessageConverter;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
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
import com.jd.mobiledd.sdk.ui.Fragment.FragmentEvaluate;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The chat with a vender's waiter (the vender is MessageSettings.chatId). It shows the messages
 * kept for this chat, sends what the user types (the chat service connects and authenticates
 * first), shows each answer as it comes and the waiter's status in the title. Every message
 * sent and received is kept in the message table, where the history reads it. The tools under
 * the input send pictures from the gallery (uploaded first, then sent as an image message) and
 * rate the chat (FragmentEvaluate).
 */
public class ActivityChatting extends BaseActivity implements View.OnClickListener,
        FragmentEvaluate.OnFragmentEvaluateListener {

    private static final String TAG = ActivityChatting.class.getSimpleName();
    private static final int PAGE = 50;
    /** request code of the picture gallery */
    private static final int REQUEST_PICTURE = 1;

    private final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private MessageListAdapter adapter;
    private ListView listView;
    private EditText inputEditText;
    private TextView statusView;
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
        inputEditText = (EditText) findViewById(R.id.jd_dongdong_sdk_bottom_bar_et);
        findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).setOnClickListener(this);
        findViewById(R.id.check_history_layout).setOnClickListener(this);
        findViewById(R.id.jd_dongdong_sdk_tool_picture_btn).setOnClickListener(this);
        findViewById(R.id.jd_dongdong_sdk_tool_comment_btn).setOnClickListener(this);

        loadMessages();
        // Asks for the waiter's status; the answer is shown when it comes.
        ServiceManager.sendMessage3(MessageFactory.creatWaiterStatus(chatId));
    }

    private void loadMessages() {
        messages.clear();
        ArrayList<Object> rows = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin, chatId, 0, PAGE, false);
        if (rows != null) {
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
        if (id == R.id.jd_dongdong_sdk_bottom_bar_send_btn) {
            sendText("text", inputEditText.getText().toString(), null, null, null);
        } else if (id == R.id.check_history_layout) {
            startActivity(new Intent(this, ActivityHistory.class));
        } else if (id == R.id.jd_dongdong_sdk_tool_picture_btn) {
            startActivityForResult(new Intent(this, ActivityPictureGallery.class), REQUEST_PICTURE);
        } else if (id == R.id.jd_dongdong_sdk_tool_comment_btn) {
            if (getSupportFragmentManager().findFragmentByTag(FragmentEvaluate.TAG) == null) {
                FragmentEvaluate.newInstance2().show(getSupportFragmentManager(), FragmentEvaluate.TAG);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picture chosen in the gallery is sent as its own image message, in order.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("imgInfo");
            if (paths != null) {
                for (String path : paths) {
                    sendImage(path, false);
                }
            }
        }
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
        ServiceManager.sendMessage3(new TcpUpChatEvaluate(MessageFactory.creatMsgId(), session.aid, session.pin, chatId, body));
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
                        ServiceManager.sendMessage3(ask);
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
        inputEditText.setText("");
        ServiceManager.sendMessage3(ask);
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
            if (!ChatMessageDao.getInst().IsRepeatedMsg(UserSession.getInstance().pin, answer.from == null ? null : answer.from.pin, answer.mid)) {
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
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessage message = messages.get(position);
            boolean image = message.body != null && "image".equals(message.body.type);
            return (message.msg_direction == EnumMessageDirection.SEND ? 1 : 0) + (image ? 2 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage message = messages.get(position);
            boolean sent = message.msg_direction == EnumMessageDirection.SEND;
            boolean image = getItemViewType(position) >= 2;
            int layout = image ? (sent ? R.layout.jd_dongdong_sdk_chat_image_right_layout : R.layout.jd_dongdong_sdk_chat_image_left_layout)
                    : (sent ? R.layout.jd_dongdong_sdk_chat_text_right_layout : R.layout.jd_dongdong_sdk_chat_text_left_layout);
            View view = convertView != null ? convertView : LayoutInflater.from(ActivityChatting.this).inflate(layout, parent, false);
            if (image) {
                // the picture of the phone while it is there, else the uploaded one
                String picture = message.file_path != null && new File(message.file_path).exists() ? message.file_path
                        : TBitmapUploader.splitUrl(message.body.url, 200, 200, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
                ImageLoader.display(ActivityChatting.this, picture, imageView);
                imageView.setOnClickListener(new ImageClickListener(message, sent));
            } else {
                ((TextView) view.findViewById(R.id.jd_dongdong_sdk_iv_chat_text)).setText(
                        message.body == null ? "" : message.body.content);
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
