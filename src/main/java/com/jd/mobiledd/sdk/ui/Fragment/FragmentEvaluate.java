/*
 * Shows a service-rating dialog with five heart icons, a set of tag items the user can toggle, and
 * a free-text comment, then hands the result to the host activity. onAttach requires the activity
 * to implement OnFragmentEvaluateListener; sendEvaluate forwards to it while it is set, and
 * onDetach or detachListener clear it. Clicking heart N turns hearts 1 to N red and sets
 * defaultScore from the matching string resource; all five red with score_five is the starting
 * state. addEvaluateItems fills a container with tags loaded for the current chatId, and each tag
 * keeps a Boolean view tag that the submit handler reads from flowLayout's children to build the
 * remark.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.dao.EvaluateQuestionDao;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatEvaluateQuestion;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.foreground.view.FloatLayout;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;

/**
 * 服务评价
 */
public class FragmentEvaluate extends DialogFragment {
	public static final String TAG = FragmentEvaluate.class.getName();
	private OnFragmentEvaluateListener listener;
    /**
     * The container for the tag items; the submit handler reads the Boolean tag of each child's
     * eva_text view.
     */
    FloatLayout flowLayout;
	// TODO: Rename parameter arguments, choose names that match
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String firstParam;
	private String secondParam;
    EditText commentEdit;
    ImageView checkboxOne,checkboxTwo,checkboxThree,checkboxFour,checkboxFive;
    private TextView  submitButton,resultText;
   TextView detailText;
    /**
     * defaultScore is the string sent as the score; remark is rebuilt from the edit text and the
     * selected tags on each submit.
     */
    String defaultScore,remark;
    int score = 1;
    private RelativeLayout evaluateLayout;
    private LinearLayout checkboxLayout;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment FragmentEvaluate.
	 */
	// TODO: Rename and change types and number of parameters
	public static FragmentEvaluate newInstance() {
		Logger2.d(TAG, "------ newInstance() ------>");
		FragmentEvaluate fragment = new FragmentEvaluate();
		Logger2.d(TAG, "<------ newInstance() ------");
		return fragment;
	}

	public FragmentEvaluate() {
		Logger2.d(TAG, "------ FragmentEvaluate() ------>");
		Logger2.d(TAG, "<------ FragmentEvaluate() ------");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger2.d(TAG, "------ onCreate() ------>");
		super.onCreate(savedInstanceState);
		// The arguments are read only when present; newInstance sets none.
		if (getArguments() != null) {
			firstParam = getArguments().getString(ARG_PARAM1);
			secondParam = getArguments().getString(ARG_PARAM2);
		}
		Logger2.d(TAG, "<------ onCreate() ------");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Logger2.d(TAG, "------ onCreateView() ------>");
		// Returning null leaves the dialog's own content, set in onCreateDialog, as what is shown.
		View fragmentView = null;
		Logger2.d(TAG, "<------ onCreateView() ------");
		return fragmentView;
	}

