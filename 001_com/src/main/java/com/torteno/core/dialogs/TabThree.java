package com.torteno.core.dialogs;

import com.torteno.core.command.OrderRules;

/**
 * Side panel for a selected aircraft, with the orders of TabOne.
 */
public final class TabThree extends TabOne {

	public TabThree(OrderRules world) {
		super(world);
	}
}
