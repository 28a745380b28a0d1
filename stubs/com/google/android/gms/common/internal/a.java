package com.google.android.gms.common.internal;

import java.util.HashSet;
import java.util.Set;

import unnamed.WebBridge2;

/**
 * Stand-in for play-services-basement's BaseGmsClient (R8 name `a`); no Play services here. It keeps
 * its scopes, its failure-listener adapter, the service it is bound to, and the remote
 * service requests it was asked to make.
 */
public class a {
    public final Set<Object> scopes = new HashSet<>();
    public WebBridge2 failureListener;
    public Object service;
    public final Set<Object> requested = new HashSet<>();

    /** Asks the bound service broker for the service with these scopes. */
    public void getRemoteService(Object accountAccessor, Object scopes) {
        // Only records the scopes; accountAccessor is ignored and, unlike BaseGmsClient, no
        // GetServiceRequest is sent.
        requested.add(scopes);
    }

    /** The connected service interface. */
    public Object getService() {
        if (service == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return service;
    }
}
