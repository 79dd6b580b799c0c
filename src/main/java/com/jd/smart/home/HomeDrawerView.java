/*
 * Drives the home screen's side drawer. It sizes the drawer and binds the user header, the device
 * and scene counters and two promotion rows. Each tapped row is routed to another screen, and an
 * analytics event is logged for it. Navigation data arrives through setNavigation, which passes it
 * to the base class and then rebinds the views. The constructor calls setNavigation with null, so
 * placeholders show before any data loads. The user name is re-read from preferences on every bind
 * and again in onStart. The mall and evaluate clicks read the inherited navigation to choose their
 * target address.
 */
package com.jd.smart.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.MyDeviceActivity;
import com.jd.smart.activity.OnlineServiceActivity;
import com.jd.smart.activity.OwnerCenterUI;
import com.jd.smart.activity.SmartShop2Activity;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.activity.SystemSettingActivity;
import com.jd.smart.activity.device_connect.DeviceConnectActivity;
import com.jd.smart.activity.scene.SceneListUI;
import com.jd.smart.model.home.Navigation;
import com.jd.smart.model.home.Promotion;
import com.jd.smart.utils.ImageOptionsUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.utils.StringChecker;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeDrawerView extends DrawerBase implements View.OnClickListener {
    private ImageView avatarView;
    private TextView usernameView;

    private TextView deviceCountView;
    private TextView sceneCountView;

    /**
     * Description and keyword taken from the first promotion, shown in the mall row.
     */
    private TextView mallDescView;
    private TextView mallKeywordView;

    /**
     * Description and keyword taken from the second promotion, shown in the evaluate row.
     */
    private TextView evaluateDescView;
    private TextView evaluateKeywordView;

    /**
     * bindViews must run first, because refreshUserName and setNavigation write into the views it
     * looks up. Passing null leaves the counters showing the placeholder string and the keyword
     * views hidden.
     */
    public HomeDrawerView(View rootView, JDBaseFragment fragment) {
        super(rootView, fragment);

        bindViews();

        refreshUserName();
        setNavigation((Navigation) null);
    }

    /**
     * With null navigation, the counters show the placeholder string, the keywords are hidden, and
     * the avatar is left as it was. Otherwise the avatar is loaded through ImageLoader and the
     * counts are written as decimal text. Promotion 0 fills the mall row and promotion 1 fills the
     * evaluate row.
     */
    private void bindNavigation(Navigation navigation) {
        if (navigation == null) {
            refreshUserName();
            mallKeywordView.setVisibility(View.GONE);
            evaluateKeywordView.setVisibility(View.GONE);
            deviceCountView.setText(activity.getString(R.string.nothing));
            sceneCountView.setText(activity.getString(R.string.nothing));
        } else {
            refreshUserName();

            ImageLoader.getInstance().displayImage(navigation.getUser_image_url(), avatarView,
                    ImageOptionsUtils.getDisplayOptions());

            deviceCountView.setText(String.valueOf(navigation.getDevice_cnt()));
            sceneCountView.setText(String.valueOf(navigation.getScene_cnt()));

            List<Promotion> promotions = navigation.getPromotions();
            // Both rows need data, so fewer than two promotions hides both keywords. For example,
            // a list of size 1 fails the check here, yet a mall click still uses that one
            // promotion's address.
            if (promotions == null || promotions.size() < 2) {
                mallKeywordView.setVisibility(View.GONE);
                evaluateKeywordView.setVisibility(View.GONE);
            } else {
                mallKeywordView.setVisibility(View.VISIBLE);
                evaluateKeywordView.setVisibility(View.VISIBLE);

                // A blank description keeps whatever text the view already had, while the keyword
                // is always overwritten.
                if (!StringChecker.isBlank(promotions.get(0).getDesc())) {
                    mallDescView.setText(promotions.get(0).getDesc());
                }
                mallKeywordView.setText(promotions.get(0).getKeyword());

                if (!StringChecker.isBlank(promotions.get(1).getDesc())) {
                    evaluateDescView.setText(promotions.get(1).getDesc());
                }
                evaluateKeywordView.setText(promotions.get(1).getKeyword());
            }
        }
    }

    private void bindViews() {
        View drawerView = (View) findViewById(R.id.drawer_view);
        ViewGroup.LayoutParams params = drawerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Multiplying before dividing keeps integer precision. For a 1080 px wide screen: 1080 * 7
        // = 7560, and 7560 / 10 = 756 px, so the drawer takes 70% of the width.
        params.width = ScreenUtils.getScreenWidth() * 7 / 10;
        drawerView.setLayoutParams(params);
        // The ARGB colour uses alpha 0x66 (102 of 255) over black, which dims the content behind
        // the open drawer.
        drawerLayout.setScrimColor(0x66000000);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        usernameView = (TextView) findViewById(R.id.tv_username);
        ((View) findViewById(R.id.layout_user)).setOnClickListener(this);

        deviceCountView = (TextView) findViewById(R.id.tv_device_count);
        ((View) findViewById(R.id.layout_device)).setOnClickListener(this);

        sceneCountView = (TextView) findViewById(R.id.tv_scene_count);
        ((View) findViewById(R.id.layout_scene)).setOnClickListener(this);

        ((View) findViewById(R.id.layout_ifttt)).setOnClickListener(this);

        mallDescView = (TextView) findViewById(R.id.tv_mall_desc);
        mallKeywordView = (TextView) findViewById(R.id.tv_mall_keyword);
        ((View) findViewById(R.id.layout_mall)).setOnClickListener(this);

        evaluateDescView = (TextView) findViewById(R.id.tv_evaluate_desc);
        evaluateKeywordView = (TextView) findViewById(R.id.tv_evaluate_keyword);
        ((View) findViewById(R.id.layout_evaluate)).setOnClickListener(this);

        ((View) findViewById(R.id.iv_online)).setOnClickListener(this);
        ((View) findViewById(R.id.iv_setting)).setOnClickListener(this);
    }

    /**
     * When logged in, the name comes from the "pref_user" preferences, with an empty default.
     * Otherwise the view shows the click-to-login prompt.
     */
    private void refreshUserName() {
        if (isLoggedIn()) {
            String userName = PreferenceUtil.getValue(activity, "pref_user", "user_name", "");
            usernameView.setText(userName);
        } else {
            usernameView.setText(activity.getString(R.string.click_login));
        }
    }

    @Override
    public void setNavigation(Navigation navigation) {
        super.setNavigation(navigation);

        bindNavigation(navigation);
    }

    /** The user may have signed in or out while another page was open. */
    public void onStart() {
        refreshUserName();
    }

    public void onDrawerClosed() {

    }

    @Override
    public void onClick(View view) {
        // Each handled case opens a screen and then logs its own analytics event. A view id with
        // no case does nothing.
        switch (view.getId()) {
            case R.id.layout_user: // user
                // The owner-centre screen receives the counter texts as they are currently shown,
                // which are the placeholder string if no navigation has been bound yet.
                if (isLoggedIn()) {
                    Intent intent = new Intent(activity, OwnerCenterUI.class);
                    intent.putExtra("device_count", deviceCountView.getText());
                    intent.putExtra("scene_count", sceneCountView.getText());//加入SceneCount数据

                    fragment.startActivityWithAnimation(activity, intent);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // The login screen receives the hosting activity's class name under
                    // "activity_name".
                    intent.putExtra("activity_name", activity.getClass().getName());
                    activity.startActivity(intent);
                }

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|18");
                break;

            case R.id.layout_device: // device
                fragment.startActivityIfLoggedIn(activity, MyDeviceActivity.class);

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|19");
                break;

            case R.id.layout_scene: // scene
                fragment.startActivityIfLoggedIn(activity, SceneListUI.class);

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|20");
                break;

            case R.id.layout_ifttt: // ifttt
                fragment.startActivityIfLoggedIn(activity, DeviceConnectActivity.class);

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|21");
                break;

            case R.id.layout_mall: // mall
                // The mall row uses the first promotion's address whenever the list is non-empty.
                // If that address is absent or blank, it opens the other shop activity without an
                // address.
                String buyUrl = null;
                if (navigation != null && navigation.getPromotions() != null
                        && !navigation.getPromotions().isEmpty()) {
                    buyUrl = navigation.getPromotions().get(0).getUrl();
                }
                if (!StringChecker.isBlank(buyUrl)) {
                    Intent intent = new Intent(activity, SmartShopActivity.class);
                    intent.putExtra("buy_url", buyUrl);
                    fragment.startPageForward(intent);
                } else {
                    fragment.startPageForward(new Intent(activity, SmartShop2Activity.class));
                }

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|22");
                break;

            case R.id.layout_evaluate: // evaluate
                // buyUrl is declared in the mall case, and all switch cases share one scope. It
                // must be assigned here before it is read, because the mall case may not have run.
                buyUrl = null;
                // The second promotion exists only when size is at least 2. With no usable
                // address, the fixed default page on the next line is used instead.
                if (navigation != null && navigation.getPromotions() != null
                        && navigation.getPromotions().size() >= 2) {
                    buyUrl = navigation.getPromotions().get(1).getUrl();
                }
                String infoUrl = StringChecker.isBlank(buyUrl) ? "http://trial.vendor.example/" : buyUrl;
                // This intent is declared at switch scope. The user case declares its intents
                // inside its if-blocks, so the names do not clash.
                Intent intent = new Intent(activity, SmartShopActivity.class);
                intent.putExtra("buy_url", infoUrl);
                fragment.startPageForward(intent);

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|23");
                break;

            case R.id.iv_online:
                fragment.startPageForward(new Intent(activity, OnlineServiceActivity.class));

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|24");
                break;

            case R.id.iv_setting:
                fragment.startPageForward(new Intent(activity, SystemSettingActivity.class));

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|25");
                break;
        }
    }
}
