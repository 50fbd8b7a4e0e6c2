package com.vmware.vcac.platform.rest.jackson.jaxb;

import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

/**
 * Jackson module of the platform: JSON honours the same JAXB annotations as
 * XML does.
 */
public class CafeJacksonModule extends JaxbAnnotationModule {
    private static final long serialVersionUID = 1L;
}
