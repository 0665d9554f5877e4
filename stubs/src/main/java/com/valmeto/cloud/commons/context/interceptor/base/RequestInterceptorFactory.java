package com.valmeto.cloud.commons.context.interceptor.base;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;

/**
 * Stand-in for the maker's commons library: the RestTemplate interceptors shared by its services.
 * None are configured here.
 */
public class RequestInterceptorFactory {
    public static List<ClientHttpRequestInterceptor> getRequestInterceptors() {
        return new ArrayList<>();
    }
}
