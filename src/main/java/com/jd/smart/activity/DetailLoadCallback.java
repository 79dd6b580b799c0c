package com.jd.smart.activity;

import android.support.v4.app.Fragment;

import com.jd.smart.ctrler.modeldetail.ModelDetailCache;
import com.jd.smart.fragment.detail.DetailBaseFragment;
import com.jd.smart.fragment.detail.HtmlDetailFragment;
import com.jd.smart.fragment.detail.NativeDetailFragment;
import com.jd.smart.model.dev.circletask.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chooses the HTML or the native detail fragment once the model detail JSON arrives.
 */
class DetailLoadCallback implements ModelDetailCache.Listener {
    final ModelDetailActivity activity;
    DetailLoadCallback(ModelDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(Result result) {

    }
    
    @Override
    public void onJsonReady(String json) {
        // Skips fragment creation when the activity is finishing, since showing it then would act
        // on a closing activity, and when a fragment is already chosen: a device found on the LAN
        // gets the cached answer and then the network's, and the fragment loads its own data.
        if (!activity.isFinishing() && activity.detailFragment == null) {
		    try {
		        JSONObject respJson = new JSONObject(json);
		        String resultJsonStr = respJson.optString("result");
		        // optString gives "" for a missing "result", and parsing "" throws, so nothing is
		        // shown.
		        JSONObject resultJson = new JSONObject(resultJsonStr);
		        // Any non-null "h5" value selects the HTML fragment; absent or JSON null selects
		        // native.
		        if (!resultJson.isNull("h5")) {
	                // Both fragments receive the activity's intent extras as arguments.
	                activity.detailFragment = (DetailBaseFragment) Fragment.instantiate(activity.activity, HtmlDetailFragment.class.getName(), activity.getIntent().getExtras());
	            } else {
    	            activity.detailFragment = (DetailBaseFragment) Fragment.instantiate(activity.activity, NativeDetailFragment.class.getName(), activity.getIntent().getExtras());
	            }
		        activity.showDetailFragment();
		        
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
        }
    }
    
    @Override
    public void onFileReady(String detailFilePath) {

    }

    @Override
    public void onFailed() {

    }
}
