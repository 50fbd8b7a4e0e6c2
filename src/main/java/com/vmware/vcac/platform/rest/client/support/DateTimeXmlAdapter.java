/*
 * Converts between Date values and ISO 8601 text with milliseconds for JAXB, using one formatter
 * shared by every instance; null maps to null in both directions.
 */
package com.vmware.vcac.platform.rest.client.support;

import java.text.ParseException;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DateTimeXmlAdapter extends XmlAdapter<String, Date> {

    private static final ISO8601DateFormatWithMilliseconds dt = new ISO8601DateFormatWithMilliseconds();

    public DateTimeXmlAdapter() {
        super();
    }

    @Override
    public String marshal(Date date) {
        if (null == date) {
            return null;
        }
        return dt.format(date);
    }

    @Override
    public Date unmarshal(String date) {
        if (null == date) {
            return null;
        }
        try {
            return dt.parse(date);
        } catch (ParseException e) {
            // A parse failure surfaces as an unchecked RuntimeException wrapping the
            // ParseException.
            throw new RuntimeException(e);
        }
    }
}
