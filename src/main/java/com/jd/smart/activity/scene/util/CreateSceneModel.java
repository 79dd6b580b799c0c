/*
 * Serializable holder for a scene's name and its ordered list of steps, with a toString that
 * prints both. Serializing it succeeds only if every item in the list is serializable too.
 */
package com.jd.smart.activity.scene.util;

import java.io.Serializable;
import java.util.List;

public class CreateSceneModel implements Serializable {
    private List<SceneItemModel> items;
    private String name;

    public List<SceneItemModel> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setItems(List<SceneItemModel> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CreateSceneModel{" +
                "name='" + name + '\'' +
                ", items=" + items +
                '}';
    }
}
