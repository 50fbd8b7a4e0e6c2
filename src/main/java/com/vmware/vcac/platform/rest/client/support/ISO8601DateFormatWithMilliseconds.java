package com.vmware.vcac.platform.rest.client.support;

import java.text.FieldPosition;
import java.util.Date;

import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.fasterxml.jackson.databind.util.ISO8601Utils;

/**
 * ISO-8601 date format in UTC that writes the milliseconds too, e.g.
 * 2014-10-21T12:31:46.123Z. Parsing accepts them as {@link ISO8601DateFormat}
 * does.
 */
@SuppressWarnings("deprecation")
public class ISO8601DateFormatWithMilliseconds extends ISO8601DateFormat {
    private static final long serialVersionUID = 1L;

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        return toAppendTo.append(ISO8601Utils.format(date, true));
    }
}
