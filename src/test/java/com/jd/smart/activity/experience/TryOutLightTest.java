package com.jd.smart.activity.experience;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
}
