/*
 * Callback that ToggleButton and ChoiceBox call, passing themselves as source.
 */
package com.torteno.core.ui;

public interface WidgetListener {
	public void onEvent(Widget source);
}
