package com.evvotra.listener;

/**
 * Same as com.evvotra.listeners.JsonResponseListener.
 */
public interface JsonResponseListener extends com.evvotra.listeners.JsonResponseListener {
}
