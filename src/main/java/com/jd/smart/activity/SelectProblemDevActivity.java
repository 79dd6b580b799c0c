/*
 * Lists the user's devices for a problem report and lets the user type a device name instead. On
 * creation, a logged-in user gets the device list requested from the server. A logged-out user
 * sees the empty layout, with the scroll view hidden. Either edit link opens a dialog with a name
 * field: confirming a non-empty name returns it to the caller as the content_feedback extra with
 * result code 201, and cancelling closes both the dialog and this screen. Clicks on list items go
 * to a separate listener that is given this activity.
 */
package com.jd.smart.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.ProblemDevAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.ProblemDevItem;
import com.jd.smart.view.MyListView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

public class SelectProblemDevActivity extends JDBaseActivity implements View.OnClickListener
{
    MyListView problemDevList;
    private ImageView backView;
    ProblemDevAdapter problemDevAdapter;
    ScrollView scrollView;
    RelativeLayout emptyLayout;
    private TextView editView;
    private TextView editItemView;
    List<ProblemDevItem> problemDevItems;
    private Dialog editDialog;
    private ImageView clearView;
    private EditText nameEdit;
    private Button cancelButton;
    private Button confirmButton;
    TextView hintView;
    LinearLayout hintLayout;

    /**
     * Posts with a null entity, so the request carries no body; the showLoading flag is only
     * handed on to the callback.
     */
    private void loadProblemDevices(boolean showLoading)
    {
        HttpUtils.post("https://gw.home.example/f/service/listAllUserDevices", (StringEntity) null,
                new DevicesCallback(this, showLoading));
    }

    private void initViews()
    {
        problemDevList = (MyListView) findViewById(R.id.lv_problem_dev);
        backView = (ImageView) findViewById(R.id.iv_back_left);
        scrollView = (ScrollView) findViewById(R.id.sc_pro_dev);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_null_dev);
        editView = (TextView) findViewById(R.id.tv_click_edit);
        editItemView = (TextView) findViewById(R.id.tv_click_edit_item);
        hintView = (TextView) findViewById(R.id.tv_hint);
        hintLayout = (LinearLayout) findViewById(R.id.ll_hint);
    }

    private void setListeners()
    {
        backView.setOnClickListener(this);
        editView.setOnClickListener(this);
        editItemView.setOnClickListener(this);
        problemDevList.setOnItemClickListener(new ProblemDevItemClickListener(this));
    }

    /**
     * Builds a new dialog on each call and points the view fields at its views, so onClick acts on
     * the dialog built most recently.
     */
    private void showEditDialog()
    {
        this.editDialog = new Dialog(activity, R.style.jdPromptDialog);
        editDialog.setContentView(R.layout.select_pro_dev);
        nameEdit = (EditText) editDialog.findViewById(R.id.et_pro_dev_name); // 设备名称输入框
        clearView = (ImageView) editDialog.findViewById(R.id.iv_clear);
        cancelButton = (Button) editDialog.findViewById(R.id.btn_cancel_dev);
        confirmButton = (Button) editDialog.findViewById(R.id.btn_confirm_dev);
        clearView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        editDialog.show();
        // The first task runs 200 ms after show(), once the dialog is up; the second task, at the
        // same delay, cancels the timer so its background thread ends instead of waiting for more
        // tasks.
        final Timer timer = new Timer();
        timer.schedule(new ShowEditTimerTask(this), 200);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                timer.cancel();
            }
        }, 200);
    }

    /**
     * Makes the field focusable and focused before asking the input method to show, since
     * showSoftInput works on the view that has focus. Does nothing while nameEdit is null, which
     * holds until showEditDialog has run once.
     */
    public void showKeyboard()
    {
        if (nameEdit != null)
        {
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(nameEdit, 0);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back_left:
                finish();
                break;

            // Both edit links open the same dialog.
            case R.id.tv_click_edit_item:
                showEditDialog();
                break;

            case R.id.tv_click_edit:
                showEditDialog();
                break;

            case R.id.iv_clear:
                nameEdit.setText("");
                break;

            // Cancel leaves the whole screen, not just the dialog, and sets no result, so the
            // caller gets no name.
            case R.id.btn_cancel_dev:
                editDialog.dismiss();
                finish();
                break;

            case R.id.btn_confirm_dev:
                Intent intent = new Intent();
                // An empty field keeps both the dialog and the screen open and shows a toast
                // instead.
                if (!TextUtils.isEmpty(nameEdit.getText().toString()))
                {
                    intent.putExtra("content_feedback", nameEdit.getText().toString());
                    setResult(201, intent);
                    finish();
                }
                else
                {
                    showToast("请输入设备名称");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_problem_dev);
        initViews();
        if (JDApplication.getInstance().hasLoginInfo(activity))
            loadProblemDevices(true);
        else
        {
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // initViews must run before this, or the listener calls would hit null fields.
        setListeners();
    }
}
