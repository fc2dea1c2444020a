/*
 * Implements every GameListener callback with an empty body, so a subclass overrides only the
 * events it needs; being package-private, it can be extended only from within
 * com.torteno.core.game.
 */
package com.torteno.core.game;

import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

strictfp class GameListenerAdapter implements GameListener {

	@Override
	public void onPlayerEliminated(Player player) {}

	@Override
	public void onUnitBuilt(Unit unit) {}

	@Override
	public void onUnitCaptured(Unit unit) {}

	@Override
	public void onUnitDestroyed(Unit unit, Player attacker, Player defender) {}

	@Override
	public void onUnitHit(Unit unit, Player attacker) {}
	
	@Override
	public void onUnitFired(Unit unit) {}

	@Override
	public void onTargetCaptured(Player player) {}

	@Override
	public void onTargetDestroyed(Player player) {}
	
	@Override
	public void onTurnEnd() {}

}
