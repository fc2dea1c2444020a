package com.torteno.core.flow;

/**
 * Back to the main menu once a game started from it has ended.
 */
final class MenuScreen extends MainMenuScreen {
}
