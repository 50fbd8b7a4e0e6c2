package com.vmware.vcac.platform.rest.client.services;

import java.io.Serializable;
import java.net.URI;

/**
 * Utility class to help building {@link Serializable} entities which contain properties
 */
// @formatter:off
public abstract class AbstractClientEntityBuilder<E extends Serializable, S extends AbstractService>
{
    protected S service;
    private E entity;

    /**
     * Constructor for client that takes the service that will be used
     *
     * @param service service to be used
     */
    public AbstractClientEntityBuilder(final S service)
    {
        this.service = service;
    }

    /**
     * Proxy method to forward the call to the concrete instance. Call to this method will
     * result in creation of an entity instance on the backend based on the properties set by
     * the builder
     *
     * @return {@link URI} of the created object
     */
    public final URI build()
    {
        try
        {
            return createEntity(getEntity());
        }
        finally
        {
            entity = null;
            afterCreate();
        }
    }

    /**
     * Method providing an extension point to allow aspects to be run after create has been called.
     * Will always be run even if create fails with an exception.
     */
    protected void afterCreate() {
    }

    protected E getEntity()
    {
        if (entity == null)
        {
            entity = getNewDefaultEntityInstance();
        }

        return entity;
    }

    // implement in concrete builder
    protected abstract E getNewDefaultEntityInstance();

    // implement in concrete builder
    protected abstract URI createEntity(E entity);
}
