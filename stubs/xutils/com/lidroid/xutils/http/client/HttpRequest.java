// A small stand-in for the xUtils 2 library (com.lidroid.xutils, not served by any registry),
// written from the app's calls: only the members the app uses.
package com.lidroid.xutils.http.client;

/** Holds only the request methods that the app names. */
public final class HttpRequest {

    public enum HttpMethod { POST }

    private HttpRequest() {
    }
}
