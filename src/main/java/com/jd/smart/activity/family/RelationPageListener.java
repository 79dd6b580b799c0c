/*
 * Handles page changes on MsgEditUI's relation pager. selectedRole is always set to the page index
 * plus one. Unless skipPageUpdate is set, the role name and sex for that page are also filled in.
 * For each of the seven pages, the name comes from customNames, keyed by role number, or else from
 * that page's fixed default. Pages 0 to 2 set sex to "0", page 3 leaves sex as it is, and pages 4
 * to 6 set sex to "1" unless keepSexSelection is set. The scroll callbacks do nothing.
 */
package com.jd.smart.activity.family;

import android.support.v4.view.ViewPager;

class RelationPageListener
        implements ViewPager.OnPageChangeListener {
    final MsgEditUI activity;

    RelationPageListener(MsgEditUI msgedituiactivity) {
        activity = msgedituiactivity;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public void onPageSelected(int i) {
        // selectedRole is updated even when skipPageUpdate is on, so SelectRelationClickListener
        // stores a chosen name under the page currently shown.
        activity.selectedRole = i + 1;
        // While skipPageUpdate is on, the name field, sex spinner and sex value keep whatever was
        // set before the page moved.
        if (!activity.skipPageUpdate) {
            switch (i) {
                // An index outside 0 to 6 only updates selectedRole and refreshes the sex adapter.
                default:
                    break;

                case 0:
                    // customNames is keyed by role number, so page 0 looks up key 1. Any stored
                    // name, even an empty string, takes priority over the fixed default.
                    if (activity.customNames != null && activity.customNames.get(i + 1) != null)
                        activity.roleNameText.setText((CharSequence) activity.customNames.get(Integer.valueOf(i + 1)));
                    else
                        activity.roleNameText.setText("\u5976\u5976");
                    // The spinner and the sex field are set together so they agree. The spinner
                    // selection can also trigger SexSpinnerListener, which writes the same "0".
                    activity.sexSpinner.setSelection(0);
                    activity.sex = "0";
                    break;

                case 1:
                    if (activity.customNames != null && activity.customNames.get(i + 1) != null)
                        activity.roleNameText.setText((CharSequence) activity.customNames.get(Integer.valueOf(i + 1)));
                    else
                        activity.roleNameText.setText("\u5973\u513F");
                    activity.sexSpinner.setSelection(0);
                    activity.sex = "0";
                    break;

                case 2:
                    if (activity.customNames != null && activity.customNames.get(i + 1) != null)
                        activity.roleNameText.setText((CharSequence) activity.customNames.get(Integer.valueOf(i + 1)));
                    else
                        activity.roleNameText.setText("\u6BCD\u4EB2");
                    activity.sexSpinner.setSelection(0);
                    activity.sex = "0";
                    break;

                // Page 3 sets only the name, so the sex chosen before reaching this page stays as
                // it was.
                case 3:
                    if (activity.customNames != null && activity.customNames.get(i + 1) != null)
                        activity.roleNameText.setText((CharSequence) activity.customNames.get(Integer.valueOf(i + 1)));
                    else
                        activity.roleNameText.setText("\u4EB2\u53CB");
                    break;

                case 4:
                    if (activity.customNames != null && activity.customNames.get(i + 1) != null)
                        activity.roleNameText.setText((CharSequence) activity.customNames.get(Integer.valueOf(i + 1)));
                    else
                        activity.roleNameText.setText("\u7236\u4EB2");
                    // keepSexSelection stops pages 4 to 6 from forcing sex "1" exactly once, and
                    // then clears itself. Nothing sets it (showMember moves the pager under
                    // skipPageUpdate), so these pages always make the member male.
                    if (!activity.keepSexSelection) {
                        activity.sexSpinner.setSelection(1);
                        activity.sex = "1";
                    } else {
                        activity.keepSexSelection = false;
                    }
                    break;

                case 5:
                    if (activity.customNames != null && activity.customNames.get(i + 1) != null)
                        activity.roleNameText.setText((CharSequence) activity.customNames.get(Integer.valueOf(i + 1)));
                    else
                        activity.roleNameText.setText("\u513F\u5B50");
                    if (!activity.keepSexSelection) {
                        activity.sexSpinner.setSelection(1);
                        activity.sex = "1";
                    } else {
                        activity.keepSexSelection = false;
                    }
                    break;

                case 6:
                    if (activity.customNames != null && activity.customNames.get(i + 1) != null)
                        activity.roleNameText.setText((CharSequence) activity.customNames.get(Integer.valueOf(i + 1)));
                    else
                        activity.roleNameText.setText("\u7237\u7237");
                    if (!activity.keepSexSelection) {
                        activity.sexSpinner.setSelection(1);
                        activity.sex = "1";
                    } else {
                        activity.keepSexSelection = false;
                    }
                    break;
            }
            // The sex adapter is refreshed once for any handled page change, so the spinner
            // redraws its selection.
            activity.sexAdapter.notifyDataSetChanged();
        }
    }
}
