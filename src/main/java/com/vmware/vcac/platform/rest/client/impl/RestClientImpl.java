package com.vmware.vcac.platform.rest.client.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.vmware.vcac.platform.metrics.httpclient.MetricsHttpRequestInterceptor;
import com.vmware.vcac.platform.rest.client.ConnectionConfiguration;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.error.ResponseErrorHandler;
import com.vmware.vcac.platform.rest.client.support.ApplicationZipMessageConverter;
import com.vmware.vcac.platform.rest.client.support.ISO8601DateFormatWithMilliseconds;
import com.vmware.vcac.platform.rest.client.support.ResourceSupportHttpMessageConverter;
import com.vmware.vcac.platform.rest.jackson.jaxb.CafeJacksonModule;
import com.vmware.vcac.platform.rest.jackson.jaxb.CafeValidationEventHandler;
import com.vmware.vcac.platform.security.CafeAbstractTrustManager;
import com.vmware.vcac.platform.trace.httpclient.TraceHttpRequestInterceptor;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.StringUtil;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.MarshallingHttpMessageConverter;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestClientImpl implements RestClient {
	public static final String SCAN_CUSTOM_PACKAGES_SYSTEM_PROPERTY_NAME = "rest.client.scan.custom.packages";

	public static final ISO8601DateFormat ISO8601_DATE_FORMAT = new ISO8601DateFormatWithMilliseconds();
	private static final List<String> predifinedPackagesToBeScan = new ArrayList<>(
			Arrays.asList("com.vmware.vcac.**.rest.stubs", "com.vmware.vcac.platform.rest.data",
					"com.vmware.vcac.platform.content", "com.vmware.vcac.o11n.gateway"));

	private static Collection<String> customPackagesToBeScan;
	private static List<ClientHttpRequestInterceptor> customRequestInterceptors;
	private static final Logger logger = LoggerFactory.getLogger(RestClientImpl.class);

	private final Authentication authentication;
	private final URI uri;
	private final ConnectionConfiguration connectionConfiguration;
	private SSLContext sslContext;
	private HostnameVerifier hostnameVerifier;
	private CafeAbstractTrustManager trustManager;
	private volatile RestTemplate template;
	private final HttpClient httpClient;
	private boolean inClosingState;
	private MediaType mediaType; // can be null
	private LocaleHttpRequestInterceptor localeHttpRequestInterceptor;
	private AcceptVersionHttpRequestInterceptor mediaAndVersionRequestInterceptor;
	private static volatile List<HttpMessageConverter<?>> availableMessageConverters;
	private final HttpComponentsClientHttpRequestFactory requestFactory;

	/**
	 * Constructor.
	 * 
	 * @param uri
	 *            to described target rest service
	 * @param authentication
	 *            needed for target REST service authentication
	 * @param sslContext
	 *            to describe the ssl values for the SSLConnectionSocketFactory
	 * @param hostnameVerifier
	 *            to verify the hostname for the SSLConnectionSocketFactory
	 * @param connectionConfiguration
	 *            to configure socket timeout/max. connections count
	 * @deprecated please use RestClientImpl(URI uri, Authentication
	 *             authentication, CafeAbstractTrustManager trustManager,
	 *             ConnectionConfiguration connectionConfiguration)
	 */
	@Deprecated
	public RestClientImpl(URI uri, Authentication authentication, SSLContext sslContext,
			HostnameVerifier hostnameVerifier, ConnectionConfiguration connectionConfiguration) {
		this(uri, authentication, sslContext, hostnameVerifier, connectionConfiguration, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param uri
	 *            to described target rest service
	 * @param authentication
	 *            needed for target REST service authentication
	 * @param sslContext
	 *            to describe the ssl values for the SSLConnectionSocketFactory
	 * @param hostnameVerifier
	 *            to verify the hostname for the SSLConnectionSocketFactory
	 * @param connectionConfiguration
	 *            to configure socket timeout/max. connections count
	 * @param mediaType
	 *            - optionally it can be null
	 * 
	 * @deprecated please use RestClientImpl(URI uri, Authentication
	 *             authentication, CafeAbstractTrustManager trustManager,
	 *             ConnectionConfiguration connectionConfiguration, MediaType mediaType)
	 */
	@Deprecated
	public RestClientImpl(URI uri, Authentication authentication, SSLContext sslContext,
			HostnameVerifier hostnameVerifier, ConnectionConfiguration connectionConfiguration, MediaType mediaType) {
		this.uri = uri;
		this.connectionConfiguration = connectionConfiguration;
		this.authentication = authentication;
		this.sslContext = sslContext;
		this.hostnameVerifier = hostnameVerifier;
		this.mediaType = mediaType;
		// The converter list is built once per class and shared by every instance. The JAXB
		// marshaller is configured only here, so custom packages set after the first client is
		// created are never scanned.
		if (availableMessageConverters == null) {
			RestTemplate template = new RestTemplate();
			availableMessageConverters = calculateAllMessageConverters(template);
		}
		List<HttpMessageConverter<?>> actualConverters = filterConvertersBasedOnMediaType(availableMessageConverters);
		httpClient = HttpClientFactory.getInstance().makeClient(uri, authentication, sslContext, hostnameVerifier,
				connectionConfiguration);
		// One request factory per client, reused by every template rebuilt later.
		requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
		RestTemplate template = new RestTemplate(actualConverters);
		template.setRequestFactory(requestFactory);
		// The error handler gets the same converters, so error bodies are read in the configured
		// formats.
		template.setErrorHandler(new ResponseErrorHandler(template.getMessageConverters()));
		configureCustomInterceptors(template);
		this.template = template;
	}

	/**
	 * Constructor.
	 * 
	 * @param uri
	 *            to described target rest service
	 * @param authentication
	 *            needed for target REST service authentication
	 * @param trustManager
	 *            to describe the ssl values for the SSLConnectionSocketFactory
	 *            and optional hostnameVerifier implementation
	 * @param connectionConfiguration
	 *            to configure socket timeout/max. connections count
	 */
	public RestClientImpl(URI uri, Authentication authentication, CafeAbstractTrustManager trustManager,
			ConnectionConfiguration connectionConfiguration) {
		this(uri, authentication, trustManager, connectionConfiguration, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param uri
	 *            to described target rest service
	 * @param authentication
	 *            needed for target REST service authentication
	 * @param trustManager
	 *            to describe the ssl values for the SSLConnectionSocketFactory
	 *            and optional hostnameVerifier implementation
	 * @param connectionConfiguration
	 *            to configure socket timeout/max. connections count
	 * @param mediaType
	 *            media type to use - can be null
	 */
	public RestClientImpl(URI uri, Authentication authentication, CafeAbstractTrustManager trustManager,
			ConnectionConfiguration connectionConfiguration, MediaType mediaType) {
		this.uri = uri;
		this.connectionConfiguration = connectionConfiguration;
		this.authentication = authentication;
		this.trustManager = trustManager;
		this.mediaType = mediaType;
		if (availableMessageConverters == null) {
			RestTemplate template = new RestTemplate();
			availableMessageConverters = calculateAllMessageConverters(template);
		}
		List<HttpMessageConverter<?>> actualConverters = filterConvertersBasedOnMediaType(availableMessageConverters);
		httpClient = HttpClientFactory.getInstance().makeClient(uri, authentication, trustManager,
				connectionConfiguration);
		requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
		RestTemplate template = new RestTemplate(actualConverters);
		template.setRequestFactory(requestFactory);
		template.setErrorHandler(new ResponseErrorHandler(template.getMessageConverters()));
		configureCustomInterceptors(template);
		this.template = template;
	}

	private List<HttpMessageConverter<?>> calculateAllMessageConverters(RestTemplate template) {
		List<HttpMessageConverter<?>> converters = new ArrayList<>();
		converters.addAll(template.getMessageConverters());
		addDomainConverter(converters);
		return converters;
	}

	private List<HttpMessageConverter<?>> filterConvertersBasedOnMediaType(List<HttpMessageConverter<?>> converters) {
		if (isJsonMediaType()) { // remove all xml converters
			List<HttpMessageConverter<?>> filteredConverters = new ArrayList<>();
			for (HttpMessageConverter<?> converter : converters) {
				// Matches on the text of all supported media types. A converter that lists any XML
				// type, e.g. application/xml or text/xml, is dropped entirely, even if it also
				// supports other types.
				String supported = converter.getSupportedMediaTypes().toString().toLowerCase();
				if (!supported.contains("xml")) {
					filteredConverters.add(converter);
				}
			}
			return filteredConverters;
		} else {
			return converters;
		}
	}

	private void addDomainConverter(List<HttpMessageConverter<?>> converters) {
		// Adjusts the ObjectMapper of the default Jackson converter in place before the JAXB
		// converters are added.
		configureJsonConverter(converters);

		Jaxb2Marshaller marshaller = configureJaxbMarshaller();
		// Placed at index 0 and 1, ahead of the default converters. RestTemplate uses the first
		// converter that can handle a type, so these JAXB converters take priority over the
		// built-in XML ones. The zip converter is appended last.
		converters.add(0, new ResourceSupportHttpMessageConverter(marshaller));
		converters.add(1, new MarshallingHttpMessageConverter(marshaller));
		converters.add(new ApplicationZipMessageConverter());
	}

	private Jaxb2Marshaller configureJaxbMarshaller() {
		Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
		// Uses this class's loader to find the stub packages.
		marshaller.setBeanClassLoader(getClass().getClassLoader());
		if (customPackagesToBeScan != null && !customPackagesToBeScan.isEmpty()) {
			// Custom packages are appended to the static predefined list itself, so they stay in
			// it for any marshaller configured afterwards.
			predifinedPackagesToBeScan.addAll(customPackagesToBeScan);
		}
		marshaller.setPackagesToScan(predifinedPackagesToBeScan.toArray(new String[0]));
		marshaller.setValidationEventHandler(new CafeValidationEventHandler());
		try {
			// Builds the JAXB context. A failure is rethrown unchecked, so the constructor fails.
			marshaller.afterPropertiesSet();
		} catch (Exception e) {
			logger.error("Unable to initialize ResourceMessageConverter, reason:", e);
			throw new RuntimeException(e);
		}
		return marshaller;
	}

	private void configureJsonConverter(List<HttpMessageConverter<?>> converters) {
		for (HttpMessageConverter<?> converter : converters) {
			if (converter instanceof MappingJackson2HttpMessageConverter) {
				ObjectMapper objectMapper = ((MappingJackson2HttpMessageConverter) converter).getObjectMapper();
				objectMapper.registerModule(new CafeJacksonModule());
				// Dates are written as ISO-8601 strings with milliseconds rather than numeric
				// timestamps. Unknown JSON properties are ignored instead of failing.
				objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
				objectMapper.setDateFormat(ISO8601_DATE_FORMAT);
				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			}
		}
	}

	private void configureCustomInterceptors(RestTemplate template) {
		List<ClientHttpRequestInterceptor> interceptors = customRequestInterceptors;
		if (interceptors == null) {
			interceptors = new ArrayList<>();
		} else {
			// we need a copy of the original interceptors, otherwise we'll lose
			// track
			interceptors = new ArrayList<>(customRequestInterceptors);
		}

		interceptors.add(getMediaTypeAndVersioningRequestInterceptor());
		if (localeHttpRequestInterceptor != null) {
			interceptors.add(localeHttpRequestInterceptor);
		}

		interceptors.add(getTraceRequestInterceptor());

		// Inserted at index 0 after the rest are added, so metrics runs first. The final order is:
		// metrics, the static custom interceptors, media type/version, locale (if set), then
		// trace.
		interceptors.add(0, getMetricsRequestInterceptor());

		template.setInterceptors(interceptors);
	}

	@Override
	public Authentication getAuthentication() {
		return authentication;
	}

	@Override
	public RestTemplate getRestTemplate() {
		return template;
	}

	/**
	 * Return the resulting builder to allow easy access of functionality to filter/tweak the
	 * URL before converting it to a resource URI.
	 * 
	 * @param part
	 *            to append to root URI
	 */
	protected UriComponentsBuilder appendToRootAsBuilder(String part) {
		UriComponentsBuilder builder = UriComponentsBuilder.fromUri(uri);
		if (StringUtils.contains(part, "?")) {
			// Splits only at the first '?', so the query may itself contain '?'. Example:
			// "vms?$filter=a" gives path "vms" and query "$filter=a". A blank query is dropped.
			String[] splitStr = part.split("\\?", 2);
			part = splitStr[0];
			if (StringUtils.isNotBlank(splitStr[1])) {
				builder.query(splitStr[1]);
			}
		}
		// A part that is only a query, e.g. "?page=2", leaves the root path unchanged.
		if (StringUtil.isNullOrEmpty(part)) {
			return builder;
		}
		// It looks like root resource ends with '/'. Slash is omitted.
		if (!uri.getPath().endsWith("/") && !part.startsWith("/")) {
			part = "/" + part;
		}
		builder.path(part);
		return builder;
	}

	@Override
	public URI appendToRoot(String part) {
		// Null or empty returns the root URI unchanged, without going through the builder.
		if (StringUtil.isNullOrEmpty(part)) {
			return uri;
		}
		UriComponentsBuilder builder = appendToRootAsBuilder(part);
		return builder.build().toUri();
	}

	@Override
	public String appendToRootAsString(String part) {
		return appendToRootAsBuilder(part).build().toString();
	}

	@Override
	public <T> T get(String resourceUrl, Class<T> type) {
		// The URI overloads are sent as built. The String overloads keep {placeholders} so
		// RestTemplate can expand them from urlVariables.
		return getRestTemplate().getForObject(appendToRoot(resourceUrl), type);
	}

	@Override
	public <T> T get(String resourceUrl, Class<T> type, Object... urlVariables) {
		return getRestTemplate().getForObject(appendToRootAsString(resourceUrl), type, urlVariables);
	}

	@Override
	public <T> T getByParameterizedType(String resourceUrl, ParameterizedTypeReference<T> responseType,
			Object... urlVariables) {
		return getRestTemplate().exchange(appendToRootAsString(resourceUrl), HttpMethod.GET, null, responseType,
				urlVariables).getBody();
	}

	@Override
	public <T> T getByParameterizedType(String resourceUrl, ParameterizedTypeReference<T> responseType,
			Map<String, ?> variables) {
		return getRestTemplate().exchange(appendToRootAsString(resourceUrl), HttpMethod.GET, null, responseType,
				variables).getBody();
	}

	@Override
	public <T> ResponseEntity<T> getForEntity(String resourceUrl, Class<T> type, Object... urlVariables) {
		return getRestTemplate().getForEntity(appendToRootAsString(resourceUrl), type, urlVariables);
	}

	@Override
	public void delete(String resourceUrl) {
		getRestTemplate().delete(appendToRoot(resourceUrl));
	}

	@Override
	public void delete(String resourceUrl, Object... urlVariables) {
		getRestTemplate().delete(appendToRootAsString(resourceUrl), urlVariables);
	}

	@Override
	public URI post(String resourceUrl, Object newEntity) {
		return getRestTemplate().postForLocation(appendToRoot(resourceUrl), newEntity);
	}

	@Override
	public URI post(String resourceUrl, Object newEntity, Map<String, ?> variables) {
		return getRestTemplate().postForLocation(appendToRootAsString(resourceUrl), newEntity, variables);
	}

	@Override
	public URI post(String resourceUrl, Object newEntity, Object... urlVariables) {
		return getRestTemplate().postForLocation(appendToRootAsString(resourceUrl), newEntity, urlVariables);
	}

	@Override
	public <T> T post(String resourceUrl, Object newEntity, Class<T> responseType) {
		return getRestTemplate().postForObject(appendToRootAsString(resourceUrl), newEntity, responseType);
	}

	@Override
	public <T> T post(String resourceUrl, Object newEntity, Class<T> responseType, Object... urlVariables) {
		return getRestTemplate().postForObject(appendToRootAsString(resourceUrl), newEntity, responseType,
				urlVariables);
	}

	@Override
	public <T> T post(String resourceUrl, Object request, ParameterizedTypeReference<T> responseType,
			Object... urlVariables) {
		HttpEntity<?> requestEntity;
		// An HttpEntity is passed through so the caller's headers are kept. Null becomes
		// HttpEntity.EMPTY.
		if (request instanceof HttpEntity) {
			requestEntity = (HttpEntity<?>) request;
		} else if (request != null) {
			requestEntity = new HttpEntity<Object>(request);
		} else {
			requestEntity = HttpEntity.EMPTY;
		}
		return getRestTemplate().exchange(appendToRootAsString(resourceUrl), HttpMethod.POST, requestEntity, responseType,
				urlVariables).getBody();
	}

	@Override
	public void put(String resourceUrl, Object object) {
		getRestTemplate().put(appendToRoot(resourceUrl), object);
	}

	@Override
	public void put(String resourceUrl, Object object, Object... urlVariables) {
		getRestTemplate().put(appendToRootAsString(resourceUrl), object, urlVariables);
	}

	@Override
	public <T> T patch(String resourceUrl, Object object, Class<T> responseType, Object... urlVariables) {
		return getRestTemplate().exchange(appendToRootAsString(resourceUrl), HttpMethod.PATCH,
				new HttpEntity<>(object), responseType, urlVariables).getBody();
	}

	@Override
	public synchronized void close() {
		// Set before closing, so isClosed reports true even when the client is not Closeable or
		// closing fails.
		inClosingState = true;
		// do nothing if it is not Closeable client implementation
		if (httpClient instanceof Closeable) {
			try {
				((Closeable) httpClient).close();
			} catch (IOException e) {
				logger.warn("Error closing client connection", e);
			}
		}
	}

	@Override
	public boolean isClosed() {
		return inClosingState;
	}

	@Override
	public void setMediaType(MediaType mediaType) {
		// Returns early only when the type is equal and non-null. Setting null while null still
		// rebuilds the template.
		if (this.mediaType != null && this.mediaType.equals(mediaType)) {
			return; // this type is already set - just skip further processing
		}
		this.mediaType = mediaType;

		// Filters from the full shared list, not from the current template, so switching from JSON
		// back to a non-JSON type brings the XML converters back.
		List<HttpMessageConverter<?>> actualConverters = filterConvertersBasedOnMediaType(availableMessageConverters);
		RestTemplate template = newRestTemplateCopy(actualConverters);
		// Replaces the interceptors that newRestTemplateCopy copied, so the rebuilt chain reflects
		// the static custom interceptors as they are now.
		configureCustomInterceptors(template);
		// The field is volatile, so other threads see the new template. Requests already running
		// finish on the old one. Both share requestFactory and therefore httpClient.
		this.template = template;
	}

	private ClientHttpRequestInterceptor getMediaTypeAndVersioningRequestInterceptor() {
		// try simple (optimal) ones first:
		mediaAndVersionRequestInterceptor = AcceptVersionHttpRequestInterceptor.INSTANCE;
		if (mediaType == null || MediaType.APPLICATION_JSON.equals(mediaType)
				|| MediaType.APPLICATION_XML.equals(mediaType)) {

			return mediaAndVersionRequestInterceptor;
		}

		mediaAndVersionRequestInterceptor = new MediaTypeHttpRequestInterceptor(mediaType);
		return mediaAndVersionRequestInterceptor;
	}

	private ClientHttpRequestInterceptor getMetricsRequestInterceptor() {
		return new MetricsHttpRequestInterceptor();
	}

	private ClientHttpRequestInterceptor getTraceRequestInterceptor() {
		return new TraceHttpRequestInterceptor();
	}

	@Override
	public MediaType getMediaType() {
		return mediaType;
	}

	protected boolean isJsonMediaType() {
		// A subtype containing "json" (e.g. "hal+json") selects JSON. Any other type, or null,
		// falls through, so the system property can still turn on JSON filtering.
		if (mediaType != null && mediaType.getSubtype().toLowerCase().contains("json")) {
			return true;
		}
		// fall back to the SystemProperty check.
		String systemMediaType = System.getProperty("rest.client.media.type");
		if (systemMediaType != null) {
			return !systemMediaType.contains("application/xml");
		}
		return false;
	}

	@Override
	public RestClient createSubClient(String subPath, Object... uriVariables) {
		Assert.hasText(subPath, "Subpath was null or empty");
		// uriVariables expand placeholders in subPath. Example: "tenants/{id}" with "t1" gives the
		// root plus /tenants/t1. The sub client gets its own HttpClient and the current media
		// type, but no locale header.
		URI newUri = appendToRootAsBuilder(subPath).buildAndExpand(uriVariables).toUri();
		// The trust manager constructor is preferred whenever one was supplied. Otherwise the SSL
		// context and hostname verifier are passed on as they are.
		if (trustManager != null) {
			return new RestClientImpl(newUri, authentication, trustManager, connectionConfiguration, getMediaType());
		} else {
			return new RestClientImpl(newUri, authentication, sslContext, hostnameVerifier, connectionConfiguration,
					getMediaType());
		}
	}

	/**
	 * Allows to set custom packages to be scanned for rest stubs. This means custom vcac entities can be marshalled.
	 * Can be set statically. Should be set before rest client is created.
	 * @param customPackagesToScan List of packages to scan-
	 */
	public static void setCustomPackagesToBeScan(List<String> customPackagesToScan) {
		Assert.notNull(customPackagesToScan, "customPackagesToScan can't be null.");
		// Stored by reference. It is read only when the shared converters are first built.
		RestClientImpl.customPackagesToBeScan = customPackagesToScan;
	}

	/**
	 * Allows to set the interceptors at any point. Can be set statically. new RestClientImpl call will use interceptors defined here.
	 * 
	 * @param interceptors
	 *            the list of interceptors to be set in the new RestClientImpl
	 *            instances.
	 */
	public static synchronized void setCustomRequestInterceptors(List<ClientHttpRequestInterceptor> interceptors) {
		Assert.notNull(interceptors, "clientHttpRequestInterceptors can't be null.");
		// Copied, so later changes to the caller's list do not affect new clients.
		customRequestInterceptors = new ArrayList<>(interceptors);
	}

	/**
	 * Allows to add new interceptors at any point. Can be set statically. This method should be called before rest client is created.
	 * 
	 * @param interceptors
	 *            the list of interceptors to be set in the future new
	 *            RestClientImpl instances.
	 */
	public static synchronized void addCustomRequestInterceptors(
			List<ClientHttpRequestInterceptor> interceptors) {
		Assert.notNull(interceptors, "clientHttpRequestInterceptors can't be null.");

		if (customRequestInterceptors == null) {
			customRequestInterceptors = new ArrayList<>();
		}
		for (ClientHttpRequestInterceptor interceptor : interceptors) {
			// Duplicates, compared with equals, are skipped.
			if (!customRequestInterceptors.contains(interceptor)) {
				customRequestInterceptors.add(interceptor);
			}
		}
	}

	/**
	 * Allows to remove interceptors at any point. Can be set statically. Future new RestClientImpl instances
	 * will no longer use them.
	 * 
	 * @param interceptors
	 *            the list of interceptors to be removed.
	 */
	public static synchronized void removeCustomRequestInterceptors(
			List<ClientHttpRequestInterceptor> interceptors) {
		Assert.notNull(interceptors, "clientHttpRequestInterceptors can't be null.");

		if (customRequestInterceptors != null) {
			// Existing templates keep their own copy. Only new clients, and templates rebuilt by
			// setMediaType or setLocaleHeader, drop these interceptors.
			customRequestInterceptors.removeAll(interceptors);
		}
	}

	@Override
	public void setLocaleHeader(String acceptLanguageHeaderValue) {
		if (acceptLanguageHeaderValue == null) {
			localeHttpRequestInterceptor = null;
		} else {
			localeHttpRequestInterceptor = new LocaleHttpRequestInterceptor(acceptLanguageHeaderValue);
		}

		// Keeps the current converters. Only the interceptor chain changes, rebuilt with the new
		// locale interceptor or without it when the value is null.
		RestTemplate template = newRestTemplateCopy(this.template.getMessageConverters());
		configureCustomInterceptors(template);
		this.template = template;
	}

	@Override
	public void setVersionHeader(String versionNumberValue) {
		// Null leaves the previously set version untouched.
		if (versionNumberValue != null) {
			AcceptVersionHttpRequestInterceptor.setCurrentRequestVersion(versionNumberValue);
		}
	}

	private RestTemplate newRestTemplateCopy(List<HttpMessageConverter<?>> actualConverters) {
		RestTemplate template = new RestTemplate(actualConverters);
		template.setRequestFactory(requestFactory);
		template.setErrorHandler(new ResponseErrorHandler(template.getMessageConverters()));
		// preserve any custom interceptors:
		template.setInterceptors(this.template.getInterceptors());
		return template;
	}

	@Override
	public SSLContext getSslContext() {
		// When a trust manager is present, its SSL context takes precedence over the sslContext
		// field.
		if (trustManager != null) {
			return trustManager.getSSLContext();
		} else {
			return sslContext;
		}
	}

	@Override
	public HostnameVerifier getHostnameVerifier() {
		if (trustManager != null) {
			return trustManager.getHostnameVerifier();
		} else {
			return hostnameVerifier;
		}
	}

	@Override
	public ConnectionConfiguration getConnectionConfiguration() {
		return connectionConfiguration;
	}
}
