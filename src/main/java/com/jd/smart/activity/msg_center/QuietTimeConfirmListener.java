/*
 * Confirm button of the quiet-time picker dialog in MsgNoticeActivity. It closes the dialog, reads
 * the hour and minute wheels, zero-pads them into the activity's start or end fields, and saves
 * them under pref_user. It calls applySilenceTime unless the picked time is 00:00. It then shows
 * the picked time on timeView and rewrites the summary text with the whole start-end range.
 */
package com.jd.smart.activity.msg_center;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.WheelView;

class QuietTimeConfirmListener implements View.OnClickListener {
    final MsgNoticeActivity activity;
    final Dialog dialog;
    final WheelView hourWheel;
    /**
     * True edits the start of the quiet period, false the end.
     */
    final boolean isStartTime;
    final WheelView minuteWheel;
    final TextView timeView;

    QuietTimeConfirmListener( MsgNoticeActivity msgNoticeActivity, Dialog dialog, boolean isStartTime, WheelView hourWheel, WheelView minuteWheel, TextView textView ) {
        this.activity = msgNoticeActivity;
        this.dialog = dialog;
        this.isStartTime = isStartTime;
        this.hourWheel = hourWheel;
        this.minuteWheel = minuteWheel;
        this.timeView = textView;
    }

    @Override
    public void onClick( View view ) {
        this.dialog.dismiss();
        if ( this.isStartTime ) {
            // The wheel index is used as the value: 7 becomes "07", 15 stays "15", so each field
            // is two digits.
            if ( this.hourWheel.getCurrentItem() < 10 ) {
                this.activity.startHour = "0" + this.hourWheel.getCurrentItem();
            } else {
                this.activity.startHour = "" + this.hourWheel.getCurrentItem();
            }
            if ( this.minuteWheel.getCurrentItem() < 10 ) {
                this.activity.startMinute = "0" + this.minuteWheel.getCurrentItem();
            } else {
                this.activity.startMinute = "" + this.minuteWheel.getCurrentItem();
            }
            // Stored as hour-minute, e.g. 22:30 becomes "22-30".
            PreferenceUtil.putValue( this.activity, "pref_user", "start_time", this.activity.startHour + "-" + this.activity.startMinute );
            // A time of 00:00 skips applySilenceTime; any other chosen time calls it.
            if ( !( this.activity.startHour.equals( "00" ) && this.activity.startMinute.equals( "00" ) ) ) {
                this.activity.applySilenceTime();
            }
        } else {
            if ( this.hourWheel.getCurrentItem() < 10 ) {
                this.activity.endHour = "0" + this.hourWheel.getCurrentItem();
            } else {
                this.activity.endHour = "" + this.hourWheel.getCurrentItem();
            }
            if ( this.minuteWheel.getCurrentItem() < 10 ) {
                this.activity.endMinute = "0" + this.minuteWheel.getCurrentItem();
            } else {
                this.activity.endMinute = "" + this.minuteWheel.getCurrentItem();
            }
            // E.g. 07:05 is stored as "07-05-", with a trailing dash that start_time does not
            // have.
            PreferenceUtil.putValue( this.activity, "pref_user", "end_time", this.activity.endHour + "-" + this.activity.endMinute + "-" );
            if ( !( this.activity.endHour.equals( "00" ) && this.activity.endMinute.equals( "00" ) ) ) {
                this.activity.applySilenceTime();
            }
        }
        if ( this.isStartTime ) {
            this.timeView.setText( this.activity.startHour + ":" + this.activity.startMinute );
        } else {
            this.timeView.setText( this.activity.endHour + ":" + this.activity.endMinute );
        }
        // Both stored pairs are used, so the side not edited keeps its earlier value, e.g. start
        // 22:00 with a new end 07:00 gives "22:00-07:00" followed by the quiet-mode text.
        this.activity.timeContentText.setText( this.activity.startHour + ":" + this.activity.startMinute + "-" + this.activity.endHour + ":" + this.activity.endMinute + "微联进入勿扰模式，新消息通知不会响铃或振动" );
    }
}
