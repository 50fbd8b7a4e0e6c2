package com.vmware.vcac.platform.rest.client.query;

import java.io.Serializable;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Abstracts pagination information based on one-based indexing.<br><br>
 * 
 * Application code does not need to interact directly with this class.
 * Usage example:
 * <pre>
 * <code>
   Page<ExampleEntityVO> list = client.findAll(PageOdataRequest.page(1, 10, oDataQuery));
   // or
   Page<ExampleEntityVO> list = client.findAll(PageOdataRequest.page(oDataQuery));
 * </code>
 * </pre>
 */
public class PageOdataRequest implements Pageable, Serializable {

	/**
	 * Unique number for object serialization.
	 */
	private static final long serialVersionUID = -5633959228934707501L;
	/**
	 * page and size stay 0, and oDataQuery stays null, when the matching constructor does not set
	 * them.
	 */
	private int page;
    private int size;
    private OdataQuery oDataQuery;

    /**
     * Creates a <code>PageRequest</code> for the given one-based page index, size and {@link OdataQuery}.
     * 
     * @param page 
     *        one-based page index, must be greater than 0.
     * @param size 
     *        the size of the page to be returned, must be greater than 0.
     * @param oDataQuery<br>
     *        OData query arguments
     */
    public PageOdataRequest(int page, int size, OdataQuery oDataQuery) {
        this.page = verifyPositive(page, "page");
        this.size = verifyPositive(size, "size");
        this.oDataQuery = verifyNotNull(oDataQuery);
    }

    /**
     * Creates a <code>PageRequest</code> for the given one-based page index and size.
     * 
     * @param page 
     *        one-based page index, must be greater than 0.
     * @param size 
     *        the size of the page to be returned, must be greater than 0.
     */
    public PageOdataRequest(int page, int size) {
        this.page = verifyPositive(page, "page");
        this.size = verifyPositive(size, "size");
    }

    /**
     * Creates a <code>PageRequest</code> for the {@link OdataQuery} argument.
     *
     * @param oDataQuery<br>
     *        OData query for this page request.
     */
    public PageOdataRequest(OdataQuery oDataQuery) {
        this.oDataQuery = verifyNotNull(oDataQuery);
        
        // This constructor leaves page and size at 0, so no page or limit parameters are sent; a
        // $skip of 0 is added if absent so paging is driven by the query. This changes the
        // caller's OdataQuery instance.
        if(!this.oDataQuery.isSkipParamDefined()){
        	this.oDataQuery.setSkip(0);
        }
        
    }

    /**
     * Creates a <code>PageRequest</code> for the one-based <code>page</code> index and <code>size</code> argument.
     *
     * @param page             one-based page index.
     * @param size             page size.
     * @return new PageOdataRequest object initialized with the given <code>page</code> index and <code>size</code>.
     */
    public static PageOdataRequest page(int page, int size) {
        return new PageOdataRequest(page, size);
    }

    /**
     * Creates a <code>PageRequest</code> for the one-based <code>page</code> index, <code>size</code>, and {@link OdataQuery}
     * arguments.
     *
     * @param page       one-based page index.
     * @param size       page size.
     * @param oDataQuery OData query to be embedded into a REST call.
     * @return new PageOdataRequest object.
     */
    public static PageOdataRequest page(int page, int size, OdataQuery oDataQuery) {
        // A null query falls back to the page-only constructor instead of failing the null check.
        if(null == oDataQuery){
            return new PageOdataRequest(page, size);    
        }
        
    	return new PageOdataRequest(page, size, oDataQuery);
    }

    /**
     * Creates a <code>PageRequest</code> for the given {@link OdataQuery} argument.
     *
     * @param oDataQuery OData query to be embedded into a REST call.
     * @return new PageOdataRequest object.
     */
    public static PageOdataRequest page(OdataQuery oDataQuery) {
        return new PageOdataRequest(oDataQuery);
    }

    /**
     * Appends pagination query parameters into the passed in <code>UriComponentsBuilder</code> instance.<br><br>
     *
     * Using this strategy allows a user to view the complete URL that will be used for a REST call
     * (because building a URL/URI as an encoded string is often complicated).
     * 
     * @param urib UriComponentsBuilder instance to be populated
     */
    public void appendUrlQueryParams(final UriComponentsBuilder urib) {
        if (isPageParams()) {
            // Sent as one-based page and limit alongside any OData parameters from the query.
            urib.queryParam("page", getPageNumber());
            urib.queryParam("limit", getPageSize());
        }

        if (oDataQuery != null) {

            for (String paramName : oDataQuery.getParamNames()) {
                String value = oDataQuery.toQueryString(paramName);

                // Parameters whose rendered value is blank are left out of the URI.
                if (StringUtils.hasText(value)) {
                    urib.queryParam(paramName, value);
                }
            }
        }
    }

    /**
     * Returns the current <code>OdataQuery</code> object.
     *
     * @return OdataQuery object.
     */
    public OdataQuery getQuerySpec() {
        return oDataQuery;
    }

    /**
     * Checks if the page and its size are set.
     *
     * @return <code>true</code> if the page size is not 0.
     */
    public boolean isPageParams() {
        // Size is 0 only for instances built from a query alone; the other constructors require it
        // to be at least 1.
        return getPageSize() != 0;
    }

    /**
     * Returns the page to be returned.
     * 
     * @return page number one-based.
     */
    public int getPageNumber() {
        return page;
    }

    /**
     * Returns the number of items to be returned.
     * 
     * @return page size.
     */
    public int getPageSize() {
        return size;
    }

    /**
     * Returns the offset to be taken according to the underlying page and page size.
     *
     * @return page offset
     */
    public int getOffset() {
        // One-based page to zero-based offset, e.g. page 3 of size 10 gives (3 - 1) * 10 = 20.
        return (page - 1) * size;
    }

    /**
     * Returns sorting parameters.
     */
    public Sort getSort() {
        // Null when this request was built without a query.
        if (oDataQuery == null) {
            return null;
        }
        return oDataQuery.getSort();
    }

    private static OdataQuery verifyNotNull(OdataQuery oDataQuery) {
        Assert.notNull(oDataQuery, "oDataQuery must not be null.");
        return oDataQuery;
    }

	private static int verifyPositive(int num, String name) {
		// Rejects zero and negative values for both page number and size.
		if(num < 1){
    		throw new IllegalArgumentException("Page " + name + " must not be less than or equal to zero!");
    	}
    	
    	return num;
	}
    
    /**
     * Returns the {@link Pageable} requesting the next page.
     */
	@Override
	public Pageable next() {
		// The same OdataQuery instance is passed on, so the new request shares it with this one.
		return page(getPageNumber() + 1, getPageSize(), getQuerySpec());
	}

	/**
	 * Returns the previous {@link Pageable} or the first {@link Pageable} if
	 * the current one already is the first one.
	 */
	@Override
	public Pageable previousOrFirst() {
		// On the first page this request itself is returned instead of a new one.
		return getPageNumber() == 1 ? this : page(getPageNumber() - 1, getPageSize(), getQuerySpec());
	}

	/**
	 * Returns the {@link Pageable} requesting the first page.
	 */
	public Pageable first() {
		return page(1, getPageSize(), getQuerySpec());
	}

	/**
	 * Returns whether there's a previous page we can access from
	 * the current one. Will return {@literal false} in case the current
	 * request already refers to the first page.
	 */
	public boolean hasPrevious() {
		return page > 1;
	}    
}
