package com.torteno.core.game;

import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

/**
 * Empty implementations of every GameListener callback, so a subclass overrides only the events it
 * needs.
 */
strictfp class GameListenerAdapter implements GameListener {

	@Override
	public void onCellChanged(Player cell) {}

	@Override
	public void onUnitAdded(Unit unit) {}

	@Override
	public void onUnitRemoved(Unit unit) {}

	@Override
	public void onUnitMoved(Unit unit, Player fromCell, Player toCell) {}

	@Override
	public void onUnitSelected(Unit unit, Player cell) {}
	
	@Override
	public void onUnitDamaged(Unit unit) {}

	@Override
	public void onCellSelected(Player cell) {}

	@Override
	public void onCellCleared(Player cell) {}
	
	@Override
	public void onTurnEnd() {}

}
