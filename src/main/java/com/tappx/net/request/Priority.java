package com.tappx.net.request;

/** Priority of a request in the network queue */
public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
