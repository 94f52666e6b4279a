/*
 * Builds one AlertDialog in the constructor with title, message and two buttons labelled from
 * string resources, and shows it on show(). The positive button calls btnOkClick and the negative
 * one btnNoClick.
 */
package com.eldera.compass.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.eldera.compass.app.R;

/**
 * A yes/no question; each button dismisses it and tells the listener.
 */
public class DialogQuestion {
    private final AlertDialog dialog;

    public DialogQuestion(Context context, String title, String message, int okTextRes, int noTextRes,
                          final DialogQuestionListener listener) {
        // Uses the AlertDialogCustomize theme; the builder's buttons close the dialog after their
        // click handler runs.
        dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustomize)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okTextRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // listener is dereferenced on click, so it must not be null.
                        listener.btnOkClick();
                    }
                })
                .setNegativeButton(noTextRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.btnNoClick();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
