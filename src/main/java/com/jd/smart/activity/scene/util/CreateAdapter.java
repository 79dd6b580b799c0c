/*
 * Adapter for the list of scene steps that supports drag reordering with animated row shifts. A
 * "device" row shows an image, a name and a slash-joined line of stream name, flag and unit. A
 * "time" row shows a delay text. During a drag the caller sets the hidden row, the row height and
 * a direction flag; getView then hides the dragged row and slides the rows past it by one height.
 * A copy list can be reordered without touching the live list until pastList writes it back, and
 * getfinishlist returns that copy once exchangeCopy has run.
 */
package com.jd.smart.activity.scene.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.model.dev.Stream;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CreateAdapter extends ModelListAdapter<SceneItemModel> {

    /**
     * Adapter index of the row drawn hidden while it is dragged; -1 means none.
     */
    private int invisiblePosition = -1;
    private boolean isChanged = true;
    public Context context;
    private boolean ShowItem = false;
    private List<SceneItemModel> mCopyList = new ArrayList<>();
    private boolean isSameDragDirection = true;
    /**
     * Direction flag: 1 shifts rows after the hidden one up, 0 shifts rows before it down, and -1
     * starts no animation.
     */
    private int lastFlag = -1;
    private int dragPosition = -1;
    /**
     * Null until exchangeCopy points it at mCopyList.
     */
    private List<SceneItemModel> list;
    private int height;

    public CreateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the element at index with mObject, so the list size is unchanged.
     */
    public void addDragItem(int index, Object mObject) {
        getList().get(index);
        getList().remove(index);
        getList().add(index, (SceneItemModel)mObject);
    }

    /**
     * Shallow copy: a separate list that holds the same item objects.
     */
    public void copyList() {
        mCopyList.clear();
        for (SceneItemModel item : getList()) {
            mCopyList.add(item);
        }
    }

    public void exchange(int startPosition, int endPosition) {
        Object mObject = getItem(startPosition);
        // Moves the start item to the end index. For [A,B,C,D,E] with start 1 and end 3, B is
        // inserted at 4, giving [A,B,C,D,B,E], and removing index 1 leaves [A,C,D,B,E]. With start
        // 3 and end 1, D is inserted at 1, giving [A,D,B,C,D,E], and removing index 4 leaves
        // [A,D,B,C,E]. Equal indexes leave the list unchanged.
        if (startPosition < endPosition) {
            getList().add(endPosition + 1, (SceneItemModel)mObject);
            getList().remove(startPosition);
        } else {
            getList().add(endPosition, (SceneItemModel)mObject);
            getList().remove(startPosition + 1);
        }
        isChanged = true;
    }

    public void exchangeCopy(int startPosition, int endPosition) {
        Object mObject = getCopyItem(startPosition);
        if (startPosition < endPosition) {
            mCopyList.add(endPosition + 1, (SceneItemModel)mObject);
            mCopyList.remove(startPosition);
        } else {
            mCopyList.add(endPosition, (SceneItemModel)mObject);
            mCopyList.remove(startPosition + 1);
        }
        // From here list and mCopyList are the same object, so later moves on the copy also show
        // in getfinishlist.
        list = mCopyList;
        isChanged = true;

    }

    public Context getContext() {
        return context;
    }

    public Object getCopyItem(int location) {
        return mCopyList.get(location);
    }

    public Animation getFromSelfAnimation(int x, int y) {
        // Starts at the view's own place and moves it by x and y pixels over 100 ms; fill-after
        // keeps it at the end point.
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, y);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());

        return go;
    }

    public Animation getToSelfAnimation(int x, int y) {
        // The reverse move: the view starts offset by x and y pixels and ends at its own place.
        TranslateAnimation go = new TranslateAnimation(TranslateAnimation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, y, Animation.RELATIVE_TO_SELF, 0.0f);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());

        return go;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, so hidden views and running animations never
        // carry over from a recycled row.
        View v = LayoutInflater.from(context).inflate(R.layout.sc_detail_item, null);
        ImageView imageView = (ImageView)v.findViewById(R.id.sc_detail_img);
        TextView name = (TextView)v.findViewById(R.id.sdi_detail_name);
        TextView parameters = (TextView)v.findViewById(R.id.sdi_detail_parameters);
        ImageView goTo = (ImageView)v.findViewById(R.id.sdi_goto);
        SceneItemModel model = getModel(position);
        // Rows with a null or empty type keep the bare inflated layout.
        if (model.getDevice_type() != null && !model.getDevice_type().equals("")) {
            if (model.getDevice_type().equals("device")) {
                name.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(model.getImage(), imageView);
                name.setText(model.getName());
                StringBuffer states = new StringBuffer();
                // Shows master_flag rather than current_value. For streams Power with flag "on",
                // and Temp with flag "26" and unit "°C", the text is "Power:on/Temp:26°C".
                for (int i = 0; i < model.getStreams().size(); i++) {
                    String unit = model.getStreams().get(i).getUnits() == null ? "" : model.getStreams().get(i)
                            .getUnits();
                    if (i == 0) {
                        states.append(model.getStreams().get(i).getStream_name() + ":"
                                + model.getStreams().get(i).getMaster_flag() + unit);
                    } else {
                        states.append("/" + model.getStreams().get(i).getStream_name() + ":"
                                + model.getStreams().get(i).getMaster_flag() + unit);
                    }
                }
                parameters.setText(states.toString());
            } else if (model.getDevice_type().equals("time")) {
                name.setVisibility(View.GONE);
                if (model.getDelay() != null && !model.getDelay().equals("")) {
                    // The delay is parsed as whole seconds; for example, "90" becomes
                    // secToTime(90).
                    parameters.setText(secToTime(Integer.parseInt(model.getDelay())));
                }
                ImageLoader.getInstance().displayImage("drawable://2130838406", imageView);
            }
        }
        if (isChanged) {
            // The dragged row keeps its space but shows nothing unless showDropItem(true) was
            // called.
            if (position == invisiblePosition && !ShowItem) {
                v.findViewById(R.id.gd_img).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.sc_detail_img).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.sdi_detail_name).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.sdi_detail_parameters).setVisibility(View.INVISIBLE);
            }
            if (lastFlag != -1) {
                // A direction flag of 1 moves rows after the hidden one up by one row height to
                // fill its gap.
                if (lastFlag == 1) {
                    if (position > invisiblePosition) {
                        Animation animation = getFromSelfAnimation(0, -height);
                        v.startAnimation(animation);
                    }
                } else {
                    // A direction flag of 0 moves rows before the hidden one down by one row
                    // height.
                    if (lastFlag == 0) {
                        if (position < invisiblePosition) {
                            Animation animation = getFromSelfAnimation(0, height);
                            v.startAnimation(animation);
                        }
                    }
                }
            }
        }
        return v;
    }

    public List<SceneItemModel> getfinishlist() {
        // 这个list是用来存储拖动之后调整的list
        return list;
    }

    /**
     * An empty copy leaves the live list as it is.
     */
    public void pastList() {
        if (!mCopyList.isEmpty()) {
            getList().clear();
            for (SceneItemModel item : mCopyList) {
                getList().add(item);
            }
        }
    }

    /**
     * Formats seconds as an interval text. 5 gives "间隔05秒" and 45 gives "间隔45秒". 90 gives minute
     * 1, so "间隔0小时01分钟"; the leftover seconds are dropped. 3700 gives 61 minutes, so hour 1 and
     * minute 1, "间隔01小时01分钟".
     */
    public String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        if (time < 60) {
            if (time >= 0 && time < 10) {
                timeStr = "间隔0" + time + "秒";
            } else {
                timeStr = "间隔" + time + "秒";
            }
            return timeStr;
        } else if (time <= 0) {
            timeStr = "00:00";
            return timeStr;
        } else {
            minute = time / 60;
            if (minute < 60) {
                timeStr = "间隔0" + "小时" + unitFormat(minute) + "分钟";
                return timeStr;
            } else {
                hour = minute / 60;
                // More than 24 hours collapses to a fixed text. For example, 90000 seconds is 1500
                // minutes, or 25 hours; exactly 24 hours still formats normally.
                if (hour > 24) {
                    timeStr = "00:00:00";
                    return timeStr;
                }
                minute = minute % 60;
                timeStr = "间隔" + unitFormat(hour) + "小时" + unitFormat(minute) + "分钟";
                return timeStr;
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCurrentDragPosition(int dragPosition) {
        this.dragPosition = dragPosition;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInvisiblePosition(int invisiblePosition) {
        this.invisiblePosition = invisiblePosition;
    }

    public void setIsSameDragDirection(boolean isSameDragDirection) {
        this.isSameDragDirection = isSameDragDirection;
    }

    public void setLastFlag(int lastFlag) {
        this.lastFlag = lastFlag;
    }

    public void showDropItem(boolean ShowItem) {
        this.ShowItem = ShowItem;
    }

    /**
     * Pads 0 through 9 to two digits; negative numbers and numbers of 10 or more are returned as
     * they are.
     */
    public String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
}
