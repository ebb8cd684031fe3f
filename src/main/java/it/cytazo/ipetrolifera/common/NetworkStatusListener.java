/*
 * Callback pair that is notified when network connectivity is gained or lost.
 */
package it.cytazo.ipetrolifera.common;

public interface NetworkStatusListener {
    void onConnectivityAcquired();
    void onConnectivityLost();
}
