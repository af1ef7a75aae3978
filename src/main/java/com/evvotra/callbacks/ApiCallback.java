package com.evvotra.callbacks;

/**
 * Same as com.evvotra.listeners.JsonResponseListener.
 */
public interface ApiCallback extends com.evvotra.listeners.JsonResponseListener {
}
