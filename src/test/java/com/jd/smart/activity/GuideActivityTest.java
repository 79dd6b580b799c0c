package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * First start: splash, the guide's four pages, then the main screen; a later start goes from
 * the splash straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** No start-screen picture: each splash shows the default one for 2 s. */
    @BeforeClass
    public static void startBackend() {
        JSONArray links = BackendServer.start().store().list("loading_links");
        synchronized (BackendServer.start().store()) {
            while (links.length() > 0) {
                links.remove(0);
            }
        }
    }

    static Intent splashToNext() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        return next;
    }

    @Test
    public void firstStartShowsGuideThenMainScreenLaterStartGoesStraightToMain() {
        Intent next = splashToNext();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(true, guide.findViewById(R.id.rb1).isSelected());
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, guide.findViewById(R.id.rb4).isSelected());
        assertEquals(false, guide.findViewById(R.id.rb1).isSelected());
        guide.findViewById(R.id.btn_go).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(true, guide.isFinishing());

        next = splashToNext();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
    }
}
