/*
 * Shows cloud photos as a grid or a list, choosing by isListMode each time getView runs. Pages
 * arriving in onLoadNextDataSuccess are merged into list, skipping entries already present by
 * JDFile equality, and the whole list is sorted again. Each cell first shows a placeholder. It
 * then takes a thumbnail from ThumbnailsCache under the key "file_<id>", or on a miss hands the
 * key, a disk path from FileUtils and a preview request to ImageUtil. While edit mode is on, items
 * found in selectList get a cover in the grid or a marker in the list.
 */
package com.weltetia.cloud.jbox.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class CloudPhotoAdapter extends FilePageAdapter<JDFile>
{

    private JDBaseActivity activity;
    private GridView gridView;
    private ListView listView;
    private LayoutInflater inflater;

    /**
     * Items shown. refreshListData and setData replace the whole instance, so any reference taken
     * earlier by getAllData stops tracking changes.
     */
    private ArrayList<JDFile> list = new ArrayList<JDFile>();
    /**
     * When true, getView marks items found in selectList. Changing it through setEditView does not
     * redraw by itself.
     */
    private boolean isEditView = false;
    /**
     * Matched with contains, so whether an item counts as selected depends on JDFile.equals.
     */
    private ArrayList<JDFile> selectList = new ArrayList<JDFile>();

    public CloudPhotoAdapter(JDBaseActivity context, ListView listView, GridView gridView,
            String totalCountKey, JSONObjectProxy params)
    {
        super(context, listView, gridView, totalCountKey, params);
        inflater = LayoutInflater.from(context);
        this.activity = context;
        this.listView = listView;
        this.gridView = gridView;
    }

    public CloudPhotoAdapter(JDBaseActivity context, ListView listView, String totalCountKey, JSONObjectProxy params)
    {
        super(context, listView, totalCountKey, params);
        inflater = LayoutInflater.from(context);
        this.activity = context;
        this.listView = listView;
    }

    /**
     * 获得gridItemView
     */
    private View getGridItemView(int position, View convertView, ViewGroup parent)
    {
        GridViewHolder holder = null;
        // A recycled view is reused only if its tag is a GridViewHolder. A view left from list
        // mode carries a ListViewHolder, so it is replaced by a fresh inflate.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof GridViewHolder)
        {
            holder = (GridViewHolder)convertView.getTag();
        }
        else
        {
            convertView = inflater.inflate(R.layout.photo_grid_item, null);
            holder = new GridViewHolder();
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.photo_grid_relativelayout);
            holder.photo = (ImageView)convertView.findViewById(R.id.file_grid_item_image);
            holder.coverView  = (RelativeLayout)convertView.findViewById(R.id.file_cover_item_image);
            convertView.setTag(holder);
        }

        // Resetting to the placeholder first stops a recycled cell from showing the previous
        // item's photo while the new one loads.
        holder.photo.setImageResource(R.drawable.loading_fail);
        try
        {
            final JDFile jdFile = list.get(position);
            getPhotoByUrl(holder.photo, jdFile);
            // Items that are not selected, or shown outside edit mode, get the cover hidden, which
            // also clears a cover left on a recycled cell.
            if (isEditView() && selectList.contains(jdFile))
            {
                getEditDisplay(holder);
            }
            else
            {
                getCommonDisplay(holder);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a position past the end of list, leaves the placeholder in
            // place. name is never bound in grid cells, hence the null check.
            e.printStackTrace();
            if (holder.name != null)
            {
                holder.name.setText("");
            }
        }

        return convertView;
    }

    /**
     * 获得listItemView
     */
    private View getListItemView(int position, View convertView, ViewGroup parent)
    {
        ListViewHolder holder = null;
        // Same reuse rule as the grid: only a ListViewHolder tag allows reuse.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ListViewHolder)
        {
            holder = (ListViewHolder)convertView.getTag();
        }
        else
        {
            convertView = inflater.inflate(R.layout.photo_list_item, null);
            holder = new ListViewHolder();
            holder.photo = (ImageView)convertView.findViewById(R.id.file_list_item_image);
            holder.name = (TextView)convertView.findViewById(R.id.file_list_item_name);
            holder.selectView = (ImageView)convertView.findViewById(R.id.file_select_item_image);
            holder.coverView = (ImageView)convertView.findViewById(R.id.file_cover_item_image);
            convertView.setTag(holder);
        }

        // Placeholder first, for the same recycling reason as in the grid.
        holder.photo.setImageResource(R.drawable.loading_fail);

        try
        {
            final JDFile jdFile = list.get(position);
            String fileName = jdFile.getFileName();
            holder.name.setText(fileName);
            getPhotoByUrl(holder.photo, jdFile);
            if (isEditView() && selectList.contains(jdFile))
            {
                getEditDisplay(holder);
            }
            else
            {
                getCommonDisplay(holder);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    private void getPhotoByUrl(final ImageView photo, final JDFile jdFile)
    {
        // One key serves both the memory cache and the disk path. For file id 42 that key is
        // "file_42".
        final String fileUrl = "file_" + jdFile.getFileId();
        Bitmap bitm = ThumbnailsCache.getInstance().get(fileUrl);
        // A cached bitmap may already be recycled, so it is treated as a miss rather than drawn.
        if (bitm != null && !bitm.isRecycled())
        {
            JLog.e(TAG, "get from cache");
            photo.setImageBitmap(bitm);
        }
        else
        {
            String RecFileName = FileUtils.getImageCachePath(fileUrl);
            String sRequestURL = "http://photos.example//s2c/imagePreview.html?fileId=" + jdFile.getFileId();
            // The loader gets only a weak reference to the ImageView, so a pending load does not
            // keep a view that has scrolled away in memory.
            ImageUtil.setBitmapForView(RecFileName, new WeakReference<ImageView>(photo), fileUrl, sRequestURL);
        }
    }

    @Override
    public void clearData()
    {
        super.clearData();
        // Selection is dropped along with the data, so no item stays selected after a reload.
        selectList.clear();
    }

    @Override
    public void firstLoadData()
    {
        super.firstLoadData();
    }

    @Override
    public ArrayList<JDFile> getAllData()
    {
        return list;
    }

    public JDFile getClickFile(int position)
    {
        // Returns null for an empty list. A position outside a non-empty list still throws.
        return list != null && list.size() > 0 ? list.get(position) : null;
    }

    public void getCommonDisplay(GridViewHolder holder)
    {
        holder.coverView.setVisibility(View.GONE);
    }

    public void getCommonDisplay(ListViewHolder holder)
    {
        holder.selectView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getCount()
    {
        return list == null ? -1 : list.size();
    }

    public void getEditDisplay(GridViewHolder holder)
    {
        holder.coverView.setVisibility(View.VISIBLE);
    }

    public void getEditDisplay(ListViewHolder holder)
    {
        holder.selectView.setVisibility(View.VISIBLE);
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getRealCount()
    {
        // No placeholder entries are shown here, so the real count equals getCount.
        return getCount();
    }

    public ArrayList<JDFile> getSelectList()
    {
        return selectList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // isListMode comes from the base class, and each call picks a holder type from it.
        return !isListMode() ? getGridItemView(position, convertView, parent) : getListItemView(position, convertView,
                parent);
    }

    public boolean isEditView()
    {
        return isEditView;
    }

    @Override
    public void onLoadNextDataError(int errorCode, String errorDes)
    {

    }

    @Override
    public void onLoadNextDataSuccess(JSONObjectProxy response)
    {
        JSONArrayPoxy fileArray = response.getJSONArrayOrNull("list");
        if (fileArray != null)
        {
            for (int i = 0; i < fileArray.length(); i++)
            {
                JDFile jdFile = new JDFile(fileArray.getJSONObjectOrNull(i));
                // Because of this check, reloading a page that overlaps earlier ones adds only the
                // new items.
                if (!this.list.contains(jdFile))
                {
                    this.list.add(jdFile);
                }
            }
            // Uses JDFile's natural ordering on the whole list, so items from a new page can land
            // between earlier ones rather than at the end.
            Collections.sort(list);
        }
        // Runs even when the response has no "list" array.
        notifyDataSetChanged();
    }

    public void refreshListData(ArrayList<JDFile> list)
    {
        // Unlike setData, this takes the argument even when it is null, and it redraws at once.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<JDFile> list)
    {
        // A null argument is ignored, and the view is not notified.
        if (list != null)
        {
            this.list = list;
        }
    }

    public void setEditView(boolean isEditView)
    {
        this.isEditView = isEditView;
    }

    public void setSelectList(ArrayList<JDFile> selectList)
    {
        // After this call the caller and this adapter share the same selection instance.
        this.selectList = selectList;
    }

    /**
     * Tag for grid cells. Only photo, rl and coverView are bound here.
     */
    static class GridViewHolder
    {
        ImageView photo;
        RelativeLayout coverView;
        TextView name;
        RelativeLayout rl;
    }

    /**
     * Tag for list rows. Only photo, name, selectView and coverView are bound here.
     */
    static class ListViewHolder
    {
        ImageView photo;
        TextView name;
        TextView size;
        ImageView menu;
        LinearLayout fileContent;
        ImageView coverView;
        ImageView selectView;
    }
}
