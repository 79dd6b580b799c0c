/*
 * Simulates an air conditioner control screen whose state lives in static fields of
 * ExperienceMainUI (powerOn, temperature, lastState, pendingLevel, humidity). Because those fields
 * are static, they outlive this activity instance within the process. onCreate inflates the
 * layout, and initViews redraws every widget from those fields. onClick changes the fields
 * directly for power and temperature. Mode and wind clicks only show a text label; a one-second
 * CountDownTimer (ModeTimer or WindTimer) then commits the change in onFinish and swaps the icons.
 * While a mode change is pending, the other two mode buttons are made unclickable so pendingLevel
 * cannot be overwritten by them.
 */
package com.jd.smart.activity.experience;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.view.CustomerToast;

/**
 * One listener serves every clickable view; onClick dispatches on the view id.
 */
public class AirConditionUI extends JDBaseActivity implements View.OnClickListener {
    /**
     * Reassigned on every mode click. ModeTimer.onFinish cancels through this field rather than
     * through itself, so it acts on whichever ModeTimer was created last.
     */
    private ModeTimer modeTimer;
    /**
     * Reassigned on every wind click and read back in WindTimer.onFinish, like modeTimer.
     */
    private WindTimer windTimer;

    private LinearLayout switchLayout, subLayout, addLayout, coldModelLayout, sleepModelLayout, arefactionModelLayout,
            chooseWindLayout,maskingLayout;

    private TextView temperatureText, switchText, windText, temperatureDotText,
            coldModelText, sleepModelText, arefactionModelText, targetTemperatureText;

    private ImageView conditionImage, chooseWindImage, windIcon1, windIcon2, windIcon3,
            sleepModelImage, coldModelImage, arefactionModelImage,backImage;

    /**
     * Per-instance toggles for the three modes; they start false on each new activity. initViews
     * sets at most one of them from pendingLevel, and ModeTimer.onFinish clears the other two, so
     * normally at most one is true after a commit.
     */
    private boolean coldModelActive, sleepModelActive, arefactionModelActive;

