/*
 * Lists the main gateway devices that can host a sub-product and hands the chosen gateway on to
 * the add flow. onCreate reads the "uuid" and "product_name" extras, attaches a GatewayAdapter to
 * the list and calls loadDevices, which posts the product uuid to the queryMainDevice service with
 * a QueryMainDeviceHandler as the response handler. Tapping a row builds a GateMsgModel from that
 * row's gateway and the sub-product extras, then opens GateawayDevListUI with it. This page closes
 * once that page opens.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.gateaway.util.ChooseGWModel;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.http.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseGWActivity extends JDBaseActivity implements View.OnClickListener {
	String tag = "ChooseGWActivity";

	ListView listView;
	
	private String uuid;
	private String product_name;
	
	GatewayAdapter adapter;
	List<ChooseGWModel> models = new ArrayList<ChooseGWModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_gw);
		
		// getExtras() returns null when the intent carries no extras, so this page must be started
		// with both "uuid" and "product_name" present.
		uuid = getIntent().getExtras().getString("uuid");
		product_name = getIntent().getExtras().getString("product_name");

		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("添加" + product_name);

		listView = (ListView) findViewById(R.id.lv_cg);
		adapter = new GatewayAdapter(ChooseGWActivity.this);
		listView.setAdapter(adapter);
		// The chosen gateway takes the sub-device: its sub-device page opens in place of this
		// chooser, as each step of the add flow gives way to the next.
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				ChooseGWModel gw = adapter.getModel(position);
				com.jd.smart.model.gateaway.GateMsgModel gate = new com.jd.smart.model.gateaway.GateMsgModel();
				// Only the gateway's feed id and device name come from the tapped row. The
				// sub-product uuid and name are the extras this page received, passed through
				// unchanged.
				gate.setFeed_id(gw.getFeed_id());
				gate.setDevice_name(gw.getDevice_name());
				gate.setSub_product_uuid(uuid);
				gate.setSub_device_name(product_name);
				android.content.Intent intent = new android.content.Intent(ChooseGWActivity.this, com.jd.smart.activity.gateaway.GateawayDevListUI.class);
				intent.putExtra("gate", gate);
				startPage(intent);
				finish();
			}
		});
		loadDevices(uuid);

	}

	/**
	 * Renders one ChooseGWModel per row, showing an added/not-added status, a title and an image.
	 */
	class GatewayAdapter extends ModelListAdapter<ChooseGWModel> {

		private Context context;
		private LayoutInflater inflater;

		public GatewayAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view without a tag is re-inflated like a new one. That way the cast in
			// the else branch only runs on views this adapter tagged with a ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.choose_gw_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChooseGWModel model = getModel(position);
			// A non-null feed id marks the gateway as already added ("已添加"). A null one shows
			// "未添加".
			if (model.getFeed_id() != null) {
				holder.paras.setText("已添加");
			} else {
				holder.paras.setText("未添加");
			}
			// When the device has no name, the title falls back to the product name.
			holder.title.setText(model.getDevice_name() == null ? model.getProduct_name() : model.getDevice_name());
			if (model.getImg_url() != null) {
				ImageLoader.getInstance().displayImage(model.getImg_url(), holder.header);
			} else {
				// Cancelling any pending load first stops an earlier image request for this
				// recycled row from replacing the placeholder once that request completes.
				ImageLoader.getInstance().cancelDisplayTask(holder.header);
				holder.header.setImageDrawable(null);
				holder.header.setBackgroundResource(R.drawable.device_perch);
			}

			return convertView;
		}
	}

	/**
	 * Caches the row's three views so getView avoids repeated findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView header;
		private TextView paras;
		private TextView title;

		public ViewHolder(View v) {
			header = (ImageView) v.findViewById(R.id.cg_header);
			paras = (TextView) v.findViewById(R.id.cg_paras);
			title = (TextView) v.findViewById(R.id.cg_title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;

		default:
			break;
		}
	}

	

	/**
	 * Sends product_uuid as the single form parameter. The handler is given this activity, so it
	 * has a reference back to this page.
	 */
	private void loadDevices(final String product_uuid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_uuid", product_uuid);
		

		HttpUtils.post("https://gateway.example/f/service/queryMainDevice", HttpUtils.buildParams(map),
				new QueryMainDeviceHandler(this));
	}

}
