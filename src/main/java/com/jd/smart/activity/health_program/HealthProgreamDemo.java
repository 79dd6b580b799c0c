/*
 * Reuses the health_program layout to show a header picture and a list of full-width images for a
 * code from the "data" extra. buildIcons returns the list of drawable ids given to
 * DemoIconAdapter. The adapter draws each id as an image scaled to the screen width, keeping its
 * aspect ratio. Codes "03" and "04" also set a fixed title and prompt. Tapping any row shows the
 * same toast.
 */
package com.jd.smart.activity.health_program;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class HealthProgreamDemo extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LoadMoreListView listView;
    private DemoIconAdapter adapter;
    /**
     * Category code from the "data" extra. It stays null when the intent has no extras.
     */
    private String data;
    private TypedValue typedValue = new TypedValue();
    private View headerView;
    private ImageView headerPicture;
    private TextView subPromptView;
    private TextView titleView;

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (LoadMoreListView) findViewById(R.id.health_detail_listView);
        adapter = new DemoIconAdapter(this);
        // subPromptView is looked up in the activity layout here. HealthProgramActivity instead
        // finds it inside the header view.
        subPromptView = (TextView) findViewById(R.id.program_sub_prompt);
        initHeaderView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Called after listView is found and before setAdapter. The inflated header holds
     * headerPicture.
     */
    private void initHeaderView() {
        headerView = getLayoutInflater().inflate(R.layout.view_header_placeholder, listView, false);
        headerPicture = (ImageView) headerView.findViewById(R.id.header_picture);
        listView.addHeaderView(headerView);
    }

    /**
     * Returns a new ArrayList of drawable resource ids on each call. code must be non-null because
     * equals is called on it.
     */
    public List<Integer> buildIcons(String code) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (code.equals("03")) {
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_program);
        initViews();
        // Header picture is bg2 for "03" and bg1 for any other code.
        if (getIntent().getExtras() != null) {
            data = getIntent().getExtras().getString("data");
            if (data.equals("03")) {
                headerPicture.setImageResource(R.drawable.bg2);
            } else {
                headerPicture.setImageResource(R.drawable.bg1);
            }
            buildIcons(data);
        }
        // Only "03" and "04" set a title and prompt. Other non-null codes keep the layout's text,
        // but the adapter still gets the buildIcons(data) list.
        if (data != null) {
            if (data.equals("03")) {
                titleView.setText("健康咨询");
                subPromptView.setText("身体不适问春雨，春雨合作专区");
            } else if (data.equals("04")) {
                titleView.setText("更多健康服务");
                subPromptView.setText("健康评估、生鲜食材、线下体验");
            }
            adapter.setList(buildIcons(data));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Every tapped position shows the same toast and does nothing else.
        Toast.makeText(this, "该版暂不支持,敬请期待哦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, finishWithAnimation runs first, and the event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter whose items are drawable resource ids. It inflates a new demo_item row on every call
     * and sizes the image to fill the screen width at the drawable's aspect ratio.
     */
    class DemoIconAdapter extends ModelListAdapter<Integer> {

        private Context context;

        public DemoIconAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            convertView = View.inflate(context, R.layout.demo_item, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.demo_iv);
            Drawable imageDrawable = getResources().getDrawable(getList().get(position));
            int screenWidth = ScreenUtils.getScreenWidth();
            // Height is intrinsic height ÷ intrinsic width × screen width. A 750×300 drawable on a
            // 1080-pixel screen gives 300/750×1080 = 432. The 1.0f forces float math, since
            // integer 300/750 would be 0.
            int scaleHeight = (int) (1.0f * imageDrawable.getIntrinsicHeight() / imageDrawable.getIntrinsicWidth() * screenWidth);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaleHeight);

            imageView.setLayoutParams(layoutParams);
            // Set as the background, so the drawable stretches to fill the computed box.
            imageView.setBackgroundDrawable(imageDrawable);
            return convertView;
        }
    }

}
