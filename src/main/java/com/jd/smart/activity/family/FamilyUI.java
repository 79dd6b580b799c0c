package com.jd.smart.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.FamilyModel;

import org.apache.http.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's family: the user first, then the members kept on the backend. A member opens its
 * edit page; the add button opens an empty one.
 */
public class FamilyUI extends JDBaseActivity implements View.OnClickListener {

    static final String FAMILY_LIST_URL = "https://api.example/h/service/getFamilyList";

    List<FamilyModel> familyList = new ArrayList<FamilyModel>();
    FamilyAdapter familyAdapter;
    ListView familyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_ui);
        familyListView = (ListView) findViewById(R.id.family_list);
        findViewById(R.id.family_back).setOnClickListener(this);
        findViewById(R.id.family_add).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the members are loaded again after an edit page closes
        familyList.clear();
        if (familyAdapter != null) {
            familyAdapter.notifyDataSetChanged();
        }
        HttpUtils.post(ApiUrls.getUserDetailUrl, (StringEntity) null, new FamilyMeHandler(this));
    }

    /** Loads the members; FamilyMeHandler calls it once the user's own entry is known. */
    void loadFamilyList() {
        HttpUtils.post(FAMILY_LIST_URL, (StringEntity) null, new FamilyListHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_back:
                finish();
                break;
            case R.id.family_add:
                startPage(new Intent(this, MsgEditUI.class));
                break;
            default:
                break;
        }
    }

    class FamilyAdapter extends BaseAdapter {
        final FamilyUI familyUi;

        FamilyAdapter(FamilyUI familyUi) {
            this.familyUi = familyUi;
        }

        @Override
        public int getCount() {
            return familyUi.familyList.size();
        }

        @Override
        public Object getItem(int position) {
            return familyUi.familyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(familyUi).inflate(R.layout.family_item, parent, false);
            }
            FamilyModel model = familyUi.familyList.get(position);
            ((TextView) convertView.findViewById(R.id.family_name)).setText(model.getName());
            ((TextView) convertView.findViewById(R.id.family_info)).setText(
                    ("1".equals(model.getSex()) ? "男" : "0".equals(model.getSex()) ? "女" : "")
                            + " " + model.getAge() + "岁 " + model.getHeight() + "cm " + model.getWeight() + "kg");
            convertView.setOnClickListener(new FamilyItemClickListener(this, position));
            return convertView;
        }
    }
}
