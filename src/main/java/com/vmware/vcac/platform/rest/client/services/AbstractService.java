package com.vmware.vcac.platform.rest.client.services;

import com.vmware.vcac.platform.rest.client.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.util.Assert;
import org.springframework.web.client.RestTemplate;

/**
 * Abstract class for all services
 */
// @formatter:off
public abstract class AbstractService
{
    /**
     * Page size for requesting an unbounded list of objects
     */
    protected static final Pageable MAX_PAGE = RestClient.MAX_PAGE;

    /**
     * Name of the filter for results that are permission filtered
     */
    public static final String PERMISSION_FILTER = "permissionFiltered";

    /**
     * Error message to be thrown when certain methods are used but the MediaType is not configured
     * to be "application/json".
     */
    public static final String ONLY_JSON_SUPPORTED_MSG = "This method currently only works with the 'application/json' MediaType. "
                                                         + "Please configure the RestClient associated with this SDK service "
                                                         + "class to use a mediaType of MediaType.APPLICATION_JSON.";
    /**
     * Set once in the constructor and never null afterwards, so the delegating methods below need
     * no null check.
     */
    private final RestClient restClient;
    /**
     * Holds the shared ServiceUriUtils.DEFAULT_PAGE_REQUEST (page 1, size 20), which every paging
     * helper uses when a caller passes a null Pageable.
     */
    private final Pageable defaultPageRequest;
    /**
     * Constructor that takes restClient
     * @param restClient the restClient to be associated with this service
     */
    // @formatter:on
    public AbstractService(final RestClient restClient)
    {
        // Validate.notNull throws NullPointerException, so a service can never be built without a
        // client.
        Validate.notNull(restClient, "restClient cannot be null");
        this.restClient = restClient;
        this.defaultPageRequest = ServiceUriUtils.DEFAULT_PAGE_REQUEST;
    }

    public RestClient getRestClient()
    {
        return restClient;
    }

    protected RestTemplate getRestTemplate()
    {
        return restClient.getRestTemplate();
    }

    /**
     * Proxy method calling {@link RestClient#appendToRoot(String)}
     *
     * @param part part to append in roots
     * @return URI built using provided part
     */
    protected URI buildUri(final String part)
    {
        return restClient.appendToRoot(part);
    }

    /**
     * With no template variables, a call resolves to this overload rather than the varargs one
     * below.
     */
    protected <T> T get(final String resourceUrl, final Class<T> type)
    {
        return restClient.get(resourceUrl, type);
    }


    /**
     * Performs a GET operation against the requested resourceUrl string and returns the HTTP response message converted to an object of type {@link Class}.
     * The <code>resourceUrl</code> string may contain URI template variables, and an <code>Object</code>
     * array must be provided which maps URI template variables to values.
     * For example, for a resource url of <code>/search/quick?searchFilter={searchFilter}</code> you could use this method like this: <br/><br/>
     *
     * SearchResource searchResource = get("/search/quick?searchFilter={searchFilter}", SearchResource.class, new Object[] {"auto"});
     *
     * and <code>auto</code> would be set to replace the <code>searchFilter</code> template variable.
     *
     * @param resourceUrl <code>URI</code> Path to GET resource, which may contain URI template variables
     * @param type        Class type to use to deserialize response into
     * @param urlVariables Array of values to replace template variables in the resourceURL
     * @return T            Instance of type {@link Class} which represents the HTTP response
     * @throws RestClientException
     */
    protected <T> T get(final String resourceUrl, final Class<T> type, final Object... urlVariables)
    {
        return restClient.get(resourceUrl, type, urlVariables);
    }


    /**
     * Will return values using a {@link ParameterizedTypeReference} which allows the retrieval of generic types.
     * <p>
     *
     * @param resourceUrl the resource to query
     * @param <T>         the expected response generic type
     * @return the generic response passed in
     */
    protected <T> T get(final String resourceUrl, final ParameterizedTypeReference<T> responseType,
                        final Map<String, ?> queryParameters)
    {
        // The map holds query parameters, not template values. Mixing both needs the overload that
        // takes a Map and urlVariables.
        return restClient.getByParameterizedType(resourceUrl, responseType, queryParameters);
    }

    /**
     * Will return values using a {@link ParameterizedTypeReference} which allows the retrieval of generic types. <p>
     *
     * @param resourceUrl the resource to query
     * @param <T>
     * @return the generic response passed in
     */
    protected <T> T get(final String resourceUrl, final Pageable pageable,
                        final ParameterizedTypeReference<T> responseType, final Object... urlVariables)
    {
        // Paging is added to the unexpanded template. The rest client expands urlVariables
        // afterwards, so {name} placeholders must survive this step.
        String uriString = appendPagingInfo(resourceUrl, pageable);

        return getRestClient().getByParameterizedType(uriString, responseType, urlVariables);
    }

