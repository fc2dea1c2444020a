package com.torteno.core.dialogs;

import java.util.ArrayList;
import java.util.List;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.command.OrderRules;
import com.torteno.core.model.Unit;
import com.torteno.core.ui.Button;
import com.torteno.core.ui.Container;
import com.torteno.core.ui.Label;
import com.torteno.core.ui.NinePatchWidget;

/**
 * Side panel for one selected unit: its type and hit points, and one button per order. The
 * buttons' values are the orders: 0 move, 1 patrol, 2 stop, 3 disband, 4 use, -10000 close. Orders
 * are offered only for units the player may order.
 */
public class UnitPanel extends Container {

	static final String[] ORDERS = { "Move[i18n]: Move", "Patrol[i18n]: Patrol", "Stop[i18n]: Stop",
			"Use[i18n]: Use", "Disband[i18n]: Disband" };
	/**
	 * Parallel to ORDERS. Use is listed before Disband but keeps value 4, and Disband keeps 3, so
	 * the button order and the value order differ.
	 */
	static final int[] VALUES = { 0, 1, 2, 4, 3 };

	/**
	 * TOP is the y of the first row, and ROW is the step from one row to the next.
	 */
	static final int TOP = 80;
	static final int ROW = 52;
	/** The offset of the second column, which only panels with more rows use. */
	static final int COLUMN = 216;

	final OrderRules world;

	private NinePatchWidget box;
	private Label title;
	private Label info;
	private final List<Button> orders = new ArrayList<Button>();
	/** The rows of each column. */
	private final int[] rows = new int[2];

	public UnitPanel(OrderRules world) {
		this(world, ORDERS, VALUES);
	}

	UnitPanel(OrderRules world, String[] names, int[] values) {
		this.world = world;
		box = new NinePatchWidget(Resources.getStatBounds());
		box.setWidth(240);
		add(box);
		title = new Label(Resources.titleFont());
		title.setX(20);
		title.setY(16);
		add(title);
		info = new Label(Resources.textFont());
		info.setX(20);
		info.setY(46);
		info.setTextWidth(200);
		info.setColor(0xffa0a0a0);
		add(info);

		for (int i = 0; i < names.length; i++) {
			// The values array must be at least as long as names; each order button goes into
			// column 0.
			orders.add(addButton(Translator.text(names[i]), values[i], 0));
		}
		// Close is not kept in orders, so show never makes it inactive.
		addButton(Translator.text("Close[i18n]: Close"), -10000, 0);
	}

	/**
	 * Adds a button in the next row of the column (0 or 1) and makes the panel big enough for it.
	 */
	final Button addButton(String text, int value, int column) {
		Button button = ChoiceDialog.createButton(Resources.getListFrame(), text);
		button.setValue(Integer.valueOf(value));
		button.setX(24 + COLUMN * column);
		// The row count is read and then increased: the first button goes to y 80 and the second
		// to y 132.
		button.setY(TOP + ROW * rows[column]++);
		add(button);
		resize();
		return button;
	}

	/**
	 * Removes a button of the last row of the column.
	 */
	final void removeButton(Button button, int column) {
		remove(button);
		// Only the count goes down and the other buttons keep their y, so removing any button but
		// the last leaves a gap.
		rows[column]--;
		resize();
	}

	private void resize() {
		// The default panel has 6 rows in column 0: width 240 and height 80 + 52 * 6 + 12 = 404.
		// Any row in column 1 adds 216 to the width.
		box.setWidth(rows[1] > 0 ? 240 + COLUMN : 240);
		box.setHeight(TOP + ROW * Math.max(rows[0], rows[1]) + 12);
		update();
	}

	public void setUnit(Unit unit) {
		show(unit.getType().getName(), Translator.format("HitPoints[i18n]: Hit points {0} of {1}",
				unit.getHitPoints(), unit.getType().getMaxOutput()), world.canOrder(unit));
	}

	final void show(String heading, String text, boolean orderable) {
		title.setText(heading);
		info.setText(text);
		for (Button button : orders) {
			// Only the order buttons change; the title and text update whatever orderable is.
			button.setActive(orderable);
		}
	}
}
