package com.vmware.vcac.platform.rest.jackson.jaxb;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each JAXB validation event, and lets the work go on unless the event is
 * fatal.
 */
public class CafeValidationEventHandler implements ValidationEventHandler {
    private static final Logger logger = LoggerFactory.getLogger(CafeValidationEventHandler.class);

    @Override
    public boolean handleEvent(ValidationEvent event) {
        logger.warn("JAXB validation event (severity {}): {}", event.getSeverity(), event.getMessage());
        return event.getSeverity() != ValidationEvent.FATAL_ERROR;
    }
}
