/*
 * Gson TypeToken subclass carrying List<SceneRecordModel>, used by SceneRecordHandler to
 * deserialize each page of records.
 */
package com.jd.smart.activity.scene;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.activity.scene.util.SceneRecordModel;

import java.util.List;

class SceneRecordTypeToken extends TypeToken<List<SceneRecordModel>> {
    final SceneRecordHandler owner;

    SceneRecordTypeToken(SceneRecordHandler owner) {
        this.owner = owner;
    }
}
