/*
 * Lists folders so the user can pick an upload destination. Each response passed to
 * onLoadNextDataSuccess has its "list" array turned into JDFile entries, which are appended to
 * list. Any entry whose id HttpTransmissionService reports as the cloud album is skipped. The
 * ListView then draws each entry as a folder icon with its name. Highlighted entries are drawn red
 * and fake-bold, and all others black and normal weight.
 */
package com.weltetia.cloud.jbox.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.activity.ChooseUploadPathActivity;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;

public class ChooseUploadPathAdapter extends SimplePageAdapter<JDFile>
{
    private JDBaseActivity activity;

    private ListView listView;

    /**
     * Backing rows for getCount, getItem and getView. It is public, so outside code sees and can
     * edit the same instance that onLoadNextDataSuccess appends to.
     */
    public ArrayList<JDFile> list = new ArrayList<JDFile>();

    Handler handler = new Handler();

    private ChooseUploadPathActivity context;

    public ChooseUploadPathAdapter(JDBaseActivity context, ListView listView, String totalCountKey, JSONObjectProxy params)
    {
        super(context, listView, totalCountKey, params);
        this.activity = context;
        this.listView = listView;
    }

    @Override
    public void clearData()
    {
        super.clearData();
        // Notifies right after the base reset so the ListView asks getCount again instead of
        // keeping stale rows on screen.
        notifyDataSetChanged();
    }

    @Override
    public ArrayList<JDFile> getAllData()
    {
        return list;
    }

    @Override
    public int getCount()
    {
        return list == null ? -1 : list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call and convertView is not reused, so no holder tag is
        // needed.
        convertView = activity.getLayoutInflater().inflate(R.layout.upload_defaultpath_item, null);
        ImageView iv = null;
        TextView tv = null;
        convertView.findViewById(R.id.item_rl);
        iv = (ImageView)convertView.findViewById(R.id.dir_list_item_image);
        tv = (TextView)convertView.findViewById(R.id.dir_list_item_name);
        JDFile jdfile = list.get(position);
        iv.setImageResource(R.drawable.common_folder);
        // Both branches set color and bold, so the two cases never mix.
        if (jdfile.isHighLight())
        {
            tv.setTextColor(Color.RED);
            tv.getPaint().setFakeBoldText(true);
        }
        else
        {
            tv.setTextColor(Color.BLACK);
            tv.getPaint().setFakeBoldText(false);
        }
        tv.setText(jdfile.getFileName());
        return convertView;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public void onLoadNextDataError(int errorCode, String errorDes)
    {

    }

    @Override
    public void onLoadNextDataSuccess(JSONObjectProxy response)
    {
        // A missing "list" array is only logged, and the refresh below still runs.
        JSONArrayPoxy fileArray = response.getJSONArrayOrNull("list");
        if (fileArray != null)
        {
            // Example: a page of 3 entries whose second is the cloud album appends 2 rows, in
            // server order.
            for (int i = 0; i < fileArray.length(); i++)
            {
                JDFile jdFile = new JDFile(fileArray.getJSONObjectOrNull(i));
                // Entries are not checked for duplicates here, so an entry returned twice appears
                // twice.
                if (!HttpTransmissionService.checkIsCloudAlbum(jdFile.getFileId()))
                {
                    this.list.add(jdFile);
                }
            }
        }
        else
        {
            JLog.w(TAG, "onLoadNextDataSuccess result is null!");
        }
        notifyDataSetChanged();
    }

    public void setDialogContext(ChooseUploadPathActivity context)
    {
        this.context = context;
    }

    @Override
    public void setParams(JSONObjectProxy params)
    {
        super.setParams(params);
    }

}
