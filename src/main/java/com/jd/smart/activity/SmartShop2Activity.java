/*
 * Hosts two shop pages, one for devices and one for services, in one container and swaps them by
 * hiding and showing. Both fragments are created in onCreate, but only the service page is added
 * at first. switchFragment hides the current page, then adds the target the first time or shows it
 * on later switches, so each page keeps its state between switches. Tab changes on the radio group
 * go to a listener that is given this activity.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.shop.MyShopActivity;
import com.jd.smart.fragment.shop.DeviceFragment;
import com.jd.smart.fragment.shop.ServiceFragment;

public class SmartShop2Activity extends JDBaseFragmentActivty implements View.OnClickListener
{
    /**
     * Public, so code outside this class can change the title and the right button.
     */
    public TextView titleView;
    public TextView rightView;
    private ImageView leftView;
    private RadioGroup radioGroup;
    private FragmentTransaction fragmentTransaction;

    Fragment deviceFragment;

    Fragment serviceFragment;

    public void switchFragment(Fragment fragment, Fragment target)
    {
        // Passing the same fragment twice does nothing; a null target that differs from fragment
        // throws at isAdded().
        if (fragment != target)
        {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            if (!target.isAdded())
            {
                // On the first switch to a page, it is added into fl_content beside the hidden
                // page, not in place of it.
                transaction.hide(fragment).add(R.id.fl_content, target).commit();
            }
            else
            {
                transaction.hide(fragment).show(target).commit();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, MyShopActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Made again (the phone turned), the pages are added anew below, not over the earlier ones;
        // the checked tab, restored with the views, shows its page.
        super.onCreate(null);
        setContentView(R.layout.activity_smart_shop2);
        leftView = (ImageView) findViewById(R.id.iv_left);
        leftView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        rightView.setOnClickListener(this);

        //region 商城
        deviceFragment = new DeviceFragment();
        serviceFragment = new ServiceFragment();
        //endregion

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        this.radioGroup.setOnCheckedChangeListener(new ShopTabCheckListener(this));

        this.fragmentTransaction = getSupportFragmentManager().beginTransaction();
        this.fragmentTransaction.add(R.id.fl_content, this.serviceFragment);
        this.fragmentTransaction.commit();
    }
}
