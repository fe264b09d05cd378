/*
 * Title-less exit confirmation dialog fragment: the positive button dismisses it and then notifies
 * the optional listener, while the negative button only dismisses it.
 */
package com.beldatro.ailib.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldatro.ailib.R;

/**
 * 退出确认弹窗
 */
public class ConfirmExitDialog extends DialogFragment {

    public interface OnConfirmExitListener {
        void onConfirmExit();
    }

    private OnConfirmExitListener onConfirmExitListener;

    public static ConfirmExitDialog newInstance() {
        return new ConfirmExitDialog();
    }

    public void setOnConfirmExitListener(OnConfirmExitListener listener) {
        this.onConfirmExitListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here in onCreate, before the dialog is built, or it has no
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_exit, container, false);
        view.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            // Dismisses first, so the dialog is already closing when the listener runs; with no
            // listener set, the tap only closes the dialog.
            dismiss();
            if (onConfirmExitListener != null) {
                onConfirmExitListener.onConfirmExit();
            }
        });
        view.findViewById(R.id.negative_btn).setOnClickListener(v -> dismiss());
        return view;
    }
}
