package com.jd.mobiledd.sdk.ui.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.activity.ActivityMyOrder;
import com.jd.mobiledd.sdk.utils.DateUtils2;

import java.util.Date;

/**
 * Asks whether to send the chosen order to the waiter. OK returns the order to the chat as the
 * order list does (result "mAskOrderInfo"); cancel closes the question so another can open.
 */
public class SendOrderInfoConfirmDialogFragment extends DialogFragment {

    private final IepOrderList.Body order;
    private final ActivityMyOrder activity;

    public SendOrderInfoConfirmDialogFragment() {
        this(null, null);
    }

    public SendOrderInfoConfirmDialogFragment(IepOrderList.Body order, ActivityMyOrder activity) {
        this.order = order;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework (rotation, process restore): the order and activity given to
        // the constructor are gone, so the question closes.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.jd_dongdong_sdk_order_dialog);
        ((TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_tv)).setText("发送订单" + order.orderId + "给客服？");
        dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.mOrderTime = DateUtils2.formatDate(new Date(order.time));
                if (order.products != null) {
                    for (IepOrderList.Products product : order.products) {
                        if (product != null) {
                            order.mImg = product.imageUrl;
                            break;
                        }
                    }
                }
                Intent result = new Intent();
                result.putExtra("mAskOrderInfo", order);
                if (MessageSettings.getInstance().transferObject != null
                        && MessageSettings.getInstance().transferObject.unifiedEntry != null) {
                    MessageSettings.getInstance().transferObject.unifiedEntry.orderId = order.orderId;
                }
                activity.setResult(-1, result);
                dismissAllowingStateLoss();
                activity.finish();
            }
        });
        dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        activity.setIsShowDialog(false);
        super.onDestroyView();
    }
}
