package com.epson.lwprint.sdk.nsd.service;

/**
 * Receives the DNS-SD events of one service type from NsdManager.
 */
public interface ServiceListener {

    void serviceAdded(ServiceEvent event);

    void serviceRemoved(ServiceEvent event);

    void serviceResolved(ServiceEvent event);
}
