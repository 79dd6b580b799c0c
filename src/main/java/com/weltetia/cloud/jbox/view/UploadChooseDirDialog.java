/*
 * Shows a dialog for choosing a remote folder as a target and for creating a new folder inside the
 * folder being browsed. onCreate inflates the layout, finds the views, wires the listeners, and
 * after 300 ms loads currentDir through UploadChooseDirListAdapter. The request asks for folders
 * only. The adapter's state listener and the create callback both drive selection through mHandler
 * or the UI handler. The chosen folder is kept in currentFile, and each change is reported through
 * OnChooseItemListener.onChoose. The two bottom buttons call the listener and then cancel the
 * dialog, and the back row navigates using the public parents list.
 */
package com.weltetia.cloud.jbox.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.FilePageAdapter;
import com.weltetia.cloud.jbox.adapter.UploadChooseDirListAdapter;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.InputMethodUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * FileBottomRelativeLayout.OnDispatchTouchListener is implemented so the bottom layout can ask
 * this dialog, through isNeedDispatch, whether the new-folder input is open.
 */
public class UploadChooseDirDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,
        FileBottomRelativeLayout.OnDispatchTouchListener
{
    private static final String TAG = "UploadChooseDirDialog";
    
    TextView mNewDir;
    TextView mParentDirTextView;
    
    RadioButton mParentDirRadioButton;
    
    LinearLayout mBack;
    
    EditText mNewDirName;
    
    UploadChooseDirListAdapter mAdapter;
    
    /**
     * The folder currently selected as the target. It is either currentDir itself, picked through
     * the header row, or one item of the list.
     */
    JDFile currentFile = JDFile.getRootJDFile();
    
    /**
     * The folder whose child folders are listed; the constructor replaces the root default and
     * initDirList changes it on every navigation.
     */
    public JDFile currentDir = JDFile.getRootJDFile();
    
    /**
     * Back navigation removes entries from index 0 of this list; when it is empty, back goes to
     * the root.
     */
    public ArrayList<JDFile> parents;
    
    private RelativeLayout mParentDir;
    
    private ImageView mParentDirImageView;
    
    private TextView mConfirm;
    
    private ListView mListView;
    
    public LinearLayout emptyView;
    
    JDBaseActivity context;
    
    OnChooseItemListener onChooseItemListener;
    
    private ImageView mNewDirConfirm;
    
    private LinearLayout mNewDirLayout;
    
    private FileBottomRelativeLayout uploadMainLayout;
    
    private LinearLayout backLayout;
    
    /**
     * Views do not exist until onCreate, so jdFile is only stored here as the first folder to list
     * and is loaded after the dialog is created.
     */
    public UploadChooseDirDialog(JDBaseActivity context, JDFile jdFile)
    {
        super(context, R.style.upload_dialog);
        this.context = context;
        this.currentDir = jdFile;
        parents = new ArrayList<JDFile>();
    }
    
    /**
     * Must run after initUIItem, because every view it touches is found there; onCreate keeps that
     * order.
     */
    private void addUIItemListener()
    {
        mNewDir.setOnClickListener(this);
        
        mConfirm.setOnClickListener(this);
        mBack.setOnClickListener(this);
        
        mParentDir.setOnClickListener(this);
        
        mNewDirConfirm.setOnClickListener(this);
        
        mListView.setOnItemClickListener(this);
        
        mNewDirName.setOnFocusChangeListener(focusChangeListener);
        
        uploadMainLayout.setListener(this);
    }
    
    private void initUIItem()
    {
        mNewDir = (TextView) this.findViewById(R.id.newdir);
        mConfirm = (TextView) this.findViewById(R.id.confirm);
        mBack = (LinearLayout) this.findViewById(R.id.back);
        mNewDirName = (EditText) this.findViewById(R.id.newdir_name);
        mNewDirConfirm = (ImageView) this.findViewById(R.id.newdir_confirm);
        
        mNewDirLayout = (LinearLayout) this.findViewById(R.id.newdir_item);
        mParentDir = (RelativeLayout) this.findViewById(R.id.parent_dir);
        mParentDirRadioButton = (RadioButton) this.findViewById(R.id.parent_dir_radio_button);
        // The radio button only shows state; clicks go to the parent_dir row, whose handler checks
        // it.
        mParentDirRadioButton.setClickable(false);
        mParentDirImageView = (ImageView) this.findViewById(R.id.parent_dir_image);
        mParentDirImageView.setImageResource(R.drawable.common_folder);
        mParentDirTextView = (TextView) this.findViewById(R.id.parent_dir_name);
        mListView = (ListView) this.findViewById(R.id.choose_dir_list);
        emptyView = (LinearLayout) this.findViewById(R.id.list_empty);
        
        uploadMainLayout = (FileBottomRelativeLayout) this.findViewById(R.id.upload_main_layout);
        backLayout = (LinearLayout) this.findViewById(R.id.backlayout);
    }
    
    /**
     * Opens an empty input row for the new folder name. Showing backLayout also makes
     * isNeedDispatch return true until newdir_confirm hides it.
     */
    private void newDirBtnCommand()
    {
        mNewDirLayout.setVisibility(View.VISIBLE);
        mNewDirName.setText("");
        mNewDirName.setHint(context.getString(R.string.input_dir_name));
        backLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Stores the selected folder's id under "image_dir_id" in the app preferences; commit writes
     * synchronously before the dialog is cancelled.
     */
    private void saveCameraPath()
    {
        SharedPreferences.Editor editor = JDBaseActivity.getAppPreferences().edit();
        editor.putLong("image_dir_id", currentFile.getFileId());
        editor.commit();
        Log.d(TAG, "currentFile:" + currentFile.getFileId());
    }
    
    /**
     * Does nothing for an empty name. The request sends the current folder's id as parentId with
     * the name, and the reply is turned into a JDFile.
     */
    private void sendCreateNewDirRequest(final String name)
    {
        if (!TextUtils.isEmpty(name))
        {
            JSONObjectProxy requestJson = new JSONObjectProxy();
            // The parent id is captured when the request is sent, so the callback can compare it
            // with currentDir after the user may have navigated elsewhere.
            final long parentId = currentDir.getFileId();
            try
            {
                requestJson.put("parentId", parentId);
                requestJson.put("fileName", name);
            }
            catch (JSONException e)
            {
                if (JLog.E)
                {
                    e.printStackTrace();
                }
            }
            
            String url = "https://gateway.example" + CommonConstant.URI_FILE_CREATE_NEW_DIR;
            CommonHttpUtils.post(url, requestJson, new HttpCallBackListenerImpl()
            {
                @Override
                public void onEnd(JSONObjectProxy result)
                {
                    super.onEnd(result);
                    final JDFile file = new JDFile(result);
                    if (file.getParentFile().isRootFile())
                    {
                        JDFile.getRootJDFile();
                    }
                    
                    // The parent's cached listing is marked for refresh, so other listings of that
                    // folder pick up the new child.
                    CacheInstance.setNeedRefresh(parentId);
                    
                    if (mAdapter != null)
                    {
                        final ArrayList<JDFile> fileList = mAdapter.getAllData();
                        
                        // The view changes run in a Runnable posted to JDBaseActivity.uiHandler,
                        // not in the HTTP callback itself.
                        JDBaseActivity.uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The listing now shows another directory, so the new folder
                                // does not belong in it.
                                if (currentDir.getFileId() != parentId)
                                {
                                    return;
                                }
                                fileList.add(file);
                                JDBaseActivity.toastLong(name + context.getString(R.string.tip_created));
                                // The new folder becomes the selection, so the header row's radio
                                // button is cleared and the listener receives the new folder.
                                mAdapter.setSelectDir(file);
                                mParentDirRadioButton.setChecked(false);
                                mAdapter.notifyDataSetChanged();
                                currentFile = file;
                                
                                if (onChooseItemListener != null)
                                {
                                    onChooseItemListener.onChoose(currentFile);
                                }
                                mAdapter.setListSelection();
                                // After the add, the list is normally non-empty, so this hides an
                                // empty view that was showing for a folder with no children.
                                if (fileList.isEmpty())
                                {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }, JDBaseActivity.refreshViewToken);
            
        }
        
    }
    
    /**
     * Nothing extra is done when the layout dispatches a touch.
     */
    @Override
    public void doDispatch()
    {
    }
    
    /**
     * True only while the new-folder input is open, because backLayout is shown with it and hidden
     * again in the newdir_confirm branch.
     */
    @Override
    public boolean isNeedDispatch()
    {
        
        return backLayout.isShown();
    }
    
    /**
     * Must be called after onCreate, because the radio button is used without a null check. Once
     * the left button no longer reads create_new_dir, a click on it saves the camera path instead
     * of opening the input row.
     */
    public void initCamreaBtnInfo()
    {
        setRootDirName(context.getString(R.string.my_store));
        setLeftButtonName(context.getString(R.string.ok));
        setRightButtonName(context.getString(R.string.cancel));
        mParentDirRadioButton.setChecked(true);
    }
    
    /**
     * Only folders are requested, because allowFile is false. The adapter is created on the first
     * call and later reused with cleared data and new params, so each call replaces the whole
     * listing.
     */
    public void initDirList(JDFile dir)
    {
        JSONObjectProxy requestJson = new JSONObjectProxy();
        try
        {
            requestJson.put("parentId", dir.getFileId());
            requestJson.put("allowFile", false);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // currentDir is set before loading, so mHandler and the create callback already see the
        // new folder while its children are still being fetched.
        currentDir = dir;
        if (mAdapter == null)
        {
            
            mAdapter = new UploadChooseDirListAdapter(context, mListView, "https://gateway.example"
                    + CommonConstant.URI_FILE_LIST, requestJson);
        }
        else
        {
            
            mAdapter.clearData();
            mAdapter.setParams(requestJson);
        }
        // The adapter gets a reference to this dialog; emptyView and currentDir are public, so it
        // can reach them.
        mAdapter.setDialogContext(this);
        
        // The empty view is hidden before each load, so a previous empty folder does not leave it
        // showing over the new listing.
        emptyView.setVisibility(View.GONE);
        mAdapter.firstLoadData();
        
        mAdapter.setAdapterListener(stateListener);
    }
    
    /**
     * The hint is cleared while the field has focus, and the soft keyboard is hidden once focus
     * leaves it.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                mNewDirName.setHint("");
            }
            else
            {
                InputMethodUtils.hideImm(context, mNewDirName);
            }
        }
    };
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Names that are blank after trimming are ignored, but the untrimmed text is what gets
            // sent; the input row and backLayout close in both cases.
            case R.id.newdir_confirm:
                String dirname = mNewDirName.getText().toString();
                if (dirname != null)
                {
                    if (!dirname.trim().equals(""))
                    {
                        sendCreateNewDirRequest(dirname);
                    }
                }
                mNewDirLayout.setVisibility(View.GONE);
                backLayout.setVisibility(View.GONE);
                break;
            // For example, with parents holding [B, A], back loads B and leaves [A]; with an empty
            // list it reloads the root.
            case R.id.back:
                if (!parents.isEmpty())
                {
                    initDirList(parents.remove(0));
                }
                else
                {
                    initDirList(JDFile.getRootJDFile());
                }
            break;
            // The button's label selects the mode: with the create_new_dir text it opens the input
            // row; with any other label, as set by initCamreaBtnInfo, it saves the selection,
            // notifies onLeftBtnClick and cancels.
            case R.id.newdir:
                if (mNewDir.getText().equals(context.getString(R.string.create_new_dir)))
                {
                    JLog.d(TAG, "newDirBtnCommand!");
                    newDirBtnCommand();
                }
                else
                {
                    saveCameraPath();
                    if (null != onChooseItemListener)
                    {
                        
                        onChooseItemListener.onLeftBtnClick(v);
                    }
                    cancel();
                    JLog.d(TAG, "camera btn process");
                    return;
                }
            
            break;
            // Selects the listed folder itself as the target, rather than one of its children.
            case R.id.parent_dir:
                if (mAdapter != null)
                {
                    currentFile = currentDir;
                    mAdapter.setSelectDir(currentFile);
                    mAdapter.notifyDataSetChanged();
                    mParentDirRadioButton.setChecked(true);
                    if (onChooseItemListener != null)
                    {
                        onChooseItemListener.onChoose(currentFile);
                    }
                    
                }
                break;
            
            // The right button reports the click and then cancels the dialog; saving the selection
            // is left to the listener.
            case R.id.confirm:
                if (onChooseItemListener != null)
                {
                    onChooseItemListener.onRightBtnClick(v);
                }
                cancel();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog window cancel it.
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.upload_choose_dir_dialog_msg);
        
        initUIItem();
        addUIItemListener();
        // After 300 ms the first folder is loaded, and mHandler is signalled at once so the header
        // and the selection are set before the reply arrives.
        JDBaseActivity.uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                initDirList(currentDir);
                mHandler.sendEmptyMessage(0);
            }
        }, 300);
    }
    
    /**
     * Positions at or past the adapter's count are ignored, and so is a null item; otherwise the
     * clicked folder becomes the selection and the header radio is cleared.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (mAdapter != null)
        {
            if (position < mAdapter.getCount())
            {
                currentFile = mAdapter.getItem(position);
                if (currentFile != null)
                {
                    mAdapter.setSelectDir(currentFile);
                    mAdapter.notifyDataSetChanged();
                    if (onChooseItemListener != null)
                    {
                        onChooseItemListener.onChoose(currentFile);
                    }
                    mParentDirRadioButton.setChecked(false);
                }
            }
        }
    }
    
    /**
     * While showing, the back key dismisses the dialog instead of cancelling it; other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (isShowing())
                {
                    dismiss();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Each of these label setters checks its view for null, so calling one before onCreate has no
     * effect.
     */
    public void setLeftButtonName(String name)
    {
        if (mNewDir != null)
        {
            mNewDir.setText(name);
        }
    }
    
    public void setOnChooseItemListener(OnChooseItemListener onChooseItemListener)
    {
        this.onChooseItemListener = onChooseItemListener;
    }
    
    public void setRightButtonName(String name)
    {
        if (mConfirm != null)
        {
            mConfirm.setText(name);
        }
    }
    
    public void setRootDirName(String name)
    {
        if (mParentDirTextView != null)
        {
            mParentDirTextView.setText(name);
        }
    }
    
    /**
     * A load that succeeds and one that fails lead to the same header refresh, so the header and
     * selection reset after every load attempt.
     */
    FilePageAdapter.AdapterStateListener stateListener = new FilePageAdapter.AdapterStateListener()
    {
        @Override
        public void onError()
        {
            JLog.v(TAG, "stateListener onError");
            mHandler.sendEmptyMessage(0);
        }
        
        @Override
        public void onSuccess()
        {
            JLog.v(TAG, "stateListener onSuccess");
            mHandler.sendEmptyMessage(0);
        }
    };
    
    // Refreshes the header row for the current directory and selects it
    Handler mHandler = new Handler()
    {
        // The message content is ignored. At the root the header reads my_store and back is
        // hidden; otherwise it shows the folder name and back is visible. The selection then
        // always resets to currentDir, replacing any item picked earlier in the list.
        public void handleMessage(android.os.Message msg)
        {
            if (currentDir.isRootFile())
            {
                mParentDirTextView.setText(R.string.my_store);
                mBack.setVisibility(View.GONE);
            }
            else
            {
                mParentDirTextView.setText(currentDir.getFileName());
                mBack.setVisibility(View.VISIBLE);
            }
            currentFile = currentDir;
            mParentDirRadioButton.setChecked(true);
            if (onChooseItemListener != null)
            {
                onChooseItemListener.onChoose(currentFile);
            }
        };
    };
    
    /**
     * onChoose fires on each selection change; onRightBtnClick comes from the confirm button, and
     * onLeftBtnClick from the newdir button only when it is not in create mode.
     */
    public static interface OnChooseItemListener
    {
        void onChoose(JDFile currentFile);
        
        void onRightBtnClick(View view);
        
        void onLeftBtnClick(View view);
    }
}
