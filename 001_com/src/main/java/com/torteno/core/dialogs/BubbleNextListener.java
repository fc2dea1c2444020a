/*
 * Widget listener that advances the owning TutorialBubble's script reader to its next page on each
 * event.
 */
package com.torteno.core.dialogs;

import com.torteno.core.ui.Widget;
import com.torteno.core.ui.WidgetListener;

class BubbleNextListener implements WidgetListener {
    final TutorialBubble owner;

    BubbleNextListener(TutorialBubble o) {
        owner = o;
    }

    @Override
    public void onEvent(Widget widget) {
        owner.textSource.next();
    }
}