    /**
     * Will return values using a {@link ParameterizedTypeReference} which allows the retrieval of generic types. <p>
     *
     * @param resourceUrl the resource to query
     * @param <T>
     * @return the generic response passed in
     */
    protected <T> T get(final String resourceUrl, final Pageable pageable, final ParameterizedTypeReference<T> responseType,
                        final Map<String, ?> queryParameters, final Object... urlVariables)
    {
        // Paging goes in first and the map's parameters follow. UriComponentsBuilder.queryParam
        // adds values rather than replacing them, so a "page" or "limit" key in the map is sent a
        // second time.
        String uriString = appendPagingInfo(resourceUrl, pageable);
        // A null map means no extra query parameters. Only paging is added.
        if (queryParameters != null)
        {
            uriString = appendQueryParameters(uriString, queryParameters);
        }

        return getRestClient().getByParameterizedType(uriString, responseType, urlVariables);
    }

    protected String appendQueryParameters(final String resourceUrl, final Map<String, ?> parameters)
    {
        return ServiceUriUtils.appendQueryParameters(resourceUrl, parameters);
    }

    protected String appendPagingInfo(final String resourceUrl, final Pageable pageable)
    {
        // A null pageable falls back to page 1 with limit 20.
        return ServiceUriUtils.appendPagingInfo(resourceUrl, pageable, defaultPageRequest);
    }

    protected URI post(final String resourceUrl, final Object object)
    {
        return restClient.post(resourceUrl, object);
    }

    /**
     * Performs a POST operation against the requested resourceUrl string using an HTTP message body of baseEntity structure
     * and the URI template variables which map to values specified in the urlVariables array.
     * The <code>resourceUrl</code> string may contain URI template variables, and an <code>Object</code>
     * array must be provided which maps URI template variables to values.
     *
     * @param resourceUrl <code>URI</code> Path to POST resource, which may contain URI template variables
     * @param object      Entity to POST onto server
     * @param urlVariables Array of values to replace template variables in the resourceURL
     *
     * @return <code>URI</code> the URI representing the HTTP response
     * @throws RestClientException
     */
    protected URI post(final String resourceUrl, final Object object, final Object... urlVariables)
    {
        return restClient.post(resourceUrl, object, urlVariables);
    }

    /**
     * Post object, specifying query parameters as a map.
     *
     * @param resourceUrl
     * @param object
     * @param queryParameters
     * @param <T>
     * @return
     */
    protected <T> URI post(final String resourceUrl, final Object object, final Map<String, ?> queryParameters)
    {
        // A Map passed as the third argument picks this overload, so its entries become query
        // parameters instead of template values.
        return restClient.post(resourceUrl, object, queryParameters);
    }

    /**
     * Performs a POST method with the specified <code>object</code> as the HTTP request entity to the specified <code>resourceUrl</code> string.
     * The URI variables, if any, are obtained from the supplied <code>urlVariables</code> array.
     * The <code>responseType</code> parameter defines the type that the return value
     * should be coerced to during conversion.
     *
     * @param resourceUrl   the URI
     * @param object        the object to POST
     * @param responseType  the type of the return value
     * @param urlVariables the variables to expand the template
     * @return the body of the response entity
     * @throws RestClientException
     */
    protected <T> T postForObject(final String resourceUrl, final Object object, final Class<T> responseType,
                                  final Object... urlVariables)
    {
        return restClient.post(resourceUrl, object, responseType, urlVariables);
    }

    protected void put(final String resourceUrl, final Object object)
    {
        restClient.put(resourceUrl, object);
    }

    /**
     * Performs a PUT operation against the requested resourceUrl string using an HTTP message body of entity structure
     * and the URI template variables which map to values specified in the urlVariables array.
     * The <code>resourceUrl</code> string may contain URI template variables, and an <code>Object</code>
     * array must be provided which maps URI template variables to values.
     *
     * @param resourceUrl <code>URI</code> Path to PUT resource, which may contain URI template variables
     * @param object      Entity to PUT onto server
     * @param urlVariables Array of values to replace template variables in the resourceURL
     */
    protected void put(final String resourceUrl, final Object object, final Object... urlVariables)
    {
        restClient.put(resourceUrl, object, urlVariables);
    }

    /**
     * Will return the object returned as a result of the PATCH preformed in the restClient
     * @param resourceUrl
     * @param object
     * @param responseType
     * @param urlVariables
     * @param <T>
     * @return
     */
    protected <T> T patch(final String resourceUrl, final Object object,
                          final Class<T> responseType, final Object... urlVariables)
    {
        return restClient.patch(resourceUrl, object, responseType, urlVariables);
    }

    protected void delete(final String resourceUrl)
    {
        restClient.delete(resourceUrl);
    }

