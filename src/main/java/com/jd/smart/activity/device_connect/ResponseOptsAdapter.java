/*
 * Binds a sectioned list of DeviceStream headers, each followed by its DeviceDes option rows, and
 * works like the comparison-based adapter but without operator buttons. Each header shows its
 * title, and a numeric picker only when the stream has neither a value description nor option
 * rows. The checkedAll flag decides on each bind whether the header checkbox is ticked and the
 * stream's option statuses are cleared. selectedValue and symbol are shared by all sections, and
 * stepping and dragging go to listeners that receive this adapter, the holder and the stream.
 */
package com.jd.smart.activity.device_connect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.adapter.SectionedListAdapter;
import com.jd.smart.model.device_connection.DeviceDes;
import com.jd.smart.model.device_connection.DeviceStream;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ResponseOptsAdapter extends SectionedListAdapter {

    private List<DeviceStream> deviceStreams;
    /**
     * Starts true; in this class it is only read and written through its accessors.
     */
    private boolean selectionEnabled = true;
    private TextView valueView;
    /**
     * When true, every section bind ticks its checkbox and clears the stream's option statuses;
     * when false, every bind unticks it.
     */
    private boolean checkedAll = false;
    private TextView subtitleView;
    /**
     * Preset value as a decimal string, applied to every numeric section that is bound.
     */
    private String selectedValue;
    /**
     * Unit of the most recently bound numeric section that has one.
     */
    private String symbol;

    private TextView titleLabel;

    /**
     * Always shows three decimals with a dot separator: 0.5f formats as 0.500.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.000", DecimalFormatSymbols.getInstance(Locale.US));

    private Context context;

    public ResponseOptsAdapter(Context context) {
        this.context = context;
    }

    /**
     * The section index must be in range; null streams or a null option list give zero rows.
     */
    @Override
    public int getRowCount(int section) {
        if (deviceStreams == null) return 0;
        if (deviceStreams.get(section).getDeviceDes() == null) return 0;
        if (deviceStreams.get(section).getDeviceDes() != null)
            return deviceStreams.get(section).getDeviceDes().size();
        return 0;
    }

    /**
     * Views of one section header, cached on the view's tag for recycling.
     */
    static class ResponseOptsHolder {
        TextView titleText;
        TextView valueText;
        TextView symbolText;
        TextView subButton;
        TextView addButton;
        SeekBar valueSeekBar;
        TextView firstValueText;
        TextView lastValueText;

        CheckBox customerCheck;
        LinearLayout optsLayout;
        RelativeLayout titleMargin;
    }

    static class ResponseItemHolder {
        TextView nameText, chooseIcon;
        RelativeLayout itemLayout;
    }

    @Override
    public View getChildView(int section, int row, View convertView,
                           ViewGroup parent) {
        ResponseItemHolder holder;

        // A recycled view with no tag is inflated anew because no holder can be read from it.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.fragment_connect_item2, null);
            holder = new ResponseItemHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
            holder.chooseIcon = (TextView) convertView.findViewById(R.id.item_choose);

            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.fc_item);
            convertView.setTag(holder);
        } else {
            holder = (ResponseItemHolder) convertView.getTag();
        }
        // Each bound row overwrites valueView with its choose icon.
        setValueView(holder.chooseIcon);
        DeviceDes deviceDes = deviceStreams.get(section).getDeviceDes().get(row);
        if (deviceDes.getValue() != null) {
            holder.nameText.setText(deviceDes.getValue());
        } else {
            holder.nameText.setText(deviceDes.getDescription());
        }
        if (deviceDes.isStatus()) {
            holder.chooseIcon.setBackgroundResource(R.drawable.ico_ok_h);
        } else {
            // Resource 0 clears the background so a recycled row drops a tick it showed before.
            holder.chooseIcon.setBackgroundResource(0);
        }

        return convertView;
    }

    /**
     * Returns the tick icon last stored by a row bind, or null before any row is bound.
     */
    public TextView getCachedSectionCount() {
        return valueView;
    }

    /**
     * Rebinds one header and replaces all of its listeners, so a recycled view always acts on its
     * current stream.
     */
    @Override
    public View getSectionView(final int section, View convertView,
                               ViewGroup parent) {
        ResponseOptsHolder holder;

        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.dc_opts_item1, null);
            holder = new ResponseOptsHolder();
            holder.titleMargin = (RelativeLayout) convertView.findViewById(R.id.title_margin);
            holder.titleText = (TextView) convertView.findViewById(R.id.dc_opts_tv);
            holder.customerCheck = (CheckBox) convertView.findViewById(R.id.customer);
            holder.optsLayout = (LinearLayout) convertView.findViewById(R.id.ll_opts);
            holder.valueText = (TextView) convertView.findViewById(R.id.show_value);
            holder.symbolText = (TextView) convertView.findViewById(R.id.show_symbol);
            holder.subButton = (TextView) convertView.findViewById(R.id.dc_opts_sub);
            holder.addButton = (TextView) convertView.findViewById(R.id.dc_opts_add);
            holder.valueSeekBar = (SeekBar) convertView.findViewById(R.id.choose_value);
            holder.firstValueText = (TextView) convertView.findViewById(R.id.first_value);
            holder.lastValueText = (TextView) convertView.findViewById(R.id.last_value);

            convertView.setTag(holder);
        } else {
            holder = (ResponseOptsHolder) convertView.getTag();
        }

        // Both are hidden first so a recycled header starts from a known state before the stream's
        // case is applied.
        holder.optsLayout.setVisibility(View.GONE);
        holder.customerCheck.setVisibility(View.GONE);

        final DeviceStream deviceStream = deviceStreams.get(section);
        holder.titleText.setText(deviceStream.getStream_name());

        // Only the first section shows the title margin, with 15 pixels of top padding.
        if (section == 0) {
            holder.titleMargin.setPadding(0, 15, 0, 0);
            holder.titleMargin.setVisibility(View.VISIBLE);
        }else
        {
            holder.titleMargin.setVisibility(View.GONE);
            holder.titleMargin.setPadding(0, 32, 0, 0);
        }

        // A value description leaves the checkbox INVISIBLE (it keeps its space), option rows
        // leave both hidden, and only a stream with neither shows the picker.
        if (deviceStream.getValue_des() == null) {
            //如果子项有状态
            if (deviceStream.getDeviceDes() != null) {
                holder.optsLayout.setVisibility(View.GONE);
                holder.customerCheck.setVisibility(View.GONE);
            } else {
                holder.optsLayout.setVisibility(View.VISIBLE);
                holder.customerCheck.setVisibility(View.GONE);
                int max;
                // Missing bounds are written back into the stream as "0", so the listeners and
                // later binds see them set.
                if (deviceStream.getMin_value() == null) {
                    deviceStream.setMin_value("0");
                }
                if (deviceStream.getMax_value() == null) {
                    deviceStream.setMax_value("0");
                }
                // Float streams step in thousandths after truncating each bound: min -1.5 and max
                // 1.5 give 1500 - (-1500) = 3000 steps. getValue_type must be non-null.
                if (deviceStream.getValue_type().equals("float")) {
                    max = (int) (Float.parseFloat(deviceStream.getMax_value()) * 1000) - (int) (Float.parseFloat(deviceStream.getMin_value()) * 1000);
                    holder.valueSeekBar.setMax(max);
                    if (deviceStream.getSymbol() != null){
                        setSymbol(deviceStream.getSymbol());
                        holder.symbolText.setText(deviceStream.getSymbol());
                        holder.firstValueText.setText(deviceStream.getMin_value() + deviceStream.getSymbol());
                        holder.lastValueText.setText(deviceStream.getMax_value() + deviceStream.getSymbol());
                    }else {
                        holder.firstValueText.setText(deviceStream.getMin_value());
                        holder.lastValueText.setText(deviceStream.getMax_value());
                    }
                } else {
                    // Integer bounds are truncated toward zero first: min 0.9 and max 5.5 give
                    // labels 0 and 5 and a bar max of 5.
                    max = (int) (Float.parseFloat(deviceStream.getMax_value())) - (int) (Float.parseFloat(deviceStream.getMin_value()));
                    holder.valueSeekBar.setMax(max);
                    if (deviceStream.getSymbol() != null){
                        setSymbol(deviceStream.getSymbol());
                        holder.symbolText.setText(deviceStream.getSymbol());
                        holder.firstValueText.setText((int)(Float.parseFloat(deviceStream.getMin_value())) + deviceStream.getSymbol());
                        holder.lastValueText.setText((int)(Float.parseFloat(deviceStream.getMax_value())) + deviceStream.getSymbol());
                    }else {
                        holder.firstValueText.setText("" +(int)(Float.parseFloat(deviceStream.getMin_value())));
                        holder.lastValueText.setText("" + (int)(Float.parseFloat(deviceStream.getMax_value())));
                    }
                }

                // A preset's progress is its offset from min in bar units: an integer preset of 7
                // with min 2 gives 5; the label shows the preset string as given.
                if (getSelectedValue() != null) {
                    if (!holder.customerCheck.isChecked()) {
                        holder.customerCheck.setChecked(true);
                    }
                    if (deviceStream.getValue_type().equals("float")) {
                        progress = (int) (Float.parseFloat(getSelectedValue()) * 1000) - (int) (Float.parseFloat(deviceStream.getMin_value()) * 1000);
                    }else
                    {
                        progress = (int) (Float.parseFloat(getSelectedValue())) - (int)(Float.parseFloat(deviceStream.getMin_value()));
                    }
                    holder.valueSeekBar.setProgress(progress);
                    holder.valueText.setText(getSelectedValue());
                } else {
                    // Without a preset the bar sits at 0 and the label shows min, with three
                    // decimals for float streams.
                    holder.valueSeekBar.setProgress(0);
                    if (deviceStream.getValue_type().equals("float")) {
                        holder.valueText.setText(decimalFormat.format(Float.parseFloat(deviceStream.getMin_value())));
                    } else {
                        holder.valueText.setText(""+(int)(Float.parseFloat(deviceStream.getMin_value())));
                    }
                }

            }
        } else {
            holder.optsLayout.setVisibility(View.GONE);
            holder.customerCheck.setVisibility(View.INVISIBLE);
        }

        // This clears on every bind in checked-all mode; the refresh inside clearDeviceStatus
        // happens only when some status actually changed.
        if (isCheckedAll()) {
            holder.customerCheck.setChecked(true);
            if (deviceStream.getDeviceDes() != null) {
                clearDeviceStatus(deviceStream.getDeviceDes());
            }
        } else {
            // Unticks every header, and does so before the new listener is attached, so the
            // listener from the view's previous bind receives this change.
            setCheckedAll(false);
            holder.customerCheck.setChecked(false);
        }
        // Attached after all setChecked calls above, so this bind's own state changes don't reach
        // it.
        holder.customerCheck.setOnCheckedChangeListener(new CheckedChangeListener(this, holder));

        // Listeners are created on each bind so they act on this header's stream.
        holder.subButton.setOnClickListener(new DecrementClickListener(this, holder, deviceStream));
        holder.addButton.setOnClickListener(new IncrementClickListener(this, holder, deviceStream));
        holder.valueSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, holder, deviceStream));
        return convertView;
    }

    @Override
    public int getSectionCount() {
        return deviceStreams == null ? 0 : deviceStreams.size();
    }

    /**
     * Null when streams or the section's options are null or row is -1; other rows must be in
     * range.
     */
    @Override
    public Object getChild(int section, int row) {
        if (deviceStreams == null) return null;
        List<DeviceDes> deviceDeses = deviceStreams.get(section).getDeviceDes();
        if (deviceDeses == null) return null;
        return null != deviceDeses && row != -1 ? deviceDeses.get(row) : null;
    }

    /**
     * Ids are positions within the section, so they repeat from one section to the next.
     */
    @Override
    public long getChildItemId(int section, int position) {
        return position;
    }

    public void setValueView(TextView valueView) {
        this.valueView = valueView;
    }

    public void setSubtitleView(TextView subtitleView) {
        this.subtitleView = subtitleView;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public void setTitleLabel(TextView titleLabel) {
        this.titleLabel = titleLabel;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public boolean isCheckedAll() {
        return checkedAll;
    }

    public void setCheckedAll(boolean checkedAll) {
        this.checkedAll = checkedAll;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    /**
     * Clears every option's status and uses |= to record whether any status was set; deviceDeses
     * must be non-null.
     */
    public void clearDeviceStatus(List<DeviceDes> deviceDeses) {
        boolean cleared = false;
        for (int i = 0; i < deviceDeses.size(); i++) {
            DeviceDes deviceDes = deviceDeses.get(i);
            cleared |= deviceDes.isStatus();
            deviceDes.setStatus(false);
        }
        // Only a change redraws the list: each bind in checked-all mode calls this again.
        if (cleared) {
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list reference and refreshes the list at once.
     */
    public void setDeviceStreams(List<DeviceStream> deviceStreams) {
        this.deviceStreams = deviceStreams;
        notifyDataSetChanged();
    }

    public List<DeviceStream> getDeviceStreams() {
        return deviceStreams;
    }

    /**
     * Scratch progress value from the last numeric bind, shared by all sections.
     */
    int progress;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
