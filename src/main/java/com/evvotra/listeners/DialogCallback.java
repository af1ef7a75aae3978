/*
 * Both methods do nothing by default, so an implementer may override just one, and a tap on the
 * other button calls an empty method.
 */
package com.evvotra.listeners;

import android.content.DialogInterface;

/**
 * Button callbacks of the app's alert dialogs. AppController.showAlertDialog calls onConfirm for
 * "Ok" and onCancel for "Cancel"; callers override the ones they need.
 */
public interface DialogCallback {

    default void onConfirm(DialogInterface dialog) {
    }

    default void onCancel(DialogInterface dialog) {
    }
}
