package com.jd.smart.activity.experience;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jd.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The try-out light is simulated locally: its switch turns it on and off with no device. */
@RunWith(RobolectricTestRunner.class)
public class TryOutLightTest {

    @Test
    public void switchTurnsTheLightOnAndOff() {
        ExperienceMainUI.soundOn = false;
        LightUI light = Robolectric.buildActivity(LightUI.class).setup().get();
        TextView action = (TextView) light.findViewById(R.id.lu_time_content);
        assertEquals("开启", action.getText().toString());

        light.findViewById(R.id.lu_switch).performClick();
        assertEquals("关灯", action.getText().toString());
        assertEquals(View.GONE, light.findViewById(R.id.lu_masking).getVisibility());

        light.findViewById(R.id.lu_switch).performClick();
        assertEquals(View.VISIBLE, light.findViewById(R.id.lu_masking).getVisibility());
        assertEquals(5, ExperienceMainUI.lightBrightness);
    }

    @Test
    public void releasedBarsSnapToTheUpperLevelFromThreeQuarters() {
        LightUI light = Robolectric.buildActivity(LightUI.class).setup().get();
        SeekBar brightness = (SeekBar) light.findViewById(R.id.lu_light);
        brightness.setProgress(75);
        light.onStopTrackingTouch(brightness);
        assertEquals(100, brightness.getProgress());
        assertEquals(70, ExperienceMainUI.lightBrightness);

        CurtainUI curtain = Robolectric.buildActivity(CurtainUI.class).setup().get();
        SeekBar opening = (SeekBar) curtain.findViewById(R.id.cu_ct);
        opening.setProgress(75);
        curtain.onStopTrackingTouch(opening);
        assertEquals(100, opening.getProgress());
        assertEquals("100", ((TextView) curtain.findViewById(R.id.cu_number)).getText().toString());
    }
}
