package com.jd.smart.adapter;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.adddevice.AddDeviceSupport;
import com.jd.smart.activity.adddevice.AppendDeviceActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.view.MyListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The add-device page's product categories (AppendDeviceActivity, reached from the main screen's
 * scan): a row shows the picture of its own category.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {
    @Rule
    public final TestRule host = AddDeviceSupport.host();

    @Test
    public void categoryWithoutPictureShowsNoOtherCategorysPicture() throws Exception {
        AppendDeviceActivity append = AddDeviceSupport.openFromHome();
        final MyListView categories = (MyListView) append.findViewById(R.id.lv_device_append);
        final int first = categories.getHeaderViewsCount();
        AddDeviceSupport.waitFor(() -> "智能家电".equals(name(categories, first)) && icon(categories, first) instanceof BitmapDrawable, 10);
        Bitmap picture = ((BitmapDrawable) icon(categories, first)).getBitmap();

        // the categories change, the first now without a picture, and the user pulls the list down
        BackendServer.start().store().put("device_categories", new JSONArray()
                .put(new JSONObject().put("cid", "6500").put("cname", "hsc无图分类")));
        try {
            View pull = append.findViewById(R.id.add_refreshScrollView);
            long now = SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 300, 0));
            AddDeviceSupport.waitFor(() -> "hsc无图分类".equals(name(categories, first)), 10);
        } finally {
            BackendServer.start().store().put("device_categories", null);
        }
        Drawable shown = icon(categories, first);
        assertFalse("the row shows the picture of the category it showed before",
                shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().sameAs(picture));
    }

    static String name(MyListView list, int row) {
        View v = list.getChildAt(row);
        return v == null ? null : ((TextView) v.findViewById(R.id.tv_dev_name)).getText().toString();
    }

    static Drawable icon(MyListView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(R.id.iv_dev_category)).getDrawable();
    }
}
