/*
 * Shows a crash report screen and sends the report when the user leaves. onCreate reads the crash
 * description, stack and page info from the launching Intent and records the current time.
 * Feedback typed into the edit box is held to a limit read from resources, with a countdown hint
 * of the characters left. Pressing back or the OK button calls commitException, which packs
 * everything into a JSON object and either saves it locally or uploads it. Once an upload
 * finishes, the listener shows a toast on success and kills the process.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.net.task.CrashReportTask;
import com.jd.mobiledd.sdk.net.callback.TaskListener;
import com.jd.mobiledd.sdk.utils.NetworkUtils;
import com.jd.mobiledd.sdk.utils.LogUtil;
import com.jd.mobiledd.sdk.utils.StringUtils;
import com.jd.mobiledd.sdk.utils.AppInfoUtils;
import com.jd.mobiledd.sdk.utils.CrashUtils;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.smart.R;

import org.json.JSONObject;

public class ErrorActivity extends Activity implements TextWatcher, View.OnClickListener {
    
    private EditText feedBackEdit ;
    private TextView charHint;
    private TextView mErrorTextView;
    /**
     * Snapshot of the text before the current edit, taken in beforeTextChanged; afterTextChanged
     * compares the new length with it to detect an insertion past the limit.
     */
    private CharSequence lastContent = "";
    private int selectionStart;
    private int selectionEnd;
    private JSONObject errorJson;
    /**
     * Static, but assigned in onCreate from resources; setTextViewValue and afterTextChanged read
     * it, so both must run after onCreate.
     */
    private static int MAX_CHAR_COUNT ;
    private static String format; 
    private String currentPageInfo;
    private String crashStack;
    private String crashTime;
    private String message;
    private CrashUtils crashUtils = new CrashUtils();
    private final String TAG=ErrorActivity.class.getSimpleName();
    private Button okButton;
    private String errorInfo ;
    int KILL_PROCESS_WHAT = 9999;
    private int DELAY = 3000;
    /**
     * Ends the process with killProcess, then System.exit, when it receives KILL_PROCESS_WHAT.
     */
    private Handler mHandler = new Handler()  {
        public void handleMessage(Message msg) {
            if (msg.what == KILL_PROCESS_WHAT) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jd_dongdong_sdk_error_activity);
        LogUtil.error(TAG, "onCreate() -----> ");
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        
        feedBackEdit = (EditText) findViewById(R.id.feedback_edit);
        feedBackEdit.addTextChangedListener(this);
        
        // Loaded before setTextViewValue on the next lines, because String.format needs this
        // pattern.
        format = getString(R.string.char_hint_format);
        charHint = (TextView) findViewById(R.id.count_hint);
        // Integer.valueOf throws NumberFormatException if the resource text is not a decimal
        // integer.
        MAX_CHAR_COUNT = Integer.valueOf(getString(R.string.max_char_number));
        setTextViewValue(MAX_CHAR_COUNT);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.app_error_title);

        errorInfo = getIntent().getStringExtra(Intent.EXTRA_TEXT);

        mErrorTextView = (TextView) findViewById(R.id.text_error_description);
        mErrorTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mErrorTextView.setText(errorInfo);
        LogUtil.error(TAG, "uncaughtException: " + errorInfo);
        
        // The time is taken when this screen is created, and is later sent as the crash time.
        crashTime = DateUtils.getCurrentTime();
        crashStack = getIntent().getStringExtra("crashStack");
        currentPageInfo = getIntent().getStringExtra("currentPageInfo");
        
    }
    
    private void setTextViewValue( int value){
        charHint.setText(String.format(format, value));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Stored as a String copy, so the later edit to the Editable does not change this
        // snapshot.
        lastContent = s.toString();
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
        
    }

    @Override
    public void afterTextChanged(Editable s) {
      
        // Enforces the limit: if the text was already at or over MAX_CHAR_COUNT before this edit
        // and the edit added text, one character before the cursor is deleted to undo the insertion.
        selectionStart = feedBackEdit.getSelectionStart();
        selectionEnd = feedBackEdit.getSelectionEnd();
        int lastLength = StringUtils.getCharCount(lastContent);
        if(lastLength >= MAX_CHAR_COUNT && StringUtils.getCharCount(s) > lastLength){
            // Only an insertion reaches here, so the cursor sits after it and selectionStart >= 1.
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = selectionStart - 1;
            // setText re-enters this watcher. The length no longer grows, so that pass takes the
            // else branch.
            feedBackEdit.setText(s);
            feedBackEdit.setSelection(tempSelection);
            
            // Recomputed from the trimmed text, so the hint shows zero or less instead of the
            // count from before the deletion.
            setTextViewValue(MAX_CHAR_COUNT -StringUtils.getCharCount((CharSequence)s.toString()));

        }else {
            // Counts down from the length after the edit. For example, with a limit of 200 and 10
            // characters, it shows 190.
            int myLength = MAX_CHAR_COUNT -StringUtils.getCharCount(s);
         setTextViewValue(myLength);
     }
        
    }
    
    @Override
    public void onBackPressed() {
        LogUtil.debug(TAG, "ErrorActivity->onBackPressed()");
        // The report is sent before super.onBackPressed finishes the activity. The upload callback
        // can still kill the process after that.
        commitException();
        super.onBackPressed();
    }

    
    private void commitException(){
        // The feedback is read at submit time, so it holds whatever is in the box when back or OK
        // is pressed.
        String feedback = feedBackEdit.getText().toString();
        errorJson = new JSONObject();
        try {
            errorJson.put("currentPageInfo", this.currentPageInfo);
            errorJson.put("crashStack", this.crashStack);
            errorJson.put("feedback", feedback);
            errorJson.put("buildCode", String.valueOf(AppInfoUtils.getVersionCode(ErrorActivity.this)));
            errorJson.put("clientVersion", AppInfoUtils.getVersionName(ErrorActivity.this));
            errorJson.put("crashTime", this.crashTime);
            errorJson.put("partner", "jingdong");
            // Saved locally only when both isAvailable and isConnected report no network; if
            // either reports a connection, the report is uploaded.
            if(!NetworkUtils.isAvailable()&&!NetworkUtils.isConnected(this)){
               CrashUtils.saveCrash(errorJson);
            }else
           { 
                crashUtils.uploadCrash(errorJson, new TaskListener(){

                 
                    public void onFinished(Message msg){
                        Object obj = msg.obj;
                        if (obj instanceof CrashReportTask) {

                           if(((CrashReportTask) obj).isSuccess()){
                               Toast.makeText(ErrorActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                               LogUtil.error("TAG","提交成功");
                              
                           }
                           // exit runs for any CrashReportTask result, whether or not it
                           // succeeded; the toast appears only on success.
                           exit();
                        }
                    }
                });
             
          }
        } catch (Throwable e) {
           
            e.printStackTrace();
        }
    }
    /**
     * Kills this process. System.exit follows in case killProcess returns.
     */
    final void exit() {

        try {
            LogUtil.debug(this.TAG, "exit(),  ");

            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();          
        }
    }

    @Override
    public void onClick(View v) {
       switch(v.getId()){
          case R.id.btn_ok:
              // The OK button reuses the back path, so the feedback is submitted the same way in
              // both cases.
              onBackPressed();
              break;
       }
        
    }
    
}
