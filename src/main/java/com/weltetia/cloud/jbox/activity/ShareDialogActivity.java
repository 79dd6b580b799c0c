/*
 * Lists the activities that can handle the Intent passed in the "intent.extra" extra, leaving out
 * UploadShareFileActivity, and starts the one the user picks with a copy of that Intent aimed at
 * it, then closes. The cancel button closes without starting anything.
 */
package com.weltetia.cloud.jbox.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.ShareAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogActivity extends JDBaseActivity {
	List<ResolveInfo> mActivites = new ArrayList<ResolveInfo>();
	Intent mTargetIntent;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_list);
		mContext = this;
		mTargetIntent = getIntent().getParcelableExtra("intent.extra");
		PackageManager pm = getPackageManager();
		mActivites = pm.queryIntentActivities(mTargetIntent, 0);
		
		// Class.toString gives "class " followed by the fully qualified name, so contains matches
		// an activity whose resolved name is that qualified name.
		String myActivityName = UploadShareFileActivity.class.toString();
		
		for (ResolveInfo ri : mActivites) {
			if(myActivityName.contains(ri.activityInfo.name)){
				// Only the first match is removed, and the loop stops right after the removal.
				mActivites.remove(ri);
				break;
			}
		}

		ListView list = (ListView) findViewById(R.id.sharelist);
		ShareAdapter adapter = new ShareAdapter(this, mActivites);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// The adapter was built over this same list, so pos indexes the row that was
				// tapped.
				ResolveInfo ai = mActivites.get(pos);
				ComponentName cn = new ComponentName(ai.activityInfo.packageName, ai.activityInfo.name);
				// Copying keeps the action, data and extras; setting the component makes the
				// Intent go only to the chosen activity.
				Intent target = new Intent(mTargetIntent);
				target.setComponent(cn);
				mContext.startActivity(target);
				finish();
			}
		});

		Button btn = (Button) findViewById(R.id.sharecancel);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
