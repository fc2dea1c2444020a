/*
 * Script listener that makes the owning TutorialBubble refresh its text, size and placement on
 * each page change.
 */
package com.torteno.core.dialogs;

import com.elvovex.lib.text.script.ScriptListener;

class BubbleRefresher implements ScriptListener {
    final TutorialBubble owner;

    BubbleRefresher(TutorialBubble o) {
        owner = o;
    }

    @Override
    public void pageChanged() {
        owner.refresh();
    }
}
