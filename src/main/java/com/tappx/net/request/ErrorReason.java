package com.tappx.net.request;

/** Why a request failed */
public enum ErrorReason {
    NETWORK_ERROR,
    SERVER_ERROR,
    PARSE_ERROR
}
