/*
 * Applies orders straight to a game state it holds, with no network round trip. It stores one
 * state and one ordering player, set at construction. Every order or check method forwards to the
 * OrderRules method of the same name, putting the stored state and player ahead of the caller's
 * arguments, and returns that method's result unchanged.
 */
package com.torteno.core.command;

import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Division;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

/**
 * Local orders are executed directly.
 */
public final class LocalOrders extends OrderRules {

	/**
	 * Fixed at construction; getState returns it, and every check and order runs against it.
	 */
	private MapGenerator state;
	/**
	 * The player every order is issued for; it is passed as the ordering player in each forwarded
	 * call.
	 */
	private Player entity;

	/**
	 * Sets up the orders.
	 *
	 * @param state the state the orders are executed on
	 * @param entity the player giving the orders
	 */
	public LocalOrders(MapGenerator state, Player entity) {
		this.state = state;
		this.entity = entity;
	}

	@Override
	public final MapGenerator getState() {
		return state;
	}

	@Override
	public final Player getEntity() {
		return entity;
	}

	@Override
	public final boolean canOrder(Unit unit) {
		// Both canOrder overloads pass through to the OrderRules checks for a single unit or a
		// unit list.
		return canOrder(state, entity, unit);
	}

	@Override
	public final boolean canOrder(UnitList units) {
		return canOrder(state, entity, units);
	}

	@Override
	public final boolean move(Unit unit, float x, float y) {
		// Unlike RemoteOrders, this runs no separate can-check first; it returns whatever
		// OrderRules.move reports for the stored state and player.
		return move(state, entity, unit, x, y);
	}

	@Override
	public final boolean moveGroup(UnitList units, float x, float y) {
		// The group form keeps the list as given; a target point x, y applies to the whole list.
		return moveGroup(state, entity, units, x, y);
	}

	@Override
	public final boolean target(Unit unit, Unit target) {
		return target(state, entity, unit, target);
	}

	@Override
	public final boolean listAndTarget(UnitList units, Unit target) {
		return listAndTarget(state, entity, units, target);
	}

	@Override
	public final boolean hostedList(Division division, UnitList units) {
		// The division goes before the unit list, following the parameter order of the OrderRules
		// method.
		return hostedList(state, entity, division, units);
	}

	@Override
	public final boolean scaledMove(Unit unit, float x, float y) {
		return scaledMove(state, entity, unit, x, y);
	}

	@Override
	public final boolean twoTarget(Unit unit, Unit target) {
		return twoTarget(state, entity, unit, target);
	}

	@Override
	public final boolean canSetTarget(Unit unit) {
		return canSetTarget(state, entity, unit);
	}

	@Override
	public final boolean canList(UnitList units) {
		return canList(state, entity, units);
	}

	@Override
	public final boolean canSingleTarget(Unit unit) {
		return canSingleTarget(state, entity, unit);
	}

	@Override
	public final boolean singleTarget(Unit unit) {
		// Order methods such as singleTarget call only their OrderRules action; pairing them with
		// the matching can-method is left to the caller.
		return singleTarget(state, entity, unit);
	}

	@Override
	public final boolean list(UnitList units) {
		return list(state, entity, units);
	}

	@Override
	public final boolean multiTarget(UnitList units) {
		return multiTarget(state, entity, units);
	}

	@Override
	public final boolean canAttack(Unit unit) {
		return canAttack(state, entity, unit);
	}

	@Override
	public final boolean attack(Unit unit) {
		return attack(state, entity, unit);
	}

	@Override
	public final boolean setTarget(Unit unit) {
		return setTarget(state, entity, unit);
	}

	@Override
	public final boolean canSimple(Unit unit) {
		return canSimple(state, entity, unit);
	}

	@Override
	public final boolean simple(Unit unit) {
		return simple(state, entity, unit);
	}

	@Override
	public final boolean canListMove(UnitList units) {
		return canListMove(state, entity, units);
	}

	@Override
	public final boolean listMove(UnitList units) {
		return listMove(state, entity, units);
	}

	@Override
	public final boolean canListStop(UnitList units) {
		return canListStop(state, entity, units);
	}

	@Override
	public final boolean listStop(UnitList units) {
		return listStop(state, entity, units);
	}

	@Override
	public final boolean canUseItem(Unit unit, UnitType type) {
		// The item type is forwarded after the unit, just as useItem does below.
		return canUseItem(state, entity, unit, type);
	}

	@Override
	public final boolean useItem(Unit unit, UnitType type) {
		return useItem(state, entity, unit, type);
	}

	@Override
	public final boolean hold(Unit unit) {
		return hold(state, entity, unit);
	}

	@Override
	public final boolean stopGroup(UnitList units) {
		// The group stop acts on the list as given; stop below handles a single unit.
		return stopGroup(state, entity, units);
	}

	@Override
	public final boolean stop(Unit unit) {
		return stop(state, entity, unit);
	}

	@Override
	public final boolean fortify(Unit unit) {
		return fortify(state, entity, unit);
	}

	@Override
	public final boolean scaledFortify(Unit unit, float x, float y) {
		// The last forwarder; the coordinates pass through unchanged after the stored state and
		// player.
		return scaledFortify(state, entity, unit, x, y);
	}

}
