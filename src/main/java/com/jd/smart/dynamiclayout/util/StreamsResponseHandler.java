/*
 * Handles a stream snapshot response for DynamicLayoutManager. On API success it parses "result"
 * both as a JSONObject and with Gson into a SnapshotResult. It passes any status to
 * ModelDetailActivity, keeps the latest non-empty digest on the owner, and pushes each stream to
 * every view group whose control has the same streamId, then shows the owner's root view. On API
 * failure it reads the error code and info: code "2003" stops the refresh timer and shows a
 * confirm-only prompt that leaves the activity, while other non-empty infos appear as a toast. The
 * context must be a ModelDetailActivity.
 */
package com.jd.smart.dynamiclayout.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.dynamiclayout.view.ViewGroupBase;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.model.dev.circletask.SnapshotResult;
import com.jd.smart.view.CustomerToast;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class StreamsResponseHandler extends TextResponseHandler
{

    final Context context;
    final DynamicLayoutManager owner;

    StreamsResponseHandler(DynamicLayoutManager dynamiclayoutmanager, Context context1)
    {
        owner = dynamiclayoutmanager;
        context = context1;
    }

    public void onFailure(int i, Header aheader[], String s, Throwable throwable)
    {
        // Transport failures are only logged here; nothing is shown to the user.
        JdLog.logDebug("getStreams", (new StringBuilder()).append("").append(s).toString());
    }

    public void onFinish()
    {
        super.onFinish();
        // Hiding the loading indicator here covers the success and failure paths alike.
        ModelDetailActivity.hideLoading(context);
        JdLog.logDebug("getStreams", "");
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onSuccess(int i, Header aheader[], String s)
    {
        JdLog.logDefault((new StringBuilder()).append("getStreams--->\u6210\u529F").append(s).toString());
        if(com.jd.smart.utils.ApiResponseHandler.isApiSuccess(context, s))
        {
            String resultJson = "";
            Gson gson = new Gson();
            JSONObject jsonobject;
            SnapshotResult snapshotresult;
            String status;
            String digest;
            List list;
            try
            {
                // getString throws when "result" is missing. The catch then returns early, so the
                // root view stays in its previous visibility.
                resultJson = (new JSONObject(s)).getString("result");
                jsonobject = new JSONObject(resultJson);
            }
            catch(Exception exception)
            {
                jsonobject = null;
                JdLog.logThrowable(exception);
                return;
            }
            // The streams come from the Gson parse of the same string, while status and digest are
            // read from the JSONObject.
            snapshotresult = gson.fromJson(resultJson, SnapshotResult.class);
            status = jsonobject.optString("status");
            if(!TextUtils.isEmpty(status))
                ((ModelDetailActivity)context).updateStatus(status);
            digest = jsonobject.optString("digest");
            // An empty or absent digest keeps the previous value, so the owner holds the last
            // digest the server sent.
            owner.digest = TextUtils.isEmpty(digest) ? owner.digest : digest;
            list = snapshotresult.getStreams();
            if(list != null && list.size() > 0)
            {
                for(int j = 0; j < list.size(); j++)
                {
                    Stream stream = (Stream)list.get(j);
                    if(JdLog.callerInfoEnabled)
                        Log.e("test_jdmodel", (new StringBuilder()).append(stream.getStream_id()).append("=").append(stream.getCurrent_value()).toString());
                    JdLog.logDebug("Streams", (new StringBuilder()).append(stream.getStream_id()).append("=").append(stream.getCurrent_value()).toString());
                    // Every stream is compared with every view group, so one stream can update
                    // several groups, and groups with an empty streamId are skipped. For example,
                    // 2 streams and 3 groups make 6 comparisons.
                    Iterator iterator = owner.viewGroups.iterator();
                    while(iterator.hasNext()) 
                    {
                        ViewGroupBase viewgroupbase = (ViewGroupBase)iterator.next();
                        String streamId = viewgroupbase.control.streamId;
                        if(!TextUtils.isEmpty(streamId) && streamId.equals(stream.getStream_id()))
                            viewgroupbase.updateStream(stream);
                    }
                }

            }
            // The root view becomes visible even when the stream list is null or empty, as long as
            // the result parsed.
            owner.rootView.setVisibility(View.VISIBLE);
        } else
        {
            try
            {
                JSONObject jsonobject1 = new JSONObject(s);
                // The status value is unused, but getString makes a missing key throw into the
                // catch.
                jsonobject1.getString("status");
                String errorJson = jsonobject1.getString("error");
                JSONObject jsonobject2 = new JSONObject(errorJson);
                String errorCode = jsonobject2.getString("errorCode");
                String errorInfo = jsonobject2.getString("errorInfo");
                if("2003".equals(errorCode))
                {
                    // The timer is cancelled before the prompt, so periodic reloads stop while the
                    // user decides.
                    if(owner.refreshTimer != null)
                        owner.refreshTimer.cancel();
                    // No dialog is shown on an activity that is already finishing.
                    if(!((Activity)context).isFinishing())
                    {
                        PromptDialog promptdialog = new PromptDialog(context, R.style.jdPromptDialog);
                        promptdialog.title = "";
                        promptdialog.message = errorInfo;
                        promptdialog.setConfirmListener(new PromptDismissListener(this, promptdialog));
                        promptdialog.show();
                        // The cancel button is hidden, leaving confirm, which calls goBack, as the
                        // only button.
                        promptdialog.setCancelVisibility(View.GONE);
                    }
                } else if(!errorInfo.equals(""))
                {
                    CustomerToast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception exception1)
            {
                JdLog.logThrowable(exception1);
            }
        }
    }
}
