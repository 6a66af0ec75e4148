package com.tappx.net.request;

/** HTTP method of a request; RequestAdapter maps it to the network library's method code */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    OPTIONS,
    PATCH
}
