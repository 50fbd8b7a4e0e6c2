package com.vmware.vcac.platform.rest.client.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.data.domain.Sort;

/**
 * This class represents an OData-compliant sorter. To that end it extends {@link Sort}.
 * 
 */
public class OdataSort extends Sort implements QueryParam {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>OdataSort</code> object from the given {@link Order}s.
     * 
     * @param orders  the orders to create the sort with.
     */
    public OdataSort(Order... orders) {
        super(orders);
    }

    /**
     * Creates a new <code>OdataSort</code> object.
     * 
     * @param orders  Orders list to be sorted.
     */
    public OdataSort(List<Order> orders) {
        super(orders);
    }

    /**
     * Constructs a new list of sorted {@link Order}s from the given orders, which must not be <code>null</code>.
     * 
     * @param orders  list of Orders to be sorted
     * @return  a new sorted OdataSort object.
     */
    public OdataSort with(List<Order> orders) {
        Iterator<Order> iterator = this.iterator();
        LinkedHashMap<String, Order> these = new LinkedHashMap<String, Order>();
        while (iterator.hasNext()) {
            Order order = iterator.next();
            these.put(order.getProperty(), order);
        }
        for (Order order : orders) {
            these.put(order.getProperty(), order);
        }
        return new OdataSort(new ArrayList<Order>(these.values()));
    }

    /**
     * Constructs a new list of sorted {@link Order}s from the given orders.
     *
     * @param orders  list of Orders to be sorted.
     * @return  a new sorted OdataSort object.
     */
    public OdataSort with(Order... orders) {
        return with(Arrays.asList(orders));
    }

    @Override
    public String toParamValue() {
        return getParamValue(this);
    }

    /**
     * Returns the sorter (Sort) object's string representation.<br><br>
     * 
     * Following the OData specification, the format will be:
     * <p>
     * &#60; propertyName &#62; &#60; direction &#62; [,&#60; propertyName &#62; &#60; direction &#62;]<br/>
     * <br/><b>&#60; direction &#62;</b> := { <b>asc</b> | <b>desc</b> }
     * </p>
     *
     * @param sort  sorter to be converted to String representation.
     * @return  String representation of the sorter object.
     */
    public static String getParamValue(Sort sort) {
        StringBuilder sb = new StringBuilder();
        Iterator<Order> iterator = sort.iterator();
        while (iterator.hasNext()) {
            Order order = iterator.next();
            String value = String.format("%s %s", order.getProperty(), order.getDirection().toString().toLowerCase());
            sb.append(value);
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Returns a string representation of this {@link Sort}.
     */
    @Override
    public String toString() {
        return toParamValue();
    }

}
