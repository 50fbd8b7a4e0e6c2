/*
 * Carries one entry of a failed request's error body. Binding goes through the fields, and the
 * getters expose them through RestErrorFields.
 */
package com.vmware.vcac.platform.rest.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One error of a server's error body.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RestError implements RestErrorFields {
    /**
     * This is a primitive int, so it stays 0 when the body has no code.
     */
    private int code;
    private String source;
    private String message;
    private String systemMessage;
    private String moreInfoUrl;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getSystemMessage() {
        return systemMessage;
    }

    @Override
    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }
}
