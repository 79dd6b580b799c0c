/*
 * Handles the text response of a layout-info request. On success it reads the response's "result"
 * JSON and copies each Control's type id, stream id and parameters from its entry. It then asks
 * the owning DynamicLayoutManager to build the views into the container, writes the result JSON to
 * a cache file, and notifies the owner. Failures and exceptions show a short toast and hide the
 * loading indicator.
 */
package com.jd.smart.dynamiclayout.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.dynamiclayout.model.Device2;
import com.jd.smart.http.TextResponseHandler;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class LayoutLoadHandler extends TextResponseHandler {
    final Context context;
    final List items;
    final Device2 layoutConfig;
    final ViewGroup container;
    final String cacheFileName;
    final DynamicLayoutManager owner;

    LayoutLoadHandler(DynamicLayoutManager dynamiclayoutmanager, Context context1, List list, Device2 device2, ViewGroup viewgroup, String s)
    {
        super();
        owner = dynamiclayoutmanager;
        context = context1;
        items = list;
        layoutConfig = device2;
        container = viewgroup;
        cacheFileName = s;
    }

    public void onFailure(int i, Header aheader[], String s, Throwable throwable)
    {
        com.jd.smart.view.CustomToast.makeText(context, "", Toast.LENGTH_SHORT).show();
        ModelDetailActivity.hideLoading(context);
    }

    public void onFinish()
    {
        super.onFinish();
    }

    public void onStart()
    {
        super.onStart();
        com.jd.smart.log.JdLog.logDebug("getinfo", "onStart");
    }

    public void onSuccess(int i, Header aheader[], String s)
    {
        try
        {
            com.jd.smart.log.JdLog.logDebug("getinfo", s);
            // When the API check fails, this handler does nothing further.
            if(com.jd.smart.utils.ApiResponseHandler.isApiSuccess(context, s))
            {
                // "result" holds a JSON string, so it is parsed a second time. If the key is
                // absent, optString gives an empty string and the next line throws into the catch.
                String resultJson = (new JSONObject(s)).optString("result");
                JSONObject jsonobject = new JSONObject(resultJson);
                List list = items;
                Iterator iterator = list.iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    Control control = (Control)iterator.next();
                    // A control with no entry under its id keeps its current type id, stream id
                    // and text size. The "parameters" value is stored in textSize.
                    JSONObject jsonobject1 = jsonobject.optJSONObject(control.getControlId());
                    if(jsonobject1 != null)
                    {
                        control.setTypeId(jsonobject1.optString("typeid"));
                        control.streamId = jsonobject1.optString("streamid");
                        control.textSize = jsonobject1.optString("parameters");
                    }
                } while(true);
                // Views are built before the cache is written, so an exception while building
                // skips both the cache write and onLayoutLoaded.
                owner.buildLayout(context, layoutConfig, container, items);
                com.jd.smart.utils.FileUtils2.writeFile(resultJson, (new File(DynamicLayoutManager.getCacheDir(context), cacheFileName)).getAbsolutePath());
                owner.onLayoutLoaded();
            }
        }
        catch(Exception exception)
        {
            com.jd.smart.log.JdLog.logThrowable(exception);
            com.jd.smart.view.CustomToast.makeText(context, "", Toast.LENGTH_SHORT).show();
            ModelDetailActivity.hideLoading(context);
        }
    }
}
