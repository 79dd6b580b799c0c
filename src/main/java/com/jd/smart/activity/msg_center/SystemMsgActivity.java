/*
 * Shows the signed-in user's system messages in a pull-to-refresh list. onCreate stops after a
 * toast when the user is not logged in. Otherwise it wires the list and, if the network is up,
 * starts a first load with a null message id; if not, it shows a prompt view instead. A static
 * helper posts a separate request that marks message types 4 to 6 as read. MessageAdapter renders
 * each SMModel row and reveals a link row only for messages that have a URL.
 */
package com.jd.smart.activity.msg_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.BaseListAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.pushMsg.SMModel;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SystemMsgActivity extends JDBaseActivity
  implements View.OnClickListener
{
  PullToRefreshListView listView;
  List<SMModel> messages;
  MessageAdapter adapter;
  TextView titleView;
  TextView promptView;
  private boolean isLoading = false;

  /**
   * Posts msg_id as the only parameter and returns at once, and the reply goes to
   * MessageListCallback, which holds this activity. onCreate passes null for the first load.
   */
  final void loadMessages(String msgId)
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("msg_id", msgId);
    HttpUtils.post("https://api.homeservice.example/f/service/getMessageCtr", HttpUtils.buildParams(params), new MessageListCallback(this));
  }

  // marks the system messages of types 4, 5 and 6 as read
  static void markMessagesRead(SystemMsgActivity activity, String msgId)
  {
    Map<String, Object> params = new HashMap<String, Object>();
    JSONArray types = new JSONArray();
    types.put("4");
    types.put("5");
    types.put("6");
    // The type list is sent as one JSON array string, ["4","5","6"], under a single key rather
    // than as separate parameters.
    params.put("msg_types", types.toString());
    params.put("msg_id", msgId);
    HttpUtils.post("https://api.homeservice.example/f/service/readedMsgByTypes", HttpUtils.buildParams(params), new ReadMessagesCallback(activity));
  }

  @Override
  public void onClick(View view)
  {
    // iv_setting has an empty case that falls out of the switch to open MsgSettingActivity; other
    // ids are ignored.
    switch (view.getId())
    {
    default:
      return;
    case R.id.iv_left:
      finish();
      // finish() is followed by removeActivity on the JDApplication singleton.
      JDApplication.getInstance().removeActivity(this);
      return;
    case R.id.iv_setting:
    }
    startActivityForNew(new Intent(this, MsgSettingActivity.class));
  }

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.system_msg);
    JDApplication.getInstance();
    // When not logged in, the layout is set but no click listener, list or adapter is wired, so
    // the back button does nothing and the list fields stay null.
    if (!JDApplication.checkLogin(this.mActivity))
    {
      ToastUtils.show(this.mActivity);
      return;
    }
    findViewById(R.id.iv_left).setOnClickListener(this);
    ((TextView)findViewById(R.id.tv_title)).setText("");
    this.titleView = ((TextView)findViewById(R.id.sm_title));
    this.promptView = ((TextView)findViewById(R.id.sm_prompt));
    this.listView = ((PullToRefreshListView)findViewById(R.id.ss_listview));
    // Mode BOTH enables pulling from both the top and the bottom of the list, and RefreshListener
    // receives those pulls.
    this.listView.setMode(PullToRefreshBase.Mode.BOTH);
    this.listView.a(new RefreshListener(this));
    this.adapter = new MessageAdapter(this);
    this.listView.setAdapter(this.adapter);
    // Visibility 8 is View.GONE and 0 is View.VISIBLE, so the prompt is hidden only when the
    // network is available, and no load is attempted offline.
    if (NetworkUtils.isNetworkAvailable(this))
    {
      this.promptView.setVisibility(8);
      loadMessages(null);
      return;
    }
    this.promptView.setVisibility(0);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  final class MessageAdapter extends BaseListAdapter<SMModel>
  {
    private Context context;

    public MessageAdapter(Context context)
    {
      this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      // A convertView is reused only if it carries a ViewHolder tag. Otherwise a new row is
      // inflated, and its child views are looked up once and cached in the tag.
      if ((convertView != null) && (convertView.getTag() != null))
      {
        holder = (ViewHolder)convertView.getTag();
      }
      else
      {
        convertView = View.inflate(this.context, R.layout.system_msg_item, null);
        holder = new ViewHolder();
        holder.title = ((TextView)convertView.findViewById(R.id.s_name));
        holder.time = ((TextView)convertView.findViewById(R.id.s_time));
        holder.content = ((TextView)convertView.findViewById(R.id.s_content));
        holder.image = ((ImageView)convertView.findViewById(R.id.s_img));
        holder.shopLayout = ((LinearLayout)convertView.findViewById(R.id.ll_shop));
        holder.goLayout = ((RelativeLayout)convertView.findViewById(R.id.s_go));
        holder.line = convertView.findViewById(R.id.smi_line);
        convertView.setTag(holder);
      }
      SMModel model = (SMModel)getListItem(position);
      if (model.getTitle() != null)
        holder.title.setText(model.getTitle());
      if (model.getCreate_date() != null)
        holder.time.setText(model.getCreate_date());
      if (model.getContent() != null)
        holder.content.setText(model.getContent());
      // the link row is only shown for messages that carry a URL
      if ((model.getUrl() != null) && (!model.getUrl().equals("")))
      {
        holder.goLayout.setVisibility(0);
        holder.line.setVisibility(0);
      }
      else
      {
        holder.goLayout.setVisibility(8);
        holder.line.setVisibility(8);
      }
      // A new listener is attached on every bind, so a recycled row always points at the model now
      // in that position.
      holder.goLayout.setOnClickListener(new MessageLinkClickListener(this, model));
      return convertView;
    }

    final class ViewHolder
    {
      TextView title;
      TextView time;
      TextView content;
      ImageView image;
      LinearLayout shopLayout;
      RelativeLayout goLayout;
      View line;
    }
  }
}
