package com.jd.smart.activity.scene.util;

import java.io.Serializable;
import java.util.List;

/**
 * One scene in the scene list: id, name and the images of the devices it drives.
 */
public class SceneListModel implements Serializable {
    private String id;
    private String name;
    private List<String> imags;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getImags() {
        return imags;
    }
}
