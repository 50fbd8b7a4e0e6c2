package com.vmware.vcac.platform.rest.client.query;

import com.vmware.vcac.platform.rest.client.impl.RestClientImpl;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.Validate;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Supports OData filter strings for GET requests. Key use case is to allow
 * basic text-search filters, equality, and so on.<br><br>
 *
 * Usage:
 * <pre>
 * <code>
 * FilterParam fp = FilterParam.equal("name", FilterParam.string("This is my name"))
 * -> "name eq 'This is my name'"
 * </code>
 * </pre>
 *
 */
public class FilterParam implements QueryParam {
    protected final String operation;
    protected final String property;
    protected final Object value;

    /**
     * Creates a filter that contains an OData operation (such as {@code eq}) and a corresponding parameter value.
     *
     * @param operation         operation type
     * @param property          parameter name
     * @param value             parameter value, which must not be {@code null}.
     * @throws NullPointerException if the specified parameter value is {@code null}.
     */
    public FilterParam(String operation, String property, Object value) {
        Validate.notEmpty(property, "property cannot be an empty string");
        Validate.notNull(value, "value cannot be null.");
        this.operation = operation;
        this.property = property;
        this.value = value;
    }

    /**
     * Creates a filter that does not take a parameter value.
     *
     * @param operation OData operation type
     * @param property  OData parameter name (or a built-in function)
     */
    private FilterParam(String operation, String property) {
        Validate.notEmpty(property, "property cannot be an empty string");
        this.operation = operation;
        this.property = property;
        this.value = null;
    }

    /**
     * Forms a (name - value) pair whose name is the value of the {@code property} argument, and
     * whose value is the value of the {@code value} argument, following OData
     * conventions.
     * @param property  parameter name.
     * @param value     parameter value.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam equal(String property, Object value) {
        return new FilterParam("eq", property, value);
    }

    /**
     * Forms a (name - value) pair whose name is the value of the {@code property} argument, and
     * whose value is the value of the {@code value} argument, prefixed by the OData not-equal
     * ({@code ne}) operator.
     * @param property  parameter name.
     * @param value     parameter value.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam notEqual(String property, Object value) {
        return new FilterParam("ne", property, value);
    }

    /**
     * Forms a (name - value) pair using the equal operator with {@code null} as the value.
     *
     * @param property  parameter name.
     * @return new <code>FilterParam</code> object.
     * @throws IllegalArgumentException if the specified parameter name is empty.
     */
    public static FilterParam isNull(String property) {
        return new FilterParam("eq", property, "null");
    }

    /**
     * Forms a (name - value) pair using the not-equal operator with {@code null} as the value.
     *
     * @param property  parameter name.
     * @return new <code>FilterParam</code> object.
     * @throws IllegalArgumentException if the specified parameter name is empty.
     */
    public static FilterParam isNotNull(String property) {
        return new FilterParam("ne", property, "null");
    }

