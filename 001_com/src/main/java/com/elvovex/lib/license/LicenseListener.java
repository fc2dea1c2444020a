package com.elvovex.lib.license;

/**
 * Listener for license events. 
 *
 */
public interface LicenseListener {

}
