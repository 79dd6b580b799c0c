/*
 * Drives the lamp demo screen: an on/off switch, a brightness bar, a colour-temperature bar and a
 * time row, all backed by static fields in ExperienceMainUI so the state outlives this activity.
 * initViews rebuilds every widget from soundOn, colorMode and levelIndex. onClick toggles the
 * lamp. onStopTrackingTouch snaps a released bar to one of three levels and writes colorMode with
 * lightBrightness, or levelIndex with colorTemperature. The icon is chosen from a three-by-three
 * table of temperature row and brightness suffix. The time row opens a wheel dialog whose cancel
 * listener writes the picked time into timeText.
 */
package com.jd.smart.activity.experience;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.CustomerToast;
import com.jd.smart.view.WheelView;

/**
 * Serves as the click listener for the back button, switch and time row, and as the change
 * listener for both seek bars.
 */
public class LightUI extends JDBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * conditionIcon shows a closed lamp when off, otherwise one of nine images picked by
     * levelIndex and colorMode.
     */
    private ImageView backButton,
            conditionIcon;

    private ImageView switchButton;

    /**
     * Row that opens the time picker; it is made unclickable while the lamp is off.
     */
    private RelativeLayout alarmLayout;

    private SeekBar lightSeekBar,
            colorTempSeekBar;

    /**
     * Package-visible because TimePickerCancelListener writes the picked HH:mm time into it.
     */
    TextView timeText;

    /**
     * Holds the text chosen by the on/off state, set together with the switch icon.
     */
    private TextView timeContentText;

    /**
     * Overlay shown while the lamp is off and hidden while it is on.
     */
    private LinearLayout maskingLayout;

    /**
     * This binds the views and rebuilds them from ExperienceMainUI's state;
     * onCreate calls it once, after setContentView, because every findViewById here needs that
     * layout.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.l_emu_back);
        backButton.setOnClickListener(this);

        conditionIcon = (ImageView) findViewById(R.id.lu_condition);


        switchButton = (ImageView) findViewById(R.id.lu_switch);
        switchButton.setOnClickListener(this);

        lightSeekBar = (SeekBar) findViewById(R.id.lu_light);
        // Both bars start at the middle level; the switches further down move them to match the
        // saved levels.
        lightSeekBar.setProgress(50);
        lightSeekBar.setOnSeekBarChangeListener(this);

        colorTempSeekBar = (SeekBar) findViewById(R.id.lu_ct);
        colorTempSeekBar.setProgress(50);
        colorTempSeekBar.setOnSeekBarChangeListener(this);

        timeText = (TextView) findViewById(R.id.lu_time_txt);

        timeContentText = (TextView) findViewById(R.id.lu_time_content);

        alarmLayout = (RelativeLayout) findViewById(R.id.show_alarm);
        // setOnClickListener makes the row clickable, so the setClickable(false) in the off branch
        // must come after it to take effect.
        alarmLayout.setOnClickListener(this);

        maskingLayout = (LinearLayout) findViewById(R.id.lu_masking);

        // These two branches set the same widgets as the two branches of the lu_switch case in
        // onClick; keep them in step when changing either.
        if (ExperienceMainUI.soundOn) {
            maskingLayout.setVisibility(View.GONE);
            switchButton.setImageResource(R.drawable.ico_45);
            conditionIcon.setImageResource(R.drawable.white_middle);
            timeContentText.setText("关灯");
            lightSeekBar.setEnabled(true);
            colorTempSeekBar.setEnabled(true);
            alarmLayout.setClickable(true);
        } else {
            maskingLayout.setVisibility(View.VISIBLE);
            switchButton.setImageResource(R.drawable.ico_37);
            conditionIcon.setImageResource(R.drawable.l_close);
            timeContentText.setText("开启");
            alarmLayout.setClickable(false);
            lightSeekBar.setEnabled(false);
            colorTempSeekBar.setEnabled(false);
        }
        // The icon chosen by the on/off branch is then replaced whenever colorMode and levelIndex
        // are both 0 to 2; an off light gets the closed-lamp icon back after both blocks.
        switch (ExperienceMainUI.colorMode) {
            case 0:
                // The row follows levelIndex (cold, white, warm) and the suffix follows colorMode
                // (dull, middle, light); for example, colorMode 0 with levelIndex 2 gives
                // warm_dull.
                switch (ExperienceMainUI.levelIndex) {
                    case 0:
                        conditionIcon.setImageResource(R.drawable.cold_dull);
                        break;
                    case 1:
                        conditionIcon.setImageResource(R.drawable.white_dull);
                        break;
                    case 2:
                        conditionIcon.setImageResource(R.drawable.warm_dull);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (ExperienceMainUI.levelIndex) {
                    case 0:
                        conditionIcon.setImageResource(R.drawable.cold_middle);
                        break;
                    case 1:
                        conditionIcon.setImageResource(R.drawable.white_middle);
                        break;
                    case 2:
                        conditionIcon.setImageResource(R.drawable.warm_middle);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (ExperienceMainUI.levelIndex) {
                    case 0:
                        conditionIcon.setImageResource(R.drawable.cold_light);
                        break;
                    case 1:
                        conditionIcon.setImageResource(R.drawable.white_light);
                        break;
                    case 2:
                        conditionIcon.setImageResource(R.drawable.warm_light);
                        break;
                    default:
                        break;
                }
                break;
            // A colorMode outside 0 to 2 leaves the icon from the on/off branch and keeps the
            // brightness bar at 50.
            default:
                lightSeekBar.setProgress(50);
                break;
        }

        // This table is indexed the other way round and runs last, so any pair it maps differently
        // from the table above wins; keep both in step.
        switch (ExperienceMainUI.levelIndex) {
            case 0:
                switch (ExperienceMainUI.colorMode) {
                    case 0:
                        conditionIcon.setImageResource(R.drawable.cold_dull);
                        break;
                    case 1:
                        conditionIcon.setImageResource(R.drawable.cold_middle);
                        break;
                    case 2:
                        conditionIcon.setImageResource(R.drawable.cold_light);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (ExperienceMainUI.colorMode) {
                    case 0:
                        conditionIcon.setImageResource(R.drawable.white_dull);
                        break;
                    case 1:
                        conditionIcon.setImageResource(R.drawable.white_middle);
                        break;
                    case 2:
                        conditionIcon.setImageResource(R.drawable.white_light);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (ExperienceMainUI.colorMode) {
                    case 0:
                        conditionIcon.setImageResource(R.drawable.warm_dull);
                        break;
                    case 1:
                        conditionIcon.setImageResource(R.drawable.warm_middle);
                        break;
                    case 2:
                        conditionIcon.setImageResource(R.drawable.warm_light);
                        break;
                    default:
                        break;
                }
                break;
            // An out-of-range levelIndex keeps the colour-temperature bar at 50.
            default:
                colorTempSeekBar.setProgress(50);
                break;
        }
        // Runs after both tables, so an off lamp shows the closed icon whatever the saved levels
        // are.
        if (!ExperienceMainUI.soundOn) {
            conditionIcon.setImageResource(R.drawable.l_close);
        }


        // Levels 0, 1 and 2 map to progress 0, 50 and 100, the same points onStopTrackingTouch
        // snaps to; other values leave the 50 set earlier.
        switch (ExperienceMainUI.colorMode) {
            case 0:
                lightSeekBar.setProgress(0);
                break;
            case 1:
                lightSeekBar.setProgress(50);
                break;
            case 2:
                lightSeekBar.setProgress(100);
                break;
            default:
                break;
        }

        switch (ExperienceMainUI.levelIndex) {
            case 0:
                colorTempSeekBar.setProgress(0);
                break;
            case 1:
                colorTempSeekBar.setProgress(50);
                break;
            case 2:
                colorTempSeekBar.setProgress(100);
                break;
            default:
                break;
        }


    }

    /**
     * This opens the bottom time-picker dialog; the time is only read back when
     * the dialog is cancelled.
     */
    private void showTimePicker() {
        final Dialog dlg = new Dialog(this, R.style.dialogTheme1);
        View view = LayoutInflater.from(this).inflate(R.layout.light_ui_alarm, null);
        dlg.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // The content view fills the dialog; the window is then pinned to the bottom and resized.
        Window window = dlg.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.windowstyle);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full screen width and a third of the height in integer arithmetic, so a screen height of
        // 1000 gives 1000 * 1 / 3 = 333 pixels.
        layoutParams.width = ScreenUtils.getScreenWidth();
        layoutParams.height = ScreenUtils.getScreenHeight() * 1 / 3;
        window.setAttributes(layoutParams);

        WheelView hours = (WheelView) view.findViewById(R.id.timeH);
        WheelView mins = (WheelView) view.findViewById(R.id.timeM);


        // Labels are zero-padded two-digit strings whose index equals their value, e.g. hour[7] is
        // "07" and mins_array[42] is "42", so a wheel's item index is the hour or minute itself.
        String hour[] = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hour[i] = "0" + i;
            } else {
                hour[i] = i + "";
            }
        }
        String mins_array[] = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                mins_array[i] = "0" + i;
            } else {
                mins_array[i] = i + "";
            }
        }

        // Each adapter gets this activity twice, once as its owner and once as the Context for its
        // text views.
        HourWheelAdapter adapterHour = new HourWheelAdapter(this, this, hour);
        adapterHour.setTextColor(this.getResources().getColor(R.color.black));
        adapterHour.setTextSize(20);

        MinuteWheelAdapter adapterMin = new MinuteWheelAdapter(this, this, mins_array);
        adapterMin.setTextColor(this.getResources().getColor(R.color.black));
        adapterMin.setTextSize(20);


        hours.setViewAdapter(adapterHour);
        hours.setBeautyFlag(true);
        // Start both wheels at the current time: "09:05" splits into "09" and "05", and parseInt
        // turns them into items 9 and 5.
        String time = DateUtils.formatMillis("HH:mm", System.currentTimeMillis());

        String[] split = time.split(":");

        hours.setCurrentItem(Integer.parseInt(split[0]));
        // Cyclic wheels wrap, so scrolling past 23 returns to 00, and past 59 returns to 00.
        hours.setCyclic(true);
        mins.setViewAdapter(adapterMin);
        mins.setBeautyFlag(true);
        mins.setCurrentItem(Integer.parseInt(split[1]));
        mins.setCyclic(true);
        // Tapping outside cancels the dialog, and so fires the listener that copies the wheels'
        // time into timeText.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnCancelListener(new TimePickerCancelListener(this, hours, mins));
        dlg.show();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.l_emu_back:
                finish();
                break;
            case R.id.lu_switch:
                // Turning on shows white_middle whatever colorMode and levelIndex hold, until a
                // bar release or the next initViews picks the matching icon; the bars keep their
                // positions.
                if (!ExperienceMainUI.soundOn) {
                    ExperienceMainUI.soundOn = true;
                    maskingLayout.setVisibility(View.GONE);
                    switchButton.setImageResource(R.drawable.ico_45);
                    conditionIcon.setImageResource(R.drawable.white_middle);
                    timeContentText.setText("关灯");
                    alarmLayout.setClickable(true);
                    lightSeekBar.setEnabled(true);
                    colorTempSeekBar.setEnabled(true);
                } else {
                    ExperienceMainUI.soundOn = false;
                    maskingLayout.setVisibility(View.VISIBLE);
                    switchButton.setImageResource(R.drawable.ico_37);
                    conditionIcon.setImageResource(R.drawable.l_close);
                    timeContentText.setText("开启");
                    lightSeekBar.setEnabled(false);
                    colorTempSeekBar.setEnabled(false);
                    alarmLayout.setClickable(false);
                    // Switching on leaves lightBrightness at 5 until the brightness bar is next
                    // released.
                    ExperienceMainUI.lightBrightness = 5;
                }
                break;
            case R.id.show_alarm:
                // The toast does not return early: the picker opens whether or not the lamp is on.
                if (!ExperienceMainUI.soundOn) {
                    CustomerToast.makeText(this, "请先开灯哦亲！", 1000).show();
                }
                showTimePicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_ui);
        initViews();
    }

    /**
     * Intermediate positions are ignored; shared state changes only in onStopTrackingTouch when
     * the finger lifts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The toast only warns; the snapping below still runs and writes the shared fields.
        if (!ExperienceMainUI.soundOn) {
            CustomerToast.makeText(this, "请先开灯哦亲！", 1000).show();
        }

        // Snap the released bar to one of three levels (0, 50, 100)
        switch (seekBar.getId()) {
            case R.id.lu_light:
                // Below 25 snaps to 0, sets colorMode 0 and lightBrightness 20, and shows the dull
                // image of the current temperature row.
                if (seekBar.getProgress() == 0 || seekBar.getProgress() < 25) {
                    if (seekBar.getProgress() != 0) {
                        seekBar.setProgress(0);
                    }
                    ExperienceMainUI.colorMode = 0;
                    ExperienceMainUI.lightBrightness = 20;

                    switch (ExperienceMainUI.levelIndex) {
                        case 0:
                            conditionIcon.setImageResource(R.drawable.cold_dull);
                            break;
                        case 1:
                            conditionIcon.setImageResource(R.drawable.white_dull);
                            break;
                        case 2:
                            conditionIcon.setImageResource(R.drawable.warm_dull);
                            break;
                        default:
                            break;
                    }

                } else if ((seekBar.getProgress() < 50 && seekBar.getProgress() > 25) || seekBar.getProgress() == 50 || seekBar.getProgress() < 75) {
                    ExperienceMainUI.colorMode = 1;
                    if (seekBar.getProgress() != 50) {
                        seekBar.setProgress(50);
                    }
                    ExperienceMainUI.lightBrightness = 50;
                    switch (ExperienceMainUI.levelIndex) {
                        case 0:
                            conditionIcon.setImageResource(R.drawable.cold_middle);
                            break;
                        case 1:
                            conditionIcon.setImageResource(R.drawable.white_middle);
                            break;
                        case 2:
                            conditionIcon.setImageResource(R.drawable.warm_middle);
                            break;
                        default:
                            break;
                    }
                } else if ((seekBar.getProgress() >= 75 && seekBar.getProgress() < 100) || seekBar.getProgress() == 100) {
                    ExperienceMainUI.colorMode = 2;
                    if (seekBar.getProgress() != 100) {
                        seekBar.setProgress(100);
                    }
                    ExperienceMainUI.lightBrightness = 70;
                    switch (ExperienceMainUI.levelIndex) {
                        case 0:
                            conditionIcon.setImageResource(R.drawable.cold_light);
                            break;
                        case 1:
                            conditionIcon.setImageResource(R.drawable.white_light);
                            break;
                        case 2:
                            conditionIcon.setImageResource(R.drawable.warm_light);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.lu_ct:
                // The temperature bar uses the same thresholds: below 25 gives levelIndex 0 and
                // 7.5f, 25 to 74 gives 1 and 6.2f, 75 and up gives 2 and 3.2f. The icon keeps its
                // colorMode suffix and changes its row.
                if (seekBar.getProgress() == 0 || seekBar.getProgress() < 25) {
                    if (seekBar.getProgress() != 0) {
                        seekBar.setProgress(0);
                    }
                    ExperienceMainUI.levelIndex = 0;
                    ExperienceMainUI.colorTemperature = 7.5f;

                    switch (ExperienceMainUI.colorMode) {
                        case 0:
                            conditionIcon.setImageResource(R.drawable.cold_dull);
                            break;
                        case 1:
                            conditionIcon.setImageResource(R.drawable.cold_middle);
                            break;
                        case 2:
                            conditionIcon.setImageResource(R.drawable.cold_light);
                            break;
                        default:
                            break;
                    }

                } else if ((seekBar.getProgress() < 50 && seekBar.getProgress() > 25) || seekBar.getProgress() == 50 || seekBar.getProgress() < 75) {
                    ExperienceMainUI.levelIndex = 1;
                    if (seekBar.getProgress() != 50) {
                        seekBar.setProgress(50);
                    }
                    ExperienceMainUI.colorTemperature = 6.2f;
                    switch (ExperienceMainUI.colorMode) {
                        case 0:
                            conditionIcon.setImageResource(R.drawable.white_dull);
                            break;
                        case 1:
                            conditionIcon.setImageResource(R.drawable.white_middle);
                            break;
                        case 2:
                            conditionIcon.setImageResource(R.drawable.white_light);
                            break;
                        default:
                            break;
                    }
                } else if ((seekBar.getProgress() >= 75 && seekBar.getProgress() < 100) || seekBar.getProgress() == 100) {
                    ExperienceMainUI.levelIndex = 2;
                    if (seekBar.getProgress() != 100) {
                        seekBar.setProgress(100);
                    }
                    ExperienceMainUI.colorTemperature = 3.2f;
                    switch (ExperienceMainUI.colorMode) {
                        case 0:
                            conditionIcon.setImageResource(R.drawable.warm_dull);
                            break;
                        case 1:
                            conditionIcon.setImageResource(R.drawable.warm_middle);
                            break;
                        case 2:
                            conditionIcon.setImageResource(R.drawable.warm_light);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

    }


}
