package com.torteno.core.graphics;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.battle.Ratings;
import com.torteno.core.game.GameMode;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.game.army.Army;

/**
 * A game: its mode and its number of players, and the battle prepared for it until the map
 * screen lets it go.
 */
public class GameSetup {

	/** The edge of the island maps, in tiles. */
	private static final int SIZE = 40;

	private final GameMode mode;
	private final int players;
	private MapGenerator game;

	public GameSetup(GameMode mode, int players) {
		this.mode = mode;
		this.players = players;
	}

	/**
	 * Prepares a new battle: a random island for the players, the first of them the human one.
	 */
	public void create() {
		// Each call replaces the battle held before, on a map of SIZE by SIZE tiles, here 40 by
		// 40.
		game = MapGenerator.create(Army.create(), Translator.text("Island[i18n]: Island"), mode, SIZE, SIZE, players);
		game.clearHumanPlayer();
	}

	/**
	 * Null before create and after detach.
	 */
	public MapGenerator getGame() {
		return game;
	}

	/**
	 * Lets the battle go, once the map screen showing it closes.
	 */
	public void detach(MapGenerator game) {
		// Only the battle still held is let go, so a screen closing on an older battle leaves a
		// newer one in place.
		if (this.game == game) {
			this.game = null;
		}
	}

	/**
	 * The result text after a battle won, with the player's results so far.
	 */
	public String formatVictory(Ratings total) {
		// With 3 wins and 1 loss this reads: You have won 3 of your 4 battles.
		return Translator.format("VictoryBulletin[i18n]: You have won {0} of your {1} battles.", total.getWins(),
				total.getWins() + total.getLosses());
	}

	public String formatDefeat(Ratings total) {
		return Translator.format("DefeatBulletin[i18n]: You have lost {0} of your {1} battles.", total.getLosses(),
				total.getWins() + total.getLosses());
	}
}
