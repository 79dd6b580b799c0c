package com.jd.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.stub.BackendServer;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app the way its host does, with Robolectric as the host: JDApplication is created
 * from the manifest, the manifest's launcher Activity is started, and every Activity the app
 * starts next is started in turn (the splash, on a first start the guide, where the runner
 * swipes to the last page and taps its button as a user would) until the main screen shows.
 * It prints the visible texts of each screen and writes the main screen to
 * target/main-screen.png. The backend stand-in (stubs/server) answers the app's calls.
 * <p>
 * Run with: mvn -B test -Dtest=StartRunner (surefire's default includes leave it out of the
 * normal test run, and it skips itself unless selected with -Dtest=StartRunner or -Dstart=true).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    static final String MAIN_SCREEN = "com.jd.smart.activity.MainFragmentActivity";
    static final String GUIDE = "com.jd.smart.activity.GuideActivity";

    @BeforeClass
    public static void startBackend() {
        Assume.assumeTrue("the start runner runs when asked for (-Dtest=StartRunner or -Dstart=true)",
                Boolean.getBoolean("start") || String.valueOf(System.getProperty("test")).contains("StartRunner"));
        BackendServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new AssertionError("the manifest declares no launcher Activity");
        }
        launcher.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        launcher.setPackage(null);
        Activity current = launch(launcher);

        long deadline = System.currentTimeMillis() + 120000;
        int quietRounds = 0;
        Activity printed = null;
        while (System.currentTimeMillis() < deadline) {
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (current != printed) {
                    printScreen(current);
                }
                current = launch(next);
                quietRounds = 0;
                continue;
            }
            quietRounds++;
            if (MAIN_SCREEN.equals(current.getClass().getName()) && quietRounds >= 6) {
                break;
            }
            if (GUIDE.equals(current.getClass().getName()) && quietRounds == 6) {
                printScreen(current);
                printed = current;
                finishGuide(current);
            }
        }
        printScreen(current);
        if (!MAIN_SCREEN.equals(current.getClass().getName())) {
            throw new AssertionError("the app did not reach the main screen; it stays on " + current.getClass().getName());
        }
        File png = new File("target", "main-screen.png");
        writePng(current, png);
        System.out.println("main screen written to " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("-> " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets posted work, timers and the stand-in's answers run: half a second of app time. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** As a user does on the guide: swipe to its last page and tap that page's button. */
    private static void finishGuide(Activity guide) throws Exception {
        View root = guide.getWindow().getDecorView();
        ViewPager pager = (ViewPager) find(root, ViewPager.class);
        if (pager != null && pager.getAdapter() != null) {
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            settle();
        }
        int id = guide.getResources().getIdentifier("btn_go", "id", guide.getPackageName());
        View go = id == 0 ? null : root.findViewById(id);
        System.out.println("guide: tap " + (go == null ? "(no btn_go)" : "btn_go"));
        if (go != null) {
            go.performClick();
        }
    }

    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printScreen(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
