package com.evvotra.listeners;

import android.content.DialogInterface;

/**
 * Button callbacks of the app's alert dialogs. AppController.showAlertDialog calls onConfirm for
 * "Ok" and onCancel for "Cancel"; callers override whichever pair of names they use, so each
 * default hands the click on to the other names of the same button.
 */
public interface DialogCallback {

    default void onConfirm(DialogInterface dialog) {
        onPositive(dialog);
        onPositiveClick(dialog);
    }

    default void onCancel(DialogInterface dialog) {
        onNegative(dialog);
        onNegativeClick(dialog);
    }

    default void onPositive(DialogInterface dialog) {
    }

    default void onNegative(DialogInterface dialog) {
    }

    default void onPositiveClick(DialogInterface dialog) {
    }

    default void onNegativeClick(DialogInterface dialog) {
    }
}
