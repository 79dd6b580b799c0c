/*
 * Maps each TreadmillItemCircleFragment.ValueState ordinal to a case number: STEPS to 1, METERS to
 * 2 and CALORIES to 3. The array is sized from values().length, so every constant has a slot, and
 * any slot not set stays 0.
 */
package com.jd.smart.fragment.health;

// Case numbers for switches over TreadmillItemCircleFragment.ValueState, indexed by ordinal
class TreadmillValueStateSwitchMap {
    static final int[] $SwitchMap$com$jd$smart$fragment$health$TreadmillItemCircleFragment$ValueState = new int[TreadmillItemCircleFragment.ValueState.values().length];

    static {
        // Each entry is set inside its own try block, so if a constant does not exist at run time,
        // the NoSuchFieldError affects only that entry. Its slot stays 0 instead of class
        // initialization failing.
        try {
            $SwitchMap$com$jd$smart$fragment$health$TreadmillItemCircleFragment$ValueState[TreadmillItemCircleFragment.ValueState.STEPS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$jd$smart$fragment$health$TreadmillItemCircleFragment$ValueState[TreadmillItemCircleFragment.ValueState.METERS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$jd$smart$fragment$health$TreadmillItemCircleFragment$ValueState[TreadmillItemCircleFragment.ValueState.CALORIES.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
