/*
 * Gson type token for ArrayList<ProgramModel>; HealthBookCallback creates one, passing itself, to
 * parse its result array.
 */
package com.jd.smart.ctrler.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health_program.ProgramModel;

import java.util.ArrayList;

class BookListTypeToken extends TypeToken<ArrayList<ProgramModel>> {

    final HealthBookCallback owner;

    BookListTypeToken(HealthBookCallback owner) {
        this.owner = owner;
    }
}
