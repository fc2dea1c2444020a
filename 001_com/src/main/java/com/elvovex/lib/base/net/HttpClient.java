package com.elvovex.lib.base.net;

/**
 * The application's link for web requests.
 *
 */
public interface HttpClient {
}
