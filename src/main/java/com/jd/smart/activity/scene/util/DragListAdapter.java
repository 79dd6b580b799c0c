/*
 * Backs a draggable list of scene steps, each a SceneDetailModel that is either a device action or
 * a time delay, and draws each row. A drag controller sets the hidden row, row height, direction
 * flag and show flag, then calls exchange or exchangeCopy to move the dragged model. getView reads
 * those fields to blank the dragged row and slide its neighbours. copyList and pastList save and
 * restore row order through mCopyList, which exchangeCopy reorders and getfinishlist exposes.
 * Deletion asks for confirmation, then drops the row locally or posts its id to the server, and
 * mirrors the list into a second SceneDetailAdapter.
 */
package com.jd.smart.activity.scene.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DragListAdapter extends ModelListAdapter<SceneDetailModel> {
    /**
     * 拖动的View新的位置
     */
    private int invisiblePosition = -1;
    /**
     * Gates the hide-and-slide logic in getView; exchange and exchangeCopy set it to true.
     */
    private boolean isChanged = true;
    private boolean ShowItem = false;
    private boolean isSameDragDirection = true;
    /**
     * Drag direction read by getView: 1 for down, 0 for up, -1 for no slide animation.
     */
    private int lastFlag = -1;
    private int dragPosition = -1;
    /**
     * Pixel distance each slide animation moves a row; it stays 0, so rows do not move, until
     * setHeight is called.
     */
    private int height;
    Context context;
    SceneDetailAdapter adapter;
    private List<SceneDetailModel> list;
    /**
     * Snapshot of row order. After exchangeCopy, list points at this same object, so a later
     * copyList also clears and refills what getfinishlist returns.
     */
    private ArrayList<SceneDetailModel> mCopyList;

    public SceneDetailAdapter getAdapter() {
        return adapter;
    }

    public Context getContext() {
        return context;
    }

    /**
     * deleteScene hands the updated list to this adapter and refreshes it, so it has to be set
     * before any delete runs.
     */
    public void setAdapter(SceneDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public DragListAdapter(Context context) {
        this.context = context;
        mCopyList = new ArrayList<SceneDetailModel>();

    }

    /**
     * The snapshot holds the same model objects as the list, so only the order is saved and edits
     * to a model show up in both.
     */
    public void copyList() {
        mCopyList.clear();
        Iterator<SceneDetailModel> it = getList().iterator();

        while (it.hasNext()) {
            SceneDetailModel item = it.next();
            mCopyList.add(item);
        }
    }

    public void pastList() {
        // An empty snapshot leaves the current list untouched instead of wiping it.
        if (!mCopyList.isEmpty()) {
            getList().clear();
            Iterator<SceneDetailModel> it = mCopyList.iterator();
            //遍历ArrayList  
            while (it.hasNext()) {
                SceneDetailModel item = it.next();
                getList().add(item);
            }
        }
    }


    /* 删除场景情景的model */

    public void deleteScene(String id, final int position) {
        // With an empty id no request is sent; the row is removed at once and both adapters
        // redraw.
        if (TextUtils.isEmpty(id)) {
            getList().remove(position);
            adapter.setList(getList());
            notifyDataSetChanged();
            adapter.notifyDataSetChanged();
            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
        } else {
            // The request body is a JSON array holding one object, for example [{"id":"42"}].
            List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
            Map<String, Object> jsonObjectMap = new HashMap<String, Object>();
            jsonObjectMap.put("id", id);
            jsonObjectList.add(new JSONObject(jsonObjectMap));
            JSONArray jsonArray = new JSONArray(jsonObjectList);
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(jsonArray.toString(), "utf-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
            final SceneDetailModel model = getList().get(position);
            HttpUtils.post("https://gateway.example/c/service/delScene", stringEntity,
                    new TextResponseHandler() {
                        @Override
                        public void onFailure(int httpCode, Header[] headers, String content, Throwable error) {
                            JdLog.logVerbose("onFailure", content);

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                        }

                        @Override
                        public void onStart() {
                            super.onStart();

                        }

                        @Override
                        public void onSuccess(int httpCode, Header[] headers, String content) {
                            JdLog.logVerbose("onSuccess", content);
                            // The row is removed only when ApiResponseHandler accepts the reply;
                            // on HTTP failure the reply is only logged and the row stays.
                            if (ApiResponseHandler.handleApiResult(context, content)) {
                                // The task at the position when the delete was sent, wherever it is now.
                                getList().remove(model);
                                adapter.setList(getList());
                                notifyDataSetChanged();
                                adapter.notifyDataSetChanged();
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh view is inflated on every call and the recycled one is ignored, so a blanked or
        // translated row never carries over to another position.
        View v = LayoutInflater.from(context).inflate(R.layout.sc_detail_item, null);
        ImageView drb_bm = (ImageView) v.findViewById(R.id.sc_detail_img);
        TextView drb_title = (TextView) v.findViewById(R.id.sdi_detail_name);
        TextView drb_des = (TextView) v.findViewById(R.id.sdi_detail_parameters);
        ImageView drb_goto = (ImageView) v.findViewById(R.id.sdi_goto);

        SceneDetailModel model = getModel(position);
        // Rows whose type is null, empty, or neither "device" nor "time" keep the layout's
        // defaults.
        if (model.getType() != null && !model.getType().equals("")) {
            if (model.getType().equals("device")) {
                drb_des.setVisibility(View.VISIBLE);
                ImageLoader.getInstance()
                        .displayImage(model
                                .getImages(), drb_bm);
                drb_title.setTextColor(Color.parseColor("#8b8f98"));

                // A Device_delete value of "4" replaces the device name with the deleted-device
                // label.
                if (model.getDevice_delete() != null && model.getDevice_delete().equals("4")) {
                    drb_title.setText("设备已删除");

                } else {
                    drb_title.setText(model.getDevice_name());
                }
                StringBuffer stringBuffer = new StringBuffer();
                // Streams are joined as name:value pairs separated by "/", so two streams give
                // "A:on/B:30".
                for (int i = 0; i < model.getStreams().size(); i++) {
                    if (i == 0) {
                        stringBuffer.append(model.getStreams().get(i).getStream_name_zh() + ":"
                                + model.getStreams().get(i).getCurrent_value_zh());
                    } else {
                        stringBuffer.append("/" + model.getStreams().get(i).getStream_name_zh() + ":"
                                + model.getStreams().get(i).getCurrent_value_zh());
                    }

                }
                drb_des.setTextColor(Color.parseColor("#8b8f98"));

                drb_des.setText(stringBuffer.toString());

            } else if (model.getType().equals("time")) {
//                绘制时间间隔
                drb_des.setVisibility(View.GONE);
                // The delay string holds seconds and is turned into a label by secToTime; an empty
                // delay leaves the title unset.
                if (model.getDelay() != null && !model.getDelay().equals("")) {
                    drb_title.setTextColor(Color.parseColor("#2f3239"));
                    drb_title.setText(secToTime(Integer.parseInt(model.getDelay())));
                }

                ImageLoader.getInstance().displayImage("drawable://2130838406", drb_bm);

            }
        }

        if (isChanged) {
            /* 隐藏当前被拖动的item*/

            if (position == invisiblePosition && !ShowItem) {
                v.findViewById(R.id.gd_img).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.sc_detail_img).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.sdi_detail_name).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.sdi_detail_parameters).setVisibility(View.INVISIBLE);
            }
            // Dragging down slides rows below the gap up by one height, and dragging up slides
            // rows above it down, so the gap seems to follow the finger.
            if (lastFlag != -1) {
                if (lastFlag == 1) { //向下移动
                    if (position > invisiblePosition) {
                        Animation ani = getFromSelfAnimation(0, -height);
                        v.startAnimation(ani);
                    }
                } else if (lastFlag == 0) { //向上移动
                    if (position < invisiblePosition) {
                        Animation ani = getFromSelfAnimation(0, height);
                        v.startAnimation(ani);
                    }
                }
            }
        }

        return v;
    }

    /**
     * 被拖动的View隐藏，不显示拖动的View添加到放下的位置
     */
    public void exchange(int startPosition, int endPosition) {
        Object getObject = getItem(startPosition);//获取startPosition位置的item
        // Insert first, then remove. Moving down from 1 to 3 in [A,B,C,D,E]: B goes in at index 4,
        // giving [A,B,C,D,B,E], then index 1 is removed, giving [A,C,D,B,E]. Moving up from 3 to
        // 1: D goes in at index 1, so the old copy shifts to index 4, which is then removed.
        if (startPosition < endPosition) { //向下拖动
            getList().add(endPosition + 1, (SceneDetailModel) getObject);
            getList().remove(startPosition);
        } else {
            getList().add(endPosition, (SceneDetailModel) getObject);
            getList().remove(startPosition + 1);
        }
        isChanged = true;
    }

    public void setInvisiblePosition(int position) {
        invisiblePosition = position;
    }

    /**
     * Moves the view from its own place to an (x, y) pixel offset in 100 ms, and fillAfter keeps
     * it at that offset afterwards. The later setInterpolator call replaces the first, so
     * AccelerateInterpolator is the one in effect.
     */
    public Animation getFromSelfAnimation(int x, int y) {
        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());

        return go;
    }

    /**
     * 设置每个item的高度，由调用者传入
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 设置向上滑动标记为0，向下滑动为1
     */
    public void setLastFlag(int flag) {
        lastFlag = flag;
    }

    /**
     * 拖动的View消失或显示的标志
     */
    public void showDropItem(boolean isShow) {
        // Sets ShowItem to isShow; when true, getView stops blanking the row at invisiblePosition.
        if (isShow) {
            ShowItem = true;
        } else {
            ShowItem = false;
        }
    }

    public void setIsSameDragDirection(boolean dir) {
        isSameDragDirection = dir;
    }

    /**
     * 设置当前拖动的position
     */
    public void setCurrentDragPosition(int position) {
        dragPosition = position;
    }

    public List<SceneDetailModel> getfinishlist() {
        return list;
    }


    /**
     * Same insert-then-remove move as exchange, applied to the snapshot. It then makes the
     * snapshot the list that getfinishlist returns.
     */
    public void  exchangeCopy(int startPosition, int endPosition) {

        Object getObject = getCopyItem(startPosition);//获取startPosition位置的item

        // A null item, which comes from an empty snapshot, makes the whole move a no-op.
        if (getObject != null) {
            if (startPosition < endPosition)// 向下拖动
            {
                mCopyList.add(endPosition + 1, (SceneDetailModel) getObject);

                mCopyList.remove(startPosition);
            } else {
                mCopyList.add(endPosition, (SceneDetailModel) getObject);

                mCopyList.remove(startPosition + 1);
            }

            if (!mCopyList.isEmpty()) {
                list = mCopyList;
                isChanged = true;
            }

        }
    }


    /**
     * Returns null only when the snapshot is empty; a position outside a non-empty snapshot throws
     * IndexOutOfBoundsException.
     */
    public Object getCopyItem(int position) {
        if (!mCopyList.isEmpty())
            return mCopyList.get(position);
        return null;
    }

    public void isDelete(final Context context, final int position) {
        final PromptDialog promptDialog = new PromptDialog(context, R.style.jdPromptDialog);
        promptDialog.title = "确定要删除这个任务？";
        promptDialog.cancelText = "取消";
        promptDialog.confirmText = "确定";
        promptDialog.show();
        promptDialog.setCancelVisibility(View.VISIBLE);
        promptDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        promptDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions of 0 or below are clamped, so they delete the first row.
                if (position <= 0) {
                    deleteScene(getList().get(0).getId(), 0);
                } else {
                    deleteScene(getList().get(position).getId(), position);
                }

                promptDialog.dismiss();
            }
        });


    }

    /* 显示时间间隔 */
    public String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        // Negative input also takes this branch, so -5 gives "间隔-5秒".
        if (time < 60) {
            if (time >= 0 && time < 10) {

                return "间隔" + "0" + time + "秒";
            } else {

                return "间隔" + time + "秒";
            }

        } else if (time <= 0) {
            timeStr = "00:00";
        } else {
            minute = time / 60;
            if (minute < 60) {
                timeStr = "间隔" + "0小时" + unitFormat(minute) + "分钟";
            } else {
                hour = minute / 60;
                // Any value above 24 hours collapses to "00:00:00".
                if (hour > 24) {
                    timeStr = "00:00:00";
                } else {
                    minute = minute % 60;
                    timeStr = "间隔" + unitFormat(hour) + "小时" + unitFormat(minute) + "分钟";
                }

            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits, so 7 becomes "07"; negatives and values of 10 or more are printed
     * unchanged.
     */
    public String unitFormat(int i) {

        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }
}
