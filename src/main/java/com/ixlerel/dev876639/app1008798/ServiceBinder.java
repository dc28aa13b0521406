package com.ixlerel.dev876639.app1008798;

import android.os.Binder;

/**
 * Handed to a client that binds to a local service; the client takes the service from it.
 */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
