package com.torteno.core.game.generator;

import com.torteno.core.battle.PlayerList;

/**
 * Survival: the team shares the base in the centre of the map against all other players, until
 * one side is left.
 */
public final strictfp class TeamGenerator extends Generator {

	/**
	 * Null until setTeam. The team is only stored here; the end of the game follows the default
	 * rules.
	 */
	private PlayerList team;

	public static TeamGenerator create() {
		return new TeamGenerator();
	}

	@Override
	public String getTitle() {
		return "Survival[i18n]: Survival";
	}

	public final PlayerList getTeam() {
		return team;
	}

	public final void setTeam(PlayerList team) {
		this.team = team;
	}
}
