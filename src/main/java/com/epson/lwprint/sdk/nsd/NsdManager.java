package com.epson.lwprint.sdk.nsd;

import com.epson.lwprint.sdk.nsd.service.ServiceEvent;
import com.epson.lwprint.sdk.nsd.service.ServiceListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;

/**
 * DNS-SD client used by LWPrintDiscoverPrinter. The work is handed on to JmDNS, bound to one address.
 */
public class NsdManager {

    private final JmDNS jmdns;
    // JmDNS listeners by service type and listener, so that removeServiceListener finds them.
    private final Map<String, javax.jmdns.ServiceListener> adapters = new HashMap<String, javax.jmdns.ServiceListener>();

    /**
     * Starts a DNS-SD client on the given address.
     * @param addr the local address to bind; the any-address is refused, as it would bind every interface
     * @throws IOException if the address is the any-address or JmDNS cannot start
     */
    public NsdManager(InetAddress addr) throws IOException {
        if (addr == null || addr.isAnyLocalAddress()) {
            throw new IOException("no local address to bind: " + addr);
        }
        jmdns = JmDNS.create(addr);
    }

    public void addServiceListener(String type, final ServiceListener listener) {
        javax.jmdns.ServiceListener adapter = new javax.jmdns.ServiceListener() {
            @Override
            public void serviceAdded(javax.jmdns.ServiceEvent event) {
                listener.serviceAdded(new ServiceEvent(event));
            }

            @Override
            public void serviceRemoved(javax.jmdns.ServiceEvent event) {
                listener.serviceRemoved(new ServiceEvent(event));
            }

            @Override
            public void serviceResolved(javax.jmdns.ServiceEvent event) {
                listener.serviceResolved(new ServiceEvent(event));
            }
        };
        synchronized (adapters) {
            adapters.put(type + listener.hashCode(), adapter);
        }
        jmdns.addServiceListener(type, adapter);
    }

    public void removeServiceListener(String type, ServiceListener listener) {
        javax.jmdns.ServiceListener adapter;
        synchronized (adapters) {
            adapter = adapters.remove(type + listener.hashCode());
        }
        if (adapter != null) {
            jmdns.removeServiceListener(type, adapter);
        }
    }

    public void requestServiceInfo(String type, String name, long timeout) {
        jmdns.requestServiceInfo(type, name, timeout);
    }

    public void unregisterAllServices() {
        jmdns.unregisterAllServices();
    }

    public void close() {
        try {
            jmdns.close();
        } catch (IOException e) {
            // Nothing is left to release.
        }
    }
}
