/*
 * Lists the game-flow phases, each with two fixed flags read through isInteractive and isOverlay.
 * The five phases NONE through SHOW are interactive and not overlays, ENDS is neither, and every
 * other phase is an overlay only.
 */
package com.torteno.core.flow;

/**
 * Phases of the game flow.
 */
enum Phase
{
    WARN(false, true),
    PICK(false, true),
    WAIT(false, true),
    INFO(false, true),
    INIT(false, true),
    NONE(true, false),
    VIEW(true, false),
    MOVE(true, false),
    MOVE_PATROL(true, false),
    SHOW(true, false),
    MENU(false, true),
    ENDS(false, false),
    DONE(false, true),
    REDO(false, true),
    QUIT(false, true),
    LOAD(false, true),
    EXIT(false, true);

    private boolean interactive;
    private boolean overlay;

    Phase(boolean interactive, boolean overlay)
    {
        this.interactive = interactive;
        this.overlay = overlay;
    }

    public boolean isInteractive()
    {
        return interactive;
    }

    public boolean isOverlay()
    {
        return overlay;
    }
}
