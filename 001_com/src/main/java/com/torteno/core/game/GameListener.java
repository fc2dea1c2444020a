/*
 * Callback contract through which game code reports events on units, targets and players and the
 * end of each turn; destruction and hits also carry the attacking player.
 */
package com.torteno.core.game;

import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

/**
 * Receives game events.
 */
public interface GameListener {
	
	void onUnitBuilt(Unit unit);
	
	void onUnitCaptured(Unit unit);
	
	void onUnitDestroyed(Unit unit, Player attacker, Player defender);

	void onUnitHit(Unit unit, Player attacker);
	
	void onTargetCaptured(Player player);
	
	void onTargetDestroyed(Player player);
	
	void onPlayerEliminated(Player player);
	
	void onTurnEnd();

	void onUnitFired(Unit unit);

}
