package com.jd.smart.activity.msg_center.util;

import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * What the message loader needs of the message centre screen.
 */
public interface MsgCenterView {
    LinearLayout getPromptLayout();

    void showProgress();

    void hideProgress();

    ListView getListView();

    MsgCAdapter getMsgAdapter();
}
