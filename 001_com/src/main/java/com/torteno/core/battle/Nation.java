package com.torteno.core.battle;

/**
 * The teams players can be allied in, one per faction slot, so any team count up to the player
 * count can be dealt round robin from TEAM_A. PlayerList.countNations needs at most 31.
 */
public enum Nation
{
	/**
	 * Ten values, one per faction index from 0 to 9, and teams are dealt in this order.
	 */
	TEAM_A, TEAM_B, TEAM_C, TEAM_D, TEAM_E, TEAM_F, TEAM_G, TEAM_H, TEAM_I, TEAM_J
}
