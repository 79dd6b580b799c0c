/*
 * Curtain demo screen that shows one of three positions and stores it in
 * ExperienceMainUI.deviceState as 0, 10 or 20. initViews draws the stored position on the image,
 * the number label and the seek bar. Releasing the bar snaps it to 0, 50 or 100 and writes the
 * matching state back.
 */
package com.jd.smart.activity.experience;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.FontLoader;

public class CurtainUI extends JDBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    private ImageView conditionImage;
    private TextView numberText;
    private SeekBar ctSeekBar;
    private ImageView backButton;

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.cu_back);
        backButton.setOnClickListener(this);
        conditionImage = (ImageView)findViewById(R.id.cu_condition);
        numberText = (TextView)findViewById(R.id.cu_number);
        numberText.setTypeface(FontLoader.loadFont(this,0));
        ctSeekBar = (SeekBar)findViewById(R.id.cu_ct);
        ctSeekBar.setOnSeekBarChangeListener(this);

        // Each stored state maps to one bar position: 0 to 0, 10 to 50, 20 to 100. Any other
        // deviceState is shown as half open, and deviceState itself is left unchanged.
        switch(ExperienceMainUI.deviceState){
            case 0:
                conditionImage.setImageResource(R.drawable.close);
                numberText.setText("0");
                ctSeekBar.setProgress(0);
                break;
            case 10:
                conditionImage.setImageResource(R.drawable.half_open);
                numberText.setText("50");
                ctSeekBar.setProgress(50);
                break;
            case 20:
                conditionImage.setImageResource(R.drawable.open);
                numberText.setText("100");
                ctSeekBar.setProgress(100);
                break;
            default:
                ctSeekBar.setProgress(50);
                conditionImage.setImageResource(R.drawable.half_open);
                numberText.setText("50");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.cu_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.curtain_ui);
        initViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**松手后吸附到0、50或100*/
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snap ranges: below 25 goes to 0, 25 to 74 goes to 50, and 75 to 100 goes to 100. A value
        // of exactly 25 fails the first test and the first two parts of the second, then matches
        // progress < 75 and snaps to 50. For example, 60 goes to 50 and 80 goes to 100.
        if(seekBar.getProgress() == 0 || seekBar.getProgress() < 25){
            // setProgress is skipped when the bar already sits on the snap point.
            if(seekBar.getProgress() != 0){
                seekBar.setProgress(0);
            }
            ExperienceMainUI.deviceState = 0;
            conditionImage.setImageResource(R.drawable.close);
            numberText.setText("0");
        }else if((seekBar.getProgress() < 50 && seekBar.getProgress() > 25) || seekBar.getProgress() == 50 ||
                seekBar.getProgress() < 75){
            if(seekBar.getProgress() != 50){
                seekBar.setProgress(50);
            }
            ExperienceMainUI.deviceState = 10;
            conditionImage.setImageResource(R.drawable.half_open);
            numberText.setText("50");
        }else if((seekBar.getProgress() >= 75 && seekBar.getProgress() < 100 ) || seekBar.getProgress() == 100){
            if(seekBar.getProgress() != 100){
                seekBar.setProgress(100);
            }
            ExperienceMainUI.deviceState = 20;
            conditionImage.setImageResource(R.drawable.open);
            numberText.setText("100");
        }
    }
}
