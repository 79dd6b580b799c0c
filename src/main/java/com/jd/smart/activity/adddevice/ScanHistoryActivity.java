/*
 * Lists products the user added before, fetched by a GET request with no parameters that
 * ScanHistoryHandler receives. The adapter and the activity share the scanHistories list. Tapping
 * an entry replays its stored info through QrCodeScanHandler, as if the code had just been
 * scanned, but only when a network is available.
 */
package com.jd.smart.activity.adddevice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.adapter.ScanHistoryAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.model.dev.ScanHistory;
import com.jd.smart.utils.NetworkUtils;

import java.util.ArrayList;

public class ScanHistoryActivity extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ScanHistoryAdapter adapter;
    ListView listView;
    LinearLayout scanHistoryLayout;
    /**
     * The same list instance is passed to the adapter, so updates must change its contents in
     * place rather than assign a new list.
     */
    ArrayList<ScanHistory> scanHistories = new ArrayList<>();

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("添加历史");
        findViewById(R.id.iv_left).setOnClickListener(this);
        this.listView = (ListView) findViewById(R.id.listView);
        this.scanHistoryLayout = (LinearLayout) findViewById(R.id.ll_scan_his);
        this.adapter = new ScanHistoryAdapter(this, this.scanHistories);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    // Requests the list of previously added products
    private void loadScanHistory() {
        HttpUtils.get("https://gateway.example/c/service/getProductHistoryRecordList", (RequestParams2) null, new ScanHistoryHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_scanhistory);
        // The loading indicator is shown before the request starts; it is not hidden anywhere in
        // this class.
        showLoading(this.activity);
        initViews();
        loadScanHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the network is unavailable, only a toast is shown and the entry is not handled.
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, "网络未连接", Toast.LENGTH_SHORT).show();
        } else {
            // The entry's info string goes through the same handling as a fresh QR scan result.
            new QrCodeScanHandler(this, null, null).handleScanResult(this.adapter.getItem(position).info);
        }
    }
}
