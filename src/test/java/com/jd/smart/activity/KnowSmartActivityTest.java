package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jd.smart.R;
import com.jd.smart.activity.adddevice.AppendDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The know-smart page for a visitor: it shows the introduction and leads to sign-in, then adding a device. */
@RunWith(RobolectricTestRunner.class)
public class KnowSmartActivityTest {

    @Test
    public void visitorSeesTheIntroductionAndIsLedToSignIn() {
        KnowSmartActivity page = Robolectric.buildActivity(KnowSmartActivity.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_konw);
        assertEquals("http://static.example/testsmartcloud/20160125_index.html", shadowOf(web).getLastLoadedUrl());

        View signIn = page.findViewById(R.id.rl_know_smart);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        signIn.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppendDeviceActivity.class.getName(), next.getStringExtra("activity_name"));
        assertTrue(page.isFinishing());
    }
}
