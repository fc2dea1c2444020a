package com.torteno.core.dialogs.popup;

import com.torteno.core.ui.Container;

/**
 * A dialog that pops up over the battle. The screen keeps a field of this type, which nothing
 * fills yet.
 */
public class Popup extends Container {
}
