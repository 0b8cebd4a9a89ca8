package com.epson.lwprint.sdk.nsd.service;

import javax.jmdns.ServiceInfo;

/**
 * One DNS-SD event: the service's type and name, and what is known of it.
 */
public class ServiceEvent {

    private final javax.jmdns.ServiceEvent event;

    public ServiceEvent(javax.jmdns.ServiceEvent event) {
        this.event = event;
    }

    public String getName() {
        return event.getName();
    }

    public String getType() {
        return event.getType();
    }

    public ServiceInfo getInfo() {
        return event.getInfo();
    }
}
