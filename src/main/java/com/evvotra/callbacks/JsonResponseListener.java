package com.evvotra.callbacks;

/**
 * Same as com.evvotra.listeners.JsonResponseListener.
 */
public interface JsonResponseListener extends com.evvotra.listeners.JsonResponseListener {
}
