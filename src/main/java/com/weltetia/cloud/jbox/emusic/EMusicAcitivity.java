/*
 * A screen listing purchased music. onCreate sets up the title bar, hiding the unused icons and
 * turning title_btn into a refresh button, then calls loadMusics. On every call, loadMusics hides
 * the empty indicators, builds a new EMusicAdapter and starts its first load. Results come back
 * through the adapter: its listener shows the empty text and a link when the list is empty, and
 * its error callback shows the public emptyView. Tapping a row calls EMusicUtils.startLeMusic with
 * the entity and 2; the empty-state link calls it with no entity and 1.
 */
package com.weltetia.cloud.jbox.emusic;

import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

import java.util.ArrayList;

public class EMusicAcitivity extends JDBaseActivity implements View.OnClickListener {

    private LinearLayout leftButton;// 取消按钮
    private LinearLayout uploadImage;
    private ImageView serImage;
    private LinearLayout settingImage;
    private ImageView mSpinnerIcon;
    private ListView listView;
    private Button mSelectAll;
    private EMusicAdapter adapter;
    /**
     * The number of rows per page passed to the adapter in loadMusics.
     */
    public static final int EMUSIC_PAGE_SIZE = 10;

    /**
     * Public so that EMusicAdapter.onLoadNextDataError can show it when the first page fails.
     */
    public LinearLayout emptyView;

    private AdapterView.OnItemClickListener boughtmusicListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
            // The entity comes from the list's attached adapter; a null entity, which getItem
            // returns for positions outside the list, is ignored.
            Adapter adapter = parent.getAdapter();
            EMusicEntity entity = (EMusicEntity) adapter.getItem(position);
            if (null == entity) {
                return;
            }
            new EMusicUtils().startLeMusic(EMusicAcitivity.this, entity, 2);
        }
    };

    /**
     * 获取已购列表
     */
    private void loadMusics() {
        // Both empty indicators are hidden before reloading, so an empty state from the previous
        // load does not remain once rows arrive.
        emptyView.setVisibility(View.GONE);
        findViewById(R.id.tv_empty).setVisibility(View.GONE);
        JSONObjectProxy eMusicIn = new JSONObjectProxy();
        // Each call replaces the adapter, so a refresh starts from page one with a new list; the
        // request input is an empty JSONObjectProxy.
        adapter = new EMusicAdapter(EMusicAcitivity.this, listView, EMUSIC_PAGE_SIZE, "https://gateway.example" + CommonConstant.URI_EMUSIC_GET, eMusicIn);
        adapter.setListStateListener(new EMusicAdapter.ListStateListener() {

            @Override
            public void onState(ArrayList<EMusicEntity> list) {
                // Only the empty state is handled; loadMusics hides the empty text before each
                // load, so a refresh that brings rows shows them without it.
                if (list == null || list.size() <= 0) {
                    findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_start_buy_emusic).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new EMusicUtils().startLeMusic(EMusicAcitivity.this, null, 1);

                        }
                    });
                }
            }
        });
        listView.setOnItemClickListener(boughtmusicListener);

        // The adapter's firstLoadData clears its list before delegating to SimplePageAdapter.
        adapter.firstLoadData();
    }

    @Override
    public void onClick(View v) {
        // title_btn is the refresh button set up in onCreate, so a tap reloads from the first
        // page.
        switch (v.getId()) {
            case R.id.title_btn: {
                loadMusics();
                break;
            }
            case R.id.back_left: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emusic);
        leftButton = (LinearLayout) findViewById(R.id.back_left);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.my_emusic);
        leftButton.setOnClickListener(this);
        uploadImage = (LinearLayout) findViewById(R.id.right_upload);
        serImage = (ImageView) findViewById(R.id.right_trans);
        settingImage = (LinearLayout) findViewById(R.id.right_setting);
        mSpinnerIcon = (ImageView) findViewById(R.id.spinner);
        emptyView = (LinearLayout) findViewById(R.id.music_empty);
        // These title-bar controls are not used on this screen, and INVISIBLE keeps their space in
        // the layout.
        uploadImage.setVisibility(View.INVISIBLE);
        serImage.setVisibility(View.INVISIBLE);
        settingImage.setVisibility(View.INVISIBLE);
        mSpinnerIcon.setVisibility(View.INVISIBLE);

        listView = (ListView) findViewById(R.id.list);

        mSelectAll = (Button) findViewById(R.id.title_btn);
        mSelectAll.setText(R.string.menu_refresh);
        mSelectAll.setVisibility(View.VISIBLE);
        mSelectAll.setOnClickListener(this);

        loadMusics();
    }

}
