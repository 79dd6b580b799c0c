/*
 * Click handler on EntryActivity that launches the unified entry. It builds a JSON object with a
 * fixed "from" tag, the activity's pin, and an "unifiedEntry" object holding the current text of
 * every edit field. It then passes that JSON as a string extra to an activity started for
 * IntentActions.ACTION.
 */
package com.jd.mobiledd.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jd.mobiledd.sdk.config.IntentActions;

import org.json.JSONObject;

final class EntrySendClickListener implements View.OnClickListener {
	final EntryActivity activity;

	EntrySendClickListener(EntryActivity entryActivity){
		super();
		this.activity = entryActivity;
	}
	
	@Override
	public final void onClick(View v) {
	   try {
        Intent intent = new Intent(IntentActions.ACTION);
        JSONObject obj = new JSONObject();
        obj.put("from", "com.jd.start.dd.entryask");
        obj.put("pin", activity.pin);
        JSONObject obj2 = new JSONObject();
        // Every field is sent as a string, including empty ones; nothing is validated or converted
        // to a number here.
        obj2.put("content", activity.contentEdit.getText().toString());
        obj2.put("groupId", activity.groupIdEdit.getText().toString());
        obj2.put("orderId", activity.orderIdEdit.getText().toString());
        obj2.put("orderValue", activity.orderValueEdit.getText().toString());
        obj2.put("orderTime", activity.orderTimeEdit.getText().toString());
        obj2.put("orderUrl", activity.orderUrlEdit.getText().toString());
        obj2.put("pid", activity.pidEdit.getText().toString());
        obj2.put("purl", activity.purlEdit.getText().toString());
        obj2.put("pname", activity.pnameEdit.getText().toString());
        obj2.put("pprice", activity.ppriceEdit.getText().toString());
        obj2.put("repairId", activity.repairIdEdit.getText().toString());
        obj2.put("venderId", activity.venderIdEdit.getText().toString());
        obj2.put("entry", activity.entryEdit.getText().toString());
        obj.put("unifiedEntry", obj2);
        // The payload travels as a JSON string under "action", so the receiver must parse it
        // again.
        intent.putExtra("action", obj.toString());
        activity.startActivity(intent);
	  } catch (Exception ex) {
        Toast.makeText(activity,
            "统一入口--->" + ex.toString(), Toast.LENGTH_LONG).show();
	  }
	}

}