	@Override
	public void onAttach(Activity activity) {
		Logger2.d(TAG, "------ onAttach() ------>");
		super.onAttach(activity);
		try {
			// A host activity without the listener interface fails here, and the
			// ClassCastException is rethrown with the activity's name.
			listener = (OnFragmentEvaluateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentEvaluateListener");
		}
		Logger2.d(TAG, "<------ onAttach() ------");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Logger2.d(TAG, "------ onCreateDialog() ------>");
		Dialog dialog = new Dialog(getActivity(), R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.jd_dongdong_sdk_chat_eva_left_layout);
        evaluateLayout = (RelativeLayout)dialog.findViewById(R.id.evaluate_lin);
        flowLayout = (FloatLayout)dialog.findViewById(R.id.flow_layout);

        checkboxLayout = (LinearLayout)dialog.findViewById(R.id.eva_check_lin);
        checkboxOne = (ImageView)dialog.findViewById(R.id.eva_checkbox_one);
        checkboxTwo= (ImageView)dialog.findViewById(R.id.eva_checkbox_two);
        checkboxThree= (ImageView)dialog.findViewById(R.id.eva_checkbox_three);
        checkboxFour= (ImageView)dialog.findViewById(R.id.eva_checkbox_four);
        checkboxFive= (ImageView)dialog.findViewById(R.id.eva_checkbox_five);
        detailText = (TextView)dialog.findViewById(R.id.eva_detail);
        submitButton = (TextView)dialog.findViewById(R.id.eva_button);
        resultText = (TextView)dialog.findViewById(R.id.eva_result);
        commentEdit = (EditText)dialog.findViewById(R.id.eva_edit);


            evaluateLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);

                // Initial state: all five hearts red with the five-heart score, so submitting
                // without touching a heart sends score_five.
                checkboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
				checkboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
				checkboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
				checkboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
				checkboxFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
				defaultScore = getString(R.string.score_five);

                // Each heart listener sets all five icons, so the display depends only on the last
                // click. Example: tapping the third heart after the fifth leaves hearts 1 to 3
                // red, 4 and 5 gray, and sets the score to score_three.
                checkboxOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        checkboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                        checkboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                        checkboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                        checkboxFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
						defaultScore = getString(R.string.score_one);
                    }
                });
                checkboxTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        checkboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                        checkboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                        checkboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                        checkboxFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
						defaultScore = getString(R.string.score_two);
                    }
                });
				checkboxThree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
						checkboxFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
						defaultScore = getString(R.string.score_three);
					}
				});
				checkboxFour.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
						defaultScore = getString(R.string.score_four);
					}
				});
				checkboxFive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						checkboxFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
						defaultScore = getString(R.string.score_five);
					}
				});
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
					     remark = commentEdit.getText().toString();
						 // With no tag children, remark stays the raw comment text. Otherwise it
						 // is rebuilt from the selected tags and the comment.
						 int itemCount = flowLayout.getChildCount();
						 if (flowLayout.getChildCount() > 0) {
							 String remarkTemp = "";
							 for (int i = 0; i < itemCount; i++) {
								 TextView textView = (TextView) flowLayout.getChildAt(i).findViewById(R.id.eva_text);
								 // A tag that was never clicked has a null view tag, which
								 // Boolean.TRUE.equals counts as unselected.
								 boolean select = Boolean.TRUE.equals(textView.getTag());
								 if (select) {
									 // Each selected title is prefixed with "、"; example:
									 // selecting "A" and "B" gives "、A、B".
									 remarkTemp = remarkTemp + "、"+ textView.getText();
								 }
							 }
							 if (!TextUtils.isEmpty(remark)) {
								 // The comment follows the tags after a newline; example: "、A、B"
								 // plus "ok" gives "、A、B\nok".
								 remarkTemp = remarkTemp + "\n" + remark;
							 }
							 // Drops only the leading separator: "、A、B\nok" becomes "A、B\nok".
							 // With no tag selected and a comment "ok", the string is "\nok" and
							 // is left as it is.
							 if (remarkTemp.indexOf("、") == 0) {
								 remarkTemp = remarkTemp.substring(1, remarkTemp.length());
							 }
							 remark = remarkTemp;

						 }
						 Logger2.i(TAG, "------ 服务评价 ------ remark=" + remark);
						// Sends an empty evalFlag and type "text" together with the chosen score
						// string and the built remark.
						sendEvaluate("", defaultScore, remark, "text");

                    }
                });

		Logger2.d(TAG, "<------ onCreateDialog() ------");
		return dialog;
	}

	@Override
	public void onDestroyView() {
		Logger2.d(TAG, "------ onDestroyView() ------>");
		super.onDestroyView();
		Logger2.d(TAG, "<------ onDestroyView() ------");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger2.d(TAG, "------ onActivityCreated() ------>");
		super.onActivityCreated(savedInstanceState);
		Logger2.d(TAG, "<------ onActivityCreated() ------");
	}

	@Override
	public void onDetach() {
		Logger2.d(TAG, "------ onDetach() ------>");
		super.onDetach();
		// Clearing the listener makes any later sendEvaluate call a no-op.
		listener = null;
		Logger2.d(TAG, "<------ onDetach() ------");
	}

	@Override
	public void onStart() {
		Logger2.d(TAG, "------ onStart() ------>");
		super.onStart();
		Logger2.d(TAG, "<------ onStart() ------");
	}

	@Override
	public void onStop() {
		Logger2.d(TAG, "------ onStop() ------>");
		super.onStop();
		Logger2.d(TAG, "<------ onStop() ------");
	}

	@Override
	public void onPause() {
		Logger2.d(TAG, "------ onPause() ------>");
		super.onPause();
		Logger2.d(TAG, "<------ onPause() ------");
	}

	@Override
	public void onResume() {
		Logger2.d(TAG, "------ onResume() ------>");
		super.onResume();
		Logger2.d(TAG, "<------ onResume() ------");
	}

	@Override
	public void onDestroy() {
		Logger2.d(TAG, "------ onDestroy() ------>");
		super.onDestroy();
		Logger2.d(TAG, "<------ onDestroy() ------");
	}

	/**
	 * Adds items only when the container is empty, so repeated calls do not duplicate them. It
	 * returns early, adding nothing, when no questions are stored for the current chatId.
	 */
	public final void addEvaluateItems(ViewGroup flowLayout) {
		Logger2.d(TAG, "------ addTextView() ------>");
		if (flowLayout.getChildCount() <= 0) {
            //先从本地数据库尝试获取评价项目
			ArrayList<TcpDownChatEvaluateQuestion.Body> list = EvaluateQuestionDao.getInst().findEvaluateQuestionAll(MessageSettings.getInstance().chatId);

            if (list == null || list.size() <= 0) {
                Logger2.d(TAG, "<------ addTextView() ------");
                return;
            }

			int itemCount = list.size();
			// Selection state is shared by the click listeners created in this call, indexed by
			// position; the view tag is set alongside it, and the tag is what submit reads.
			final boolean itemSelected[] = new boolean[itemCount];
			for (int i = 0; i < itemCount; i++) {
				final TcpDownChatEvaluateQuestion.Body data = list.get(i);
				// Inflated without attaching so that layout params come from the container; the
				// view is added explicitly after its listener is set.
				LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.jd_dongdong_sdk_chat_eva_text, flowLayout, false);
				TextView textView = (TextView) layout.findViewById(R.id.eva_text);
				textView.setText(data.title);
				final int index = i;
				final TextView finalTextView = textView;
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click toggles the selection; the array entry, background, text colour
						// and view tag all change together, so they stay consistent.
						if (itemSelected[index]) {
							itemSelected[index] = false;
							finalTextView.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_dialog_default);
							finalTextView.setTextColor(getResources().getColor(R.color.chat_eva_title_unchecked));
							finalTextView.setTag(false);
						} else {
							itemSelected[index] = true;
							finalTextView.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_dialog_click);
							finalTextView.setTextColor(getResources().getColor(R.color.chat_eva_title_checked));
                            finalTextView.setTag(true);
						}
					}
				});
				flowLayout.addView(layout);
			}
			Logger2.d(TAG, "<------ addTextView() ------");
		}
	}

	/**
	 * The score parameter shadows the field of the same name. Both TextView and String invite
	 * arguments are passed as null, and nothing is sent when no listener is attached.
	 */
	public final void sendEvaluate(String evalFlag, String score, String reason, String type) {
		Logger2.d(TAG, "------ onSendEvent() ------>");

        if (listener != null) {
            listener.onSendEvaluate(evalFlag, score, null,null, reason, type);
        }
		Logger2.d(TAG, "<------ onSendEvent() ------");
	}

	/**
	 * Clears the listener the same way onDetach does, but can be called while the fragment is
	 * still attached.
	 */
	public final void detachListener() {
		Logger2.d(TAG, "------ onAttachListener() ------>");
		if (listener != null) {
			listener = null;
		}
		Logger2.d(TAG, "<------ onAttachListener() ------");
	}

	/**
	 * 声明本地监听器用于与此Fragment所在的Activity进行消息通信
	 */
	public interface OnFragmentEvaluateListener {
		/**
		 * sendEvaluate fills evalFlag, score, reason and type, and passes null for both invite
		 * parameters.
		 */
		void onSendEvaluate(String evalFlag, String score,TextView mYesInvite, String mNoInvite, String reason, String type);
	}
}
