package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen: a tap on each tab switches to it and its page opens; extra "index" picks the
 * tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void eachTabSwitchesAndOpens() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertTrue(MainFragmentActivity.getInstance() == main);
        int count = main.tabBar.getChildCount();
        assertEquals(MainFragmentActivity.TABS.length, count);
        assertEquals("home", main.tabHost.getCurrentTabTag());
        for (int i = count - 1; i >= 0; i--) {
            main.tabBar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String tag = (String) MainFragmentActivity.TABS[i][0];
            assertEquals(tag, main.tabHost.getCurrentTabTag());
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull(tag + " has no page", page);
            assertEquals(MainFragmentActivity.TABS[i][2], page.getClass().getName());
            assertTrue(tag + " page not shown", page.isVisible() && page.getView() != null);
            assertTrue(main.tabBar.getChildAt(i).isSelected());
            // the page's title bar shows whole: nothing the window lays over the page (the status
            // bar's tint, this host having no status bar) reaches down into it
            int[] at = new int[2];
            page.getView().getLocationInWindow(at);
            ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
            for (int j = 0; j < decor.getChildCount(); j++) {
                View over = decor.getChildAt(j);
                assertTrue(tag + "'s title bar is covered", over.findViewById(R.id.realtabcontent) != null
                        || !over.isShown() || over.getBottom() <= at[1]);
            }
        }
    }

    @Test
    public void indexExtraSelectsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 3);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        assertEquals("jbox", main.tabHost.getCurrentTabTag());
    }

    /** The phone turned on the health tab: the screen made again shows it and its bar item is the one marked. */
    @Test
    public void aTurnedPhoneKeepsTheTabShownMarked() {
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        controller.get().tabBar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragmentActivity main = controller.recreate().get();
        assertEquals("health", main.tabHost.getCurrentTabTag());
        assertTrue(main.tabBar.getChildAt(1).isSelected());
        assertFalse(main.tabBar.getChildAt(0).isSelected());
    }
}
