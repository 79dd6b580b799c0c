/*
 * Collects the user's feedback text after an app error and posts it as JSON to a fixed URL, along
 * with the crash text from the starting intent's EXTRA_TEXT and a set of device details. onCreate
 * must run first, since it wires the buttons and the text watcher and loads the character limit
 * and hint format that the watcher callbacks use. beforeTextChanged saves the old text so that
 * afterTextChanged can compare lengths, cut back input that would pass the limit, and refresh the
 * remaining-count hint. OK sends and closes the screen; Cancel only closes it.
 */
package com.weltetia.cloud.jbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.StatisticsReportUtil;
import com.weltetia.cloud.jbox.utils.StringUtils;

import org.json.JSONObject;

public class ErrorActivity extends JDBaseActivity implements TextWatcher, View.OnClickListener{
    
    /**
     * Static, so it is shared by every instance; it is set from the max_char_number string in
     * onCreate and is zero until then.
     */
    private static int MAX_CHAR_COUNT;
    private static String format;
    /**
     * Text as it stood before the latest edit, saved by beforeTextChanged; it starts empty so the
     * first comparison has a value.
     */
    private CharSequence lastContent = "";
    private Button okButton;
    private Button cancelButton;
    private TextView charHint;
    private EditText feedBackEdit;
    private int selectionStart;
    private int selectionEnd;
    private String errorInfo;
    private String message;
    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = feedBackEdit.getSelectionStart();
        selectionEnd = feedBackEdit.getSelectionEnd();
        
        // Trimming happens only when the old text was already at or past the limit and the edit
        // made it longer. With a limit of 100 and 100 measured characters, typing one more gives
        // 101 > 100, so one character is cut; deleting text never enters this branch.
        int len = StringUtils.getLength(lastContent);
        if(len >= MAX_CHAR_COUNT && StringUtils.getLength(s) > len){
            // Removes one character before the cursor; only an insertion reaches here, so the
            // cursor sits after it and selectionStart >= 1.
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = selectionStart - 1;
            // setText replaces the field's content and moves the cursor, so the cursor is put back
            // one place to the left, where the cut character was.
            feedBackEdit.setText(s);
            feedBackEdit.setSelection(tempSelection);
        }
        // The hint shows the limit minus the current measured length, e.g. 100 - 37 = 63.
        setTextViewValue(MAX_CHAR_COUNT - StringUtils.getLength(s));
    }
    
    private void setTextViewValue(int len){
        charHint.setText(String.format(format, len));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) { 
        lastContent = s.toString();
    }
    
    @Override
    public void onTextChanged(CharSequence text, int start, int before,int count) {
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        feedBackEdit = (EditText)findViewById(R.id.feedback_edit);
        feedBackEdit.addTextChangedListener(this);
        format = getString(R.string.char_hint_format);
        charHint = (TextView)findViewById(R.id.count_hint);
        // Integer.valueOf throws NumberFormatException if the resource text is not a whole number;
        // the hint then starts at the full limit because the field is empty.
        MAX_CHAR_COUNT = Integer.valueOf(getString(R.string.max_char_number));
        setTextViewValue(MAX_CHAR_COUNT);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.app_error_title);
        // This is null when the intent carries no EXTRA_TEXT, and sendMsg turns null into an empty
        // string.
        errorInfo = getIntent().getStringExtra(Intent.EXTRA_TEXT);
    }
    
    @Override
    protected void onStop() {        
        super.onStop();
    }
    
    private void sendMsg(){
        message = feedBackEdit.getText().toString();
        // A report is sent when either the typed text or the crash text is non-empty, and nothing
        // is posted when both are empty. getText().toString() does not return null, so in practice
        // only errorInfo needs the null guard.
        if(!TextUtils.isEmpty(message) || !TextUtils.isEmpty(errorInfo)){
            if(message == null){
                message = "";
            }
            if(errorInfo == null){
                errorInfo = "";
            }
            
            // Each field is a device or app detail from StatisticsReportUtil, plus the typed
            // message and the crash text under crashLog.
            JSONObject para = new JSONObject();
            try {
                para.put("uuid", StatisticsReportUtil.readDeviceUUID());
                para.put("clientVersion",StatisticsReportUtil.getSoftwareVersionCode()+"");
                para.put("partner",StatisticsReportUtil.getPartener());
                para.put("brand",StatisticsReportUtil.getDeviceBrand());
                para.put("model",StatisticsReportUtil.getDeviceModel());
                para.put("screen",StatisticsReportUtil.getDeviceScreen());
                para.put("platform",StatisticsReportUtil.getPlatform());
                para.put("osVersion",StatisticsReportUtil.getOsVersion());
                para.put("nettype",StatisticsReportUtil.getNetworkTypeName());
                para.put("message",message);
                para.put("crashLog",errorInfo);
            } catch (Exception e) {
                // If any field cannot be added, the report is dropped and nothing is posted.
                if(JLog.E) {
                    e.printStackTrace();
                }
                return;
            }
            String url = "https://gw.service.example/createMessage.html_old";
            CommonHttpUtils.post(url, para, null, refreshViewToken);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ok:
            // There is no break after sendMsg, so OK falls into the Cancel case and the screen
            // closes after sending as well.
            sendMsg();
        case R.id.btn_cancel:
            finish();
            break;
        default:
            break;
        }
        
    }

}
