package com.jd.mobiledd.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.adapter.ImageSelectViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The preview of the pictures chosen in the gallery, one page each, at full size. The mark takes
 * a picture out of the choice or puts it back; back returns the choice to the gallery, send
 * returns it with "send" so the gallery sends it at once.
 */
public class ActivityImageSelect extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String IMAGE_SELECT_PATHS = "image_select_paths";

    /** A picture of the preview and whether it is still chosen. */
    public static class ImageState {
        public String path;
        public boolean selected = true;

        public ImageState(String path) {
            this.path = path;
        }
    }

    private final ArrayList<ImageState> images = new ArrayList<ImageState>();
    private HashMap<Integer, Object> selectedMap;
    private ViewPager viewPager;
    private ImageView selectView;
    private TextView titleView;
    private TextView sendButton;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_activity_image_select);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(IMAGE_SELECT_PATHS);
        if (paths != null) {
            for (String path : paths) {
                images.add(new ImageState(path));
            }
        }
        selectedMap = (HashMap<Integer, Object>) getIntent().getSerializableExtra("map");
        if (selectedMap == null) {
            selectedMap = new HashMap<Integer, Object>();
        }

        titleView = (TextView) findViewById(R.id.centerText);
        titleView.setVisibility(View.VISIBLE);
        ImageView back = (ImageView) findViewById(R.id.leftImage);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
        back.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.firstRightText);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
        selectView = (ImageView) findViewById(R.id.image_select);
        selectView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.select_viewpager);
        viewPager.setAdapter(new ImageSelectViewPagerAdapter(this, images));
        viewPager.addOnPageChangeListener(this);
        onPageSelected(0);
    }

    private ArrayList<String> chosenPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        for (ImageState state : images) {
            if (state.selected) {
                paths.add(state.path);
            }
        }
        return paths;
    }

    private void finishWithChoice(boolean send) {
        ArrayList<String> paths = chosenPaths();
        for (ImageState state : images) {
            if (!state.selected) {
                selectedMap.values().remove(state.path);
            }
        }
        Intent data = new Intent();
        data.putExtra(IMAGE_SELECT_PATHS, paths);
        data.putExtra("map", selectedMap);
        data.putExtra("send", send);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithChoice(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftImage) {
            finishWithChoice(false);
        } else if (id == R.id.firstRightText) {
            // nothing chosen any more: nothing to send
            if (chosenPaths().isEmpty()) {
                showMsg("请选择您要发送的图片");
                return;
            }
            finishWithChoice(true);
        } else if (id == R.id.image_select && !images.isEmpty()) {
            ImageState state = images.get(viewPager.getCurrentItem());
            state.selected = !state.selected;
            updateViews();
        }
    }

    private void updateViews() {
        if (images.isEmpty()) {
            return;
        }
        selectView.setSelected(images.get(viewPager.getCurrentItem()).selected);
        int count = chosenPaths().size();
        sendButton.setEnabled(count > 0);
        sendButton.setText(count > 0 ? getString(R.string.jd_gallery_confirm_button_with_count, count)
                : getString(R.string.jd_gallery_confirm_button));
    }

    @Override
    public void onPageSelected(int position) {
        titleView.setText((images.isEmpty() ? 0 : position + 1) + "/" + images.size());
        updateViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
