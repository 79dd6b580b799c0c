/*
 * A static lookup from control type names to the view group class that renders each one, filled
 * once when the class loads. It holds 22 names mapped to 21 distinct classes, because two names
 * share one class.
 */
package com.jd.smart.dynamiclayout.util;

import com.jd.smart.dynamiclayout.view.ViewGroupCCHidden;
import com.jd.smart.dynamiclayout.view.ViewGroupColorPicker;
import com.jd.smart.dynamiclayout.view.ViewGroupCommitBtn;
import com.jd.smart.dynamiclayout.view.ViewGroupControlRadio;
import com.jd.smart.dynamiclayout.view.ViewGroupGesture;
import com.jd.smart.dynamiclayout.view.ViewGroupHtmlView;
import com.jd.smart.dynamiclayout.view.ViewGroupImageSwitchControl;
import com.jd.smart.dynamiclayout.view.ViewGroupPickValue;
import com.jd.smart.dynamiclayout.view.ViewGroupPickerGroup;
import com.jd.smart.dynamiclayout.view.ViewGroupProgress;
import com.jd.smart.dynamiclayout.view.ViewGroupProgressBar;
import com.jd.smart.dynamiclayout.view.ViewGroupSeekbar;
import com.jd.smart.dynamiclayout.view.ViewGroupSeekbar2;
import com.jd.smart.dynamiclayout.view.ViewGroupStreamText;
import com.jd.smart.dynamiclayout.view.ViewGroupSwitchControl;
import com.jd.smart.dynamiclayout.view.ViewGroupTextField;
import com.jd.smart.dynamiclayout.view.ViewGroupTimerTask;
import com.jd.smart.dynamiclayout.view.ViewGroupTransparentSeekbar;
import com.jd.smart.dynamiclayout.view.ViewGroupVerticalTransparentSeekbar;
import com.jd.smart.dynamiclayout.view.ViewGroupVoice;
import com.jd.smart.dynamiclayout.view.ViewGroupWheelTimePeriodPickValue;

import java.util.HashMap;

public class ViewTypeRegistry {
    /**
     * The map is public and mutable. Lookups match names exactly and case-sensitively, and get
     * returns null for a name not listed here.
     */
    public static HashMap<String, Class<?>> viewClassByName = new HashMap<String, Class<?>>();
    static {
        // Put the same name twice and HashMap.put keeps only the later class, so each new name
        // must be unique in this block.
        viewClassByName.put("CCSeekbar", ViewGroupSeekbar.class);
        viewClassByName.put("CCRadioSeekbar", ViewGroupSeekbar2.class);
        // "ControlRadioPic" and the later "CCRadioButton" both map to ViewGroupControlRadio, so
        // both types render with the same class.
        viewClassByName.put("ControlRadioPic", ViewGroupControlRadio.class);
        viewClassByName.put("CCSwitchWithText", ViewGroupSwitchControl.class);
        viewClassByName.put("CCButtonStatus", ViewGroupImageSwitchControl.class);
        viewClassByName.put("CCContent", ViewGroupStreamText.class);
        viewClassByName.put("CCStepTime", ViewGroupWheelTimePeriodPickValue.class);
        viewClassByName.put("CCRadioButton", ViewGroupControlRadio.class);
        viewClassByName.put("CCButtonCommit", ViewGroupCommitBtn.class);
        viewClassByName.put("CCStepPicker", ViewGroupPickValue.class);
        viewClassByName.put("CCHidden", ViewGroupCCHidden.class);
        // "CCMoveView" maps to ViewGroupProgress, which is a different class from the
        // ViewGroupProgressBar registered for "CCProgressBar".
        viewClassByName.put("CCMoveView", ViewGroupProgress.class);
        viewClassByName.put("CCProgressBar", ViewGroupProgressBar.class);
        viewClassByName.put("CCTimerTask", ViewGroupTimerTask.class);
        viewClassByName.put("CCColorPicker", ViewGroupColorPicker.class);
        // The vertical and horizontal slider names use separate transparent seekbar classes,
        // distinct from the ViewGroupSeekbar and ViewGroupSeekbar2 registered for "CCSeekbar" and
        // "CCRadioSeekbar".
        viewClassByName.put("CCSliderVertical", ViewGroupVerticalTransparentSeekbar.class);
        viewClassByName.put("CCSliderHorizontal", ViewGroupTransparentSeekbar.class);
        viewClassByName.put("CCHtml", ViewGroupHtmlView.class);
        viewClassByName.put("CCPickerGroup", ViewGroupPickerGroup.class);
        viewClassByName.put("CCGesture", ViewGroupGesture.class);
        viewClassByName.put("CCTextField", ViewGroupTextField.class);
        viewClassByName.put("CCVoice", ViewGroupVoice.class);
    }
}