    /**
     * Forms a (name - value) pair using the OData greater-than ({@code gt}) operator.
     * @param property  parameter name.
     * @param value     parameter value.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam greaterThan(String property, Object value) {
        return new FilterParam("gt", property, value);
    }

    /**
     * Forms a (name - value) pair using the OData greater-than-or-equal ({@code ge}) operator.
     * @param property  parameter name.
     * @param value     parameter value.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam greaterThanOrEqual(String property, Object value) {
        return new FilterParam("ge", property, value);
    }

    /**
     * Forms a (name - value) pair using the OData less-than ({@code lt}) operator.
     * @param property  parameter name.
     * @param value     parameter value.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam lessThan(String property, Object value) {
        return new FilterParam("lt", property, value);
    }

    /**
     * Forms a (name - value) pair using the OData less-than-or-equal ({@code le}) operator.
     *
     * @param property  parameter name.
     * @param value     parameter value.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam lessThanOrEqual(String property, Object value) {
        return new FilterParam("le", property, value);
    }

    /**
     * Forms a (name - value) pair using the OData {@code startswith} function.
     *
     * @param property  parameter name.
     * @param value     parameter value.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam startsWith(String property, Object value) {
        return new FunctionFilterParam("startswith", property, value);
    }

    /**
     * Forms a (name - value) pair using the OData {@code endswith} function.
     *
     * @param property  parameter name.
     * @param value     parameter value.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam endsWith(String property, Object value) {
        return new FunctionFilterParam("endswith", property, value);
    }

    /**
     * Forms a (name - value) pair using the OData {@code substringof} function
     * The value must be a string wrapped in single quotes.
     * 
     * To specify search value then 
     *  <pre>
     *  <code>
     *   String name = "Test Name";
     *   FilterParam.substringOf("name", FilterParam.string(name));
     *  </code>
     *  </pre>
     *  or
     *  <pre>
     *  <code>
     *   String name = "Test Name";
     *   FilterParam.substringOf("name", "'" + name + "'");
     *  </code>
     *  </pre>
     *  
     * @param property  the name of the property to search
     * @param value     the quoted string to search for in {@code property}
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam substringOf(String property, String value) {
        return new FunctionFilterParam("substringof", value, property);
    }

    /**
     * Forms a (name - value) pair using the OData {@code tolower} string conversion function.
     *
     * @param property  parameter name.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam tolower(String property) {
        return new SingleOperandFunctionFilterParam("tolower", property);
    }

    /**
     * Forms a (name - value) pair using the OData {@code toupper} string conversion function.
     *
     * @param property  parameter name.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam toupper(String property) {
        return new SingleOperandFunctionFilterParam("toupper", property);
    }

    /**
     * Forms a (name - value) pair using the OData logical OR ({@code or}) operator.
     *
     * @param conditions    filtering conditions to be or'ed together.
     * @return new <code>FilterParam</code> object.
     * @throws IllegalArgumentException if less than two conditions are specified.
     */
    public static FilterParam or(QueryParam... conditions) {
        return new BooleanFilterParam("or", conditions);
    }

    /**
     * Forms a (name - value) pair using the OData logical AND ({@code and}) operator.
     *
     * @param conditions filtering conditions to be AND'ed together.
     * @return new <code>FilterParam</code> object.
     * @throws IllegalArgumentException if less than two conditions are specified.
     */
    public static FilterParam and(QueryParam... conditions) {
        return new BooleanFilterParam("and", conditions);
    }

    /**
     * Forms a (name - value) pair using the OData logical {@code not} operator.
     *
     * @param param   filtering condition to be NOT'ed.
     * @return new <code>FilterParam</code> object.
     */
    public static FilterParam not(final FilterParam param) {
        return new NotFilterParam(param);
    }

    /**
     * Groups together the specified query parameters using a single pair of parentheses.
     *
     * @param params    query parameters to be grouped.
     * @return  new <code>FilterParam</code> object.
     * @throws IllegalArgumentException if no query parameter is specified
     */
    public static FilterParam group(final FilterParam... params) {
        return new GroupingFilterParam(params);
    }

    /**
     * Returns a string representation of this filter parameter.
     * @see #toParamValue()
     */
    @Override
    public String toString() {
        return this.toParamValue();
    }

    /**
     * Converts this filter parameter to its string representation (most likely the actual "name" and
     * "value" pair used during a REST API call).
     * @return string representation of this filter parameter.
     */
    @Override
    public String toParamValue() {
        return String.format("%s %s %s", this.property, this.operation, this.value);
    }

    /**
     * Encodes a string, replacing any existing single quote characters with two single quotes, 
     * then encloses the resulting string in single quotes.
     * 
     * @param value string to be encoded.
     * @return encoded string.
     */
    public static String string(String value) {
    	
    	if(!StringUtils.hasText(value)){
    		return "''";
    	}
    	
    	// To handle single quote inside the string.
    	String quotedValue = value.replaceAll("'", "''");
    	
        return String.format("'%s'", quotedValue);
    }

    /**
     * Encodes a GUID, using syntax that is equivalent to that of the {@code string} method.
     *
     * @param value GUID to be encoded.
     * @return encoded string.
     */
    public static String guid(UUID value) {
    	
        return String.format("guid'%s'", value);
    }

    /**
     * Encodes a GUID in string format, using syntax that is equivalent to that of the {@code string} method.
     *
     * @param value GUID in string format to be encoded.
     * @return encoded string.
     */
    public static String guid(String value) {
    	
        return String.format("guid'%s'", StringUtils.hasText(value) ? value : "");
    }
    
    /**
     * Encloses a date/time string in a pair of single quotes preceded by {@code datetimeoffset} (see OData).
     *
     * @param date date to be encoded.
     * @return encoded string.
     */
    public static String date(Date date) {
        return formDateParam(date, "datetimeoffset");
    }

