/*
 * Orders ScanDeviceModel items for ScanResultFragment by bind status, lowest first; items with
 * equal status compare as 0.
 */
package com.jd.smart.activity.adddevice.fragment;

import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.Comparator;

class BindStatusComparator implements Comparator {
    final ScanResultFragment fragment;

    BindStatusComparator(ScanResultFragment fragment) {
        this.fragment = fragment;
    }
    public int compareBindStatus(ScanDeviceModel lhs, ScanDeviceModel rhs) {
      int m = lhs.getBind_status();
      int n = rhs.getBind_status();
      // Comparing instead of subtracting means extreme values cannot overflow; lhs 0 and rhs 1
      // gives -1, which puts lhs first.
      return n == m ? 0 : (n > m ? -1 : 1);
    }

    @Override
    public int compare(Object paramObject1, Object paramObject2) {
      return compareBindStatus((ScanDeviceModel) paramObject1, (ScanDeviceModel) paramObject2);
    }
  }
