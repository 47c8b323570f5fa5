/*
 * Builder-style wrapper around the platform AlertDialog: callers set a message and button labels
 * with View.OnClickListener callbacks, and show builds and displays the dialog. The positive
 * button always appears with a default label, while the negative one appears only after
 * setOnNegativeListener is called. Each button dismisses the dialog before calling its listener,
 * which receives the pressed Button view.
 */
package com.tree.pair.sdk.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示弹窗
 */
public class MyAlertDialog {

    public static class Builder {
        public Context context;
        public String message;
        public String positiveText = "确定";
        public View.OnClickListener positiveListener;
        public boolean hasNegative = false;
        public String negativeText = "取消";
        public View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnPositiveListener(String text, View.OnClickListener listener) {
            // A null text keeps the default label. The listener is stored even when null, which
            // leaves a button that only dismisses.
            if (text != null) {
                this.positiveText = text;
            }
            this.positiveListener = listener;
            return this;
        }

        public Builder setOnNegativeListener(String text, View.OnClickListener listener) {
            if (text != null) {
                this.negativeText = text;
            }
            this.negativeListener = listener;
            // Any call, even with both arguments null, adds the negative button with its default
            // label.
            this.hasNegative = true;
            return this;
        }

        /**
         * The message and labels are fixed when show runs, but the listeners are read from this
         * builder on each click, so a listener set after show still takes effect.
         */
        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (positiveListener != null) {
                        // getButton(which) turns the DialogInterface button constant back into the
                        // Button view that the View.OnClickListener expects.
                        positiveListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            });
            if (hasNegative) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                });
            }
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        }
    }
}
