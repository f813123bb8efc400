/*
 * Builds a platform AlertDialog from the values the Builder gathers: the title, the message and
 * each button are set only when not null. A button click calls the matching SingleButtonCallback,
 * if one is set, with this wrapper and the pressed DialogAction. Button colours other than zero
 * are applied in the show listener, where AlertDialog's buttons can be looked up.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the MaterialDialogs library (not served by Maven Central), written over
 * android.app.AlertDialog with just the calls the app makes: a Builder with title, content,
 * positive and negative buttons (text, colour, callback), build and show; show and dismiss.
 */
public class MaterialDialog {
    private final AlertDialog dialog;

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private MaterialDialog(final Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        if (builder.title != null) {
            alert.setTitle(builder.title);
        }
        if (builder.content != null) {
            alert.setMessage(builder.content);
        }
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, listener(builder.onPositive, DialogAction.POSITIVE));
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, listener(builder.onNegative, DialogAction.NEGATIVE));
        }
        dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (builder.positiveColor != 0 && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(builder.positiveColor);
                }
                if (builder.negativeColor != 0 && dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(builder.negativeColor);
                }
            }
        });
    }

    private DialogInterface.OnClickListener listener(final SingleButtonCallback callback, final DialogAction which) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int i) {
                if (callback != null) {
                    callback.onClick(MaterialDialog.this, which);
                }
            }
        };
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText;
        private int positiveColor, negativeColor;
        private SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int resId) {
            return positiveText(context.getText(resId));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeText(int resId) {
            return negativeText(context.getText(resId));
        }

        /** A colour value (not a resource id). */
        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
