package com.jd.smart.activity.family;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.FamilyModel;

import java.util.HashMap;

/**
 * Creates a family member (sign 0) or edits or deletes one (sign 1, the member in "data"): its
 * role from the relation pages, name, sex, height, weight and age.
 */
public class MsgEditUI extends JDBaseActivity implements View.OnClickListener {

    static final String CREATE_URL = "https://api.example/h/service/createFamilyRole";
    static final String UPDATE_URL = "https://api.example/h/service/updateFamilyRole";
    static final String DELETE_URL = "https://api.example/h/service/deleteFamilyRole";
    /** The relation pages, role 1..7. */
    static final int[] ROLE_IMAGES = {R.drawable.role_grandma, R.drawable.role_daughter, R.drawable.role_mother,
            R.drawable.role_friend, R.drawable.role_father, R.drawable.role_son, R.drawable.role_grandpa};

    TextView roleNameText;
    Spinner sexSpinner;
    ArrayAdapter<String> sexAdapter;
    String sex = "0";
    int selectedRole = 1;
    boolean skipPageUpdate;
    boolean keepSexSelection;
    HashMap<Integer, String> customNames = new HashMap<Integer, String>();

    /** Height (cm), weight (kg) and age choices. */
    String[] firstOptions = range(50, 220);
    String[] secondOptions = range(5, 150);
    String[] thirdOptions = range(1, 100);
    String firstValue = "160";
    String secondValue = "55";
    String thirdValue = "30";
    int firstPosition;
    int secondPosition;
    int thirdPosition;
    ArrayAdapter<String> firstAdapter;
    ArrayAdapter<String> secondAdapter;
    ArrayAdapter<String> thirdAdapter;

    private FamilyModel member;
    private ViewPager relationPager;

    private static String[] range(int from, int to) {
        String[] values = new String[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(from + i);
        }
        return values;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_edit_ui);
        if (getIntent().getIntExtra("sign", 0) == 1) {
            member = (FamilyModel) getIntent().getSerializableExtra("data");
        }
        roleNameText = (TextView) findViewById(R.id.msg_role_name);
        roleNameText.setOnClickListener(this);
        findViewById(R.id.msg_back).setOnClickListener(this);
        findViewById(R.id.msg_save).setOnClickListener(this);
        View delete = findViewById(R.id.msg_delete);
        delete.setOnClickListener(this);
        delete.setVisibility(member == null ? View.GONE : View.VISIBLE);

        sexSpinner = (Spinner) findViewById(R.id.msg_sex);
        sexAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"女", "男"});
        sexSpinner.setAdapter(sexAdapter);
        sexSpinner.setOnItemSelectedListener(new SexSpinnerListener(this));
        firstAdapter = spinner(R.id.msg_height, firstOptions, new FirstSpinnerListener(this));
        secondAdapter = spinner(R.id.msg_weight, secondOptions, new SecondSpinnerListener(this));
        thirdAdapter = spinner(R.id.msg_age, thirdOptions, new ThirdSpinnerListener(this));

        relationPager = (ViewPager) findViewById(R.id.msg_relation_pager);
        relationPager.setAdapter(new RelationAdapter());
        relationPager.setOnPageChangeListener(new RelationPageListener(this));

        if (member != null) {
            showMember(member);
        } else {
            select(R.id.msg_height, firstOptions, firstValue);
            select(R.id.msg_weight, secondOptions, secondValue);
            select(R.id.msg_age, thirdOptions, thirdValue);
            roleNameText.setText("奶奶");
        }
    }

    private ArrayAdapter<String> spinner(int id, String[] options, android.widget.AdapterView.OnItemSelectedListener listener) {
        Spinner spinner = (Spinner) findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(listener);
        return adapter;
    }

    private void select(int id, String[] options, String value) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                ((Spinner) findViewById(id)).setSelection(i);
            }
        }
    }

    private void showMember(FamilyModel model) {
        int role = 1;
        try {
            role = Integer.parseInt(model.getPic_symbol());
        } catch (NumberFormatException e) {
            role = 1;
        }
        selectedRole = role;
        // the stored name and sex stay: the page is moved without the page's defaults
        skipPageUpdate = true;
        relationPager.setCurrentItem(role - 1, false);
        skipPageUpdate = false;
        roleNameText.setText(model.getName());
        // the member's name is its role's name: the role's page shows it again when turned back to
        customNames.put(role, model.getName());
        sex = model.getSex();
        sexSpinner.setSelection("1".equals(sex) ? 1 : 0);
        select(R.id.msg_height, firstOptions, model.getHeight());
        select(R.id.msg_weight, secondOptions, model.getWeight());
        select(R.id.msg_age, thirdOptions, model.getAge());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_back:
                finish();
                break;
            case R.id.msg_role_name:
                RoleNameDialog nameDialog = new RoleNameDialog(this, roleNameText.getText().toString());
                nameDialog.setCancelListener(new DismissClickListener(this, nameDialog));
                nameDialog.setConfirmListener(new SelectRelationClickListener(this, nameDialog));
                nameDialog.show();
                break;
            case R.id.msg_save:
                save();
                break;
            case R.id.msg_delete:
                FDialog dialog = new FDialog(this);
                dialog.message = "确定删除角色“" + roleNameText.getText() + "”吗？";
                dialog.setCancelListener(new CancelClickListener(this, dialog));
                dialog.setConfirmListener(new ConfirmClickListener(this, dialog));
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void save() {
        String name = roleNameText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入角色名称", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("sex", sex);
        params.put("height", firstValue);
        params.put("weight", secondValue);
        params.put("age", thirdValue);
        params.put("pic_symbol", String.valueOf(selectedRole));
        if (member == null) {
            HttpUtils.post(CREATE_URL, HttpUtils.buildParams(params), new CreateRoleHandler(this));
        } else {
            params.put("id", member.getId());
            HttpUtils.post(UPDATE_URL, HttpUtils.buildParams(params), new UpdateRoleHandler(this));
        }
    }

    /** The delete was confirmed in its dialog. */
    void onConfirmed() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", member.getId());
        HttpUtils.post(DELETE_URL, HttpUtils.buildParams(params), new DeleteRoleHandler(this));
    }

    private class RelationAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return ROLE_IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(MsgEditUI.this);
            image.setImageResource(ROLE_IMAGES[position]);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