    /**
     * Must run after setContentView, since every findViewById here needs the inflated layout. It
     * first binds views and registers this activity as click listener, then mirrors the shared
     * static state onto the widgets.
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.emu_back);
        backImage.setOnClickListener(this);
        temperatureText = (TextView) findViewById(R.id.ac_number);
        temperatureText.setTypeface(FontLoader.loadFont(this, 0));
        temperatureDotText = (TextView) findViewById(R.id.ac_number_d);
        targetTemperatureText = (TextView) findViewById(R.id.ac_anumber);
        targetTemperatureText.setTypeface(FontLoader.loadFont(this, 0));
        switchLayout = (LinearLayout) findViewById(R.id.ac_switch);
        switchLayout.setOnClickListener(this);
        switchText = (TextView) findViewById(R.id.ac_switch_txt);
        switchText.setTypeface(FontLoader.loadFont(this, 0));
        conditionImage = (ImageView) findViewById(R.id.cn_condition);
        windIcon1 = (ImageView) findViewById(R.id.ac_wind1);
        windIcon2 = (ImageView) findViewById(R.id.ac_wind2);
        windIcon3 = (ImageView) findViewById(R.id.ac_wind3);
        subLayout = (LinearLayout) findViewById(R.id.ac_sub);
        subLayout.setOnClickListener(this);
        addLayout = (LinearLayout) findViewById(R.id.ac_add);
        addLayout.setOnClickListener(this);
        coldModelLayout = (LinearLayout) findViewById(R.id.cold_model);
        coldModelLayout.setOnClickListener(this);
        coldModelText = (TextView) findViewById(R.id.cold_model_text);
        sleepModelLayout = (LinearLayout) findViewById(R.id.sleep_model);
        sleepModelLayout.setOnClickListener(this);
        sleepModelText = (TextView) findViewById(R.id.sleep_model_text);
        arefactionModelLayout = (LinearLayout) findViewById(R.id.arefaction_model);
        arefactionModelLayout.setOnClickListener(this);
        arefactionModelText = (TextView) findViewById(R.id.arefaction_model_text);
        chooseWindLayout = (LinearLayout) findViewById(R.id.choose_wind);
        chooseWindLayout.setOnClickListener(this);
        windText = (TextView) findViewById(R.id.choose_wind_text);
        coldModelImage = (ImageView) findViewById(R.id.cold_model_image);
        sleepModelImage = (ImageView) findViewById(R.id.sleep_model_image);
        arefactionModelImage = (ImageView) findViewById(R.id.arefaction_model_image);
        chooseWindImage = (ImageView) findViewById(R.id.choose_wind_image);
        maskingLayout = (LinearLayout) findViewById(R.id.ac_masking);



        // A temperature of 0 is treated as not yet set, so the layout's own text stays; any other
        // value is shown both as current and target temperature.
        if (ExperienceMainUI.temperature != 0) {
            temperatureText.setText("" + ExperienceMainUI.temperature);
            targetTemperatureText.setText("" + ExperienceMainUI.temperature);
        }

        // Power on hides the masking layout so the controls are exposed. Power off shows it and
        // forces all three mode icons to their inactive drawables; the pendingLevel switch below
        // can still light one up again.
        if (ExperienceMainUI.powerOn) {
            switchText.setText("");
            maskingLayout.setVisibility(View.GONE);
            switchText.setTextColor(Color.parseColor(""));
            conditionImage.setImageResource(R.drawable.ac_open);
        } else {
            switchText.setText("OFF");
            maskingLayout.setVisibility(View.VISIBLE);
            switchText.setTextColor(Color.parseColor(""));
            conditionImage.setImageResource(R.drawable.ac_close);
            coldModelImage.setImageResource(R.drawable.icon_03);
            sleepModelImage.setImageResource(R.drawable.icon_05);
            arefactionModelImage.setImageResource(R.drawable.icon_06);
        }
        // lastState 0 to 3 picks the wind-speed image, and the number of bars drawn with ico_29
        // equals lastState, filled from the third icon backwards: 1 lights icon 3, 2 lights icons
        // 2 and 3, 3 lights all three. Any other value leaves the layout defaults untouched.
        switch (ExperienceMainUI.lastState) {
            case 0:
                chooseWindImage.setImageResource(R.drawable.ico_01);
                windIcon1.setImageResource(R.drawable.ico_24);
                windIcon2.setImageResource(R.drawable.ico_24);
                windIcon3.setImageResource(R.drawable.ico_24);
                break;
            case 1:
                chooseWindImage.setImageResource(R.drawable.ico_02);
                windIcon1.setImageResource(R.drawable.ico_24);
                windIcon2.setImageResource(R.drawable.ico_24);
                windIcon3.setImageResource(R.drawable.ico_29);
                break;
            case 2:
                chooseWindImage.setImageResource(R.drawable.ico_03);
                windIcon1.setImageResource(R.drawable.ico_24);
                windIcon2.setImageResource(R.drawable.ico_29);
                windIcon3.setImageResource(R.drawable.ico_29);
                break;
            case 3:
                chooseWindImage.setImageResource(R.drawable.ico_04);
                windIcon1.setImageResource(R.drawable.ico_29);
                windIcon2.setImageResource(R.drawable.ico_29);
                windIcon3.setImageResource(R.drawable.ico_29);
                break;
        }

        // pendingLevel 1, 2 or 3 restores the cold, sleep or arefaction mode respectively: it sets
        // that flag, swaps its label for its active icon, and picks the matching condition image.
        // For 0 or any other value, all flags stay false.
        switch (ExperienceMainUI.pendingLevel) {
            case 1:
                coldModelActive = true;
                coldModelText.setVisibility(View.GONE);
                coldModelImage.setVisibility(View.VISIBLE);
                coldModelImage.setImageResource(R.drawable.icon_03_1);
                sleepModelImage.setImageResource(R.drawable.icon_05);
                arefactionModelImage.setImageResource(R.drawable.icon_06);
                conditionImage.setImageResource(R.drawable.ac_cold_model);
                break;
            case 2:
                sleepModelActive = true;
                sleepModelText.setVisibility(View.GONE);
                sleepModelImage.setVisibility(View.VISIBLE);
                coldModelImage.setImageResource(R.drawable.icon_03);
                sleepModelImage.setImageResource(R.drawable.icon_05_1);
                arefactionModelImage.setImageResource(R.drawable.icon_06);
                conditionImage.setImageResource(R.drawable.ac_sleep_model);
                break;
            case 3:
                arefactionModelActive = true;
                arefactionModelText.setVisibility(View.GONE);
                arefactionModelImage.setVisibility(View.VISIBLE);
                coldModelImage.setImageResource(R.drawable.icon_03);
                sleepModelImage.setImageResource(R.drawable.icon_05);
                arefactionModelImage.setImageResource(R.drawable.icon_06_1);
                conditionImage.setImageResource(R.drawable.arefaction_model);
                break;
        }

    }

    /**
     * Apart from the power switch and the back button, every control first checks powerOn and,
     * when it is off, shows a toast and returns without touching any state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles powerOn. Turning power off blanks the target temperature and resets the mode
            // icons, but it leaves pendingLevel and the mode flags as they are, so a later restart
            // of the screen can still show the saved mode.
            case R.id.ac_switch:
                if (!ExperienceMainUI.powerOn) {
                    ExperienceMainUI.powerOn = true;
                    switchText.setText("");
                    maskingLayout.setVisibility(View.GONE);
                    targetTemperatureText.setText("" + ExperienceMainUI.temperature);
                    switchText.setTextColor(Color.parseColor(""));
                    conditionImage.setImageResource(R.drawable.ac_open);
                } else {
                    ExperienceMainUI.powerOn = false;
                    switchText.setText("OFF");
                    maskingLayout.setVisibility(View.VISIBLE);
                    switchText.setTextColor(Color.parseColor(""));
                    targetTemperatureText.setText("");
                    conditionImage.setImageResource(R.drawable.ac_close);
                    coldModelImage.setImageResource(R.drawable.icon_03);
                    sleepModelImage.setImageResource(R.drawable.icon_05);
                    arefactionModelImage.setImageResource(R.drawable.icon_06);
                }
                break;
            case R.id.ac_sub:
                if (!ExperienceMainUI.powerOn){
                    CustomerToast.makeText(this, "",1000).show();
                    return;
                }
                // The lower bound is 16 inclusive. The pre-decrement updates the shared field
                // before it is displayed, for example 17 becomes 16, and a further press at 16
                // changes nothing.
                if (ExperienceMainUI.temperature > 16) {
                    temperatureText.setText("" + --ExperienceMainUI.temperature);
                    targetTemperatureText.setText("" + ExperienceMainUI.temperature);
                }
                break;
            case R.id.ac_add:
                if (!ExperienceMainUI.powerOn){
                    CustomerToast.makeText(this, "",1000).show();
                    return;
                }
                // The upper bound is 31 inclusive. For example 30 becomes 31, and a press at 31 is
                // ignored.
                if (ExperienceMainUI.temperature < 31) {
                    temperatureText.setText("" + ++ExperienceMainUI.temperature);
                    targetTemperatureText.setText("" + ExperienceMainUI.temperature);
                }
                break;
            case R.id.cold_model:
                if (!ExperienceMainUI.powerOn){
                    CustomerToast.makeText(this, "",1000).show();
                    return;
                }
                // This only flips the local flag; pendingLevel is set to 1 in both directions so
                // ModeTimer knows which mode to settle. ModeTimer then reads the flag to decide
                // whether the mode ends up on or off.
                if (coldModelActive) {
                    coldModelActive = false;
                    coldModelText.setText("");
                } else {
                    coldModelActive = true;
                    coldModelText.setText("");
                }
                ExperienceMainUI.pendingLevel = 1;
                // The label replaces the icon while the change is pending; ModeTimer.onFinish
                // swaps them back.
                coldModelText.setVisibility(View.VISIBLE);
                coldModelImage.setVisibility(View.GONE);
                // With a 1000 ms duration and a 1000 ms interval, onFinish fires after about one
                // second and onTick does nothing. Sleep and arefaction stay unclickable until
                // then.
                modeTimer = new ModeTimer(1000, 1000);
                arefactionModelLayout.setClickable(false);
                sleepModelLayout.setClickable(false);
                modeTimer.start();
                break;
            case R.id.sleep_model:
                if (!ExperienceMainUI.powerOn){
                    CustomerToast.makeText(this, "",1000).show();
                    return;
                }
                // Same pattern as the cold mode, but with pendingLevel 2; cold and arefaction are
                // disabled until the timer finishes.
                if (sleepModelActive) {
                    sleepModelActive = false;
                    sleepModelText.setText("");
                } else {
                    sleepModelActive = true;
                    sleepModelText.setText("");
                }
                ExperienceMainUI.pendingLevel = 2;
                sleepModelText.setVisibility(View.VISIBLE);
                sleepModelImage.setVisibility(View.GONE);
                modeTimer = new ModeTimer(1000, 1000);
                arefactionModelLayout.setClickable(false);
                coldModelLayout.setClickable(false);
                modeTimer.start();
                break;
            case R.id.arefaction_model:
                if (!ExperienceMainUI.powerOn){
                    CustomerToast.makeText(this, "",1000).show();
                    return;
                }
                // Same pattern again, with pendingLevel 3; sleep and cold are disabled until the
                // timer finishes.
                if (arefactionModelActive) {
                    arefactionModelActive = false;
                    arefactionModelText.setText("");
                } else {
                    arefactionModelActive = true;
                    arefactionModelText.setText("");
                }
                ExperienceMainUI.pendingLevel = 3;
                arefactionModelText.setVisibility(View.VISIBLE);
                arefactionModelImage.setVisibility(View.GONE);
                modeTimer = new ModeTimer(1000, 1000);
                sleepModelLayout.setClickable(false);
                coldModelLayout.setClickable(false);
                modeTimer.start();
                break;
            case R.id.choose_wind:
                if (!ExperienceMainUI.powerOn){
                    CustomerToast.makeText(this, "",1000).show();
                    return;
                }
                // The label reflects the speed before the change, because WindTimer advances
                // lastState only when it finishes.
                switch (ExperienceMainUI.lastState) {
                    case 0:
                        windText.setText("");
                        break;
                    case 1:
                        windText.setText("");
                        break;
                    case 2:
                        windText.setText("");
                        break;
                    case 3:
                        windText.setText("");
                        break;
                }
                windText.setVisibility(View.VISIBLE);
                chooseWindImage.setVisibility(View.GONE);
                // After about one second, WindTimer moves lastState on to the next speed and
                // redraws the icons.
                windTimer = new WindTimer(1000, 1000);
                windTimer.start();
                break;
            case R.id.emu_back:
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up its views.
        setContentView(R.layout.air_con_ui);
        initViews();
    }

    /**
     * Commits the mode change recorded in pendingLevel once the one-second delay ends; its onTick
     * is empty.
     */
    private class ModeTimer extends CountDownTimer {
        public ModeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Each case clears the other two mode flags, which keeps the modes mutually exclusive.
            // For example, with cold active, a sleep click sets sleepModelActive and pendingLevel
            // 2; then case 2 clears coldModelActive, shows the sleep icon and hides the target
            // temperature. If the mode's own flag ended up false, pendingLevel drops to 0 and the
            // plain ac_open image returns.
            switch (ExperienceMainUI.pendingLevel) {
                case 1:
                    sleepModelActive = false;
                    arefactionModelActive = false;
                    if (!coldModelActive) {
                        coldModelImage.setImageResource(R.drawable.icon_03);
                        conditionImage.setImageResource(R.drawable.ac_open);
                        ExperienceMainUI.pendingLevel = 0;
                    } else {
                        coldModelImage.setImageResource(R.drawable.icon_03_1);
                        conditionImage.setImageResource(R.drawable.ac_cold_model);
                    }
                    // Cold mode sets humidity to 60 whether it was switched on or off.
                    ExperienceMainUI.humidity = 60;
                    coldModelText.setVisibility(View.GONE);
                    coldModelImage.setVisibility(View.VISIBLE);
                    // The target temperature is visible for cold mode and arefaction, but sleep
                    // mode hides it with INVISIBLE, which keeps its layout space.
                    targetTemperatureText.setVisibility(View.VISIBLE);
                    // This re-enables the two layouts that the cold click disabled.
                    arefactionModelLayout.setClickable(true);
                    sleepModelLayout.setClickable(true);
                    sleepModelImage.setImageResource(R.drawable.icon_05);
                    arefactionModelImage.setImageResource(R.drawable.icon_06);
                    break;
                case 2:
                    coldModelActive = false;
                    arefactionModelActive = false;
                    ExperienceMainUI.humidity = 60;
                    sleepModelText.setVisibility(View.GONE);
                    sleepModelImage.setVisibility(View.VISIBLE);
                    // This re-enables the two layouts that the sleep click disabled.
                    arefactionModelLayout.setClickable(true);
                    coldModelLayout.setClickable(true);
                    if (!sleepModelActive) {
                        sleepModelImage.setImageResource(R.drawable.icon_05);
                        conditionImage.setImageResource(R.drawable.ac_open);
                        ExperienceMainUI.pendingLevel = 0;
                        targetTemperatureText.setVisibility(View.VISIBLE);
                    } else {
                        sleepModelImage.setImageResource(R.drawable.icon_05_1);
                        conditionImage.setImageResource(R.drawable.ac_sleep_model);
                        targetTemperatureText.setVisibility(View.INVISIBLE);
                    }
                    coldModelImage.setImageResource(R.drawable.icon_03);
                    arefactionModelImage.setImageResource(R.drawable.icon_06);
                    break;
                case 3:
                    coldModelActive = false;
                    sleepModelActive = false;
                    arefactionModelText.setVisibility(View.GONE);
                    arefactionModelImage.setVisibility(View.VISIBLE);
                    targetTemperatureText.setVisibility(View.VISIBLE);
                    // This re-enables the two layouts that the arefaction click disabled.
                    coldModelLayout.setClickable(true);
                    sleepModelLayout.setClickable(true);
                    // Only this mode varies humidity: 30 while arefaction stays on, and 60 when it
                    // ends up off.
                    if (!arefactionModelActive) {
                        arefactionModelImage.setImageResource(R.drawable.icon_06);
                        conditionImage.setImageResource(R.drawable.ac_open);
                        ExperienceMainUI.pendingLevel = 0;
                        ExperienceMainUI.humidity = 60;
                    } else {
                        arefactionModelImage.setImageResource(R.drawable.icon_06_1);
                        conditionImage.setImageResource(R.drawable.arefaction_model);
                        ExperienceMainUI.humidity = 30;
                    }
                    coldModelImage.setImageResource(R.drawable.icon_03);
                    sleepModelImage.setImageResource(R.drawable.icon_05);
                    break;
                default:
            }
            // This runs through the field, so it targets the most recently created ModeTimer.
            modeTimer.cancel();

        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Advances the wind speed once its one-second delay ends; its onTick is empty.
     */
    private class WindTimer extends CountDownTimer {

