/*
 * Carries the generic ArrayList<ProgramModel> type to Gson for FoodListCallback, whose instance it
 * keeps in owner.
 */
package com.jd.smart.ctrler.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health_program.ProgramModel;

import java.util.ArrayList;

class ProgramListTypeToken extends TypeToken<ArrayList<ProgramModel>> {

    final FoodListCallback owner;

    ProgramListTypeToken(final FoodListCallback owner) {
        this.owner = owner;
    }
}
