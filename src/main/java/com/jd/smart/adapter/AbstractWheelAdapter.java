package com.jd.smart.adapter;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器，每项显示为 toString()。
 */
public class AbstractWheelAdapter<T> extends BaseWheelAdapter {
    protected T[] items;

    public AbstractWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItem(int index) {
        if (items != null && index >= 0 && index < items.length) {
            T item = items[index];
            return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
        }
        return null;
    }
}
