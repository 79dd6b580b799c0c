package com.jd.smart.activity.health_program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jd.smart.R;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Health programs: the health tab's sport entry opens the sport articles from the backend, its
 * food entry the food articles; a tap on one shows the article with its body; at the end of the
 * last page no further page is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthProgramActivityTest {

    @Test
    public void sportArticlesOpenFromTheHealthTab() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(app, MainFragmentActivity.class).putExtra("index", 1);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("health");
        tab.getView().findViewById(R.id.rel_sports_entry).performClick();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HealthProgramActivity.class.getName(), open.getComponent().getClassName());
        final HealthProgramActivity programs = Robolectric.buildActivity(HealthProgramActivity.class, open).setup().get();
        final ListView list = (ListView) programs.findViewById(R.id.health_detail_listView);
        // the header row comes first, then the articles
        assertTrue(HealthTestSupport.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
        assertTrue(HealthTestSupport.texts(programs),
                HealthTestSupport.waitFor(() -> HealthTestSupport.texts(programs).contains("每天走一万步"), 5000));

        // each scroll to the end brings the next page of 20: 20, 40, then the last 10
        for (final int shown : new int[] {40, 50}) {
            list.setSelection(list.getAdapter().getCount() - 1);
            assertTrue("no more articles after " + list.getAdapter().getCount(), HealthTestSupport.waitFor(
                    () -> list.getAdapter().getCount() - 1 == shown, 10000));
        }
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // the ninth article: the first title of the second round
        list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(HealthProgramDetailActivity.class.getName(), detail.getComponent().getClassName());
        final HealthProgramDetailActivity article = Robolectric.buildActivity(HealthProgramDetailActivity.class, detail).setup().get();
        assertTrue(HealthTestSupport.texts(article), HealthTestSupport.waitFor(() -> HealthTestSupport.texts(article).contains("每天走一万步 2")
                && HealthTestSupport.texts(article).contains("2016-01-09"), 10000));
        // its body below the title
        String body = shadowOf((WebView) article.findViewById(R.id.detail_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("一万步约合七八公里"));
        // the title marker under it takes no room from its text (a WebView, which Robolectric gives no height)
        assertTrue(article.findViewById(R.id.main_title_tag).getHeight() < 10);

        // the food entry lists the food articles, not the sport ones
        tab.getView().findViewById(R.id.rel_food_entry).performClick();
        final HealthProgramActivity food = Robolectric.buildActivity(HealthProgramActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(HealthTestSupport.texts(food), HealthTestSupport.waitFor(() -> HealthTestSupport.texts(food).contains("早餐吃什么"), 10000));
        assertFalse(HealthTestSupport.texts(food).contains("每天走一万步"));
    }

    /** Scrolled to the end of the last page, the sport articles ask the backend for no further page while they stay there. */
    @Test
    public void theEndOfTheLastPageAsksForNoMore() throws Exception {
        BackendServer.start();
        HealthTestSupport.healthTab().getView().findViewById(R.id.rel_sports_entry).performClick();
        final HealthProgramActivity programs = HealthTestSupport.next(HealthProgramActivity.class);
        final ListView list = (ListView) programs.findViewById(R.id.health_detail_listView);
        for (final int shown : new int[] {20, 40, 50}) {
            assertTrue(HealthTestSupport.waitFor(() -> list.getAdapter().getCount() - 1 == shown, 10000));
            list.setSelection(list.getAdapter().getCount() - 1);
        }
        // the fourth page comes empty: the list, left at its end, asks for no fifth
        assertFalse("a page asked after the last", HealthTestSupport.waitFor(() -> programs.page > 5, 3000));
    }

    /** An article opened from the sport articles shows its back button. */
    @Test
    public void anArticleShowsItsBackButton() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        HealthTestSupport.healthTab().getView().findViewById(R.id.rel_sports_entry).performClick();
        final HealthProgramActivity programs = HealthTestSupport.next(HealthProgramActivity.class);
        final ListView list = (ListView) programs.findViewById(R.id.health_detail_listView);
        assertTrue(HealthTestSupport.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        HealthProgramDetailActivity article = Robolectric.buildActivity(HealthProgramDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ImageView back = (ImageView) article.findViewById(R.id.detail_left);
        assertTrue(back.isShown() && back.getDrawable() != null);
    }
}
