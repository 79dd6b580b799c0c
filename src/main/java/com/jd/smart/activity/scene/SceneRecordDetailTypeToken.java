/*
 * Gson TypeToken subclass carrying List<SceneRecordDetailModel> as a runtime type, used by
 * SceneRecordDetailHandler to deserialize record items.
 */
package com.jd.smart.activity.scene;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.activity.scene.util.SceneRecordDetailModel;

import java.util.List;

class SceneRecordDetailTypeToken extends TypeToken<List<SceneRecordDetailModel>> {
    final SceneRecordDetailHandler owner;

    SceneRecordDetailTypeToken(SceneRecordDetailHandler owner) {
        this.owner = owner;
    }
}
