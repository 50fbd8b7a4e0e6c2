package com.vmware.vcac.platform.rest.client.query;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriUtils;

/**
 * This class offers support for OData query strings for GET requests. This set includes sorting options as well 
 * as basic text-search filters, such as equality, and so on.<br><br>
 *
 * An example of using a filter parameter is shown below:<br><br>
 *
 * {@code 
 * OdataQuery oDataQuery = OdataQuery.query().addFilter(FilterParam.equal("name", FilterParam.string("This is my name")));
 * oDataQuery.toQueryString(); // returns "?$filter=name eq 'This is my name'";
 * }<br><br>
 *
 * For the following usage scenario, let's say a REST client wants to perform a 
 * <a href="http://localhost/rest/entities?$filter=name eq 'Entity 201' and value le 150&$orderby=status asc,name asc">
 * GET /entities?$filter=name eq 'Entity 201' and value le 150&$orderby=status asc,name asc
 * </a>
 * 
 * call by utilizing an OdataQuery object's fluent interface as follows:
 * <pre>
 * <code>
   OdataQuery oDataQuery = OdataQuery.query();
   oDataQuery.addFilter(FilterParam.equal("name", FilterParam.string("Entity 201")), 
                        FilterParam.lessThanOrEqual("value", 150))
             .addAscOrderBy("status", "name")
             .toQueryString();
 * </code>
 * </pre>
 * 
 */
public class OdataQuery extends AbstractQuerySpec {
    
    // URL query strings must be encoded using UTF-8 scheme
    private static final String UTF_8 = "UTF-8";

    public static OdataQuery query() {
        return new OdataQuery();
    }

    /**
     * Defines the number of results that queries will skip 
     * from the beginning of the result set. The value must be greater than or 
     * equal to 0.<br><br>
     * 
     * Takes a value of type INTEGER and, if set, the value is assigned 
     * to the $skip query parameter.
     * 
     * @param skip value for $skip parameter
     * @return this OdataQuery object
     * @throws IllegalArgumentException if the specified $skip value is less than zero
     */
    public OdataQuery setSkip(int skip) {
        // Zero is allowed and means starting at the first result.
        if (skip < 0)
            throw new IllegalArgumentException("$skip query parameter must greater than or equal to zero!");
        setParam("$skip", skip);

        return this;
    }
    
    public int getSkip(){
    	// The value is read back from its rendered query text; an unset or blank $skip reads as 0,
    	// the same as skipping nothing.
    	String skip = toQueryString("$skip");
    	if(!StringUtils.hasText(skip))
    		return 0;
    	else
    		return Integer.valueOf(skip);
    }
    
    public boolean isSkipParamDefined(){
    	// Checks the raw parameter, so a $skip set to 0 still counts as defined.
    	return getParams().get("$skip")!=null;
    }

    /**
     * Defines the number of results that queries must return. The value must be greater than zero. Takes a 
     * value of type INTEGER, and the value is assigned to the $top query parameter.
     * 
     * @param top value for $top parameter
     * @return this OdataQuery object
     * @throws IllegalArgumentException if the specified $top value is non-positive
     */
    public OdataQuery setTop(int top) {
        // Unlike $skip, zero is rejected here.
        if (top <= 0)
            throw new IllegalArgumentException("$top query parameter must greater than zero!");
        setParam("$top", top);

        return this;
    }
    
    public boolean isTopParamDefined(){
    	return getParams().get("$top")!=null;
    }

    public int getTop(){
    	// Unset reads as 0, a value setTop never accepts, so 0 here means $top was not set.
    	String top = toQueryString("$top");
    	if(!StringUtils.hasText(top))
    		return 0;
    	else
    		return Integer.valueOf(top);
    }

