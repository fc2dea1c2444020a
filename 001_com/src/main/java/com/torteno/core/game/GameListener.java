package com.torteno.core.game;

import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;

/**
 * Receives game events. Cells are passed as Player objects.
 */
public interface GameListener {
	
	void onUnitAdded(Unit unit);
	
	void onUnitRemoved(Unit unit);
	
	void onUnitMoved(Unit unit, Player fromCell, Player toCell);

	void onUnitSelected(Unit unit, Player cell);
	
	void onCellSelected(Player cell);
	
	void onCellCleared(Player cell);
	
	void onCellChanged(Player cell);
	
	void onTurnEnd();

	void onUnitDamaged(Unit unit);

}
