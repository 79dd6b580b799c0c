/*
 * Gson type token that captures ArrayList<ProgramModel>, giving the list handler the generic type
 * it needs to parse each page's "result" array.
 */
package com.jd.smart.activity.health_program;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health_program.ProgramModel;

import java.util.ArrayList;

class ProgramListTypeToken extends TypeToken<ArrayList<ProgramModel>> {

    final ProgramListResponseHandler handler;

    ProgramListTypeToken(ProgramListResponseHandler handler) {
        this.handler = handler;
    }

}
