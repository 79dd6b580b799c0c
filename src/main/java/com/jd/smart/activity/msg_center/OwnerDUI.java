/*
 * Fills a vertical staggered grid with the text of the numbers 0 to 99, one plain TextView per
 * cell, through the inner GridAdapter. GridAdapter reads the activity's items list. It routes each
 * RecyclerView callback through a typed helper: onCreateViewHolder calls createHolder and
 * onBindViewHolder calls bindHolder.
 */
package com.jd.smart.activity.msg_center;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

import java.util.ArrayList;
import java.util.List;

public class OwnerDUI extends JDBaseActivity {
    RecyclerView recyclerView;
    GridAdapter adapter;
    List<String> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owne_d_ui);
        recyclerView = (RecyclerView)findViewById(R.id.btnEntry);
        adapter = new GridAdapter();
        // The layout has 100 spans in a vertical direction, so the 100 items fill one row with one
        // item per column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(100, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Items become the strings "0" through "99", and getItemCount reads this same list.
        for(int i =0; i<100; i++) {
          items.add(i+"");
        }
    }

    class GridAdapter extends RecyclerView.Adapter {

        public TextHolder createHolder(ViewGroup viewGroup, int viewType) {
            TextView textView = new TextView(viewGroup.getContext());
            return new TextHolder(textView);
        }

        public void bindHolder(TextHolder holder, int position) {
            holder.textView.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because every holder this adapter gets back was made by createHolder.
            bindHolder((TextHolder)viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        class TextHolder extends RecyclerView.ViewHolder {
            TextView textView;
            public TextHolder(View itemView) {
                super(itemView);
                textView = (TextView)itemView;
            }
        }
    }
}
