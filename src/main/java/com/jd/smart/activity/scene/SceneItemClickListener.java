/*
 * Click listener for one row of the scene list: it reports an event through MobJaAgentProxy and
 * opens SceneDeviceDetailUI for that row's scene.
 */
package com.jd.smart.activity.scene;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.scene.util.SceneListModel;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class SceneItemClickListener implements View.OnClickListener {
    final SceneListModel model;
    final SceneListUI.SceneListAdapter adapter;

    SceneItemClickListener(SceneListUI.SceneListAdapter adapter, SceneListModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    public void onClick(View view) {
        MobJaAgentProxy.onEvent(this.adapter.context, "JDweilink_201506253|84");
        // The adapter's context must be a SceneListUI, since it is cast to one both for the Intent
        // and for startPage.
        Intent intent = new Intent(((SceneListUI) this.adapter.context), SceneDeviceDetailUI.class);
        // The detail screen receives the row's id and name as the "id" and "name" extras.
        intent.putExtra("id", this.model.getId());
        intent.putExtra("name", this.model.getName());
        ((SceneListUI) this.adapter.context).startPage(intent);
    }
}