        public WindTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // The label shown by the wind click is swapped back for the speed image.
            windText.setVisibility(View.GONE);
            chooseWindImage.setVisibility(View.VISIBLE);
            // lastState cycles 0, 1, 2, 3 and back to 0, and the icons are redrawn with the same
            // mapping as initViews. For example, from 3 it returns to 0 with all bars showing
            // ico_24. Values outside 0 to 3 leave lastState and the icons unchanged.
            switch (ExperienceMainUI.lastState) {
                case 0:
                    ExperienceMainUI.lastState = 1;
                    chooseWindImage.setImageResource(R.drawable.ico_02);
                    windIcon1.setImageResource(R.drawable.ico_24);
                    windIcon2.setImageResource(R.drawable.ico_24);
                    windIcon3.setImageResource(R.drawable.ico_29);
                    break;
                case 1:
                    ExperienceMainUI.lastState = 2;
                    chooseWindImage.setImageResource(R.drawable.ico_03);
                    windIcon1.setImageResource(R.drawable.ico_24);
                    windIcon2.setImageResource(R.drawable.ico_29);
                    windIcon3.setImageResource(R.drawable.ico_29);
                    break;
                case 2:
                    ExperienceMainUI.lastState = 3;
                    chooseWindImage.setImageResource(R.drawable.ico_04);
                    windIcon1.setImageResource(R.drawable.ico_29);
                    windIcon2.setImageResource(R.drawable.ico_29);
                    windIcon3.setImageResource(R.drawable.ico_29);
                    break;
                case 3:
                    ExperienceMainUI.lastState = 0;
                    chooseWindImage.setImageResource(R.drawable.ico_01);
                    windIcon1.setImageResource(R.drawable.ico_24);
                    windIcon2.setImageResource(R.drawable.ico_24);
                    windIcon3.setImageResource(R.drawable.ico_24);
                    break;
            }
            // This runs through the field, so it targets the most recently created WindTimer.
            windTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
