/*
 * Orders city list entries by their sort letters, placing "@" before every other letter and "#"
 * after every other letter.
 */
package com.jd.smart.utils;

import com.jd.smart.model.dev.CityListItem;

import java.util.Comparator;

public class CityListComparator implements Comparator {
    /**
     * For example "@" against "B" gives -1, "#" against "B" gives 1, "A" against "B" falls to
     * String.compareTo and gives -1, and "@" against "#" gives -1.
     */
    public int compareItems(CityListItem lhs, CityListItem rhs) {
        // Items with equal sort letters compare as equal, so ties give 0 both ways.
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        } else if (lhs.getSortLetters().equals("@")
                || rhs.getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortLetters().equals("#")
                || rhs.getSortLetters().equals("@")) {
            return 1;
        } else {
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }
    }

    /**
     * Casts both arguments, so sorting anything other than CityListItem throws ClassCastException.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((CityListItem) lhs, (CityListItem) rhs);
    }
}
