/*
 * Binds a sectioned list where each section is one DeviceStream and its rows are that stream's
 * DeviceDes options. A section header shows one of three things: a hidden picker when the stream
 * has a value description, only the title when it has option rows, or otherwise a numeric picker.
 * That picker has a seek bar over min..max (in thousandths for float streams), min and max labels
 * with the unit symbol, a value label, and three comparison buttons. selectedValue, comparison,
 * checkMode and symbol are single adapter fields that apply to every section. Each bind reads
 * them, and the buttons and listeners write them back. Until setDeviceStreams is called, every
 * count is zero.
 */
package com.jd.smart.activity.device_connect;

import android.content.Context;
import android.graphics.Color;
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

public class DeviceOptsAdapter extends SectionedListAdapter {

    /**
     * Sections in display order; while null, getSectionCount and getRowCount return zero.
     */
    private List<DeviceStream> deviceStreams;
    /**
     * Each row bind overwrites this with that row's tick icon, so it holds the icon of the last
     * row bound, not of a chosen row.
     */
    private TextView valueView;
    private TextView subtitleView;
    private TextView titleView;
    private boolean valueChecked;
    /**
     * Preset value as a decimal string shared by all sections; when non-null, every numeric
     * section takes its bar position and label from it.
     */
    private String selectedValue;
    /**
     * Operator chosen with the >, == or < buttons, or null for none; only these three strings
     * restyle the buttons when a section is bound in check mode.
     */
    private String comparison = null;
    /**
     * Unit of the most recently bound numeric section that has one; each later such bind
     * overwrites it.
     */
    private String symbol;
    /**
     * When true, each section bind re-applies the stored comparison's styling, ticks the checkbox
     * and clears the stream's option statuses.
     */
    private boolean checkMode = false;

    Context context;

    /**
     * Float values always show three decimals with a dot separator, whatever the device locale:
     * 1.5f formats as 1.500 and 0.25f as 0.250.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.000", DecimalFormatSymbols.getInstance(Locale.US));

    public DeviceOptsAdapter(Context context) {
        this.context = context;
    }

    /**
     * The section index must be in range; a stream whose option list is null gets no rows.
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
     * Views of one section header, cached on the view's tag so a recycled header skips the
     * lookups.
     */
    static class DeviceOptsHolder {
        TextView titleText;
        TextView bigText;
        TextView equalText;
        TextView smallText;
        TextView valueText;
        TextView symbolText;
        TextView subButton;
        TextView addButton;
        SeekBar valueSeekBar;
        TextView firstValueText;
        TextView lastValueText;
        RelativeLayout titleMargin;

        CheckBox customerCheck;
        LinearLayout optsLayout;
    }

    /**
     * Views of one option row, cached on the row view's tag.
     */
    static class DeviceItemHolder {
        TextView nameText, chooseIcon;
        RelativeLayout itemLayout;
    }