    /**
     * Defines the set of parameters to be used for filtering the result of a query string. When using this method to add 
     * filter expressions one at a time in a fluent approach, the final filtering result is equivalent to an AND operation 
     * between individual filters.
     * 
     * @param filters one or more conditions to be used for filtering. You can use "or" or "and" filter operations to 
     *                combine multiple filter properties into one filter expression.
     * @return this OdataQuery object
     * @throws IllegalArgumentException if no filter expression is specified
     */
    public OdataQuery addFilter(FilterParam... filters) {
        // An empty call is rejected so every call adds at least one condition.
        if (filters.length == 0) {
            throw new IllegalArgumentException(
                    "At least one filter expression is expected to be added to the $filter query paramater.");
        }
        for (FilterParam filter : filters) {
            // Each filter is joined to any $filter value already present with " and ", so
            // successive calls narrow the result, e.g. name eq 'Entity 201' and value le 150.
            append("$filter", " and ", filter);
        }

        return this;
    }

    /**
     * Defines a set of parameter names whose results are to be sorted in ascending order.
     * 
     * @param properties names of the parameters whose results are to be sorted in ascending order.
     * @return this OdataQuery object
     * @throws IllegalArgumentException if properties names is empty.
     */
    public OdataQuery addAscOrderBy(String... properties) {
    	return addOrderBy(Sort.Direction.ASC, properties);
    }

    /**
     * Defines a set of parameter names whose results are to be sorted in descending order.
     * 
     * @param properties names of the parameters whose results are to be sorted in descending order.
     * @return this OdataQuery object
     * @throws IllegalArgumentException if properties names is empty.
     */
    public OdataQuery addDescOrderBy(String... properties) {
        return addOrderBy(Sort.Direction.DESC, properties);
    }

    /**
     * Defines a set of parameter names whose results are to be sorted with respect to the given sort order.
     * @param oDataOrder the sort order of the OData sorter.<br><br>
     * @return this OdataQuery object
     */
    public OdataQuery addOrderBy(Sort.Order oDataOrder){
        OdataSort sort = getSort();
        if(sort == null){
            sort = new OdataSort(oDataOrder);
        }else{
            // The combined sort is stored back, so orderings already present are kept alongside
            // the new one.
            sort = sort.with(oDataOrder);
        }
        setParam("$orderby", sort);
        return this;
    }

    /**
     * Obtains the current sorter of this {@code OdataQuery} object.
     *
     * @return  current sorter object
     */
    public OdataSort getSort() {
        Object previousSort = getParam("$orderby");
        
        if(previousSort == null){
            return null;
        }
        
        OdataSort sort;
        if(previousSort instanceof OdataSort){
            sort = (OdataSort) previousSort;
        }else{
            // $orderby must only ever hold an OdataSort; any other value fails fast here instead
            // of being dropped silently.
            throw new IllegalStateException(String.format("The value '%s' is not of type OdataSort for parameter %s.", previousSort, "$orderby"));
        }
        return sort;
    }
    
    private OdataQuery addOrderBy(Sort.Direction direction, String... properties){
        if (properties.length == 0) {
            throw new IllegalArgumentException("At least one property is expected for sorting.");
        }
        
        List<Sort.Order> orders = new ArrayList<Sort.Order>(properties.length);
        for (String property : properties) {
            // Properties keep their argument order, which becomes their order in $orderby, e.g.
            // status asc,name asc.
            orders.add(new Sort.Order(direction, property));
        }
        
        OdataSort sort = getSort();
        if(sort == null){
            sort = new OdataSort(orders);
        }else{
            sort = sort.with(orders);
        }
        
        setParam("$orderby", sort);
        return this;
    }

    /**
     * Enables encoding a string as a parameter value using the UTF-8 standard.<br><br>
     * <p/>
     * For any other character set name, please use URLEncoder.encode(String, String).
     *
     * @param value string to be encoded
     * @return string encoded into the UTF-8 format
     * @throws RuntimeException if exception encountered while encoding
     */
    public static String encode(String value) {
        // A null value passes through as null rather than failing.
        if(value == null)
            return null;

        try {
            // UriUtils.encodeQueryParam leaves '+' as is because it is legal in a query, but
            // servers that decode form-style read it as a space; escaping it as %2B keeps a
            // literal plus, e.g. "a+b" becomes "a%2Bb".
            return UriUtils.encodeQueryParam(value, UTF_8).replace("+", "%2B");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so this wrap is not expected to be reached.
            throw new RuntimeException(e);
        }
    }
}
