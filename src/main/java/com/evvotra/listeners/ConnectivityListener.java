package com.evvotra.listeners;

/**
 * The listener that screens hand to CheckConnectivity, which takes it as
 * com.evvotra.listener.ConnectivityListener.
 */
public interface ConnectivityListener extends com.evvotra.listener.ConnectivityListener {
}
