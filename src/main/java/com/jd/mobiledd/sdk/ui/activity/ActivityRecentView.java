package com.jd.mobiledd.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;

import java.util.ArrayList;

/**
 * The product the user viewed before asking (the chat entry's product), to send it to the
 * waiter: the chosen product goes back to the chat as "mProductBody".
 */
public class ActivityRecentView extends BaseActivity {

    private final ArrayList<IepGetProduct.Body> products = new ArrayList<IepGetProduct.Body>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_recent_view);
        ((TextView) findViewById(R.id.jd_dongdong_sdk_lv_title)).setText("最近浏览");
        IpcTransferObject transfer = MessageSettings.getInstance().transferObject;
        ArrayList<String> names = new ArrayList<String>();
        if (transfer != null && transfer.unifiedEntry != null && transfer.unifiedEntry.pid != null) {
            IepGetProduct.Body product = new IepGetProduct.Body();
            product.pid = transfer.unifiedEntry.pid;
            product.name = transfer.unifiedEntry.pname;
            product.imgurl = transfer.unifiedEntry.purl;
            product.price2 = transfer.unifiedEntry.pprice;
            products.add(product);
            names.add(product.name == null ? product.pid : product.name);
        }
        findViewById(R.id.jd_dongdong_sdk_empty).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = (ListView) findViewById(R.id.jd_dongdong_sdk_recentview_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("mProductBody", products.get(position));
                setResult(-1, result);
                finish();
            }
        });
    }
}
