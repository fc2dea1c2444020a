/*
 * Standing orders for a unit; updateOrders swaps destination and guard point only under PATROL.
 */
package com.torteno.core.model;

public enum UnitOrder {

	DIRECT,
	PATROL,
	REPAIR,
	AUTO
}
