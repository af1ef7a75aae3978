package com.evvotra.listener;

/**
 * Same as com.evvotra.listeners.ResultListener.
 */
public interface ResultListener extends com.evvotra.listeners.ResultListener {
}
