/*
 * Gson type token for ProgramDetailModel, used by the detail handler to deserialize the "result"
 * JSON.
 */
package com.jd.smart.activity.health_program;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health_program.ProgramDetailModel;

class ProgramDetailTypeToken extends TypeToken<ProgramDetailModel> {

    final ProgramDetailResponseHandler handler;

    ProgramDetailTypeToken(ProgramDetailResponseHandler handler) {
        this.handler = handler;
    }

}
