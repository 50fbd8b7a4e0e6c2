package com.vmware.vcac.platform.rest.client.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is the base query spec class that helps in forming and
 * embedding URL query parameters into a REST API call.<br><br>
 *
 * It lets one add, remove, and view the parameter (name - value) pairs as 
 * well as convert them into the query string format.
 * 
 */
public abstract class AbstractQuerySpec {
    // URL query strings must be encoded using UTF-8 scheme
    private static final String UTF_8 = "UTF-8";
    
    private final Map<String, Object> params;

    protected AbstractQuerySpec() {
        params = new LinkedHashMap<String, Object>();
    }

    /**
     * Adds a (name - value) pair to the parameter collection.<br><br>
     *
     * Depending on the object type, the value might get converted to a 
     * string during the operation of <code>toQueryString(String)</code>.
     * 
     * @param name   parameter name.
     * @param value  parameter value.
     */
    public void setParam(String name, Object value) {
        getParams().put(name, value);
    }

    /**
     * Adds a (name - value) pair whose value is of type integer.
     * 
     * @param name   parameter name.
     * @param value  parameter value.
     */
    public void setParam(String name, int value) {
        setParam(name, String.valueOf(value));
    }

    /**
     * Adds a (name - value) pair whose value is of type bool.
     * 
     * @param name   parameter name.
     * @param value  parameter value.
     */
    public void setParam(String name, boolean value) {
        setParam(name, String.valueOf(value));
    }

    /**
     * Returns the value associated with the specified name.
     * 
     * @param name   parameter name.
     * @return       object associated with the specified parameter name; 
     *               <code>null</code> if the parameter name is not found or 
     *               associated with <code>null</code>.
     */
    protected Object getParam(String name) {
        return getParams().get(name);
    }

    /**
     * Removes the value for the specified name.
     * 
     * @param name   parameter name.
     * @return       object previously associated with the specified parameter 
     *               name; <code>null</code> if the parameter name is not found 
     *               or previously associated with <code>null</code>.
     */
    protected Object removeParam(String name) {
        return getParams().remove(name);
    }

    /**
     * Appends a collection of values to the specified name.
     * 
     * @param name       parameter name.
     * @param separator  delimiter used during the string conversion of the 
     *                   specified values. 
     * @param objs       object collection to be appended.
     */
    protected void append(String name, String separator, Object... objs) {
        if (objs.length == 0)
            return;
        
        MultiValue mv = MultiValue.get(getParams().get(name));
        mv.separator = separator;
        mv.addValue(objs);
        getParams().put(name, mv);
    }

    /**
     * Converts the value for the specified name to its string representation.
     * 
     * @param name  parameter name.
     * @return      string representation of the specified parameter name's value; 
     *              returns <code>null</code> if the parameter name is not
     *              found or its value is <code>null</code>.
     */
    public String toQueryString(String name) {
        return value(getParams().get(name));
    }

    /**
     * Returns a Set of parameter names.
     * 
     * @return Set of parameter names.
     */
    public Set<String> getParamNames() {
        return getParams().keySet();
    }

    /**
     * Converts all the parameters to their string representation.
     * 
     * @return string representation of all the parameters.
     */
    public String toQueryString() {
        if (getParams().isEmpty()) {
            return "";
        }

        int count = getParams().size();
        StringBuilder sb = new StringBuilder(count * 3);
        sb.append("?");

        for (Map.Entry<String, Object> e : getParams().entrySet()) {
            sb.append(e.getKey());
            sb.append("=");
            sb.append(value(e.getValue()));

            if (--count > 0) {
                sb.append("&");
            }
        }

        return sb.toString();
    }

    /**
     * Returns a string representation of all the parameters.
     * 
     * @return string representation of all the parameters.
     */
    @Override
    public String toString() {
        return toQueryString();
    }

    private static String value(Object v) {
        if (v == null) {
            return null;
        }

        if (v instanceof QueryParam) {
            final QueryParam qp = (QueryParam) v;
            return qp.toParamValue();
        } else {
            return v.toString();
        }
    }

    /**
     * Enables encoding a string as a parameter value using the UTF-8 standard.<br><br>
     * <p/>
     * For any other character set name, please use URLEncoder.encode(String, String).
     *
     * @param v string to be encoded
     * @return string encoded into the UTF-8 format
     */
    public static String encode(Object v) {
        if (v instanceof QueryParam) {
            final QueryParam qp = (QueryParam) v;
            return encode(qp.toParamValue());
        }
        try {
            return URLEncoder.encode(v.toString(), UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    protected Map<String, Object> getParams() {
        return params;
    }

    protected static class MultiValue implements QueryParam {
        private final Map<Object, Object> multiValues;

        private String separator;

        private MultiValue() {
            multiValues = new LinkedHashMap<Object, Object>();
            separator = " ";
        }

        protected void addValue(Object... values) {
            for (Object value : values) {
                multiValues.put(value, value);
            }
        }

        protected static MultiValue get(Object value) {
            MultiValue mv;
            if (value instanceof MultiValue) {
                mv = (MultiValue) value;
            } else if (value == null) {
                mv = new MultiValue();
            } else {
                mv = new MultiValue();
                mv.addValue(value);
            }
            return mv;
        }

        @Override
        public String toParamValue() {
            int count = multiValues.size();
            StringBuilder sb = new StringBuilder(count);
            for (Object v : multiValues.values()) {
                sb.append(v);
                if (--count > 0) {
                    sb.append(separator);
                }
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return toParamValue();
        }
    }
}
