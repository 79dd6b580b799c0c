/*
 * Drives an air-conditioner control screen. Each of the four mode buttons opens its own popup at
 * the bottom of R.id.main. A toggle hides or shows the top, bottom and mode panels together, and
 * the seek bar's 0–100 progress is shown as a temperature from 16 to 31 ℃. A timed analytics event
 * starts in onCreate and ends when the user leaves with either back control.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

public class SmartAirconUI extends JDBaseActivity implements View.OnClickListener {
    
    /**
     * optionButton1 to optionButton4 are bound to the auto, 4, cool and heat menu ids;
     * panelToggleButton is the expand button.
     */
    private ImageButton optionButton1,optionButton2,optionButton3,optionButton4, panelToggleButton;
    private ImageView backButton;
    private RelativeLayout topPanel, bottomPanel;
    private LinearLayout modePanel;
    /**
     * Starts true, matching the visible panels and the down icon set in onCreate.
     */
    private boolean panelsVisible = true;

    private SeekBar temperatureBar;     // 温度滚动条
    private TextView minTempText,maxTempText;   // 最低温度，最高温度
    TextView currentTempText;   // 当前温度
    /**
     * Bounds of the temperature scale that the 0–100 progress maps onto.
     */
    int maxTemp = 31;
    int minTemp = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aircon_smart_main);

        // This starts a timed "tryout_stay" event. It ends on the on-screen back button or the
        // system back key.
        AnalyticsAgent.onEventBegin(this, "tryout_stay");
        
        // 返回按钮
        backButton = (ImageView)findViewById(R.id.back);
        
        // 顶部状态面板
        topPanel = (RelativeLayout)findViewById(R.id.top_bar);
        // 底部温度调节面板
        bottomPanel = (RelativeLayout)findViewById(R.id.bottom_bar);
        // 底部模式选择面板
        modePanel = (LinearLayout)findViewById(R.id.menu_bar);
        
        optionButton1 = (ImageButton)findViewById(R.id.menu_option_auto_btn);
        optionButton2 = (ImageButton)findViewById(R.id.menu_option_4_btn);
        optionButton3 = (ImageButton)findViewById(R.id.menu_option_cool_btn);
        optionButton4 = (ImageButton)findViewById(R.id.menu_option_heat_btn);
        panelToggleButton = (ImageButton)findViewById(R.id.menu_expand_btn);
        
        backButton.setOnClickListener(this);
        
        // 功能选择按钮
        optionButton1.setOnClickListener(this);
        optionButton2.setOnClickListener(this);
        optionButton3.setOnClickListener(this);
        optionButton4.setOnClickListener(this);
        
        panelToggleButton.setOnClickListener(this);
        panelToggleButton.setBackgroundResource(R.drawable.icon_down);

        View tempBar = findViewById(R.id.inc_temperature);
        temperatureBar = (SeekBar) tempBar.findViewById(R.id.sb_bar);
        // Starting progress 60 gives 25 ℃ on first display.
        temperatureBar.setProgress(60);
        currentTempText = (TextView)tempBar.findViewById(R.id.current_temperature_tv);
        // Multiplies before dividing so integer division keeps precision: 16 + 15 × 60 / 100 = 16
        // + 900 / 100 = 25. Dividing first would give 60 / 100 = 0 and show 16.
        int cTemperature = minTemp + (maxTemp-minTemp) * temperatureBar.getProgress() / 100;
        currentTempText.setText(cTemperature + "℃");
        minTempText = (TextView)tempBar.findViewById(R.id.min_temperature_tv);
        minTempText.setText(minTemp + "℃");
        maxTempText = (TextView)tempBar.findViewById(R.id.max_temperature_tv);
        maxTempText.setText(maxTemp + "℃");
        // The listener is given this activity; the label above is computed only once here.
        temperatureBar.setOnSeekBarChangeListener(new TemperatureChangeListener(this));
    }

    @Override
    public void onClick(View v) {
        if(v.equals(optionButton1)){
            // A new popup is built on every click, anchored bottom-center with no offset.
            OptionPopup1 popup1 = new OptionPopup1(this,this);
            popup1.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            
        }else if(v.equals(optionButton2)){
            OptionPopup2 popup2 = new OptionPopup2(this,this);
            popup2.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            
        }else if(v.equals(optionButton3)){
            OptionPopup3 popup3 = new OptionPopup3(this,this);
            popup3.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            
        }else if(v.equals(optionButton4)){
            OptionPopup4  popup4= new OptionPopup4(this,this);
            popup4.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            
        }else if(v.equals(panelToggleButton)){
            // 隐藏、显示操作面板
            if(panelsVisible){
                // INVISIBLE keeps the panels' layout space, so the toggle button does not move.
                topPanel.setVisibility(View.INVISIBLE);
                bottomPanel.setVisibility(View.INVISIBLE);
                modePanel.setVisibility(View.INVISIBLE);
                panelToggleButton.setBackgroundResource(R.drawable.icon_up);
            }else{
                topPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                modePanel.setVisibility(View.VISIBLE);
                panelToggleButton.setBackgroundResource(R.drawable.icon_down);
            }
            // Flipped after either branch, so the next click takes the other branch.
            panelsVisible = !panelsVisible;
            
        }else if(v.equals(backButton)){
        	// 返回按钮
        	AnalyticsAgent.onEventEnd(this, "tryout_stay");
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The on-screen back button calls finish directly rather than onBackPressed, so each way
        // out ends the event once.
        AnalyticsAgent.onEventEnd(this, "tryout_stay");
        super.onBackPressed();
    }
    
}
