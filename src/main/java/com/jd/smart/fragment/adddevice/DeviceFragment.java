/*
 * Shows the device-type step of adding a device. The type row opens a dropdown of deviceTypes. The
 * next button advances the step indicator held by DeviceActivity and swaps
 * DeviceConfigurationFragment into the container.
 */
package com.jd.smart.fragment.adddevice;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceActivity;
import com.jd.smart.utils.DensityUtils;
import com.jd.smart.view.DropdownPopup;

public class DeviceFragment extends JDBaseFragment
  implements View.OnClickListener
{
  TextView deviceTypeText;
  private RelativeLayout typeLayout;
  ImageView iconImage;
  String[] deviceTypes = { "" };

  @Override
  public void onClick(View view)
  {
    // linearlayout_type has an empty case that falls out of the switch into the dropdown code
    // below; other ids are ignored.
    switch (view.getId())
    {
    default:
      return;
    case R.id.btn_next:
      // stepIndicator is reached through the DeviceActivity class, so that activity must have set
      // it before this runs.
      DeviceActivity.stepIndicator.setBackgroundResource(R.drawable.step2);
      FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
      // replace removes whatever fragment is in the container, this one included, and commit
      // schedules the change rather than applying it at once.
      transaction.replace(R.id.container, new DeviceConfigurationFragment());
      transaction.commit();
      return;
    case R.id.linearlayout_type:
    }
    // popup width of 200 dp
    int width = (int)TypedValue.applyDimension(1, 200.0F, getResources().getDisplayMetrics());
    DropdownPopup popup = new DropdownPopup(getActivity(), this.deviceTypes, width);
    popup.getPopupWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.feedback_droplist));
    popup.showAsDropDown(this.typeLayout, -DensityUtils.dip2px(20.0F), DensityUtils.dip2px(3.0F));
    this.iconImage.setImageResource(R.drawable.droplist_icon_open);
    popup.showAsDropDown(this.deviceTypeText, -DensityUtils.dip2px(20.0F), DensityUtils.dip2px(3.0F));
    this.iconImage.setImageResource(R.drawable.droplist_icon_open);
    // The selection and dismiss listeners both get this fragment, and the dismiss listener is
    // attached only when the popup returns a window.
    popup.setOnItemSelectedListener(new DeviceTypeItemListener(this, popup));
    if (popup.getPopupWindow() != null)
    {
      popup.getPopupWindow().setOnDismissListener(new DropdownDismissListener(this));
      return;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    View view = inflater.inflate(R.layout.fragment_device, null);
    ((Button)view.findViewById(R.id.btn_next)).setOnClickListener(this);
    this.typeLayout = ((RelativeLayout)view.findViewById(R.id.linearlayout_type));
    this.typeLayout.setOnClickListener(this);
    this.deviceTypeText = ((TextView)view.findViewById(R.id.display_device_type));
    this.deviceTypeText.setText("");
    this.iconImage = ((ImageView)view.findViewById(R.id.imageview_icon));
    return view;
  }
}
