/*
 * Generic list adapter base that leaves getView to subclasses and holds the data list, an
 * edit-mode flag, a stored view and a map of checked states by position. setList rebuilds the map
 * with every position unchecked, but only when check-box mode is already on. For the map to exist
 * and match the list, setIsCheckBox(true) must therefore be called before setList.
 */
package com.jd.smart.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ModelListAdapter<T> extends BaseAdapter {
    private List<T> modelList;
    private View view;
    private boolean isCheckBox;
    private boolean editModel = false;
    private Map<Integer, Boolean> map;

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so the list view never asks for items of a null
        // list.
        return modelList != null && modelList.size() > 0 ? modelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView,
                                 ViewGroup parent);

    public boolean isCheckBox() {
        return isCheckBox;
    }

    public void setIsCheckBox(boolean isCheckBox) {
        this.isCheckBox = isCheckBox;
    }

    public List<T> getList() {
        return modelList;
    }

    public void setList(List<T> modelList) {
        this.modelList = modelList;
        // With check-box mode off, the previous map, or null, is kept as it was even though the
        // list changed.
        if (isCheckBox()) {
            if (modelList != null) {
                // Keys are the list positions 0 to size-1; a list of three items gives {0=false,
                // 1=false, 2=false}.
                map = new HashMap<Integer, Boolean>();
                for (int i = 0; i < modelList.size(); i++) {
                    map.put(i, false);
                }
            }
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public T getModel(int position) {
        return modelList.get(position);
    }


    public boolean isEditModel() {
        return editModel;
    }

    public void setEditModel(boolean editModel) {
        this.editModel = editModel;
    }

    public Map<Integer, Boolean> getMap() {
        return map;
    }

}
