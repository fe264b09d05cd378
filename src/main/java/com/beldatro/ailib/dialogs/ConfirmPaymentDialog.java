/*
 * Asks the user whether a payment went through: "paid" dismisses the dialog and posts a
 * QueryCoinPackageOrderEvent on the default EventBus for whichever subscriber checks the order,
 * and "unpaid" only dismisses it.
 */
package com.beldatro.ailib.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldatro.ailib.R;
import com.beldatro.ailib.entities.events.QueryCoinPackageOrderEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付结果确认弹窗：已支付则让网页查询充值订单
 */
public class ConfirmPaymentDialog extends DialogFragment {

    public static ConfirmPaymentDialog newInstance() {
        return new ConfirmPaymentDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same title-less style as the exit dialog, set before the dialog view exists.
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_pay, container, false);
        view.findViewById(R.id.tv_paid).setOnClickListener(v -> {
            dismiss();
            // The event carries no data; subscribers learn only that an order query is wanted.
            EventBus.getDefault().post(new QueryCoinPackageOrderEvent());
        });
        view.findViewById(R.id.tv_unpaid).setOnClickListener(v -> dismiss());
        return view;
    }
}
