/*
 * Holds one HTTP response passed on from the network library and decodes its body to text using
 * the charset named in the Content-Type header.
 */
package com.tappx.net.request;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class NetworkResponse {

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    public final byte[] data;
    public final int statusCode;
    public final Map headers;
    public final long networkTimeMs;

    public NetworkResponse(int statusCode, Map headers, byte[] data, long networkTimeMs) {
        this.data = data;
        this.statusCode = statusCode;
        this.headers = headers;
        this.networkTimeMs = networkTimeMs;
    }

    public String getText() {
        if (data == null) {
            return null;
        }
        try {
            // Without a charset parameter the body is decoded as ISO-8859-1.
            return new String(data, getCharsetOrDefault(headers));
        } catch (UnsupportedEncodingException e) {
            // fall back to the platform default charset
            return new String(data);
        }
    }

    /**
     * Only the parts after the first ';' are examined, and the parameter name must be exactly
     * "charset". For "text/html; charset=utf-8" the second part trims to "charset=utf-8", which
     * splits into two pieces, so "utf-8" is returned.
     */
    static String parseCharset(Map headers, String defaultCharset) {
        String contentType = (String) headers.get(CONTENT_TYPE);
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }
        return defaultCharset;
    }

    public static String getCharsetOrDefault(Map headers) {
        return parseCharset(headers, DEFAULT_CHARSET);
    }

}
