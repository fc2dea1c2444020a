package com.torteno.core.dialogs;

import com.torteno.core.command.OrderRules;

/**
 * Side panel for a selected aircraft, with the orders of UnitPanel.
 */
public final class AirPanel extends UnitPanel {

	public AirPanel(OrderRules world) {
		// Same orders and layout as UnitPanel; only the type differs.
		super(world);
	}
}
