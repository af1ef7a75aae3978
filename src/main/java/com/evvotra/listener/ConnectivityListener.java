/*
 * onConnected fans out to three hooks and onDisconnected to three others. An implementer that
 * overrides onConnected or onDisconnected itself replaces that fan-out, and its three hooks are
 * then no longer called.
 */
package com.evvotra.listener;

/**
 * Network state reported by CheckConnectivity, which calls onConnected or onDisconnected. Screens
 * override these or one of the other names below, so each default hands the state on to them.
 */
public interface ConnectivityListener {

    default void onConnected(boolean connected) {
        onConnectivityChanged(connected);
        onConnectionChanged(connected);
        onNetworkChange(connected);
    }

    /**
     * The flag is passed on as received; these three hooks are reached only from onDisconnected,
     * never on connect.
     */
    default void onDisconnected(boolean connected) {
        onConnectionLost(connected);
        onConnectionResult(connected);
        onConnectionCheck(connected);
    }

    default void onConnectivityChanged(boolean connected) {
    }

    default void onConnectionChanged(boolean connected) {
    }

    default void onNetworkChange(boolean connected) {
    }

    default void onConnectionLost(boolean connected) {
    }

    default void onConnectionResult(boolean connected) {
    }

    default void onConnectionCheck(boolean connected) {
    }
}
