package com.torteno.core.game.generator;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.battle.Player;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.battle.PlayerType;
import com.torteno.core.game.MapGenerator;

/**
 * The rules of a game mode for the map it is attached to. By default the game is over once the
 * players still active are all on one side, and they are the winners.
 */
public abstract strictfp class Generator {

	/**
	 * Null until attach is called; getMap, isFinished, getWinners and getHumanPlayers all read the
	 * map through it.
	 */
	private MapGenerator map;

	/** The seconds before a player comes back, set by MapGenerator.configure. */
	private float respawnDelay;

	public void attach(MapGenerator map) {
		this.map = map;
	}

	protected final MapGenerator getMap() {
		return map;
	}

	public final void setRespawnDelay(float respawnDelay) {
		this.respawnDelay = respawnDelay;
	}

	/**
	 * The title shown above the battle.
	 */
	public abstract String getTitle();

	/**
	 * What the player must do to win.
	 */
	public String describe(Player player) {
		return Translator.text("DefeatEnemies[i18n]: Destroy or take every base of your enemies.");
	}

	/**
	 * A campaign runs against the clock from its start time.
	 */
	public boolean isCampaign() {
		return false;
	}

	public float getStartTime() {
		return 0F;
	}

	/**
	 * Builds a new list on each call, so changing it leaves the map's players as they are.
	 */
	public final PlayerList getHumanPlayers() {
		PlayerList humans = new PlayerList();
		PlayerList players = map.getPlayers();
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (player.getType() == PlayerType.HUMAN) {
				humans.add(player);
			}
		}
		return humans;
	}

	public boolean isFinished() {
		// with nations the sides are counted, otherwise the players
		return map.getPlayers().countScored() <= 1;
	}

	/**
	 * Every player still active is a winner, whatever its side; the list is empty where none is
	 * active.
	 */
	public PlayerList getWinners() {
		PlayerList winners = new PlayerList();
		PlayerList players = map.getPlayers();
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (player.isActive()) {
				winners.add(player);
			}
		}
		return winners;
	}
}
