package com.jd.smart.activity.scene.util;

import java.io.Serializable;

/**
 * One run of a scene in the execution record: which scene, when, and how it ended.
 */
public class SceneRecordModel implements Serializable {
    private String scene_name;
    private String execute_time;
    private String status;

    public String getScene_name() {
        return scene_name;
    }

    public String getExecute_time() {
        return execute_time;
    }

    public String getStatus() {
        return status;
    }
}
