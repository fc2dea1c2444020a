package com.elvovex.lib.base.net;

/**
 * The application's link to its server.
 *
 */
public interface ServerConnection {
}
