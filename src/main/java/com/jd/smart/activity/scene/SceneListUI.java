/*
 * Lists the user's scenes and links to the create-scene and execution-record pages. Each time the
 * screen resumes it requests the list if the network is available, otherwise it shows a prompt.
 * SceneListHandler receives the response with this activity. SceneListAdapter draws each scene row
 * with its name, a strip of round device images and a device count, and a tap on the row goes to a
 * listener built for that row's model.
 */
package com.jd.smart.activity.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.scene.util.SceneListModel;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.NetworkUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class SceneListUI extends JDBaseActivity implements View.OnClickListener {
	ListView sceneListView;
	ScrollView emptyView;
	Button addButton;
	List<SceneListModel> sceneList = new ArrayList<SceneListModel>();
	TextView promptView;

	/**
	 * The add icon gets a listener but is hidden. The cancel button is reused to open the
	 * execution records, and the empty-state view starts hidden.
	 */
	private void initViews() {
		this.findViewById(R.id.iv_left).setOnClickListener(this);
		this.findViewById(R.id.iv_add).setOnClickListener(this);
		this.findViewById(R.id.iv_add).setVisibility(View.GONE);
		Button nextBtn = (Button) findViewById(R.id.btn_cancel);
		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setText("执行记录");
		nextBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("场景模式");
		sceneListView = (ListView) findViewById(R.id.scene_list);
		adapter = new SceneListAdapter(this);
		sceneListView.setAdapter(adapter);
		emptyView = (ScrollView) findViewById(R.id.scene_none);
		emptyView.setVisibility(View.GONE);
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
		findViewById(R.id.ll_add).setOnClickListener(this);
		promptView = (TextView) findViewById(R.id.sl_tv_prompt);
	}

	/**
	 * Created in initViews, so it is null before onCreate has run.
	 */
	SceneListAdapter adapter;

	private void loadSceneList() {
		// The list request is posted with no body.
		HttpUtils.post("https://gateway.example/c/service/listScene",
				(StringEntity) null, new SceneListHandler(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.btn_cancel:
				MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|83");
				startPage(new Intent(activity, SceneRecordUI.class));
				break;
			case R.id.btn_add:
				MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|82");
				startPage(new Intent(activity, CreateSceneUI.class));
				break;
			// The empty-state area and the add button have the same effect and log the same event.
			case R.id.ll_add:
				MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|82");
				startPage(new Intent(activity, CreateSceneUI.class));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_list);
		initViews();
	}

	/**
	 * Binds SceneListModel rows. Models come from ModelListAdapter's getModel.
	 */
	class SceneListAdapter extends ModelListAdapter<SceneListModel> {

		private LayoutInflater inflater;
		Context context;

		SceneListAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;

			// Reuses a recycled row and its cached holder when one is passed in.
			if (convertView == null) {
				view = inflater.inflate(R.layout.scene_list_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			SceneListModel item = getModel(position);
			holder.nameView.setText(item.getName());
			// A new listener is built on every bind, so a recycled row opens the scene it now
			// shows.
			holder.modelLayout.setOnClickListener(new SceneItemClickListener(
					this, item));
			addImageViews(holder.imageContainer, item.getImags());
			// The count is the number of image URLs, with null counted as 0. For example, three
			// images give "3个设备".
			holder.countView.setText((item.getImags() == null ? 0 : item.getImags().size()) + "个设备");
			return view;

		}

		private void addImageViews(LinearLayout imageContainer,
				List<String> images) {
			// Clears old images first so a recycled row does not keep images from the scene it
			// showed before.
			if (imageContainer.getChildCount() > 0)
				imageContainer.removeAllViews();
			if (images != null) {
				for (int i = 0; i < images.size(); i++) {
					// One round_image layout is inflated per URL, and ImageLoader loads the image
					// into it.
					View view = ((LayoutInflater) SceneListUI.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.round_image, null);
					RelativeLayout rl = (RelativeLayout) view
							.findViewById(R.id.ri_rl);
					ImageView logo = (ImageView) view.findViewById(R.id.ri_logo);
					ImageLoader.getInstance().displayImage(images.get(i), logo);
					imageContainer.addView(rl);
				}
			}
		}
	}

	/**
	 * Caches the row's child views so getView looks them up once per inflated row.
	 */
	private static class ViewHolder {
		public TextView nameView;
		public TextView statusView;
		public LinearLayout imageContainer;
		public RelativeLayout modelLayout;
		public TextView countView;

		ViewHolder(View item) {
			nameView = (TextView) item.findViewById(R.id.sc_item_name);
			statusView = (TextView) item.findViewById(R.id.sc_item_status);
			imageContainer = (LinearLayout) item.findViewById(R.id.l_container);
			modelLayout = (RelativeLayout) item.findViewById(R.id.sli_model);
			countView = (TextView) item.findViewById(R.id.sc_item_num);
		}
	}

	@Override
	protected void onResume() {
		// Reloading on every resume lets the list show scenes created or changed on pages opened
		// from here. When offline, the prompt is shown and the current list stays.
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadSceneList();
		}else{
			promptView.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

}
