/*
 * Lists the user's devices with at most one selected row, where selectedPosition is -1 when none
 * is selected. The selected row shows either an add button or an added label, depending on its
 * card status. Tapping add posts an add-card request for that device's feed id. remove and insert
 * let a drag move rows while the selection follows the device rather than its index: removing the
 * selected device holds it in movingSelection, and inserting that same object puts the selection
 * at its new place.
 */
package com.jd.smart.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.adapter.ArrayListAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.utils.StringChecker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDeviceAdapter extends ArrayListAdapter<DevDetailModel> implements View.OnClickListener {

    /**
     * An index into list, or -1 for no selection.
     */
    private int selectedPosition = -1;

    /** The page showing the list: the add-card request's loading dialog and replies use it. */
    final Context activity;

    /** The selected device while a drag moves it (between remove and insert). */
    private DevDetailModel movingSelection;

    public MyDeviceAdapter(Context c) {
        super(c);
        activity = c;
    }

    /** Shows a copy of the devices, so moving rows leaves the caller's list as it is. */
    public void setData(List<DevDetailModel> devices) {
        // Cleared because old indices no longer match the new rows.
        selectedPosition = -1;
        setList(devices == null ? null : new ArrayList<DevDetailModel>(devices));
    }

    /**
     * Example: with [A, B, C] and C selected at 2, removing A turns the selection into 1, still C.
     * Removing C instead clears the selection and holds C for the next insert.
     */
    public void remove(DevDetailModel device) {
        // indexOf uses equals and finds the first match only.
        int index = list.indexOf(device);
        if (index < 0) {
            return;
        }
        list.remove(index);
        if (index == selectedPosition) {
            movingSelection = device;
            selectedPosition = -1;
        } else if (index < selectedPosition) {
            selectedPosition--;
        }
        notifyDataSetChanged();
    }

    /** A selected device that was taken out for a move stays selected at its new place. */
    public void insert(DevDetailModel device, int position) {
        // The position is clamped to the list bounds. With four items, -3 becomes 0 and 10 becomes
        // 4, which appends.
        position = Math.max(0, Math.min(position, list.size()));
        list.add(position, device);
        // An identity comparison, so only the exact object removed earlier gets the selection
        // back. movingSelection is cleared only by that insert.
        if (device == movingSelection) {
            selectedPosition = position;
            movingSelection = null;
        } else if (selectedPosition >= position) {
            selectedPosition++;
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V findView(View parent, int id) {
        return (V) parent.findViewById(id);
    }

    void showToast(String s) {
        // Blank text shows no toast.
        if (!StringChecker.isBlank(s)) {
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
        }
    }

    private void addCard(final int position) {
        Map<String, String> param = new HashMap<String, String>();
        // The card type is sent as "0" and the relative id is the row's feed id. The reply goes to
        // AddCardHandler along with this adapter and the row's position.
        param.put("cardType", "0");
        param.put("relativeId", getItem(position).getFeed_id());

        String url = "https://gateway.example/c/service/addCard";
        HttpUtils.post(url, HttpUtils.buildParams(param), new AddCardHandler(this, position));
    }

    public void setSelectedPosition(int position) {
        // Redraws only when the selection actually changes, so repeated calls with the same value
        // cost nothing.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public boolean hasSelection() {
        return selectedPosition != -1;
    }

    public void clearSelection() {
        setSelectedPosition(-1);
    }

    public void addSelectedCard() {
        // Does nothing when no row is selected.
        if (hasSelection()) {
            addCard(selectedPosition);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            holder = new DeviceViewHolder();
            convertView = View.inflate(context, R.layout.item_my_device, null);
            holder.iconView = findView(convertView, R.id.iv_icon);
            holder.nameView = findView(convertView, R.id.tv_name);
            holder.arrowView = findView(convertView, R.id.iv_arrow);
            holder.dragHandleView = findView(convertView, R.id.drag_handle);
            holder.addView = findView(convertView, R.id.iv_add);
            // The listener is attached once per inflated row. onClick does not know the row it
            // came from and acts on selectedPosition, which matches because only the selected row
            // shows the add button.
            holder.addView.setOnClickListener(this);
            holder.addedView = findView(convertView, R.id.tv_added);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        DevDetailModel model = getItem(position);
        holder.nameView.setText(model.getDevice_name());
        ImageLoader.getInstance().displayImage(model.getC_img_url(), holder.iconView);

        if (position == selectedPosition) {
            // A card status of "1" means the card is already set: the added label replaces the add
            // button.
            if ("1".equals(model.getCard_set_status())) {
                holder.addView.setVisibility(View.GONE);
                holder.addedView.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.VISIBLE);
                holder.addedView.setVisibility(View.GONE);
            }
            holder.dragHandleView.setVisibility(View.GONE);
            // Both branches set every visibility and the background, because a recycled row keeps
            // whatever the last bound item left on it.
            convertView.setBackgroundResource(R.color.list_item_edit);
        } else {
            holder.addView.setVisibility(View.GONE);
            holder.addedView.setVisibility(View.GONE);
            holder.dragHandleView.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the add button is handled, and other ids fall through.
            case R.id.iv_add:
                addSelectedCard();
                break;
        }
    }

    static class DeviceViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView arrowView;
        ImageView dragHandleView;
        ImageView addView;
        TextView addedView;
    }

}
