/*
 * Lets the user browse server-side directories in a dialog and pick one as the target of a move.
 * onCreate wires the title buttons, the back row and the list, then loads the root listing.
 * Tapping a directory row makes it currentFile and reloads the list with its children, and the
 * back row climbs to the parent. currentFile is shared by these handlers and is what the OK button
 * hands to OnChooseSuccessListener before the dialog closes.
 */
package com.weltetia.cloud.jbox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.FilePageAdapter;
import com.weltetia.cloud.jbox.adapter.JDDirListAdapter;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;

import org.json.JSONException;

public class ChooseDirDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private JDBaseActivity activity;
	private JDDirListAdapter adapter;
	private ListView listView;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Folder being listed and the value delivered on OK. It starts at the root and is replaced on
	 * every row tap, including taps on rows that are not directories.
	 */
	JDFile currentFile = JDFile.getRootJDFile();
	/**
	 * Row that climbs one level; it is hidden while currentFile is the root.
	 */
	View backView;
	private OnChooseSuccessListener onChooseSuccessListener;
	/**
	 * Handed to the adapter only when the adapter is first built, so setFileterList has to be
	 * called before the dialog is first shown.
	 */
	private ArrayList<JDFile> filterList;

	/**
	 * Leaves activity unset; only the public constructor records the hosting activity.
	 */
	protected ChooseDirDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	public ChooseDirDialog(JDBaseActivity context) {
		super(context);
		activity = context;
	}

	/**
	 * Requests the children of fileId. The adapter is built on the first call; later calls only
	 * clear it and give it the new parentId, so one ListView and one adapter serve every level.
	 */
	private void initDirList(long fileId) {
		JSONObjectProxy params = new JSONObjectProxy();
		try {
			params.put("parentId", fileId);
		} catch (JSONException e) {
			if (JLog.E) {
				e.printStackTrace();
			}
		}
		if (adapter == null) {
			adapter = new JDDirListAdapter(activity, listView, "https://gateway.example" + CommonConstant.URI_FILE_LIST,
					params);
			adapter.setFilterList(filterList);
		} else {
			adapter.clearData();
			adapter.setParams(params);
		}

		// The loading placeholder and the state listener are set on every call, for new and reused
		// adapters alike.
		adapter.setFirstLoadingView(findViewById(R.id.choose_dir_dialog_first_loading_item));
		adapter.setAdapterListener(new FilePageAdapter.AdapterStateListener() {

			@Override
			public void onSuccess() {
				// After a listing arrives, the back row is shown only when currentFile is set and
				// is not the root.
				if (currentFile != null && currentFile.isRootFile())
					backView.setVisibility(View.GONE);
				else
					backView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {

			}
		});

		adapter.firstLoadData();

	}

	/**
	 * Reports currentFile to the listener, if one is set, and closes the dialog. With no current
	 * file it just closes.
	 */
	private void move() {
		if(currentFile==null){
			this.cancel();
		}else{
			if (onChooseSuccessListener != null) {
				onChooseSuccessListener.onSuccess(currentFile);
			}
			this.cancel();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			move();
			break;
		case R.id.title_left_btn:
			this.cancel();
			break;
		case R.id.choose_dir_dialog_back_item:

			// Hidden until the parent's listing succeeds, when onSuccess sets its visibility
			// again.
			backView.setVisibility(View.GONE);
			if (currentFile != null) {
				// Moves up one level, then lists the parent's children.
				currentFile = currentFile != null ? currentFile.getParentFile() : JDFile.getRootJDFile();
				initDirList(currentFile.getFileId());
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Blurs whatever lies behind the dialog window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.choose_dir_dialog);
		leftButton = (Button) findViewById(R.id.title_left_btn);
		leftButton.setText(R.string.cancel);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.title_right_btn);
		rightButton.setText(R.string.ok);
		rightButton.setVisibility(View.VISIBLE);
		backView = findViewById(R.id.choose_dir_dialog_back_item);
		backView.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.choise_which_dir_to_move);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.choose_dir_list);
		listView.setOnItemClickListener(this);
		// The back row starts hidden because the first listing is the root.
		findViewById(R.id.choose_dir_dialog_back_item).setVisibility(View.GONE);
		this.backView.setVisibility(View.GONE);
		// The first listing is the root, matching the starting value of currentFile.
		initDirList(JDFile.ROOT_FILE_ID);
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps that come before the adapter exists, or at positions at or beyond getCount(), are
		// ignored.
		if (adapter == null || position >= adapter.getCount())
			return;
		// Any tapped row becomes the selection, but only directories are opened. Tapping a plain
		// file selects it without changing the listing.
		currentFile = adapter.getItem(position);
		if (currentFile != null && currentFile.isDir()) {
			initDirList(currentFile.getFileId());
		}

	}

	/**
	 * Receives the folder chosen with OK.
	 */
	public static interface OnChooseSuccessListener {
		public void onSuccess(JDFile selectFile);
	}

	public void setOnChooseSuccessListener(OnChooseSuccessListener onChooseSuccessListener) {
		this.onChooseSuccessListener = onChooseSuccessListener;
	}

	/**
	 * Takes effect only if called before initDirList first builds the adapter.
	 */
	public void setFileterList(ArrayList<JDFile> filterList) {
		this.filterList = filterList;
	}

}
