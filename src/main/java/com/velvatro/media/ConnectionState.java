/*
 * Result codes from AudioUtils.checkConnectivity; NONE means both lookups succeeded.
 */
package com.velvatro.media;

public enum ConnectionState {
    NONE, INTERNET, ADDRESS
}
