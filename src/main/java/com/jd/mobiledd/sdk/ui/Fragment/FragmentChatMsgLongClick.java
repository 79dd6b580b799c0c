/*
 * Shows a long-press action menu for one chat message as a dialog and carries out the chosen
 * action. The constructor supplies the message, its index in the adapter's list, the chat
 * activity, the adapter and the list view; all later steps read these fields. onCreate picks a
 * string array of menu labels from the body type (text, image or voice) and from whether the
 * message is a failed outgoing one, and wraps each label in a map for the SimpleAdapter built in
 * onCreateDialog. onItemClick maps the clicked row position back to an action (resend, copy,
 * delete after confirmation, or open the vendor chat screen), so the positions in its switch
 * statements must match the label order in those arrays.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ChatMessageConverter;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.ui.ChatActivityLauncher;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.adapter.ChatMessageAdapter;
import com.jd.mobiledd.sdk.utils.DialogUtils2;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lint check is suppressed because the menu is set up through the argument-taking constructor
 * instead of a Bundle. When the framework re-creates this fragment through the no-argument
 * constructor, those fields are null, and onCreate handles that by dismissing.
 */
@SuppressLint("ValidFragment")
public class FragmentChatMsgLongClick extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = FragmentChatMsgLongClick.class.getSimpleName();
	private Button closeButton;
	private ListView functionList;
	/**
	 * The long-pressed message; its body type and send status choose both the menu labels in
	 * onCreate and the action taken in onItemClick.
	 */
	ChatMessage message;
	private RecyclerView recyclerView;
	private ActivityChatting chatting;
	/**
	 * Index of the message in adapter.getMessages(); a resend removes the entry at this index
	 * after a bounds check, and a delete passes it on to the confirmation dialog.
	 */
	private int messagePosition;
	ChatMessageAdapter adapter;

	/**
	 * Stays null when the body type is not text, image or voice; menuItems then also stays null.
	 */
	private String[] functionNames;
	/**
	 * One map per label under the key "MSG_NAME", which is the from-key that the SimpleAdapter in
	 * onCreateDialog binds.
	 */
	private ArrayList<Map<String, Object>> menuItems;

	/**
	 * Used by the framework when it re-creates the fragment; an instance built this way has no
	 * message, so onCreate closes it.
	 */
	public FragmentChatMsgLongClick() {
	}

	public FragmentChatMsgLongClick(ChatMessage chatMessage, int position, ActivityChatting act, ChatMessageAdapter tempAdapter, RecyclerView tempRecyclerView) {
		message = chatMessage;
		messagePosition = position;
		chatting = new WeakReference<ActivityChatting>(act).get();
		adapter = tempAdapter;
		recyclerView = tempRecyclerView;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 根据消息类型和发送状态选择长按菜单项
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the framework (rotation, process restore): the message, adapter and list given
		// to the constructor are gone, so the menu closes.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
			return;
		}
		// Example: a text message that failed to send from this side gets default_text_function; a
		// received text, or one sent without error, gets text_function.
		if (message != null && message.body != null) {
			if ("text".equals(message.body.type)) {
				// Both conditions must hold: the status value must equal MSG_FAILED and the
				// direction must be SEND.
				if (message.messageSendStatus.value() == EnumMessageSendStatus.MSG_FAILED.value()
						&& message.msg_direction == EnumMessageDirection.SEND) {
					functionNames = this.getResources().getStringArray(R.array.default_text_function);
				} else {
					functionNames = this.getResources().getStringArray(R.array.text_function);
				}
			} else if ("image".equals(message.body.type)) {
				if (message.messageSendStatus.value() == EnumMessageSendStatus.MSG_FAILED.value()
						&& message.msg_direction == EnumMessageDirection.SEND) {
					functionNames = this.getResources().getStringArray(R.array.default_image_function);
				} else {
					functionNames = this.getResources().getStringArray(R.array.image_function);
				}
			} else if ("voice".equals(message.body.type)) {
				if (message.messageSendStatus.value() == EnumMessageSendStatus.MSG_FAILED.value()
						&& message.msg_direction == EnumMessageDirection.SEND) {
					functionNames = this.getResources().getStringArray(R.array.default_audio_function);
				} else {
					functionNames = this.getResources().getStringArray(R.array.audio_function);
				}
			}
			// An unrecognised body type leaves functionNames null, so no menu items are built.
			if (functionNames != null) {
				menuItems = new ArrayList<Map<String, Object>>();
				for (String name : functionNames) {
					Map<String, Object> itemMap = new HashMap<String, Object>();
					itemMap.put("MSG_NAME", name);
					menuItems.add(itemMap);
				}
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// Tapping outside the dialog cancels it, which closes the menu without an action.
		Dialog dialog = new Dialog(activity, R.style.CustomProgressDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.jd_dongdong_sdk_chat_text_function_dailog);
		closeButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_btn);
		closeButton.setOnClickListener(this);
		functionList = (ListView) dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_function);
		// Each map's "MSG_NAME" value fills the item's text view. The list comes from menuItems,
		// which onCreate has already filled, because a DialogFragment's onCreate runs before
		// onCreateDialog.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), menuItems, R.layout.jd_dongdong_sdk_chat_text_function_item,
				new String[] {"MSG_NAME" }, new int[] {R.id.jd_dongdong_sdk_tv_text_func_item_msg });
		functionList.setAdapter(adapter);
		functionList.setOnItemClickListener(this);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// In the code shown, only the close button registers this listener.
		if(v.getId() == R.id.jd_dongdong_sdk_lv_text_btn){
			this.getDialog().dismiss();;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// Text positions when the send status is failed: 0 resend, 1 copy, 2 delete, 3 vendor
		// chat. For any other status: 0 copy, 1 delete, 2 vendor chat.
		if ("text".equals(message.body.type)) {
			if (EnumMessageSendStatus.MSG_FAILED.value() == message.messageSendStatus.value()) {
				switch (position) {
					case 0:
						// With no network a toast is shown and break skips the resend; the dialog
						// is still dismissed after the switch.
						if (!NetworkUtils.hasActiveNetwork()) {
							Toast.makeText(getActivity(), "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
							break;
						}
						// 从列表中移除发送失败的消息
						if (adapter.getMessages() != null && !adapter.getMessages().isEmpty()
								&& messagePosition >= 0 && messagePosition < adapter.getMessages().size()) {
							adapter.getMessages().remove(messagePosition);
						}

						// 从数据库中删除旧消息
						if (!TextUtils.isEmpty(message.id)) {
							// Only messages with an id are deleted. The task runs on
							// DBTaskExecutor, so the database delete finishes asynchronously after
							// the list has already changed.
							DBTaskExecutor.getInstance().execute(new DeleteMessageTask(FragmentChatMsgLongClick.this));
						}

						// 重新生成消息并发送
						TcpUpAsk tmpMessage = (TcpUpAsk) MessageFactory.createAsk(message.body.duration, message.body.type, message.body.content,
								message.body.url, message.body.thumbnail, MessageSettings.getInstance().transferObject.unifiedEntry.groupId,
								MessageSettings.getInstance().chatId, MessageSettings.getInstance().transferObject.unifiedEntry.pid,
								MessageSettings.getInstance().transferObject.unifiedEntry.orderId, MessageSettings.getInstance().transferObject.unifiedEntry.entry, chatting.waiterAppId, null, null, null);
						ChatMessage chatMessage = ChatMessageConverter.toChatMessage(tmpMessage);
						// Marked as read and as sending, so the list shows it as in flight until
						// the send result updates its status.
						chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
						chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
						DBTaskExecutor.getInstance().execute(new SaveResentMessageTask(this,chatMessage));
						// The new copy is appended at the end of the list, not put back at the
						// removed index.
						adapter.getMessages().add(chatMessage);
						adapter.notifyDataSetChanged();
						// Passes the index of the newly appended last item, adapter.getCount() -
						// 1.
						recyclerView.b(adapter.getCount() - 1);

						// The request goes to the network only after the save task has been queued
						// and the list has been updated.
						ServiceManager.getInstance().sendMessage(tmpMessage);
						break;
					case 1:
						try {
							// The ClipData API is used from Honeycomb (API 11) on; older devices
							// use the text-only android.text.ClipboardManager. Any exception is
							// logged and the menu still closes.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								ClipboardManager clipboard = (ClipboardManager) getActivity()
										.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("data", message.body.content);
								clipboard.setPrimaryClip(clip);
							} else {
								android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
										.getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(message.body.content);
							}
						} catch (Exception e) {
							Logger2.error(TAG, "------ Exception: ", e);
						}
						break;
					case 2:
						// Deleting needs a confirmation, so it only opens a dialog; the deletion
						// work happens in the confirm listener.
						showDeleteDialog(chatting, message, messagePosition);
						break;
					case 3:
						openVendorChat();
						break;
				}
			} else {
				switch (position) {
					case 0:
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								ClipboardManager clipboard = (ClipboardManager) chatting.getSystemService(
										Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("data", message.body.content);
								clipboard.setPrimaryClip(clip);
							} else {
								android.text.ClipboardManager clipboard = (android.text.ClipboardManager) chatting
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								clipboard.setText(message.body.content);
							}
						} catch (Exception e) {
							Logger2.error(TAG, "------ Exception: ", e);
						}
						break;
					case 1:
						showDeleteDialog(getActivity(), message, messagePosition);
						break;
					case 2:
						openVendorChat();
						break;
				}
			}
			// Runs after every position, including the no-network case and positions that no case
			// matches.
			getDialog().dismiss();
		} else if ("image".equals(message.body.type)) {
			// Image positions when the send status is failed: 0 resend, 1 delete, 2 vendor chat.
			if (EnumMessageSendStatus.MSG_FAILED.value() == message.messageSendStatus.value()) {
				switch (position) {
					case 0:
						if (!NetworkUtils.hasActiveNetwork()) {
							Logger2.warn(TAG, "------ ChatMsgViewAdapter.resend  network is not ok");
							Toast.makeText(getActivity(), "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
							break;
						}
						// 从列表中移除发送失败的消息
						if (adapter.getMessages() != null && !adapter.getMessages().isEmpty()
								&& messagePosition >= 0 && messagePosition < adapter.getMessages().size()) {
							adapter.getMessages().remove(messagePosition);
						}

						// 从数据库中删除旧消息
						if (!TextUtils.isEmpty(message.id)) {
							DBTaskExecutor.getInstance().execute(new DeleteImageMessageTask(FragmentChatMsgLongClick.this));
						}

						// 重新生成消息，沿用原图片并重新上传
						TcpUpAsk upAsk = (TcpUpAsk) MessageFactory.createAsk(message.body.duration, message.body.type, message.body.content,
								message.body.url, message.body.thumbnail, MessageSettings.getInstance().transferObject.unifiedEntry.groupId,
								MessageSettings.getInstance().chatId, MessageSettings.getInstance().transferObject.unifiedEntry.pid,
								MessageSettings.getInstance().transferObject.unifiedEntry.orderId, MessageSettings.getInstance().transferObject.unifiedEntry.entry, chatting.waiterAppId, null, null, null);

						ChatMessage chatMessage1 = ChatMessageConverter.toChatMessage(upAsk);
						chatMessage1.messageReadStatus = EnumMessageReadStatus.READ;
						chatMessage1.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
						// The local file path and bitmapUploader are carried over, so the new
						// entry re-uploads the original image.
						chatMessage1.file_path = message.file_path;
						chatMessage1.bitmapUploader = message.bitmapUploader;
						DBTaskExecutor.getInstance().execute(new SaveResentImageTask(FragmentChatMsgLongClick.this,chatMessage1));
						adapter.getMessages().add(chatMessage1);
						adapter.notifyDataSetChanged();
						recyclerView.b(adapter.getCount() - 1);
						// An image resend goes through the adapter's upload step, not through
						// ServiceManager.sendMessage.
						adapter.uploadBitmap(chatMessage1);
						break;
					case 1:
						showDeleteDialog(chatting, message, messagePosition);
						break;
					case 2:
						openVendorChat();
						break;
				}
			} else {
				// Image positions for any other status: 0 delete, 1 vendor chat.
				switch (position) {
					case 0:
						showDeleteDialog(chatting, message, messagePosition);
						break;
					case 1:
						openVendorChat();
						break;
				}
			}
			getDialog().dismiss();
		} else if ("voice".equals(message.body.type)) {
			// Voice positions when the send status is failed: 0 resend, 1 delete, 2 vendor chat,
			// the same layout as for images.
			if (EnumMessageSendStatus.MSG_FAILED.value() == message.messageSendStatus.value()) {
				switch (position) {
					case 0:
						if (!NetworkUtils.hasActiveNetwork()) {
							Logger2.warn(TAG, "ChatmsgViewAdapter.resend  network is not ok");
							Toast.makeText(chatting, "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
							break;
						}
						// 从列表中移除发送失败的消息
						if (adapter.getMessages() != null && !adapter.getMessages().isEmpty()
								&& messagePosition >= 0 && messagePosition < adapter.getMessages().size()) {
							adapter.getMessages().remove(messagePosition);
						}

						// 从数据库中删除旧消息
						if (!TextUtils.isEmpty(message.id)) {
							DBTaskExecutor.getInstance().execute(new DeleteVoiceMessageTask(FragmentChatMsgLongClick.this));
						}

						// 重新生成消息，沿用原语音文件
						TcpUpAsk upAsk = (TcpUpAsk) MessageFactory.createAsk(message.body.duration, message.body.type, message.body.content,
								message.body.url, message.body.thumbnail, MessageSettings.getInstance().transferObject.unifiedEntry.groupId,
								MessageSettings.getInstance().chatId, MessageSettings.getInstance().transferObject.unifiedEntry.pid,
								MessageSettings.getInstance().transferObject.unifiedEntry.orderId, MessageSettings.getInstance().transferObject.unifiedEntry.entry, chatting.waiterAppId, null, null, null);

						ChatMessage chatMessage = ChatMessageConverter.toChatMessage(upAsk);
						// The file path is kept so the new entry still points at the original
						// recording.
						chatMessage.file_path = message.file_path;
						chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
						chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
						DBTaskExecutor.getInstance().execute(new SaveResentVoiceTask(FragmentChatMsgLongClick.this,chatMessage));
						adapter.getMessages().add(chatMessage);
						adapter.notifyDataSetChanged();
						recyclerView.b(adapter.getCount() - 1);
						break;
					case 1:
						showDeleteDialog(chatting, message, messagePosition);
						break;
					case 2:
						openVendorChat();
						break;
				}
			} else {
				switch (position) {
					case 0:
						showDeleteDialog(chatting, message, messagePosition);
						break;
					case 1:
						openVendorChat();
						break;
				}
			}
			getDialog().dismiss();
		}
	}

	/**
	 * 确认删除消息的对话框
	 */
	private void showDeleteDialog(Activity activity, final ChatMessage message, final int messagePosition) {
		// Builds a separate ok/cancel dialog on the given activity. The confirm listener receives
		// this fragment, the dialog, the message and its position; the cancel listener receives
		// only the fragment and the dialog.
		final Dialog dialog = DialogUtils2.createDialog(activity, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
		dialog.setCanceledOnTouchOutside(true);
		TextView titleText = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
		TextView okButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
		TextView cancelButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
		titleText.setText("确认删除选中的聊天记录？");
		okButton.setOnClickListener(new ConfirmDeleteClickListener(this,dialog,message,messagePosition));
		cancelButton.setOnClickListener(new CancelDeleteClickListener(this,dialog));
		dialog.show();
	}

	/**
	 * Passes the current chat's id, title, waiter status, app id and type to the chat-edit screen
	 * under the "vendor_*" keys, with the chat activity as the context.
	 */
	private void openVendorChat() {
		Bundle extras = new Bundle();
		extras.putString("vendor_id", MessageSettings.getInstance().chatId);
		extras.putString("vendor_name", MessageSettings.getInstance().chatTitle);
		extras.putInt("vendor_status", chatting.mPopWaiterStatus);
		extras.putString("vendor_app", chatting.waiterAppId);
		extras.putInt("vendor_type", chatting.waiterType);
		ChatActivityLauncher.showChattingEdit(chatting, extras);
	}
}
