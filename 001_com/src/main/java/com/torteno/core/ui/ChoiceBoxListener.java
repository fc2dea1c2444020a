/*
 * Steps the owning ChoiceBox's selection down when the source button's value is 0, up otherwise,
 * and flags the change.
 */
package com.torteno.core.ui;

class ChoiceBoxListener implements WidgetListener {

	final ChoiceBox owner;

	ChoiceBoxListener(ChoiceBox owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Widget source) {
		if ((Integer)source.getValue() == 0) {
			owner.setSelected(owner.selected - 1);
		} else {
			owner.setSelected(owner.selected + 1);
		}
		owner.changed = true;
	}
}
