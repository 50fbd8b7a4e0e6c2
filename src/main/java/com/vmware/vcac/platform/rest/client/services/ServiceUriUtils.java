package com.vmware.vcac.platform.rest.client.services;

import com.vmware.vcac.platform.rest.client.query.OdataSort;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.web.util.UriComponentsBuilder;

public final class ServiceUriUtils
{
    /**
     * The page number is 1 because pages here start at 1, as in PagedResourcesWrapper. With this
     * default the query gets "page=1&limit=20".
     */
    public static final Pageable DEFAULT_PAGE_REQUEST = new PageRequest(1, 20);

    private ServiceUriUtils()
    {

    }

    /**
     * Add query parameters to a resourceUri
     *
     * @param resourceUri
     *            the resource uri, optionally including query parameters
     * @param parameters
     *            the query parameters to add
     *
     * @return A string representing the fully formed URI
     */
    // @formatter:off
    public static String appendQueryParameters(final String resourceUri,
                                                final Map<String, ?> parameters)
    {
        // Existing query parameters in resourceUri are kept, and the new ones are added after
        // them.
        UriComponentsBuilder urib = UriComponentsBuilder.fromUriString(resourceUri);

        // parameters must be non-null.
        for (Map.Entry<String, ?> entry : parameters.entrySet())
        {
            Object value = entry.getValue();
            if (value instanceof Collection)
            {
                // A collection is sent as one comma-joined value, so ["a", "b"] becomes "a,b".
                // Other values are passed through as they are.
                value = StringUtils.join((Collection<?>) value, ",");
            }
            urib.queryParam(entry.getKey(), value);
        }

        // build() does not percent-encode, so {name} placeholders and raw characters stay as given
        // for later expansion.
        return urib.build().toUriString();
    }

    // @formatter:off
    public static String appendPagingInfo(String resourceUrl, Pageable pageRequest)
    {
        return appendPagingInfo(resourceUrl, pageRequest, DEFAULT_PAGE_REQUEST);
    }

    /**
     * Will add all the necessary paging information to the resource url passed in.
     */
    public static String appendPagingInfo(String resourceUrl, Pageable pageRequest, Pageable defaultPageRequest)
    {
        final UriComponentsBuilder urib = UriComponentsBuilder.fromUriString(resourceUrl);
        appendPagingInfo(urib, pageRequest, defaultPageRequest);

        return urib.build().toUriString();
    }

    public static void appendPagingInfo(final UriComponentsBuilder urib, Pageable pageRequest)
    {
        appendPagingInfo(urib, pageRequest, DEFAULT_PAGE_REQUEST);
    }

    /**
     * Will add all the necessary paging information to the URI builder.
     *
     * @param urib         the uri builder
     * @param pageRequest  will be passed in when not null, otherwise the
     *                     defaultPageRequest will be used
     */
    public static void appendPagingInfo(final UriComponentsBuilder urib, Pageable pageRequest, Pageable defaultPageRequest)
    {
        // If both requests are null, getPageNumber below throws NullPointerException.
        if (pageRequest == null)
        {
            pageRequest = defaultPageRequest;
        }

        // An OData request writes all of its own parameters. page, limit and $orderby are not
        // added for it here.
        if (pageRequest instanceof PageOdataRequest)
        {
            // this pageRequest holds the actual state and query values, so it needs to
            // insert itself into the uri
            ((PageOdataRequest)pageRequest).appendUrlQueryParams(urib);
        }
        else
        {
            // insert oData parameters for page and size
            urib.queryParam("page", pageRequest.getPageNumber());
            // The page size is sent under the name "limit", not "size".
            urib.queryParam("limit", pageRequest.getPageSize());

            // insert oData parameter for sorting if present
            if (pageRequest.getSort() != null)
            {
                // The sort is rendered by OdataSort into a single $orderby value.
                urib.queryParam("$orderby", OdataSort.getParamValue(pageRequest.getSort()));
            }
        }
    }
}
