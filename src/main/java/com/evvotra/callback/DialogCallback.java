package com.evvotra.callback;

/**
 * Same as com.evvotra.listeners.DialogCallback.
 */
public interface DialogCallback extends com.evvotra.listeners.DialogCallback {
}
