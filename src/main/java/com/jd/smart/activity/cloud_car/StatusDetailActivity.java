/*
 * Shows the diagnostic entries of one CarNum record that CheckStatusActivity passes under the
 * status extra. onCreate reads the serializable record, takes its Diagnostic list and hands it to
 * the inner adapter. The adapter renders one row per entry and shows a header only above the first
 * row. Without extras the adapter gets an empty list.
 */
package com.jd.smart.activity.cloud_car;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.model.car.CarNum;
import com.jd.smart.model.car.Diagnostic;

import java.util.ArrayList;

public class StatusDetailActivity extends JDBaseActivity implements View.OnClickListener
{
    private CarNum carNum;

    private ListView listView;

    private DiagnosticAdapter adapter;

    private ArrayList<Diagnostic> diagnostics;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_detail);
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.check_car);
        // Empty default used when the intent carries no extras.
        diagnostics = new ArrayList<Diagnostic>();
        findViewById(R.id.iv_left).setOnClickListener(this);
        listView = (ListView)findViewById(R.id.lv_detail);
        adapter = new DiagnosticAdapter(this);
        listView.setAdapter(adapter);
        if (getIntent().getExtras() != null)
        {
            carNum = (CarNum)getIntent().getExtras().getSerializable("status");
            // Precondition: the extras must hold a CarNum under status whose getList() is an
            // ArrayList at runtime, otherwise this line throws.
            diagnostics = (ArrayList<Diagnostic>)carNum.getList();
        }
        adapter.setList(diagnostics);
        adapter.notifyDataSetChanged();
    }

    /**
     * Renders Diagnostic rows from ModelListAdapter's list and reuses inflated rows through a
     * ViewHolder tag.
     */
    private class DiagnosticAdapter extends ModelListAdapter<Diagnostic>
    {
        private LayoutInflater inflater;

        public DiagnosticAdapter(Context context)
        {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // New rows are inflated once and their child views cached in the tag. Recycled rows
            // reuse the cached holder, so no view lookups happen per bind.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.car_detail, null);
                holder = new ViewHolder();
                holder.layoutTitle = (LinearLayout)convertView.findViewById(R.id.title_layout);
                holder.typeNameView = (TextView)convertView.findViewById(R.id.tv_typename);
                holder.timestampView = (TextView)convertView.findViewById(R.id.tv_timestamp);
                holder.faultCodeView = (TextView)convertView.findViewById(R.id.tv_fault_code);
                holder.faultLevelView = (TextView)convertView.findViewById(R.id.tv_fault_level);
                holder.suggestionView = (TextView)convertView.findViewById(R.id.tv_suggestion);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            Diagnostic status = getModel(position);
            holder.typeNameView.setText(status.getType_name());
            holder.timestampView.setText(status.getRecord_timestamp());
            holder.faultCodeView.setText(status.getFault_code());
            holder.faultLevelView.setText(status.getFault_level());
            holder.suggestionView.setText(status.getSuggestion());
            // Visibility is set in both branches because rows are recycled. For example, a row
            // first drawn at position 0 with the header shown and reused at position 5 must hide
            // the header again.
            if (position == 0)
            {
                holder.layoutTitle.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.layoutTitle.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the six child views of one car_detail row.
         */
        private class ViewHolder
        {
            LinearLayout layoutTitle;

            TextView typeNameView;

            TextView timestampView;

            TextView faultCodeView;

            TextView faultLevelView;

            TextView suggestionView;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_left:
            {
                finish();
                break;
            }
        }

    }
}
