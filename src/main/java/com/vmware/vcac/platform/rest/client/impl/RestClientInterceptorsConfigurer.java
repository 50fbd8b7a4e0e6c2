package com.vmware.vcac.platform.rest.client.impl;

import java.util.List;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.http.client.ClientHttpRequestInterceptor;

/**
 * This class is meant to be used in spring containers where the container's
 * scope is shorter than the scope of the running application. e.g. when we
 * deploy 2 wars that run in the same JVM and share some libs
 */
public class RestClientInterceptorsConfigurer implements InitializingBean, DisposableBean {

    private List<ClientHttpRequestInterceptor> interceptors;

    public void setInterceptors(List<ClientHttpRequestInterceptor> interceptors) {
        this.interceptors = interceptors;
    }

    @Override
    public void afterPropertiesSet() {
        RestClientImpl.addCustomRequestInterceptors(interceptors);
    }

    @Override
    public void destroy() {
        RestClientImpl.removeCustomRequestInterceptors(interceptors);
    }
}
