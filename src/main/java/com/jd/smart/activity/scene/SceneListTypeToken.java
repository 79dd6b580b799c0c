/*
 * Gson TypeToken subclass that carries the runtime type List<SceneListModel> for
 * SceneListHandler's parsing of the scene list.
 */
package com.jd.smart.activity.scene;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.activity.scene.util.SceneListModel;

import java.util.List;

class SceneListTypeToken extends TypeToken<List<SceneListModel>> {
    final SceneListHandler owner;

    SceneListTypeToken(SceneListHandler owner) {
        this.owner = owner;
    }
}
