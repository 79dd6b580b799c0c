/*
 * Flattens sectioned data into one list for PinnedHeaderListView: each section takes one header
 * row followed by its getRowCount children. Subclasses supply the counts, the header and child
 * views, and the child items. The final methods here map a flat position back to a section and a
 * position inside it. Section count, row counts, total count and mapped positions are cached, and
 * the caches are cleared only in notifyDataSetChanged and notifyDataSetInvalidated. A subclass
 * must call one of these after its data changes, or stale positions are returned.
 */
package com.jd.smart.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jd.smart.view.PinnedHeaderListView;

/**
 * 基础的带有分组cell的适配器，父类已经实现了基本的数据适配部分
 */
public abstract class SectionedListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * View type numbers shared by all instances. Both are 0 by default and are offset in
     * getItemViewType.
     */
    private static int sectionViewType = 0;
    private static int childViewType = 0;

    /**
     * Caches keyed by flat list position or by section index; each holds values computed since the
     * last notify call.
     */
    private SparseArray<Integer> sectionIndexCache = new SparseArray<Integer>();
    private SparseArray<Integer> childPositionCache = new SparseArray<Integer>();
    private SparseArray<Integer> rowCountCache = new SparseArray<Integer>();

    /**
     * -1 marks a count that has not been computed yet.
     */
    private int cachedCount = -1;
    private int cachedSectionCount = -1;

    private int getCachedSectionCount() {
        // The assignment inside the expression stores the first computed count for later calls.
        return cachedSectionCount >= 0 ? cachedSectionCount : (cachedSectionCount = getSectionCount());
    }

    private int getCachedRowCount(int section) {
        Integer cached = rowCountCache.get(section);
        if (cached == null) {
            cached = getRowCount(section);
            rowCountCache.put(section, cached);
        }
        return cached;
    }

    @Override
    public abstract View getSectionView(int position, View convertView, ViewGroup parent);

    public abstract View getChildView(int section, int position, View convertView, ViewGroup parent);

    public abstract Object getChild(int sectionPosition, int childPosition);

    @Override
    public final int getSectionForPosition(int listViewPosition) {
        Integer cached = sectionIndexCache.get(listViewPosition);
        if (cached != null) {
            return cached;
        }
        // Walks the sections, each spanning its header plus its rows. With row counts 2 and 3,
        // section 0 covers 0 to 2 and section 1 covers 3 to 6, so position 4 gives section 1.
        int sectionStart = 0;
        int sectionEnd;
        for (int section = 0; section < getCachedSectionCount(); section++) {
            sectionEnd = sectionStart + getCachedRowCount(section) + 1;
            if (
                    listViewPosition >= sectionStart &&
                            listViewPosition < sectionEnd) {
                sectionIndexCache.put(listViewPosition, section);
                return section;
            }
            sectionStart = sectionEnd;
        }
        // A position past the last section maps to section 0 and is not cached.
        return 0;
    }

    public abstract long getChildItemId(int sectionPosition, int childPosition);

    public int getPositionInSection(int listViewPosition) {
        Integer cached = childPositionCache.get(listViewPosition);
        if (cached != null) {
            return cached;
        }
        int position = 0;
        int sectionStart = 0;
        int sectionEnd;
        for (int section = 0; section < getCachedSectionCount(); section++) {
            sectionEnd = sectionStart + getCachedRowCount(section) + 1;
            if (listViewPosition >= sectionStart && listViewPosition < sectionEnd) {
                // Subtracting the header gives the child index: position 4 gives 4 - 3 - 1 = 0,
                // and a header position such as 3 gives -1.
                position = listViewPosition - sectionStart - 1;
                childPositionCache.put(listViewPosition, position);
                return position;
            }
            sectionStart = sectionEnd;
        }
        // Positions outside every section give 0.
        return position;
    }

    public int getChildViewType(int group, int child) {
        return childViewType;
    }

    @Override
    public final boolean isSectionHeader(int listViewPosition) {
        boolean isSectionHeader = false;

        int totalCount = 0;
        // Compares the position with the start of each section in turn, and stops once a start
        // passes the position instead of summing the remaining sections.
        for (int section = 0; section < getCachedSectionCount(); section++) {
            if (listViewPosition == totalCount) {
                isSectionHeader = true;
                break;
            } else if (listViewPosition < totalCount) {
                break;
            }
            totalCount = totalCount + getCachedRowCount(section) + 1;
        }
        return isSectionHeader;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return sectionViewType;
    }

    @Override
    public final int getCount() {
        // The total is the sum of every section's rows plus one header each; with row counts 2 and
        // 3 it is 7.
        if (cachedCount >= 0) {
            return cachedCount;
        }
        int result = 0;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            result = result + getCachedRowCount(i) + 1;
        }
        cachedCount = result;
        return result;
    }

    @Override
    public final Object getItem(int listViewPosition) {
        int section = getSectionForPosition(listViewPosition);
        int sectionPosition = getPositionInSection(listViewPosition);
        return getChild(section, sectionPosition);
    }

    @Override
    public final long getItemId(int listViewPosition) {
        int section = getSectionForPosition(listViewPosition);
        int sectionPosition = getPositionInSection(listViewPosition);
        return getChildItemId(section, sectionPosition);
    }

    @Override
    public final int getItemViewType(int listViewPosition) {
        if (isSectionHeader(listViewPosition)) {
            // Header types come after all child types. With the default counts, children get 0 and
            // headers get 1, so the two never share recycled views.
            return getChildViewTypeCount() +
                    getSectionHeaderViewType(getSectionForPosition(listViewPosition));
        } else {
            return getChildViewType(getSectionForPosition(listViewPosition),
                    getPositionInSection(listViewPosition));
        }
    }

    @Override
    public final View getView(int listViewPosition, View convertView, ViewGroup parent) {
        if (isSectionHeader(listViewPosition)) {
            return getSectionView(
                    getSectionForPosition(listViewPosition),
                    convertView,
                    parent);
        } else {
            return getChildView(
                    getSectionForPosition(listViewPosition),
                    getPositionInSection(listViewPosition),
                    convertView,
                    parent);
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Must cover every value getItemViewType can return: child types below
        // getChildViewTypeCount, and header types above them.
        return getSectionViewTypeCount() + getChildViewTypeCount();
    }

    /**
     * 子类返回block计数
     */
    public abstract int getSectionCount();

    /**
     * 子类返回block下面的行数
     *
     * @param section block
     * @return 行数
     */
    public abstract int getRowCount(int section);

    public int getSectionViewTypeCount() {
        return 1;
    }

    public int getChildViewTypeCount() {
        return 1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every cache is cleared before the super call, because the list view reads the count
        // again when it is notified.
        sectionIndexCache.clear();
        childPositionCache.clear();
        rowCountCache.clear();
        cachedCount = -1;
        cachedSectionCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        sectionIndexCache.clear();
        childPositionCache.clear();
        rowCountCache.clear();
        cachedCount = -1;
        cachedSectionCount = -1;
        super.notifyDataSetInvalidated();
    }
}
