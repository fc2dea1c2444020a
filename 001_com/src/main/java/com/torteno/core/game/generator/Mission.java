package com.torteno.core.game.generator;

import com.elvovex.lib.text.i18n.Translator;
import com.torteno.core.battle.Player;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.model.Unit;

/**
 * Capture the flag: the side that holds the target structure for the delay wins, or the last
 * side left.
 */
public final strictfp class Mission extends Generator {

	private Unit target;

	/** The seconds the target must be held. */
	private float delay = 120F;

	/** The game time the target was last captured. */
	private float captureTime;

	public static Mission create() {
		return new Mission();
	}

	@Override
	public String getTitle() {
		return "CaptureTheFlag[i18n]: Capture the Flag";
	}

	@Override
	public String describe(Player player) {
		// The delay is shown in whole seconds: 120.4 shows as 120.
		return Translator.format("HoldTheFlag[i18n]: Take the flag and hold it for {0} seconds, or defeat all your enemies.",
				Math.round(delay));
	}

	public final Unit getTarget() {
		return target;
	}

	public final void setTarget(Unit target) {
		this.target = target;
	}

	public final void setDelay(float delay) {
		this.delay = delay;
	}

	/**
	 * The seconds the target must be held.
	 */
	public final float getDelay() {
		return delay;
	}

	public final void setCaptureTime(float captureTime) {
		this.captureTime = captureTime;
	}

	/**
	 * The game time the target was last captured.
	 */
	public final float getCaptureTime() {
		return captureTime;
	}

	/**
	 * Held means owned, a non-null sector, for at least delay seconds since the capture time: with
	 * delay 120 and capture at 300, it holds from game time 420.
	 */
	private boolean isHeld() {
		return target != null && target.getSector() != null && getMap().getTime() - captureTime >= delay;
	}

	@Override
	public boolean isFinished() {
		// Holding the target ends the game even while several sides are still active.
		return isHeld() || super.isFinished();
	}

	@Override
	public PlayerList getWinners() {
		// Where the target is held and one side is left, the hold decides the winners.
		if (!isHeld()) {
			return super.getWinners();
		}
		// the owner of the target and its allies
		Player owner = target.getSector();
		PlayerList winners = new PlayerList();
		PlayerList players = getMap().getPlayers();
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			// Every player the owner does not count as an opponent wins, whether still active or
			// not.
			if (!owner.isOpponent(player)) {
				winners.add(player);
			}
		}
		return winners;
	}
}
