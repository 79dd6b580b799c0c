/*
 * Click handler for one row of FamilyUI's family list, bound to that row's position when it is
 * created. Row 0 only shows a toast. Other rows show a toast when there is no network; otherwise
 * they open MsgEditUI with that row's model as the "data" extra and "sign" set to 1.
 */
package com.jd.smart.activity.family;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.utils.NetworkUtils;

import java.io.Serializable;

class FamilyItemClickListener implements View.OnClickListener {
    final FamilyUI.FamilyAdapter adapter;
    final int position;

    FamilyItemClickListener(FamilyUI.FamilyAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // the first entry is the user's own profile
        if (position == 0)
            Toast.makeText(adapter.familyUi, "\u8BF7\u524D\u5F80\u4E2A\u4EBA\u8D44\u6599\u7F16\u8F91", Toast.LENGTH_SHORT).show();
        else
            if (!NetworkUtils.isNetworkAvailable(adapter.familyUi)) {
                // With no connection, the click only shows this toast and no page opens.
                Toast.makeText(adapter.familyUi, "\u8BF7\u67E5\u770B\u7F51\u7EDC\u662F\u5426\u8FDE\u63A5", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(adapter.familyUi, MsgEditUI.class);
                // The position was fixed when the listener was made, so familyList must keep the
                // same order until the click. The element must also be Serializable, or this cast
                // throws.
                intent.putExtra("data", (Serializable) adapter.familyUi.familyList.get(position));
                intent.putExtra("sign", 1);
                adapter.familyUi.startPage(intent);
            }
    }
}
