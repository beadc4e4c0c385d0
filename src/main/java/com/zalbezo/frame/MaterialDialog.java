/*
 * Collects a title, a message, up to two buttons and an outside-touch flag through chained
 * setters, then show turns them into an AlertDialog. A button exists only when its text was set,
 * and a null listener leaves it doing nothing when pressed. dismiss closes only the most recently
 * shown dialog and does nothing before the first show.
 */
package com.zalbezo.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A chainable prompt over an AlertDialog. Its buttons run the given listeners and do not close
 * the prompt by themselves: the callers dismiss it. Each show builds the prompt anew from what was
 * set, so one instance can be shown again.
 */
public class MaterialDialog {
    private final Activity activity;
    private AlertDialog dialog;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private boolean canceledOnTouchOutside;

    public MaterialDialog(Activity activity) {
        this.activity = activity;
    }

    public MaterialDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MaterialDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        if (positiveText != null) {
            // The null handler here is replaced after show, so the builder's default click
            // handling, which would dismiss, never runs.
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // AlertDialog creates its buttons when first shown; before this, getButton returns null.
        dialog.show();
        if (positiveText != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        if (negativeText != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
