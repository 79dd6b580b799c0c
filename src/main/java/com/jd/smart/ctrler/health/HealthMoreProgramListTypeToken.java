/*
 * Carries the generic ArrayList<ProgramModel> type to Gson, which erasure would otherwise lose, so
 * HealthMoreHandler can parse the program list.
 */
package com.jd.smart.ctrler.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health_program.ProgramModel;

import java.util.ArrayList;

class HealthMoreProgramListTypeToken 
    extends TypeToken<ArrayList<ProgramModel>> {

    final HealthMoreHandler owner;

    HealthMoreProgramListTypeToken(final HealthMoreHandler owner) {
        this.owner = owner;
    }
}
