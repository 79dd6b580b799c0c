package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Date;

/**
 * The user's orders to pick one from: id, price and time per row. A null item is the "loading
 * more" row at the end while the next page loads.
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ORDER = 0;
    private static final int TYPE_PROGRESS = 1;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final Activity activity;
    final ArrayList<IepOrderList.Body> data;
    private OnItemClickListener listener;

    public OrderAdapter(Activity activity, ArrayList<IepOrderList.Body> data) {
        this.activity = activity;
        this.data = data;
    }

    /** Starts from an empty list. */
    public void init() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public IepOrderList.Body getItem(int position) {
        return data.get(position);
    }

    public void addItem(IepOrderList.Body item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position) == null ? TYPE_PROGRESS : TYPE_ORDER;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_PROGRESS) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.jd_dongdong_sdk_progress_item, parent, false)) {
            };
        }
        return new OrderHolder(inflater.inflate(R.layout.jd_dongdong_sdk_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof OrderHolder)) {
            return;
        }
        IepOrderList.Body order = data.get(position);
        OrderHolder h = (OrderHolder) holder;
        h.id.setText(order.orderId);
        h.price.setText(order.orderPrice);
        h.time.setText(order.time > 0 ? DateUtils2.formatDate(new Date(order.time)) : "");
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, holder.getAdapterPosition());
                }
                return true;
            }
        });
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView id;
        final TextView price;
        final TextView time;

        OrderHolder(View view) {
            super(view);
            id = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_id);
            price = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_price);
            time = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_time);
        }
    }
}