    /**
     * Encloses a date/time string in a pair of single quotes preceded by {@code datetime} (see OData).
     *
     * @param date date to be encoded.
     * @return encoded string.
     */
    public static String dateNoOffset(Date date) {
        return formDateParam(date, "datetime");
    }

    private static String formDateParam(Date date, String dateType) {
        Assert.notNull(date, "date parameter value must not be null.");
        // date format must be accessed synchronously
        synchronized (RestClientImpl.ISO8601_DATE_FORMAT) {
            String formatedDate = RestClientImpl.ISO8601_DATE_FORMAT.format(date);
            return String.format("%s'%s'", dateType, formatedDate);
        }
    }

    /**
     * This class represents a logical filter condition in the form "not &#60;filter_param&#62;".
     *
     */
    public static class NotFilterParam extends FilterParam {
        public NotFilterParam(final FilterParam param) {
            super("", "not", param);
        }

        @Override
        public String toParamValue() {
            return String.format("%s %s", this.property, ((QueryParam) this.value).toParamValue());
        }
    }

    /**
     * This class represents a filter condition in the form "&#60;function&#62;(&#60;operand1&#62;, &#60;operand2&#62;)".
     *
     */
    public static class FunctionFilterParam extends FilterParam {

        public FunctionFilterParam(String operation, String property, Object value) {
            super(operation, property, value);
        }

        @Override
        public String toParamValue() {
            return String.format("%s(%s, %s)", this.operation, this.property, this.value);
        }

    }

    /**
     * This class represents a filter condition in the form "&#60;function&#62;(&#60;operand1&#62;)".
     *
     */
    public static class SingleOperandFunctionFilterParam extends FilterParam {
        public SingleOperandFunctionFilterParam(String operation, String property) {
           super(operation, property);
        }

        @Override
        public String toParamValue() {
            return String.format("%s(%s)", this.operation, this.property);
        }
    }

    /**
     * This class represents an "any" filter condition in the form
     * "&#60;property&#62;/any(&#60;expression&#62;)".
     *
     */
    public static class AnyFilterParam extends FilterParam {
        private final String expression;

        public AnyFilterParam(String property) {
            super(null, property);
            this.expression = "";
        }

        public AnyFilterParam(String property, String expression) {
            super(null, property);
            this.expression = expression;
        }

        @Override
        public String toParamValue() {
            return String.format("%s/any(%s)", this.property, this.expression);
        }
    }

    /**
     * This class represents a filter condition in the form "(&#60;condition&#62;)".
     *
     */
    protected static class GroupingFilterParam extends FilterParam {
        private final FilterParam[] params;

        protected GroupingFilterParam(FilterParam... params) {
            super("", "(", ")");
            if (params.length == 0) {
                throw new IllegalArgumentException("At least one QueryParam is expected for grouping.");
            }
            this.params = params;
        }

        @Override
        public String toParamValue() {
            int count = this.params.length;
            StringBuilder sb = new StringBuilder(count * 2 + 2);
            sb.append("(");
            for (QueryParam queryParam : this.params) {
                sb.append(queryParam.toParamValue());
                if (--count > 0) {
                    sb.append(" ");
                }
            }
            sb.append(")");
            return sb.toString();
        }
    }
    
    /**
     *  This class represents a filter condition is in the form "&#60;condition1&#62; operation &#60;condition2&#62;".
     *
     */
    public static class BooleanFilterParam extends FilterParam {
        private final QueryParam[] params;

        /**
         * Creates a filter condition with the specified boolean operation and query parameter conditions.
         *
         * @param operation     boolean operation.
         * @param params        multiple query parameter conditions.
         * @throws IllegalArgumentException if less than two conditions are specified.
         */
        public BooleanFilterParam(String operation, QueryParam... params) {
            super(operation, operation, "");
            if (params.length < 2) {
                throw new IllegalArgumentException(String
                        .format("At least two QueryParam are expected for '%s' operation.", operation));
            }
            this.params = params;
        }

        @Override
        public String toParamValue() {
            int count = this.params.length;
            StringBuilder sb =
                    new StringBuilder(count * 2 + count);
            for (QueryParam queryParam : this.params) {
                Assert.notNull(queryParam, "queryParam cannot be null.");
                sb.append(queryParam.toParamValue());
                if (--count > 0) {
                    sb.append(" ");
                    sb.append(operation);
                    sb.append(" ");
                }
            }
            return sb.toString();
        }
    }
}
