/*
 * Runs on the detail page to build the ruler that suits its request code. Code 106 builds a height
 * ruler, 107 a weight ruler, and 109 a step ruler. Each gets a listener that mirrors slider moves
 * into the page. The code also sets the prompt text and sportIndex to 1, 2 or 3, which
 * ProfileSaveCallback reads later. Any other code adds nothing.
 */
package com.jd.smart.activity.ownner_msg;

import android.view.View;

import com.jd.smart.R;
import com.jd.smart.view.RulerSportView;
import com.jd.smart.view.RulerView;

class RulerSetupRunnable implements Runnable {
    final OwnerDetail1Activity activity;


    RulerSetupRunnable(OwnerDetail1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (activity.requestCode) {
            case 106:
                // currentValue must parse as an int; it becomes the ruler's starting position,
                // with 0 as the fourth argument.
                RulerView heightRuler = new RulerView(activity, activity.options.length, Integer.parseInt(activity.currentValue), 0, activity.options);
                activity.rulerLayout.addView(heightRuler);
                heightRuler.setSliderChangedListener(new HeightChangeListener(this));
                activity.promptView.setText(activity.getString(R.string.set_height));
                activity.sportIndex = 1;
                break;
            case 107:
                RulerView weightRuler = new RulerView(activity, activity.options.length, Integer.parseInt(activity.currentValue), 0, activity.options);
                activity.rulerLayout.addView(weightRuler);
                weightRuler.setSliderChangedListener(new WeightChangeListener(this));
                activity.promptView.setText(activity.getString(R.string.set_weight));
                activity.sportIndex = 2;
                break;
            case 109:
                RulerSportView ruler = new RulerSportView(activity, activity.options.length, Integer.parseInt(activity.currentValue), 0, activity.options);
                activity.rulerLayout.addView(ruler);
                ruler.setSliderSportChangedListener(new SportChangeListener(this));
                activity.promptView.setText((new StringBuilder()).append(activity.getString(R.string.set_sport)).append("\n")
                        .append(activity.getString(R.string.owner3_prompt)).toString());
                // Only the step ruler shows the subtitle and a prompt of two lines.
                activity.subTitleView.setVisibility(View.VISIBLE);
                activity.sportIndex = 3;
                break;
        }
    }
}
