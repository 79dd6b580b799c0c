package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DeviceUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Problem report: the device with the problem (picked in SelectProblemDevActivity), what went
 * wrong and how to reach the user. Opened from a failed device configuration it carries the
 * product (product_uuid, product_name, bindType, recTime) and goes to configFeedback; otherwise
 * to feedback. Suggestions about the app itself go to QuestionFeedbackActivity.
 */
public class FeedbackActivity extends JDBaseActivity implements View.OnClickListener {
	static final int REQUEST_PROBLEM_DEV = 201;

	TextView problemDevView;
	EditText contentEdit;
	EditText contactEdit;
	String problemDevName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.account_feedback_title);
		problemDevView = (TextView) findViewById(R.id.tv_problem_dev);
		contentEdit = (EditText) findViewById(R.id.et_feedback_content);
		contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
		findViewById(R.id.rl_problem_dev).setOnClickListener(this);
		findViewById(R.id.rl_question_feedback).setOnClickListener(this);
		findViewById(R.id.button_submit).setOnClickListener(this);
		String productName = getIntent().getStringExtra("product_name");
		if (!TextUtils.isEmpty(productName)) {
			problemDevName = productName;
			problemDevView.setText(productName);
		}
	}

	boolean isConfigFeedback() {
		return !TextUtils.isEmpty(getIntent().getStringExtra("product_uuid"));
	}

	/**
	 * The text is refused when blank; the device name, when one was picked, is put before it.
	 */
	void submit() {
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast(getString(R.string.empty_feedback_message));
			return;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("platform", DeviceUtils.getPlatform());
			body.put("clientVersion", DeviceUtils.getVersionName() + "");
			body.put("content", TextUtils.isEmpty(problemDevName) ? content : "[" + problemDevName + "] " + content);
			body.put("contact", contactEdit.getText().toString().trim());
			String url = ApiUrls.feedbackUrl;
			if (isConfigFeedback()) {
				Intent intent = getIntent();
				body.put("product_uuid", intent.getStringExtra("product_uuid"));
				body.put("product_name", intent.getStringExtra("product_name"));
				body.put("bindType", intent.getIntExtra("bindType", 0));
				body.put("recTime", intent.getLongExtra("recTime", 0));
				url = ApiUrls.configFeedbackUrl;
			} else {
				body.put("type", 102);
			}
			HttpUtils.post(url, body.toString(), new SubmitHandler(this));
		} catch (Exception e) {
			showToast("提交失败，请稍后再试");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finishWithAnimation();
			break;
		case R.id.rl_problem_dev:
			startPageForResult(new Intent(this, SelectProblemDevActivity.class), REQUEST_PROBLEM_DEV);
			break;
		case R.id.rl_question_feedback:
			startPage(new Intent(this, QuestionFeedbackActivity.class));
			break;
		case R.id.button_submit:
			MobJaAgentProxy.onEvent(this, "weilian_201607054|12");
			submit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectProblemDevActivity answers with result 201 and the device name.
		if (resultCode == 201 && data != null) {
			problemDevName = data.getStringExtra("content_feedback");
			problemDevView.setText(problemDevName);
		}
	}

	/**
	 * Answer of the report: "反馈成功" closes the page; a failure keeps the text for another try.
	 */
	static class SubmitHandler extends TextResponseHandler {
		final FeedbackActivity activity;

		SubmitHandler(FeedbackActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
			super.onStart();
			JDBaseActivity.showLoading(activity);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			JDBaseActivity.hideLoading(activity);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if (ApiResponseHandler.handleApiResult(activity, responseString)) {
				JDBaseActivity.showToast("反馈成功，感谢您的支持");
				activity.finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			JDBaseActivity.showToast("提交失败，请稍后再试");
		}
	}
}
