/*
 * Runs the bottom input bar of a chat screen: a text box with send button, a smiley panel, a tool
 * panel (camera, gallery, voice, comment) and a hold-to-record audio button. Which panel is open
 * is kept in the flags smileyVisible, toolPanelVisible and micVisible, and onClick reads them to
 * decide whether a tap opens or closes a panel. Before opening a panel, each panel button hides
 * the keyboard and the panels that button handles. Text and images go to the host
 * ActivityChatting, so taps and results need that activity as host. The text draft is read back
 * from ChatMessageDao when the view is built and saved in onPause. Camera photos take two steps:
 * request 2 captures the photo and then opens a preview under request 6, and request 1 picks
 * images from the gallery.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.activity.ActivityCameraPreview;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.activity.ActivityPictureGallery;
import com.jd.mobiledd.sdk.ui.adapter.SmileyPageAdapter;
import com.jd.mobiledd.sdk.ui.audio.AudioButton;
import com.jd.mobiledd.sdk.foreground.view.EditeTextWithPastSmily;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.InputMethodUtils;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;
import com.jd.mobiledd.sdk.utils.SmileyManager;

import java.io.File;
import java.util.ArrayList;

public class FragmentChatBottom extends Fragment implements View.OnClickListener {

    /**
     * Tag passed to every Logger2 debug call in this class.
     */
    static final String TAG = FragmentChatBottom.class.getName();

    /**
     * Filled from the "param1" and "param2" argument keys in onCreate when arguments exist.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach only when the host activity implements OnFragmentInteractionListener, and
     * cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * True between showSmileyUI and hideSmileyPanel. It also picks the smiley button drawable in
     * hideKeyboard and showKeyboard.
     */
    public boolean smileyVisible = false;
    /**
     * True while the audio button replaces the text box (showMic), and false after hideMic.
     */
    private boolean micVisible = false;
    private boolean keyboardVisible = false;
    private View bottomBar;
    /**
     * True between showToolPanelUI and hideToolPanel; a tool button tap reads it to toggle the
     * panel.
     */
    public boolean toolPanelVisible = false;
    private LinearLayout toolPanel;
    private TextView cameraButton, pictureButton, micButton;
    private LinearLayout textLayout;
    private View smileyLayout;
    private ViewPager smileyPager;
    private LinearLayout smileyIndicator;
    /**
     * Indicator dots for the smiley pages, created in onActivityCreated and filled by
     * SmileyPageAdapter along with smileyIndicator.
     */
    ArrayList<ImageView> indicatorViews;
    private ImageView divider;
    private ImageButton smileyButton;
    ImageButton toolButton;
    Button sendButton;
    EditeTextWithPastSmily inputEditText;
    AudioButton audioButton;
    private SmileyPageAdapter smileyAdapter;
    SmileyManager smileyManager;

    /**
     * Recording callbacks supplied through setListener; null until then.
     */
    ChatFragmentListener listener = null;

    /**
     * Callbacks for the voice recording UI. onEnded reports the duration, the audio file path and
     * whether the recording was cancelled, and onShowCountDown reports the time left.
     */
    public interface ChatFragmentListener {
        void onChangeUi();

        void onEnded(int duration, String audioPath, boolean cancel);

        void onShowCountDown(int timeLeft);

        /**
         * 长按录音按钮
         *
         * @param down touch down or touch up
         */
        void onTouchChange(boolean down);

        /**
         * call when start recording audio
         */
        void onStarted();
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any input must
     * arrive through the arguments Bundle read in onCreate.
     */
    public FragmentChatBottom() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "------ onCreate() ------>");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
        Logger2.debug(TAG, "<------ onCreate() ------");
    }

    /**
     * Inflates the bar, finds each view, sets the click, focus and text listeners, picks the first
     * button state and restores any saved draft.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug(TAG, "------ onCreateView() ------>");
        View rootView = inflater.inflate(R.layout.jd_dongdong_sdk_fragment_chat_bottom, container, false);
        Logger2.debug(TAG, "------ initView() ------>");
        bottomBar = rootView.findViewById(R.id.jd_dongdong_sdk_rl_bottom_bar);
        sendButton = ((Button) rootView.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn));
        sendButton.setOnClickListener(this);
        textLayout = ((LinearLayout) rootView.findViewById(R.id.jd_dongdong_sdk_bottom_text_ll));
        inputEditText = ((EditeTextWithPastSmily) rootView.findViewById(R.id.jd_dongdong_sdk_bottom_bar_et));
        inputEditText.setOnFocusChangeListener(new EditFocusListener(this));
        inputEditText.setOnClickListener(new EditClickListener(this));
        inputEditText.addTextChangedListener(new InputTextWatcher(this));
        smileyButton = ((ImageButton) rootView.findViewById(R.id.jd_dongdong_sdk_bottom_bar_smily_btn));
        smileyButton.setOnClickListener(this);
        smileyLayout = rootView.findViewById(R.id.jd_dongdong_sdk_ll_chat_smiley);
        smileyLayout.setVisibility(View.GONE);
        smileyPager = (ViewPager) rootView.findViewById(R.id.jd_dongdong_sdk_smiley_vp);
        smileyIndicator = (LinearLayout) rootView.findViewById(R.id.jd_dongdong_sdk_smiley_ll);
        divider = (ImageView) rootView.findViewById(R.id.divide);
        toolButton = ((ImageButton) rootView.findViewById(R.id.jd_dongdong_sdk_bottom_bar_tool_btn));
        toolButton.setOnClickListener(this);
        sendButton.setVisibility(View.GONE);
        toolButton.setVisibility(View.VISIBLE);
        // Send and tool buttons share one slot. An empty box shows the tool button and any text
        // shows send, so a freshly inflated box with length 0 shows the tool button.
        if (inputEditText.getText().length() == 0) {
            toolButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            toolButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
        toolPanel = (LinearLayout) rootView.findViewById(R.id.jd_dongdong_sdk_ll_chat_tool_panel);
        cameraButton = (TextView) rootView.findViewById(R.id.jd_dongdong_sdk_tool_camera_btn);
        cameraButton.setOnClickListener(this);
        pictureButton = (TextView) rootView.findViewById(R.id.jd_dongdong_sdk_tool_picture_btn);
        pictureButton.setOnClickListener(this);
        cameraButton = (TextView) rootView.findViewById(R.id.jd_dongdong_sdk_tool_comment_btn);
        cameraButton.setOnClickListener(this);
        micButton = (TextView) rootView.findViewById(R.id.jd_dongdong_sdk_tool_mic_btn);
        micButton.setOnClickListener(this);
        audioButton = (AudioButton) rootView.findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
        // AudioCallback gets this fragment, so recording events can reach the fragment's listener
        // and views.
        audioButton.setListener(new AudioCallback(this));

        //显示缓存草稿(文本)
        String chat_draft = ChatMessageDao.getInst().getRecentChatMsgDraft(UserSession.getInstance().pin,
                MessageSettings.getInstance().chatId, EnumMessageSendStatus.MSG__DRAFT.value());
        // The draft lookup uses the current user pin, the current chatId and the draft send
        // status. A non-empty draft is turned into smiley spans before it goes into the box, and
        // DraftRestoreTask is then posted with a 500 ms delay.
        if (!TextUtils.isEmpty(chat_draft)) {
            inputEditText.setText(SmileyManager.getInstance().insertSmileys((CharSequence) chat_draft));
            // Puts the cursor after the restored text so typing goes on from the end.
            inputEditText.setSelection(inputEditText.getText().length());
            //这里需要在edittext的处理结束后做草稿的恢复
            inputEditText.postDelayed(new DraftRestoreTask(this), 500);
        }
        Logger2.debug(TAG, "<------ initView() ------");
        Logger2.debug(TAG, "<------ onCreateView() ------");
        return rootView;
    }

    /**
     * 隐藏键盘
     *
     * @param view
     */
    public final void hideKeyboard(View view) {
        // Hides the IME through the application context. The smiley button then shows the text
        // drawable if the smiley panel is open (a tap goes back to typing), or the smiley drawable
        // otherwise.
        Logger2.debug(TAG, "------ hideKeyBoard() ------>");
        InputMethodUtils.hideSoftInput(JdImSdkWrapper.getContext()
                .getApplicationContext(), view);
        if (smileyVisible) {
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
        } else {
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
        }
        keyboardVisible = false;
        Logger2.debug(TAG, "<------ hideKeyBoard() ------");
    }

    public final void setListener(ChatFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * 隐藏表情面板
     */
    public final void hideSmileyPanel() {
        Logger2.debug(TAG, "------ hideSmileyUI() ------>");
        // The null check covers calls made before onCreateView has found the views. If the layout
        // is not there, nothing changes, smileyVisible included.
        if (smileyLayout != null) {
            smileyLayout.setVisibility(View.GONE);
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
            smileyVisible = false;
        }

        Logger2.debug(TAG, "<------ hideSmileyUI() ------");
    }

    public final void hideToolPanel() {
        Logger2.debug(TAG, "------ hideToolPanelUI() ------>");
        // Same guard as hideSmileyPanel. The tool button keeps the same drawable whether the panel
        // is shown or hidden.
        if (toolPanel != null) {
            toolPanel.setVisibility(View.GONE);
            toolButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_tool_btn_seletor);
            toolPanelVisible = false;
        }
        Logger2.debug(TAG, "<------ hideToolPanelUI() ------");
    }

    /**
     * Dispatches on the clicked view's id. Most branches close other panels first, so a new panel
     * opens on a clean bar.
     */
    @Override
    public void onClick(View view) {
        Logger2.debug(TAG, "------ onClick() ------>");
        // Every branch that acts casts getActivity() to ActivityChatting, so a detached fragment
        // stops here.
        if (getActivity() == null) {
            return;
        }
        int id = view.getId();
        // The box text is sent with type "text" and three null extras, then the box is cleared and
        // the tool panel closed.
        if (id == R.id.jd_dongdong_sdk_bottom_bar_send_btn) {
            // send the text of inputEditText
            if (inputEditText.getText() != null) {
                ((ActivityChatting) getActivity()).sendText("text",
                        inputEditText.getText().toString(), null, null, null);
                // Clearing the box here also resets the bar for the next message.
                inputEditText.setText("");
            }
            hideToolPanel();
        } else if (id == R.id.jd_dongdong_sdk_bottom_bar_smily_btn) {
            // 让所有的面板先隐藏
            hideKeyboard(view);
            hideToolPanel();
            // Three-way toggle once keyboard and tool panel are hidden. From voice mode it returns
            // to typing; with the smiley panel closed it opens it; with it open it closes it and
            // brings the keyboard back. Example: the first tap opens smileys and a second tap
            // switches to the keyboard.
            if (micVisible) {
                hideMic();
                showKeyboard();
            } else if (!smileyVisible) {
                hideMic();
                showSmileyUI();
            } else {
                hideSmileyPanel();
                hideMic();
                showKeyboard();
            }
        } else if (id == R.id.jd_dongdong_sdk_bottom_bar_tool_btn) {
            // 让所有的面板先隐藏
            hideKeyboard(view);
            hideSmileyPanel();
            // Toggle: a closed tool panel opens (leaving voice mode first), an open one closes.
            // The smiley panel is always closed first.
            if (!toolPanelVisible) {
                hideMic();
                showToolPanelUI();
            } else {
                hideToolPanel();
            }
        } else if (id == R.id.jd_dongdong_sdk_tool_camera_btn) {
            // Capture needs an SD card and a target URI from FileUtils2. A null URI ends the tap
            // with no message.
            if (FileUtils2.hasSdCard()) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri cacheUri = FileUtils2.createCameraImageUri();
                if (cacheUri == null) {
                    return;
                }

                intent.putExtra("return-data", true);

                // The "output" extra tells the camera app to write the full image to cacheUri
                // rather than return only a thumbnail.
                intent.putExtra("output", cacheUri);
                String cameraPath = cacheUri.getPath();
                Logger2.debug(TAG, "------ putCameraPhoto() ------>");
                // The capture path is kept in PreferenceStore under "photo". removeCameraPhoto
                // deletes that key when the capture result arrives.
                if (!TextUtils.isEmpty(cameraPath)) {
                    PreferenceStore.getInstance().putString("photo", cameraPath);
                }
                Logger2.debug(TAG, "<------ putCameraPhoto() ------");
                Logger2.debug(TAG, "------ sendFile + start camera path is ->" + cacheUri.getPath());
                // request code 2: camera capture
                startActivityForResult(intent, 2);
            } else {
                ((ActivityChatting) getActivity()).showMsg("\u65e0SD\u5361\uff0c\u8bf7\u63d2\u5165SD\u5361\u540e\u518d\u8fdb\u884c\u62cd\u7167\u4e0a\u4f20");
            }
        } else if (id == R.id.jd_dongdong_sdk_tool_picture_btn) {
            // Gallery selection comes back as request code 1 with an "imgInfo" string list.
            Intent selectPhoto = new Intent(getActivity(), ActivityPictureGallery.class);
            // request code 1: picture gallery
            startActivityForResult(selectPhoto, 1);
        } else if (id == R.id.jd_dongdong_sdk_tool_mic_btn) {
            // 让所有的面板先隐藏
            hideKeyboard(view);
            hideToolPanel();
            hideSmileyPanel();
            // Toggles voice input after closing keyboard, tool panel and smiley panel.
            if (!micVisible) {
                showMic();
            } else {
                hideMic();
            }
        } else if (id == R.id.jd_dongdong_sdk_tool_comment_btn) {
            ((ActivityChatting) getActivity()).onClick(view);
        }
        Logger2.debug(TAG, "<------ onClick() ------");
    }

    /**
     * 显示表情面板
     */
    private void showSmileyUI() {
        // Opening the panel swaps the smiley button to the text drawable so the next tap reads as
        // going back to typing.
        Logger2.debug(TAG, "------ showSmileyUI() ------>");
        if (smileyLayout != null) {
            smileyLayout.setVisibility(View.VISIBLE);
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
            smileyVisible = true;
        }
        Logger2.debug(TAG, "<------ showSmileyUI() ------");
    }

    /**
     * 显示键盘面板
     */
    public final void showKeyboard() {
        Logger2.debug(TAG, "------ showKeyBoard() ------>");
        // toggleSoftInput flips the IME state rather than forcing it open, so callers hide the
        // keyboard first (the smiley branch calls hideKeyboard before this).
        Context context = JdImSdkWrapper.getContext().getApplicationContext();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (smileyVisible) {
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
        } else {
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
        }
        keyboardVisible = true;
        // Focus goes to the box so the keyboard types into it.
        inputEditText.requestFocus();
        inputEditText.setFocusable(true);
        Logger2.debug(TAG, "<------ showKeyBoard() ------");
    }

    /**
     * 显示工具面板
     */
    private void showToolPanelUI() {
        Logger2.debug(TAG, "------ showToolPanelUI() ------>");

        Logger2.debug(TAG, "<------ showToolPanelUI() ------");
        // Shows the tool panel only once the layout has been inflated, then marks it open.
        if (toolPanel != null) {
            toolPanel.setVisibility(View.VISIBLE);
            toolButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_tool_btn_seletor);
            toolPanelVisible = true;
        }
    }

    /**
     * 显示语音按钮
     */
    private void showMic() {
        Logger2.debug(TAG, "------ showMic() ------>");
        // Voice mode hides the edit box and send button but forces the tool button visible, so the
        // tool panel stays reachable.
        if (textLayout != null) {
            textLayout.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            toolButton.setVisibility(View.VISIBLE);
        }

        // The smiley button gets the text drawable, so a tap on it leaves voice mode (see the
        // micVisible case in onClick).
        if (audioButton != null) {
            audioButton.setVisibility(View.VISIBLE);
            smileyButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
            micVisible = true;
        }
        Logger2.debug(TAG, "<------ showMic() ------");
    }

    /**
     * 隐藏语音按钮
     */
    private void hideMic() {
        Logger2.debug(TAG, "------ hideMic() ------>");
        // Brings back the edit box and gives it focus; the audio button is hidden and micVisible
        // cleared.
        if (textLayout != null) {
            textLayout.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.VISIBLE);
            inputEditText.requestFocus();
            inputEditText.setFocusable(true);
        }
        if (audioButton != null) {
            audioButton.setVisibility(View.GONE);
            micVisible = false;
        }
        Logger2.debug(TAG, "<------ hideMic() ------");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug(TAG, "------ onActivityResult() ------>");
        Logger2.debug(TAG, "------ onActivityResult(), resultCode=" + resultCode + " ------");
        Logger2.debug(TAG, "------ onActivityResult(), requestCode=" + requestCode + " ------");
        if (getActivity() == null) {
            Logger2.debug(TAG, "<------ onActivityResult() == null ------");
            return;
        }

        // Request codes: 1 is the gallery, 2 the camera capture and 6 the camera preview started
        // by case 2.
        switch (requestCode) {
            case 1: {
                // picture gallery result
                hideToolPanel();
                hideSmileyPanel();
                // A null Intent returns before super.onActivityResult. A missing "imgInfo" list
                // only breaks out of the switch.
                if (data != null) {
                    ArrayList<String> serializable = data.getStringArrayListExtra("imgInfo");
                    if (serializable == null) {
                        break;
                    }
                    // Each selected path is sent as its own image message, in list order.
                    for (String path : serializable) {
                        ((ActivityChatting) getActivity()).sendImage(path, false);
                    }
                } else {
                    return;
                }
                break;
            }
            // The preview returns the confirmed file under "path", which is sent like a gallery
            // image.
            case 6: {
                // camera preview result
                if (data != null) {
                    String cameraPath = data.getStringExtra("path");
                    ((ActivityChatting) getActivity()).sendImage(cameraPath, false);
                }
                break;
            }
            // The result code is not checked; whether the file exists decides. If no file is at
            // the capture path, only a log line is written and no preview opens.
            case 2: {
                // camera capture result
                hideToolPanel();
                hideSmileyPanel();
                // Clears the saved "photo" key before the capture URI is read back.
                removeCameraPhoto();
                Uri cameraUri = FileUtils2.getCameraImageUri();
                if (cameraUri != null) {
                    Logger2.debug(TAG, "------ onActivityResult(), uri=" + cameraUri.toString() + " ------");
                    String cameraPath = cameraUri.getPath();
                    if (!TextUtils.isEmpty(cameraPath)) {
                        File cacheFile = new File(cameraPath);
                        if (cacheFile.exists()) {
                            Logger2.debug(TAG, "------ onActivityResult(), cacheFile.length()=" + cacheFile.length() + " ------");
                            Intent in = new Intent(getActivity(), ActivityCameraPreview.class);
                            in.putExtra("path", cameraPath);
                            // The preview's answer comes back as request 6, handled above.
                            startActivityForResult(in, 6);
                        } else {
                            Logger2.debug(TAG, "------ onActivityResult(), cacheFile " + cacheFile.getPath() + " not exists ------");
                        }
                    }
                    Logger2.debug(TAG, "------ onActivityResult(), cameraPath=" + cameraPath.toString() + " ------");
                }
                break;
            }
        }
        // Reached for every request code except code 1 with null data, which returned early.
        super.onActivityResult(requestCode, resultCode, data);

        Logger2.debug(TAG, "<------ onActivityResult() ------");
    }

    /**
     * Deletes the "photo" entry that the camera branch of onClick stores.
     */
    private void removeCameraPhoto() {
        Logger2.debug(TAG, "------ removeCameraPhoto() ------>");
        String key = "photo";
        PreferenceStore storage = PreferenceStore.getInstance();
        storage.remove(key);
        Logger2.debug(TAG, "<------ removeCameraPhoto() ------");
    }

    @Override
    public void onAttach(Activity activity) {
        Logger2.debug(TAG, "------ onAttach() ------>");
        super.onAttach(activity);
        // Hosts that don't implement the interface leave mListener null.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
        Logger2.debug(TAG, "<------ onAttach() ------");
    }

    @Override
    public void onDetach() {
        Logger2.debug(TAG, "------ onDetach() ------>");
        super.onDetach();
        mListener = null;
        Logger2.debug(TAG, "<------ onDetach() ------");
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "------ onDestroy() ------>");
        super.onDestroy();
        Logger2.debug(TAG, "<------ onDestroy() ------");
    }

    @Override
    public void onDestroyView() {
        Logger2.debug(TAG, "------ onDestroyView() ------>");
        super.onDestroyView();
        Logger2.debug(TAG, "<------ onDestroyView() ------");
    }

    @Override
    public void onStart() {
        Logger2.debug(TAG, "------ onStart() ------>");
        super.onStart();
        Logger2.debug(TAG, "<------ onStart() ------");
    }

    @Override
    public void onStop() {
        Logger2.debug(TAG, "------ onStop() ------>");
        super.onStop();
        Logger2.debug(TAG, "<------ onStop() ------");
    }

    @Override
    public void onPause() {
        // The draft is saved by a DraftSaveTask queued on DBTaskExecutor, not written inline on
        // this call.
        Logger2.debug(TAG, "------ onPause() ------>");
        //保存当前用户最后的文本草稿到会话表
        DBTaskExecutor.getInstance().execute(new DraftSaveTask(this));
        super.onPause();
        Logger2.debug(TAG, "<------ onPause() ------");
    }

    /**
     * Empty interface; a host only needs to implement it to be kept in mListener.
     */
    public interface OnFragmentInteractionListener {
    }

    @Override
    public void onResume() {
        Logger2.debug(TAG, "------ onResume() ------>");
        // Both panels close each time the fragment resumes, for example when coming back from the
        // gallery or the camera.
        hideToolPanel();
        hideSmileyPanel();
        super.onResume();
        Logger2.debug(TAG, "<------ onResume() ------");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger2.debug(TAG, "------ onActivityCreated() ------>");
        super.onActivityCreated(savedInstanceState);
        // Smiley setup waits until the activity exists, because SmileyPageAdapter is built with
        // getActivity().
        Logger2.debug(TAG, "------ initSmileyData() ------>");
        smileyManager = SmileyManager.getInstance();
        smileyPager.setVisibility(View.VISIBLE);
        smileyIndicator.setVisibility(View.VISIBLE);
        indicatorViews = new ArrayList<>();
        // A second fetch if the first getInstance call returned null, so the adapter gets a
        // manager.
        if (smileyManager == null) {
            smileyManager = SmileyManager.getInstance();
        }
        smileyAdapter = new SmileyPageAdapter(getActivity(), smileyManager.getSmileys(), smileyIndicator, indicatorViews);
        smileyPager.setAdapter(smileyAdapter);
        // The click and page-change listeners get this fragment, so they can reach its views and
        // indicators.
        this.smileyAdapter.setSmileyListener(new SmileyClickListener(this));
        this.smileyPager.setOnPageChangeListener(new SmileyPageChangeListener(this));
        Logger2.debug(TAG, "<------ initSmileyData() ------");
        Logger2.debug(TAG, "<------ onActivityCreated() ------");
    }

}
