/*
 * Base class for the drawer panels of the home screen. It holds the root view, the drawer layout,
 * the owning fragment and its activity, and the navigation data the counts come from. It offers
 * view lookups, null-safe wrappers to open and close the drawer, toasts, and storage of serialized
 * objects per logged-in user. One static lock serialises every save and load across all instances.
 */
package com.jd.smart.home;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.model.home.Navigation;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.JsonParser;
import com.jd.smart.utils.PreferenceUtil;

import java.io.Serializable;

public abstract class DrawerBase {

    protected final String tag = getClass().getSimpleName();

    protected Navigation navigation;
    protected FragmentActivity activity;
    protected JDBaseFragment fragment;
    protected View rootView;
    protected DrawerLayout drawerLayout;

    private static final Object lock = new Object();

    /**
     * Both arguments may be null. Without a view, drawerLayout stays null and the drawer methods
     * do nothing. The activity is taken once here, so the fragment must already be attached when
     * this runs.
     */
    public DrawerBase(View v, JDBaseFragment f) {
        if (v != null) {
            rootView = v;
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        if (f != null) {
            fragment = f;
            activity = f.getActivity();
        }
    }

    /**
     * Returns 0 until setNavigation has supplied data.
     */
    public int getDeviceCount() {
        return navigation == null ? 0 : navigation.getDevice_cnt();
    }

    protected final <V> V findViewById(int id) {
        return findViewById(null, id);
    }

    protected final <V> V findViewById(View v, int id) {
        @SuppressWarnings("unchecked")
        V result = v != null ? (V) v.findViewById(id) : rootView != null ? (V) rootView.findViewById(id) : null;
        return result;
    }

    public void setNavigation(Navigation navigation) {
        this.navigation = navigation;
    }

    /**
     * The storage key is the encrypted form of the name joined with the user's pin, so each user
     * has a separate stored copy. loadSerializable builds the same key, so a save and a load with
     * the same name pair up.
     */
    protected void saveSerializable(Serializable data, String name) {
        // The lock is static, so a save and a load from any two drawer instances never overlap.
        synchronized (lock) {
            String userPin = PreferenceUtil.getValue(activity, "pref_user", "pin", "");
            JsonParser.saveObject(activity, data, AesKeyUtil.encrypt(name + userPin));
        }
    }

    protected void showToast(String s) {
        if (!TextUtils.isEmpty(s)) {
            Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
        }
    }

    public int getSceneCount() {
        return navigation == null ? 0 : navigation.getScene_cnt();
    }

    protected Serializable loadSerializable(String name) {
        synchronized (lock) {
            String userPin = PreferenceUtil.getValue(activity, "pref_user", "pin", "");
            return (Serializable) JsonParser.loadObject(activity, AesKeyUtil.encrypt(name + userPin));
        }
    }

    /**
     * Reports false when there is no drawer layout.
     */
    public boolean isDrawerOpen(int gravity) {
        return drawerLayout != null ? drawerLayout.isDrawerOpen(gravity) : false;
    }

    public void openDrawer(int gravity) {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(gravity);
        }
    }

    protected boolean isLoggedIn() {
        return JDApplication.getInstance().hasLoginInfo(activity);
    }

    public void closeDrawer(int gravity) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(gravity);
        }
    }

    /**
     * START is the left edge in left-to-right layouts and the right edge in right-to-left ones.
     */
    public boolean isLeftDrawerOpen() {
        return isDrawerOpen(Gravity.START);
    }

    public void openLeftDrawer() {
        openDrawer(Gravity.START);
    }

    public void closeLeftDrawer() {
        closeDrawer(Gravity.START);
    }

}
