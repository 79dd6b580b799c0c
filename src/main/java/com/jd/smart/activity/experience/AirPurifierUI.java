/*
 * Demo screen for an air purifier. It has no device connection and reads and writes its state
 * through static fields of ExperienceMainUI (autoMode, delayValue, timerValue, pmValue), so
 * reopening the screen shows the last state left there. onCreate inflates the layout, and
 * initViews rebuilds every icon from those fields. In onClick, a press changes the fields and
 * shows a text in place of an icon for one second; ModeTimer or WindTimer then commits the new
 * icons. The anion, timer, sleep and wind buttons act only while autoMode is true; otherwise they
 * just show a toast.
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
import com.jd.smart.view.ArcProgressView;
import com.jd.smart.view.CustomerToast;

public class AirPurifierUI extends JDBaseActivity implements View.OnClickListener{
    private LinearLayout anionLayout, sleepModelLayout, timerLayout, chooseWindLayout, maskingLayout, switchLayout;
    private ImageView conditionIcon, anionImage, sleepModelImage, timerImage, chooseWindImage, wind1Icon, wind2Icon, wind3Icon;
    private ImageView backButton;
    private TextView switchText, valueView, anionText, sleepModelText, timerText, chooseWindText;
    private ArcProgressView progressView;
    /**
     * On/off flags for the anion, timer and sleep buttons. onClick flips one of them, and
     * ModeTimer.onFinish clears the other two, so after each finish at most one stays true.
     */
    private boolean anionActive, timerActive, sleepActive;
    /**
     * Holds the most recently started timer. Each new press replaces the reference, and onFinish
     * calls cancel through these fields.
     */
    private ModeTimer modeTimer;
    private WindTimer windTimer;

    /**
     * Applies the shared state in three passes that must keep this order: power switch, active
     * mode, wind level. A later pass overwrites icons set by an earlier one.
     */
    private void initViews(){
        switchText = (TextView)findViewById(R.id.ap_switch_txt);
        switchText.setTypeface(FontLoader.loadFont(this,0));
        backButton = (ImageView) findViewById(R.id.ap_back);
        backButton.setOnClickListener(this);
        conditionIcon = (ImageView)findViewById(R.id.ap_condition);
        wind1Icon = (ImageView)findViewById(R.id.ap_wind1);
        wind2Icon = (ImageView)findViewById(R.id.ap_wind2);
        wind3Icon = (ImageView)findViewById(R.id.ap_wind3);
        anionImage = (ImageView)findViewById(R.id.cp_anion_image);
        timerImage = (ImageView)findViewById(R.id.cp_timer_image);
        sleepModelImage = (ImageView)findViewById(R.id.cp_sleep_model_image);
        chooseWindImage = (ImageView)findViewById(R.id.cp_choose_wind_image);
        progressView = (ArcProgressView)findViewById(R.id.progress);
        valueView = (TextView)findViewById(R.id.value_view);
        valueView.setTypeface(FontLoader.loadFont(this,0));
        anionLayout = (LinearLayout)findViewById(R.id.cp_anion);
        anionLayout.setOnClickListener(this);
        anionText = (TextView)findViewById(R.id.cp_anion_text);
        timerLayout = (LinearLayout)findViewById(R.id.cp_timer);
        timerLayout.setOnClickListener(this);
        timerText = (TextView)findViewById(R.id.cp_timer_text);
        sleepModelLayout = (LinearLayout)findViewById(R.id.cp_sleep_model);
        sleepModelLayout.setOnClickListener(this);
        sleepModelText = (TextView)findViewById(R.id.cp_sleep_model_text);
        chooseWindLayout = (LinearLayout)findViewById(R.id.cp_choose_wind);
        chooseWindLayout.setOnClickListener(this);
        chooseWindText = (TextView)findViewById(R.id.cp_choose_wind_text);

        switchText = (TextView)findViewById(R.id.ap_switch_txt);
        switchLayout = (LinearLayout)findViewById(R.id.ap_switch);
        switchLayout.setOnClickListener(this);

        maskingLayout = (LinearLayout)findViewById(R.id.ap_masking);

        /**自动模式*/
        if(ExperienceMainUI.autoMode){
            // Powered on: hides the masking layout, sets the arc to 70 with animation and sets
            // pmValue to 6.
            switchText.setText("");
            maskingLayout.setVisibility(View.GONE);
            valueView.setText("");
            progressView.setProgress(70,true);
            ExperienceMainUI.pmValue = 6;
            switchText.setTextColor(Color.parseColor(""));
            conditionIcon.setImageResource(R.drawable.cleaner_open);
        }else{
            // Powered off: shows the masking layout, sets the arc to 0 and pmValue to 20, and puts
            // the three mode icons back to their inactive drawables.
            switchText.setText("OFF");
            maskingLayout.setVisibility(View.VISIBLE);
            switchText.setTextColor(Color.parseColor(""));
            conditionIcon.setImageResource(R.drawable.cleaner_close);
            progressView.setProgress(0,true);
            valueView.setText("");
            ExperienceMainUI.pmValue = 20;
            anionImage.setImageResource(R.drawable.icon_09);
            timerImage.setImageResource(R.drawable.icon_11_);
            sleepModelImage.setImageResource(R.drawable.icon_05);
        }

        /**负离子、定时模式、睡眠模式状态*/
        switch(ExperienceMainUI.delayValue){
            /**负离子*/
            case 1:
                // This switch runs after the power branch, so an active mode's icons replace the
                // ones set there, even while power is off. A delayValue of 0 or above 3 leaves
                // them as they are. Only the matching flag is set; the other two keep their false
                // defaults.
                anionActive = true;
                anionText.setVisibility(View.GONE);
                anionImage.setVisibility(View.VISIBLE);
                anionImage.setImageResource(R.drawable.icon_09_1);
                timerImage.setImageResource(R.drawable.icon_11_);
                sleepModelImage.setImageResource(R.drawable.icon_05);
                conditionIcon.setImageResource(R.drawable.anion_model);
                break;
            /**定时模式*/
            case 2:
                // Timer mode has no condition image of its own, so conditionIcon keeps whatever
                // the power branch set.
                timerActive = true;
                timerText.setVisibility(View.GONE);
                timerImage.setVisibility(View.VISIBLE);
                anionImage.setImageResource(R.drawable.icon_09);
                timerImage.setImageResource(R.drawable.icon_11_1);
                sleepModelImage.setImageResource(R.drawable.icon_05);
                break;
            /**睡眠模式*/
            case 3:
                sleepActive = true;
                sleepModelText.setVisibility(View.GONE);
                sleepModelImage.setVisibility(View.VISIBLE);
                anionImage.setImageResource(R.drawable.icon_09);
                timerImage.setImageResource(R.drawable.icon_11_);
                sleepModelImage.setImageResource(R.drawable.icon_05_1);
                conditionIcon.setImageResource(R.drawable.c_sleep_model);
                break;
            default:
                break;
        }

        /**风量的状态*/
        switch(ExperienceMainUI.timerValue){
            // A timerValue of 0 to 3 picks chooseWindImage ico_01 to ico_04. The number of wind
            // icons set to ico_29 equals timerValue, filled from wind3 downward. For example, 2
            // gives ico_29 to wind2 and wind3 and ico_24 to wind1. Values outside 0 to 3 keep the
            // layout's own images.
            case 0:
                chooseWindImage.setImageResource(R.drawable.ico_01);
                wind1Icon.setImageResource(R.drawable.ico_24);
                wind2Icon.setImageResource(R.drawable.ico_24);
                wind3Icon.setImageResource(R.drawable.ico_24);
                break;
            case 1:
                chooseWindImage.setImageResource(R.drawable.ico_02);
                wind1Icon.setImageResource(R.drawable.ico_24);
                wind2Icon.setImageResource(R.drawable.ico_24);
                wind3Icon.setImageResource(R.drawable.ico_29);
                break;
            case 2:
                chooseWindImage.setImageResource(R.drawable.ico_03);
                wind1Icon.setImageResource(R.drawable.ico_24);
                wind2Icon.setImageResource(R.drawable.ico_29);
                wind3Icon.setImageResource(R.drawable.ico_29);
                break;
            case 3:
                chooseWindImage.setImageResource(R.drawable.ico_04);
                wind1Icon.setImageResource(R.drawable.ico_29);
                wind2Icon.setImageResource(R.drawable.ico_29);
                wind3Icon.setImageResource(R.drawable.ico_29);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Only ends the activity. All state already lives in ExperienceMainUI, so nothing
            // needs saving here.
            case R.id.ap_back:
                finish();
                break;
            case R.id.cp_anion:
                if(ExperienceMainUI.autoMode){
                    // The flag flips at once, but the icon change waits for ModeTimer.onFinish;
                    // until then the text is shown instead of the image.
                    if(anionActive){
                        anionActive = false;
                        anionText.setText("");
                    }else{
                        anionActive = true;
                        anionText.setText("");
                    }
                    // delayValue is set to 1 whether the mode was turned on or off, so
                    // ModeTimer.onFinish knows which button to settle. onFinish resets delayValue
                    // to 0 if the flag ended false.
                    ExperienceMainUI.delayValue = 1;
                    anionText.setVisibility(View.VISIBLE);
                    anionImage.setVisibility(View.GONE);

                    // The other two mode buttons stay unclickable until ModeTimer.onFinish turns
                    // them back on, so only one mode change can be pending at a time.
                    timerLayout.setClickable(false);
                    sleepModelLayout.setClickable(false);

                    // Counts down 1000 ms with a 1000 ms interval, so onFinish fires once about
                    // one second later; onTick does nothing.
                    modeTimer = new ModeTimer(1000,1000);
                    modeTimer.start();
                }else{
                    // With power off, a press only shows a CustomerToast; no flag or shared field
                    // changes.
                    CustomerToast.makeText(this,"",1000).show();
                }
                break;
            case R.id.cp_timer:
                if(ExperienceMainUI.autoMode){
                    if(timerActive){
                        timerActive = false;
                        timerText.setText("");
                    }else{
                        timerActive = true;
                        timerText.setText("");
                    }
                    // Same sequence as the anion button, but marks delayValue 2 and locks the
                    // anion and sleep buttons instead.
                    ExperienceMainUI.delayValue = 2;
                    timerText.setVisibility(View.VISIBLE);
                    timerImage.setVisibility(View.GONE);

                    anionLayout.setClickable(false);
                    sleepModelLayout.setClickable(false);

                    modeTimer = new ModeTimer(1000,1000);
                    modeTimer.start();
                }else{
                    CustomerToast.makeText(this,"",1000).show();
                }
                break;
            case R.id.cp_sleep_model:
                if(ExperienceMainUI.autoMode){
                    if(sleepActive){
                        sleepActive = false;
                        sleepModelText.setText("");
                    }else{
                        sleepActive = true;
                        sleepModelText.setText("");
                    }
                    // Marks delayValue 3 and locks the anion and timer buttons while the sleep
                    // change is pending.
                    ExperienceMainUI.delayValue = 3;
                    sleepModelText.setVisibility(View.VISIBLE);
                    sleepModelImage.setVisibility(View.GONE);

                    anionLayout.setClickable(false);
                    timerLayout.setClickable(false);

                    modeTimer = new ModeTimer(1000,1000);
                    modeTimer.start();
                }else{
                    CustomerToast.makeText(this,"",1000).show();
                }
                break;
            case R.id.cp_choose_wind:
                if(ExperienceMainUI.autoMode){
                    // The text is chosen from the wind level before it advances;
                    // WindTimer.onFinish then moves timerValue on by one. This button is never
                    // locked, unlike the mode buttons.
                    switch(ExperienceMainUI.timerValue){
                        case 0:
                            chooseWindText.setText("");
                            break;
                        case 1:
                            chooseWindText.setText("");
                            break;
                        case 2:
                            chooseWindText.setText("");
                            break;
                        case 3:
                            chooseWindText.setText("");
                            break;
                        default:
                            break;
                    }
                    chooseWindText.setVisibility(View.VISIBLE);
                    chooseWindImage.setVisibility(View.GONE);
                    // One-second countdown like ModeTimer; all work happens in WindTimer.onFinish.
                    windTimer = new WindTimer(1000,1000);
                    windTimer.start();
                }else{
                    CustomerToast.makeText(this,"",1000).show();
                }
                break;
            case R.id.ap_switch:
                if(ExperienceMainUI.autoMode){
                    // Switching off repeats the powered-off branch of initViews. delayValue,
                    // timerValue and the three active flags are not touched here.
                    ExperienceMainUI.autoMode = false;
                    switchText.setText("OFF");
                    maskingLayout.setVisibility(View.VISIBLE);
                    switchText.setTextColor(Color.parseColor(""));
                    conditionIcon.setImageResource(R.drawable.cleaner_close);
                    ExperienceMainUI.pmValue = 20;

                    progressView.setProgress(0,true);
                    valueView.setText("");
                    anionImage.setImageResource(R.drawable.icon_09);
                    timerImage.setImageResource(R.drawable.icon_11_);
                    sleepModelImage.setImageResource(R.drawable.icon_05);
                }else{
                    // Switching on repeats the powered-on branch of initViews; the mode icons are
                    // not redrawn here.
                    ExperienceMainUI.autoMode = true;
                    switchText.setText("");
                    maskingLayout.setVisibility(View.GONE);
                    valueView.setText("");
                    progressView.setProgress(70,true);
                    ExperienceMainUI.pmValue = 6;
                    switchText.setTextColor(Color.parseColor(""));
                    conditionIcon.setImageResource(R.drawable.cleaner_open);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because each findViewById call there looks
        // up a view in it.
        setContentView(R.layout.air_purifier_ui);
        initViews();
    }

    /**模式timer*/
    private class ModeTimer extends CountDownTimer{
        /**
         * Created with 1000 ms for both arguments, so the countdown ends after one interval and
         * only onFinish does work.
         */
        public ModeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Settles the button named by delayValue once its text has been shown for a second.
            // For a delayValue of 0 or above 3, nothing changes except the cancel call.
            switch(ExperienceMainUI.delayValue){
                case 1:
                    sleepActive = false;
                    timerActive = false;
                    // Example: with anion off, a press sets anionActive to true and delayValue to
                    // 1. Here the else branch shows icon_09_1 and anion_model, and delayValue
                    // stays 1 for the next initViews. A second press makes anionActive false, so
                    // this branch restores icon_09 and cleaner_open and sets delayValue to 0.
                    if(!anionActive){
                        anionImage.setImageResource(R.drawable.icon_09);
                        conditionIcon.setImageResource(R.drawable.cleaner_open);
                        ExperienceMainUI.delayValue = 0;
                    }else{
                        anionImage.setImageResource(R.drawable.icon_09_1);
                        conditionIcon.setImageResource(R.drawable.anion_model);
                    }
                    // Re-enables the two buttons locked in onClick and swaps the text back for the
                    // image. The other two mode icons are forced to inactive.
                    timerLayout.setClickable(true);
                    sleepModelLayout.setClickable(true);
                    anionText.setVisibility(View.GONE);
                    anionImage.setVisibility(View.VISIBLE);
                    timerImage.setImageResource(R.drawable.icon_11_);
                    sleepModelImage.setImageResource(R.drawable.icon_05);
                    break;
                case 2:
                    sleepActive = false;
                    anionActive = false;
                    // When timer mode stays active, conditionIcon is left unchanged; only turning
                    // the mode off resets it to cleaner_open.
                    if(!timerActive){
                        timerImage.setImageResource(R.drawable.icon_11_);
                        conditionIcon.setImageResource(R.drawable.cleaner_open);
                        ExperienceMainUI.delayValue = 0;
                    }else{
                        timerImage.setImageResource(R.drawable.icon_11_1);
                    }
                    anionLayout.setClickable(true);
                    sleepModelLayout.setClickable(true);
                    timerText.setVisibility(View.GONE);
                    timerImage.setVisibility(View.VISIBLE);
                    anionImage.setImageResource(R.drawable.icon_09);
                    sleepModelImage.setImageResource(R.drawable.icon_05);
                    break;
                case 3:
                    timerActive = false;
                    anionActive = false;
                    // Sleep mode mirrors the anion case: active keeps icon_05_1 and c_sleep_model,
                    // and inactive restores cleaner_open and clears delayValue.
                    if(!sleepActive){
                        sleepModelImage.setImageResource(R.drawable.icon_05);
                        conditionIcon.setImageResource(R.drawable.cleaner_open);
                        ExperienceMainUI.delayValue = 0;
                    }else{
                        sleepModelImage.setImageResource(R.drawable.icon_05_1);
                        conditionIcon.setImageResource(R.drawable.c_sleep_model);
                    }
                    anionLayout.setClickable(true);
                    timerLayout.setClickable(true);
                    sleepModelText.setVisibility(View.GONE);
                    sleepModelImage.setVisibility(View.VISIBLE);
                    anionImage.setImageResource(R.drawable.icon_09);
                    timerImage.setImageResource(R.drawable.icon_11_);
                    break;
                default:
                    break;
            }
            modeTimer.cancel();
        }
    }

    /**风量timer*/
    private class WindTimer extends CountDownTimer{
        public WindTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The text is always swapped back for the image, even when timerValue is outside 0 to
            // 3 and no icon changes.
            chooseWindText.setVisibility(View.GONE);
            chooseWindImage.setVisibility(View.VISIBLE);
            // Advances the wind level in a cycle 0→1→2→3→0 and draws the icons as initViews would
            // for the new level. For example, from 3 it returns to 0, with ico_01 and ico_24 on
            // all three wind icons.
            switch(ExperienceMainUI.timerValue){
                case 0:
                    ExperienceMainUI.timerValue++;
                    chooseWindImage.setImageResource(R.drawable.ico_02);
                    wind1Icon.setImageResource(R.drawable.ico_24);
                    wind2Icon.setImageResource(R.drawable.ico_24);
                    wind3Icon.setImageResource(R.drawable.ico_29);
                    break;
                case 1:
                    ExperienceMainUI.timerValue++;
                    chooseWindImage.setImageResource(R.drawable.ico_03);
                    wind1Icon.setImageResource(R.drawable.ico_24);
                    wind2Icon.setImageResource(R.drawable.ico_29);
                    wind3Icon.setImageResource(R.drawable.ico_29);
                    break;
                case 2:
                    ExperienceMainUI.timerValue++;
                    chooseWindImage.setImageResource(R.drawable.ico_04);
                    wind1Icon.setImageResource(R.drawable.ico_29);
                    wind2Icon.setImageResource(R.drawable.ico_29);
                    wind3Icon.setImageResource(R.drawable.ico_29);
                    break;
                case 3:
                    ExperienceMainUI.timerValue = 0;
                    chooseWindImage.setImageResource(R.drawable.ico_01);
                    wind1Icon.setImageResource(R.drawable.ico_24);
                    wind2Icon.setImageResource(R.drawable.ico_24);
                    wind3Icon.setImageResource(R.drawable.ico_24);
                    break;
                default:
                    break;
            }
            windTimer.cancel();
        }
    }
}
