package com.torteno.desktop;

/**
 * The network protocol.
 */
enum Protocol {
	/**
	 * Only these two transports exist.
	 */
	TCP, UDP
}
