/*
 * Runs a multi-step flow whose screens are fragments swapped by tag inside one container.
 * switchFragment hides the fragment under the current tag, then shows or adds the target, all
 * through one lazily created transaction held in a field. The Trigger and Response picked along
 * the way are kept in two private preference files as Base64 text of their Java serialization.
 * They are wiped on create and when back leads to DeviceConnectActivity. fragmentManager must be
 * set before any switch, and a nonzero busyCount blocks the back key.
 */
package com.jd.smart.activity.device_connect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.fragment.device_linkage.StrikeLinkageFragment;
import com.jd.smart.fragment.device_linkage.SystemSettingFragment;
import com.jd.smart.model.device_connection.DCOptions;
import com.jd.smart.model.device_connection.Response;
import com.jd.smart.model.device_connection.Trigger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class AddDeviceActivity extends JDBaseFragmentActivty implements View.OnClickListener {
    /**
     * Assigned in onCreate; getFragmentTransaction and commitFragmentTransaction dereference it,
     * so neither can run before then.
     */
    public FragmentManager fragmentManager;
    /**
     * Pending transaction shared by showOrAddFragment and hideFragment; null means none is open,
     * and commitFragmentTransaction resets it to null after committing.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * Tag of the fragment now shown; null until the first switchFragment, which then skips the
     * hide step.
     */
    public String currentTag;
    public DCOptions dcOptions = null;
    /**
     * In this class it is read only by onKeyDown, where any nonzero value makes back do nothing.
     */
    public Integer busyCount = Integer.valueOf(0);
    /**
     * The value "main" from the intent makes back simply finish.
     */
    public String mainSource;
    /**
     * A non-empty value makes back return to DeviceConnectActivity, unless mainSource is "main".
     */
    public String dcSource;
    public boolean isFirstLaunch;
    public boolean isBackPressed;

    /**
     * Sets the title text and wires the cancel button, which finishes the activity through
     * onClick.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("添加设备互联");
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Shows a hidden fragment again or adds a new one. It only queues work on the pending
     * transaction; nothing takes effect until commitFragmentTransaction commits. An already visible fragment
     * is left alone.
     */
    protected void showOrAddFragment(int containerViewId, Fragment addFragment, String addTag) {
        if (addFragment != null) {
            if (addFragment.isHidden()) {
                getFragmentTransaction();
                fragmentTransaction.show(addFragment);
            } else if (!addFragment.isAdded()) {
                getFragmentTransaction();
                fragmentTransaction.add(containerViewId, addFragment, addTag);
            }
        }
    }

    /**
     * Queues a hide on the shared transaction unless the fragment is null or detached; like
     * showOrAddFragment it commits nothing itself.
     */
    protected void hideFragment(Fragment hiddenFragment) {
        if (hiddenFragment != null && !hiddenFragment.isDetached()) {
            getFragmentTransaction();
            fragmentTransaction.hide(hiddenFragment);
        }
    }

    /**
     * Each argument is stored only when non-null, so passing null for one keeps its earlier saved
     * value. Both objects go through Java serialization and then Base64, because preferences only
     * hold strings. commit() writes synchronously, so a later getSavedTrigger or getSavedResponse
     * reads the new value. An IOException is only logged and leaves the old value in place.
     */
    public void saveTriggerAndResponse(Trigger trigger, Response response) {
        if (trigger != null) {
            SharedPreferences sp = getSharedPreferences("trigger", MODE_PRIVATE);
            String triggerStr = "";
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(trigger);
                // Base64 output is plain ASCII, so building the String with the default charset
                // keeps the bytes intact.
                triggerStr = new String(Base64.encodeBase64(baos.toByteArray()));
                SharedPreferences.Editor triggerEditor = sp.edit();
                triggerEditor.putString("trigger_data", triggerStr);
                triggerEditor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (response != null) {
            SharedPreferences sp = getSharedPreferences("response", MODE_PRIVATE);
            String responseListStr = "";
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(response);
                responseListStr = new String(Base64.encodeBase64(baos.toByteArray()));
                SharedPreferences.Editor responseEditor = sp.edit();
                responseEditor.putString("response_data", responseListStr);
                responseEditor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while finishing or when tag is already current. Example: current "strike",
     * switch to "x": the strike fragment is hidden, "x" is shown or added, currentTag becomes "x",
     * and one transaction commits both. A fragment already registered under tag is reused and the
     * passed one is then ignored.
     */
    public void switchFragment(String tag, Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        if (!TextUtils.equals(currentTag, tag)) {
            if (currentTag != null) {
                hideFragment(findFragment(currentTag, null));
            }
            Fragment to = findFragment(tag, fragment);
            showOrAddFragment(R.id.add_device_container, to, tag);
            currentTag = tag;
            commitFragmentTransaction();
        }
    }

    /**
     * Returns the fragment registered under tag, else defaultFragment, which may be null;
     * hideFragment and showOrAddFragment both accept null.
     */
    public Fragment findFragment(String tag, Fragment defaultFragment) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null ? fragment : defaultFragment;
    }

    protected void commitFragmentTransaction() {
        // An empty transaction is not committed and stays in the field, so later show or hide
        // calls reuse it.
        if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
            // Unlike commit, this does not throw after the activity state is saved; the change can
            // then be lost if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction = null;
            // fragmentTransaction is cleared before this call, so the next getFragmentTransaction starts a
            // fresh transaction.
            fragmentManager.executePendingTransactions();
        }
    }

    protected FragmentTransaction getFragmentTransaction() {
        if (fragmentTransaction == null) {
            // The fade animations apply to every show, hide and add queued on this transaction.
            fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return fragmentTransaction;
    }

    /**
     * Reverses saveTriggerAndResponse: read the string, Base64-decode, deserialize. Returns null
     * when nothing is stored, when the class cannot be found or when the stream cannot be read;
     * each exception is only logged.
     */
    public Trigger getSavedTrigger() {
        SharedPreferences mSharedPrfs = getSharedPreferences("trigger", MODE_PRIVATE);
        String str = mSharedPrfs.getString("trigger_data", "");
        if (str == "") {
            return null;
        }
        byte[] base64Bytes = Base64.decodeBase64(str.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                return (Trigger) ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } catch (StreamCorruptedException e2) {
            e2.printStackTrace();
            return null;
        } catch (IOException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getSavedTrigger, but for the saved Response.
     */
    public Response getSavedResponse() {
        SharedPreferences mSharedPrfs = getSharedPreferences("response", MODE_PRIVATE);
        String str = mSharedPrfs.getString("response_data", "");
        if (str == "") {
            return null;
        }
        byte[] base64Bytes = Base64.decodeBase64(str.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                return (Response) ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } catch (StreamCorruptedException e2) {
            e2.printStackTrace();
            return null;
        } catch (IOException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Clears both preference files with synchronous commits, removing any stored Trigger and
     * Response.
     */
    public void clearSavedData() {
        SharedPreferences sp = getSharedPreferences("trigger", MODE_PRIVATE);
        sp.edit().clear().commit();
        sp = getSharedPreferences("response", MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made again (the phone turned), the flow starts anew as on any opening: the steps of the
        // earlier one are not brought back over it.
        super.onCreate(null);
        setContentView(R.layout.activity_add_device);
        if (getIntent().getExtras() != null) {
            this.dcOptions = (DCOptions) getIntent().getExtras().get("data");
        }
        if (getIntent().getExtras() != null) {
            this.mainSource = getIntent().getExtras().getString("main");
        }
        this.dcSource = getIntent().getStringExtra("dc");
        initViews();
        this.fragmentManager = getSupportFragmentManager();
        StrikeLinkageFragment strikeLinkageFragment = new StrikeLinkageFragment();
        // The flow always starts on the "strike" fragment. This must run after fragmentManager is
        // set, because getFragmentTransaction and commitFragmentTransaction use it.
        switchFragment("strike", strikeLinkageFragment);
        // Removes a Trigger and Response left by an earlier run of the flow.
        clearSavedData();
    }

    @Override
    protected void onDestroy() {
        // The static field is reset to null on destroy, whichever activity it held.
        if (SystemSettingFragment.addDeviceActivity != null) {
            SystemSettingFragment.addDeviceActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While busyCount is nonzero the back key is consumed and nothing else happens.
                if (this.busyCount.intValue() != 0) {
                    return true;
                }
                // Opened from "main": back only finishes and the saved data is kept.
                if (this.mainSource != null && this.mainSource.equals("main")) {
                    finish();
                    return true;
                } else if (this.busyCount.intValue() == 0 && !TextUtils.isEmpty(this.dcSource)) {
                    clearSavedData();
                    Intent intent = new Intent(this, DeviceConnectActivity.class);
                    startPageForward(intent);
                    finish();
                    return true;
                }
            // When neither branch returns, the case falls through to default and the base class
            // handles the key.
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
