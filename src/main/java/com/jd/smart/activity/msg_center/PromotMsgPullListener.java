/*
 * Pull-to-refresh listener for the promotion list: pulling down does nothing, and pulling up asks
 * PromotMsgListUI.callQueryMessageCtr for the next page, passing the last shown message's id.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.model.pushMsg.SMModel;
import com.jd.smart.utils.NetworkUtils;

class PromotMsgPullListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final PromotMsgListUI activity;

    PromotMsgPullListener( PromotMsgListUI promotMsgListUI ) {
        this.activity = promotMsgListUI;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase ) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase ) {
        if ( NetworkUtils.isNetworkAvailable( this.activity ) ) {
            // With no messages there is no last id to page from, so the refresh spinner is just
            // stopped.
            if ( this.activity.messages == null || this.activity.messages.size() <= 0 ) {
                this.activity.listView.onRefreshComplete();
                return;
            }
            PromotMsgListUI.callQueryMessageCtr( this.activity, ( (SMModel)this.activity.messages.get( this.activity.messages.size() - 1 ) ).getMsg_id() );
            return;
        }
        // Offline: the title layout is shown, a disconnected toast appears, and the refresh is
        // ended so the list doesn't stay in its loading state.
        this.activity.titleLayout.setVisibility( View.VISIBLE );
        Toast.makeText( this.activity, "网络已断开，请查看网络", Toast.LENGTH_SHORT ).show();
        this.activity.listView.onRefreshComplete();
    }
}
