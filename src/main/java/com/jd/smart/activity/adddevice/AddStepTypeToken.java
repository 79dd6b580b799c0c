/*
 * Gson type token that captures the generic type ArrayList<AddStep>, keeping a reference to the
 * ProductDescCallback that created it.
 */
package com.jd.smart.activity.adddevice;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.add.AddStep;

import java.util.ArrayList;

class AddStepTypeToken extends TypeToken<ArrayList<AddStep>> {
    final ProductDescCallback owner;

    AddStepTypeToken(ProductDescCallback productDescCallback) {
        owner = productDescCallback;
    }
}
