/*
 * Collects a feedback message, up to four selectable options and an optional contact, and posts
 * them as JSON to the feedback endpoint. The activity is its own listener for text changes on the
 * message field and for clicks on every control. Clicking an option row flips a boolean and swaps
 * its marker drawable. On submit, getSelectedOptions turns those booleans into text that is
 * appended to the message. The two watcher callbacks share previousText and the captured
 * selection, and beforeTextChanged must run before afterTextChanged for the length check to see
 * the earlier text.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.NumberUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class QuestionFeedbackActivity extends JDBaseActivity
    implements TextWatcher, View.OnClickListener {
  private EditText contentEdit;
  private ImageView backButton;
  private TextView router1View;
  private TextView router2View;
  private TextView router3View;
  private TextView router4View;
  private RelativeLayout option1Layout;
  private RelativeLayout option2Layout;
  private RelativeLayout option3Layout;
  private RelativeLayout option4Layout;
  /**
   * Only onClick sets and clears these flags, and getSelectedOptions reads them at submit time, so
   * an option toggled twice is left out of the post.
   */
  private boolean option1Selected;
  private boolean option2Selected;
  private boolean option3Selected;
  private boolean option4Selected;
  /**
   * Starts empty so the length check has a value before the first edit arrives.
   */
  private CharSequence previousText = "";
  private int selectionStart;
  private int selectionEnd;
  private EditText nameEdit;
  private ImageView editNameButton;
  private Button submitButton;
  private int feedbackType = 101;

  private void submit() {
    String content = contentEdit.getText().toString();
    String contact = nameEdit.getText().toString();
    if (content == null) {
      showToast(getString(R.string.empty_feedback_message));
    } else if (TextUtils.isEmpty(content.replaceAll(" ", ""))) {
      showToast(getString(R.string.empty_feedback_message));
    } else {
      // The body carries the platform, the app version, the message with the selected option
      // labels appended, the fixed type 101 and the contact text, which may be empty.
      JSONObject jsonObject = new JSONObject();
      StringEntity entity;
      try {
        jsonObject.put("platform", DeviceUtils.getPlatform());
        // Concatenating with "" turns the version into a string whatever type getVersionName
        // returns.
        jsonObject.put("clientVersion", DeviceUtils.getVersionName()
            + "");
        jsonObject.put("content", content + getSelectedOptions());
        jsonObject.put("type", 101);
        jsonObject.put("contact", contact);
        // The entity is encoded as UTF-8 so non-ASCII message text keeps its characters in the
        // post.
        entity = new StringEntity(jsonObject.toString(), "utf-8");
      } catch (Exception e) {
        if (JdLog.errorLogEnabled) {
          e.printStackTrace();
        }
        return;
      }
      // The response handler is given this activity, and submit returns at once without waiting
      // for the reply.
      HttpUtils.post(ApiUrls.feedbackUrl, entity,
          new QuestionFeedbackResponseHandler(this));
    }
  }

  /**
   * Enforces the 140 limit as NumberUtils.getLength measures it. previousText is the text from before this
   * edit, so the check runs one edit late. Once the old text is already over 140, each further
   * edit deletes the one character just before the cursor.
   */
  @Override
  public void afterTextChanged(Editable s) {
    // The cursor is read before any change, because the deletion and setText below both move it.
    selectionStart = contentEdit.getSelectionStart();
    selectionEnd = contentEdit.getSelectionEnd();
    if (NumberUtils.getLength(previousText.toString()) > 140) {
      // Removes the text from just before the cursor to the end of any selection. With the cursor
      // at 141 and no selection, the character at index 140 goes.
      s.delete(selectionStart - 1, selectionEnd);
      int tempSelection = selectionStart;
      // Writing the trimmed text back re-fires this watcher, so both callbacks run again on the
      // shorter text.
      contentEdit.setText(s);
      // The cursor is put back at its position from before the deletion. It is capped at the new
      // length, or setSelection throws.
      contentEdit.setSelection(Math.min(tempSelection, contentEdit.getText().length()));
      showToast(getString(R.string.feedback_message_exceed_MAX));
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    previousText = s;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.question_feedback);
    backButton = (ImageView) findViewById(R.id.back_left);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(this);
    contentEdit = (EditText) findViewById(R.id.feedback_content);
    contentEdit.addTextChangedListener(this);
    router1View = (TextView) findViewById(R.id.router1);
    router2View = (TextView) findViewById(R.id.router2);
    router3View = (TextView) findViewById(R.id.router3);
    router4View = (TextView) findViewById(R.id.router4);
    option1Layout = (RelativeLayout) findViewById(R.id.rl_1);
    option1Layout.setOnClickListener(this);
    option2Layout = (RelativeLayout) findViewById(R.id.rl_2);
    option2Layout.setOnClickListener(this);
    option3Layout = (RelativeLayout) findViewById(R.id.rl_3);
    option3Layout.setOnClickListener(this);
    option4Layout = (RelativeLayout) findViewById(R.id.rl_4);
    option4Layout.setOnClickListener(this);
    editNameButton = (ImageView) findViewById(R.id.edit_name);
    editNameButton.setOnClickListener(this);
    nameEdit = (EditText) findViewById(R.id.feedback_name);
    submitButton = (Button) findViewById(R.id.submit);
    submitButton.setOnClickListener(this);
  }

  /**
   * Builds the suffix in option order 1 to 4. Each selected option adds two spaces plus the text
   * of its row's first child, which must be a TextView. With options 1 and 3 chosen and labels A
   * and C, the result is "  A  C". With none chosen it is empty.
   */
  public String getSelectedOptions() {
    StringBuilder option = new StringBuilder("");
    if (option1Selected) {
      option.append("  " +
          ((TextView) option1Layout.getChildAt(0)).getText());
    }
    if (option2Selected) {
      option.append("  " +
          ((TextView) option2Layout.getChildAt(0)).getText());
    }
    if (option3Selected) {
      option.append("  " +
          ((TextView) option3Layout.getChildAt(0)).getText());
    }
    if (option4Selected) {
      option.append("  " +
          ((TextView) option4Layout.getChildAt(0)).getText());
    }
    return option.toString();
  }

  @Override
  public void onClick(View v) {
    // Each option case flips its flag and sets the matching marker drawable in the same step, so
    // the picture and the submitted data stay in step.
    switch (v.getId()) {
      case R.id.back_left:
        finishWithAnimation();
        break;
      case R.id.rl_1:
        if (!option1Selected) {
          option1Selected = true;
          router1View.setBackgroundResource(R.drawable.r_g);
        } else {
          option1Selected = false;
          router1View.setBackgroundResource(R.drawable.xuan0);
        }
        break;
      case R.id.rl_2:
        if (!option2Selected) {
          option2Selected = true;
          router2View.setBackgroundResource(R.drawable.r_g);
        } else {
          option2Selected = false;
          router2View.setBackgroundResource(R.drawable.xuan0);
        }
        break;
      case R.id.rl_3:
        if (!option3Selected) {
          option3Selected = true;
          router3View.setBackgroundResource(R.drawable.r_g);
        } else {
          option3Selected = false;
          router3View.setBackgroundResource(R.drawable.xuan0);
        }
        break;
      case R.id.rl_4:
        if (!option4Selected) {
          option4Selected = true;
          router4View.setBackgroundResource(R.drawable.r_g);
        } else {
          option4Selected = false;
          router4View.setBackgroundResource(R.drawable.xuan0);
        }
        break;
      case R.id.submit:
        submit();
        break;
      // Makes the contact field focusable and shows its cursor. Nothing in this class turns these
      // off again.
      case R.id.edit_name:
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.setCursorVisible(true);
    }
  }
}