    /**
     * Binds one option row. The label uses the option's value when present, else its description.
     * Streams must already be set and the row must be in range.
     */
    @Override
    public View getChildView(int section, int row, View convertView,
                           ViewGroup parent) {
        DeviceItemHolder holder;

        // A recycled view with no tag is inflated anew because there is no holder to reuse.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.fragment_connect_item2, null);
            holder = new DeviceItemHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
            holder.chooseIcon = (TextView) convertView.findViewById(R.id.item_choose);

            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.fc_item);
            convertView.setTag(holder);
        } else {
            holder = (DeviceItemHolder) convertView.getTag();
        }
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
            // Resource 0 clears the background, so a recycled row loses the tick left by the
            // option it showed before.
            holder.chooseIcon.setBackgroundResource(0);
        }


        return convertView;
    }

    /**
     * Returns whatever setValueView last stored, which is the tick icon of the last bound row;
     * null before any row is bound.
     */
    public TextView getCachedSectionCount() {
        return valueView;
    }

    /**
     * Binds one section header and attaches fresh listeners on every call, so a recycled header
     * acts on the stream it now shows rather than the one it showed before.
     */
    @Override
    public View getSectionView(final int section, View convertView,
                               ViewGroup parent) {
        DeviceOptsHolder holder;

        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.dc_opts_item, null);
            holder = new DeviceOptsHolder();

            holder.titleMargin = (RelativeLayout) convertView.findViewById(R.id.title_margin);
            holder.titleText = (TextView) convertView.findViewById(R.id.dc_opts_tv);
            holder.optsLayout = (LinearLayout) convertView.findViewById(R.id.ll_opts);
            holder.customerCheck = (CheckBox) convertView.findViewById(R.id.customer);
            holder.bigText = (TextView) convertView.findViewById(R.id.tv_big);
            holder.equalText = (TextView) convertView.findViewById(R.id.tv_equal);
            holder.smallText = (TextView) convertView.findViewById(R.id.tv_small);
            holder.valueText = (TextView) convertView.findViewById(R.id.show_value);
            holder.symbolText = (TextView) convertView.findViewById(R.id.show_symbol);
            holder.subButton = (TextView) convertView.findViewById(R.id.dc_opts_sub);
            holder.addButton = (TextView) convertView.findViewById(R.id.dc_opts_add);
            holder.valueSeekBar = (SeekBar) convertView.findViewById(R.id.choose_value);
            holder.firstValueText = (TextView) convertView.findViewById(R.id.first_value);
            holder.lastValueText = (TextView) convertView.findViewById(R.id.last_value);

            convertView.setTag(holder);
        } else {
            holder = (DeviceOptsHolder) convertView.getTag();
        }

        final DeviceStream deviceStream = deviceStreams.get(section);

        // Only the first section shows the title margin, with 15 pixels of top padding; the other
        // sections hide it.
        if (section == 0) {
            holder.titleMargin.setVisibility(View.VISIBLE);
            holder.titleMargin.setPadding(0, 15, 0, 0);
        }else
        {
            holder.titleMargin.setPadding(0, 32, 0, 0);
            holder.titleMargin.setVisibility(View.GONE);
        }

        // A stream with a value description hides the picker and makes the checkbox INVISIBLE, so
        // it keeps its layout space; the other cases below use GONE.
        if (deviceStream.getValue_des() == null) {
            //如果子项有状态
            if (deviceStream.getDeviceDes() != null) {
                holder.optsLayout.setVisibility(View.GONE);
                holder.customerCheck.setVisibility(View.GONE);
            } else {
                holder.optsLayout.setVisibility(View.VISIBLE);
                holder.customerCheck.setVisibility(View.GONE);
                int max;
                // Missing bounds default to "0" and are written back into the stream itself, so
                // later binds and the value listeners see them already set.
                if (deviceStream.getMin_value() == null) {
                    deviceStream.setMin_value("0");
                }
                if (deviceStream.getMax_value() == null) {
                    deviceStream.setMax_value("0");
                }
                // getValue_type must be non-null here, since equals is called on it. Float streams
                // work in thousandths so the integer seek bar can step by 0.001.
                if (deviceStream.getValue_type().equals("float")) {
                    // Each bound is scaled and truncated toward zero before subtracting: min 0.5
                    // and max 2.5 give 2500 - 500 = 2000 steps.
                    max = (int) (Float.parseFloat(deviceStream.getMax_value()) * 1000) - (int) (Float.parseFloat(deviceStream.getMin_value()) * 1000);
                    holder.valueSeekBar.setMax(max);
                    if (deviceStream.getSymbol() != null){
                        setSymbol(deviceStream.getSymbol());
                        holder.symbolText.setText(deviceStream.getSymbol());
                        // Float labels show the bound strings as stored, with the symbol appended:
                        // "0.5" and "%" give 0.5%.
                        holder.firstValueText.setText(deviceStream.getMin_value() + deviceStream.getSymbol());
                        holder.lastValueText.setText(deviceStream.getMax_value() + deviceStream.getSymbol());
                    }else {
                        holder.firstValueText.setText(deviceStream.getMin_value());
                        holder.lastValueText.setText(deviceStream.getMax_value());
                    }
                } else {
                    // Integer streams truncate each bound before subtracting: min 1.7 and max 10.2
                    // give labels 1 and 10 and a bar max of 9.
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

                // A preset ticks the checkbox and sets progress to its offset from min in the same
                // units as the bar max: a float preset of 1.25 with min 0.5 gives 1250 - 500 =
                // 750.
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
                    // The value label shows the preset string exactly as given, not passed through
                    // decimalFormat.
                    holder.valueSeekBar.setProgress(progress);
                    holder.valueText.setText(getSelectedValue());
                } else {
                    // With no preset the bar is put back at min, and the label shows min.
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

        // Restyles the buttons to match the click handlers below: the chosen button gets white
        // text and its plain background, and the other two get gray text and their _h backgrounds.
        // Re-storing the same operator leaves comparison unchanged.
        if (isCheckMode()) {
            if (getComparison() != null) {
                if (getComparison().equals(">")) {
                    if (!holder.customerCheck.isChecked()) {
                        holder.customerCheck.setChecked(true);
                    }
                    holder.bigText.setTextColor(Color.WHITE);
                    holder.equalText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.smallText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.smallText.setBackgroundResource(R.drawable.text_corner2_h);
                    holder.equalText.setBackgroundResource(R.drawable.text_corner1_h);
                    holder.bigText.setBackgroundResource(R.drawable.text_corner);
                    setComparison(">");
                } else if (getComparison().equals("==")) {
                    if (!holder.customerCheck.isChecked()) {
                        holder.customerCheck.setChecked(true);
                    }
                    setComparison("==");
                    holder.equalText.setTextColor(Color.WHITE);
                    holder.bigText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.smallText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.smallText.setBackgroundResource(R.drawable.text_corner2_h);
                    holder.bigText.setBackgroundResource(R.drawable.text_corner_h);
                    holder.equalText.setBackgroundResource(R.drawable.text_corner1);
                } else if (getComparison().equals("<")) {
                    if (!holder.customerCheck.isChecked()) {
                        holder.customerCheck.setChecked(true);
                    }
                    holder.smallText.setTextColor(Color.WHITE);
                    holder.equalText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.bigText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.bigText.setBackgroundResource(R.drawable.text_corner_h);
                    holder.equalText.setBackgroundResource(R.drawable.text_corner1_h);
                    holder.smallText.setBackgroundResource(R.drawable.text_corner2);

                    setComparison("<");
                }
            }
            // The checkbox is ticked even when no comparison is stored. Because clearDeviceStatus
            // always notifies, the hasDeviceStatus guard keeps a bind from triggering another
            // refresh when no status is set.
            holder.customerCheck.setChecked(true);
            if (deviceStream.getDeviceDes() != null && hasDeviceStatus(deviceStream.getDeviceDes())) {
                clearDeviceStatus(deviceStream.getDeviceDes());
            }
        } else {
            if (holder.customerCheck.isChecked()) {
                holder.customerCheck.setChecked(false);
                // Outside check mode a section bind calls notifyDataSetChanged only when it unchecks the box.
                notifyDataSetChanged();
            }
        }
        // Attached only after every setChecked call above, so those calls reach the listener left
        // from this view's previous bind, if any, not this one.
        holder.customerCheck.setOnCheckedChangeListener(new OptsCheckedChangeListener(this, holder));

        // Each of the three operator buttons ticks the checkbox, highlights itself, grays the
        // other two and stores its operator in the shared comparison field.
        holder.bigText.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  if (!holder.customerCheck.isChecked()) {
                                                      holder.customerCheck.setChecked(true);
                                                  }
                                                  holder.bigText.setTextColor(Color.WHITE);
                                                  holder.equalText.setTextColor(context.getResources().getColor(R.color.gray));
                                                  holder.smallText.setTextColor(context.getResources().getColor(R.color.gray));
                                                  holder.smallText.setBackgroundResource(R.drawable.text_corner2_h);
                                                  holder.equalText.setBackgroundResource(R.drawable.text_corner1_h);
                                                  holder.bigText.setBackgroundResource(R.drawable.text_corner);
                                                  setComparison(">");
                                              }
                                          }

        );
        holder.equalText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!holder.customerCheck.isChecked()) {
                                                        holder.customerCheck.setChecked(true);
                                                    }
                                                    setComparison("==");
                                                    holder.equalText.setTextColor(Color.WHITE);
                                                    holder.bigText.setTextColor(context.getResources().getColor(R.color.gray));
                                                    holder.smallText.setTextColor(context.getResources().getColor(R.color.gray));
                                                    holder.smallText.setBackgroundResource(R.drawable.text_corner2_h);
                                                    holder.bigText.setBackgroundResource(R.drawable.text_corner_h);
                                                    holder.equalText.setBackgroundResource(R.drawable.text_corner1);
                                                }
                                            }

        );
        holder.smallText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!holder.customerCheck.isChecked()) {
                                                        holder.customerCheck.setChecked(true);
                                                    }
                                                    holder.smallText.setTextColor(Color.WHITE);
                                                    holder.equalText.setTextColor(context.getResources().getColor(R.color.gray));
                                                    holder.bigText.setTextColor(context.getResources().getColor(R.color.gray));
                                                    holder.bigText.setBackgroundResource(R.drawable.text_corner_h);
                                                    holder.equalText.setBackgroundResource(R.drawable.text_corner1_h);
                                                    holder.smallText.setBackgroundResource(R.drawable.text_corner2);

                                                    setComparison("<");
                                                }
                                            }

        );
        // Stepping and dragging are handled by listeners built on each bind from this adapter, the
        // holder and the stream.
        holder.subButton.setOnClickListener(new DecreaseValueClickListener(this, holder, deviceStream));
        holder.addButton.setOnClickListener(new IncreaseValueClickListener(this, holder, deviceStream));
        holder.valueSeekBar.setOnSeekBarChangeListener(new StreamSeekBarListener(this, holder, deviceStream));
        holder.titleText.setText(deviceStream.getStream_name());
        return convertView;
    }

    /**
     * Zero until setDeviceStreams supplies a list.
     */
    @Override
    public int getSectionCount() {
        return deviceStreams == null ? 0 : deviceStreams.size();
    }

    /**
     * Returns null when streams or that section's options are null or when row is -1; any other
     * row must be in range.
     */
    @Override
    public Object getChild(int section, int row) {
        if (deviceStreams == null) return null;
        List<DeviceDes> deviceDeses = deviceStreams.get(section).getDeviceDes();
        if (deviceDeses == null) return null;
        return null != deviceDeses && row != -1 ? deviceDeses.get(row) : null;
    }

    /**
     * Ids are the row's position within its section, so rows in different sections share ids.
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

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    /**
     * Scratch value holding the last bar progress computed during a bind; it is shared across all
     * sections.
     */
    int progress;
    public boolean isValueChecked() {
        return valueChecked;
    }

    public void setValueChecked(boolean valueChecked) {
        this.valueChecked = valueChecked;
    }


    public boolean isCheckMode() {
        return checkMode;
    }

    /**
     * Takes effect on the next bind; this setter does not refresh the list.
     */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    public void setComparison(String comparison) {
        this.comparison = comparison;
    }

    public String getComparison() {
        return comparison;
    }

    /**
     * Keeps the caller's list reference and refreshes; later changes to that same list appear only
     * after another notifyDataSetChanged.
     */
    public void setDeviceStreams(List<DeviceStream> deviceStreams) {
        this.deviceStreams = deviceStreams;
        notifyDataSetChanged();
    }

    public List<DeviceStream> getDeviceStreams() {
        return deviceStreams;
    }

    /**
     * Resets every option's status and always refreshes the list, even when nothing was set;
     * deviceDeses must be non-null.
     */
    public void clearDeviceStatus(List<DeviceDes> deviceDeses) {
        for (int i = 0; i < deviceDeses.size(); i++) {
            DeviceDes deviceDes = deviceDeses.get(i);
            deviceDes.setStatus(false);
        }
        notifyDataSetChanged();
    }

    /**
     * True as soon as one option is marked; an empty list gives false.
     */
    private boolean hasDeviceStatus(List<DeviceDes> deviceDeses) {
        for (DeviceDes deviceDes : deviceDeses) {
            if (deviceDes.isStatus()) return true;
        }
        return false;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