    /**
     * A single Pageable argument resolves here rather than to the varargs overload. It is
     * therefore sent as page and limit parameters, not used as a template value.
     */
    protected void delete(final String resourceUrl, final Pageable pageable)
    {
        // The delete request carries page and limit too. With a null pageable these are the
        // defaults, 1 and 20.
        String uriString = appendPagingInfo(resourceUrl, pageable);

        restClient.delete(uriString);
    }

    protected void delete(final String resourceUrl, final Object... urlVariables)
    {
        restClient.delete(resourceUrl, urlVariables);
    }

    protected void delete(final String resourceUrl, final Pageable pageable, final Object... urlVariables)
    {
        String uriString = appendPagingInfo(resourceUrl, pageable);

        restClient.delete(uriString, urlVariables);
    }

    /**
     * URL encode a string using UTF-8 encoding
     *
     * @param s
     * @return
     *         The encoded string
     */
    protected String urlEncode(String s)
    {
        try
        {
            // A null input encodes as an empty string instead of throwing.
            if (s == null)
            {
                s = "";
            }
            // This is form encoding, so a space becomes "+" rather than "%20". For example, "a
            // b&c" becomes "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // shouldn't get here since UTF-8 is a required charset
            throw new RuntimeException(e);
        }
    }

    /**
     * Convert a String to a URI
     *
     * @param uri
     * @return
     *         The created URI
     */
    protected URI toUri(String uri)
    {
        try
        {
            // The string is not encoded first. Characters such as a raw space make this throw,
            // wrapped as an unchecked exception.
            return new URI(uri);
        }
        catch (URISyntaxException e)
        {
            // shouldn't get here
            throw new RuntimeException(e);
        }
    }

    /**
     * Parse the entity id from a raw url. This implementation attempts to extract the last url path segment.
     * Example: <br/> <code>
     *
     * final String location =
     * "https://host.example/iaas/api/disk-volumes/Sault Ste. Marie";
     *
     * final String entityServiceUrlPath = "/disk-volumes/";
     *
     * final String machineId = myService.extractEntityId(location, entityServiceUrlPath);
     *
     * // the above returns "Sault Ste. Marie" </code>
     *
     * @param entityServiceUrlPath the portion of the location containing the entity ID
     *
     * @return The id string value
     */
    protected String extractEntityId(final String url, final String entityServiceUrlPath)
    {
        // Only null is rejected here. An empty url passes this check.
        Assert.notNull(url, "The url paramater must not be null or empty.");
        Assert.hasText(entityServiceUrlPath, "The entityServiceUrlPath paramater must not be null or empty.");

        int startIndex = url.indexOf(entityServiceUrlPath);
        startIndex += entityServiceUrlPath.length();
        // Everything after the path up to the end is returned, so extra path segments or a query
        // string stay in the id.
        int endIndex = url.length();

        // special case of url string ending with a single "/"
        if (url.endsWith("/"))
        {
            // Only one trailing slash is dropped. If the url ends right at the path, end falls
            // before start and substring throws StringIndexOutOfBoundsException.
            endIndex -= 1;
        }

        // id is at the end of the url after the entityUrlPath
        String extractedId = url.substring(startIndex, endIndex);

        return extractedId;
    }

    /**
     * Parse the entity ID from a URI. This is a convenience method that simply calls the {@link #extractEntityId(String, String)} method with the
     * URI's string representation.
     * @param url <code>URI</code> The URI from which to extract the ID
     * @param entityServiceUrlPath The intermediate part of the URI containing the entity ID.
     * @return the id extracted from the supplied URI
     */
    protected String extractEntityId(final URI url, final String entityServiceUrlPath)
    {
        Assert.notNull(url, "URL must not be null.");

        // The id comes from the encoded form, so escapes such as %20 remain in the result and
        // non-ASCII characters come back percent-encoded.
        return extractEntityId(url.toASCIIString(), entityServiceUrlPath);
    }

    /**
     * convenience method to put parameter into a map, used for query parameters in GET requests.
     *
     * The passed in parameter will be added to the Map only if the parameter value
     * is not null.
     *
     * @param parameterMap
     * @param parameterName
     * @param parameterValue
     */
    protected void putParameterIfProvided(final Map<String, Object> parameterMap, final String parameterName,
                                          final Object parameterValue)
    {
        // A null value leaves the map untouched, so the parameter is left out of the query rather
        // than sent empty, and any earlier entry for that name is kept. A non-null value replaces
        // an earlier one.
        if (parameterValue != null)
        {
            parameterMap.put(parameterName, parameterValue);
        }
    }

    protected Pageable getDefaultPageable()
    {
        return defaultPageRequest;
    }

    protected void ensureJsonMediaType()
    {
        // MediaType equality also compares parameters, so "application/json;charset=UTF-8" does
        // not match here. A null media type is rejected as well.
        if (!MediaType.APPLICATION_JSON.equals(getRestClient().getMediaType()))
        {
            throw new UnsupportedOperationException(ONLY_JSON_SUPPORTED_MSG);
        }
    }
}
