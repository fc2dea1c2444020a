package com.torteno.core.command;

import com.torteno.core.battle.Division;
import com.torteno.core.battle.Player;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.game.WorldUpdater;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitOrder;
import com.torteno.core.model.UnitType;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The orders a player gives to its units. The static forms take the game and the player, check
 * the order and, if it is allowed, apply it; commands received from other players run through
 * them too, so an order is always checked where it is applied.
 * <ul>
 * <li>move, moveGroup: go to a point; target, listAndTarget: go to a unit (attack, join or follow
 * it);</li>
 * <li>scaledMove, twoTarget: patrol between the unit's position and a point or a unit;</li>
 * <li>setTarget, multiTarget: recall to the nearest host for repair;</li>
 * <li>singleTarget, list: use a host, whose idle units then engage on their own;</li>
 * <li>attack, listMove: a hosted unit engages on its own;</li>
 * <li>simple, listStop: scrap;</li>
 * <li>hold: go back to the guard point; stop, stopGroup: drop all orders;</li>
 * <li>scaledFortify: set the point a host's units gather at when they leave it; fortify: clear
 * it;</li>
 * <li>hostedList: make the units a division; useItem: build a unit at a host.</li>
 * </ul>
 */
public abstract class OrderRules {

	public abstract MapGenerator getState();

	public abstract Player getEntity();

	public abstract boolean canOrder(Unit unit);

	public abstract boolean canOrder(UnitList units);

	public abstract boolean move(Unit unit, float x, float y);

	public abstract boolean moveGroup(UnitList units, float x, float y);

	public abstract boolean target(Unit unit, Unit target);

	public abstract boolean listAndTarget(UnitList units, Unit target);

	public abstract boolean hostedList(Division division, UnitList units);

	public abstract boolean scaledMove(Unit unit, float x, float y);

	public abstract boolean twoTarget(Unit unit, Unit target);

	public abstract boolean canSetTarget(Unit unit);

	public abstract boolean canList(UnitList units);

	public abstract boolean canSingleTarget(Unit unit);

	public abstract boolean singleTarget(Unit unit);

	public abstract boolean list(UnitList units);

	public abstract boolean multiTarget(UnitList units);

	public abstract boolean canAttack(Unit unit);

	public abstract boolean attack(Unit unit);

	public abstract boolean setTarget(Unit unit);

	public abstract boolean canSimple(Unit unit);

	public abstract boolean simple(Unit unit);

	public abstract boolean canListMove(UnitList units);

	public abstract boolean listMove(UnitList units);

	public abstract boolean canListStop(UnitList units);

	public abstract boolean listStop(UnitList units);

	public abstract boolean canUseItem(Unit unit, UnitType type);

	public abstract boolean useItem(Unit unit, UnitType type);

	public abstract boolean hold(Unit unit);

	public abstract boolean stopGroup(UnitList units);

	public abstract boolean stop(Unit unit);

	public abstract boolean fortify(Unit unit);

	public abstract boolean scaledFortify(Unit unit, float x, float y);

	/**
	 * The player may order its own units that are still alive, as long as it is in the game.
	 */
	protected static boolean canOrder(MapGenerator map, Player player, Unit unit) {
		// The nulls are tested first, so a null player or unit is refused without an exception.
		// The unit's sector must be this very player object.
		return player != null && unit != null && player.isActive() && unit.getSector() == player && !unit.isDead();
	}

	/**
	 * The player may order every unit of a list that is not empty.
	 */
	protected static boolean canOrder(MapGenerator map, Player player, UnitList units) {
		// A null or empty list is refused.
		return all(units, unit -> canOrder(map, player, unit));
	}

	/**
	 * The list is not empty and each of its units passes the check. The checks of single units all
	 * begin with {@link #canOrder(MapGenerator, Player, Unit)}, so the list forms check through them
	 * alone.
	 */
	private static boolean all(UnitList units, Predicate<Unit> check) {
		// Null and empty lists fail, so a list order never succeeds with nothing to do.
		if (units == null || units.size() == 0) {
			return false;
		}
		// Stops at the first unit that fails the check.
		for (int i = 0; i < units.size(); i++) {
			if (!check.test(units.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives each unit of a list that passed its check the order through the single form, which
	 * checks the unit again, as the orders before may have changed it (a scrapped host takes its
	 * units with it); returns true.
	 */
	private static boolean each(UnitList units, Consumer<Unit> order) {
		// The results of the single form are ignored, so a unit refused on the second check is
		// skipped while the others still get the order, and the list order still returns true.
		for (int i = 0; i < units.size(); i++) {
			order.accept(units.get(i));
		}
		return true;
	}

	/**
	 * A unit that moves can go to a point it can reach.
	 */
	protected static boolean canMove(MapGenerator map, Player player, Unit unit, float x, float y) {
		// isInside is tested before canReachPoint, so the path test only ever sees points on the
		// grid.
		return canOrder(map, player, unit) && !unit.isStationaryType() && map.getGrid().isInside(x, y)
				&& map.getGrid().canReachPoint(unit, x, y);
	}

	/**
	 * The single form runs its own check, so calling it directly never skips the test.
	 */
	protected static boolean move(MapGenerator map, Player player, Unit unit, float x, float y) {
		if (!canMove(map, player, unit, x, y)) {
			return false;
		}
		// A direct move drops any guard point, so the unit does not return to an old patrol.
		unit.setOrder(UnitOrder.DIRECT);
		unit.clearGuard();
		unit.setDestinationPosition(x, y);
		return true;
	}

	protected static boolean canMoveGroup(MapGenerator map, Player player, UnitList units, float x, float y) {
		return all(units, unit -> canMove(map, player, unit, x, y));
	}

	protected static boolean moveGroup(MapGenerator map, Player player, UnitList units, float x, float y) {
		// Every unit is checked before any is changed, so a single refused unit leaves the whole
		// group as it was.
		return canMoveGroup(map, player, units, x, y) && each(units, unit -> move(map, player, unit, x, y));
	}

	/**
	 * A unit that moves can go to another unit it can reach and attack, join or follow.
	 */
	protected static boolean canTarget(MapGenerator map, Player player, Unit unit, Unit target) {
		// target != unit keeps a unit from targeting itself.
		return canOrder(map, player, unit) && !unit.isStationaryType() && target != null && target != unit
				&& unit.canTarget(target) && map.getGrid().canReachUnit(unit, target);
	}

	protected static boolean target(MapGenerator map, Player player, Unit unit, Unit target) {
		if (!canTarget(map, player, unit, target)) {
			return false;
		}
		unit.setOrder(UnitOrder.DIRECT);
		unit.clearGuard();
		unit.setDestinationUnit(target);
		return true;
	}

	protected static boolean canListAndTarget(MapGenerator map, Player player, UnitList units, Unit target) {
		return all(units, unit -> canTarget(map, player, unit, target));
	}

	protected static boolean listAndTarget(MapGenerator map, Player player, UnitList units, Unit target) {
		return canListAndTarget(map, player, units, target) && each(units, unit -> target(map, player, unit, target));
	}

	/**
	 * A division of the player takes the units, which leave the divisions they were in.
	 */
	protected static boolean canHostedList(MapGenerator map, Player player, Division division, UnitList units) {
		// The division must be the player's own object under its id, not just another one with the
		// same id.
		return canOrder(map, player, units) && division != null && player.getDivisions().getDivision(division.getId()) == division;
	}

	protected static boolean hostedList(MapGenerator map, Player player, Division division, UnitList units) {
		if (!canHostedList(map, player, division, units)) {
			return false;
		}
		// The old members are released first, so afterwards the division holds exactly the given
		// units.
		UnitList members = division.getBuffer();
		for (int i = 0; i < members.size(); i++) {
			members.get(i).setDivision(null);
		}
		members.clear();
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			// Each unit leaves its old division's list before joining this one, so no unit is
			// listed twice. Units that were already members had their division set to null above.
			if (unit.getDivision() != null) {
				unit.getDivision().getBuffer().remove(unit);
			}
			members.add(unit);
			unit.setDivision(division);
		}
		return true;
	}

	protected static boolean canScaledMove(MapGenerator map, Player player, Unit unit, float x, float y) {
		return canMove(map, player, unit, x, y);
	}

	/**
	 * Patrols between the unit's position and the point.
	 */
	protected static boolean scaledMove(MapGenerator map, Player player, Unit unit, float x, float y) {
		if (!canScaledMove(map, player, unit, x, y)) {
			return false;
		}
		unit.setOrder(UnitOrder.PATROL);
		// The guard point is taken from where the unit stands before the destination changes, so
		// the patrol runs from its present spot.
		unit.setGuardPosition(unit.getPosition().getX(), unit.getPosition().getY());
		unit.setDestinationPosition(x, y);
		return true;
	}

	protected static boolean canTwoTarget(MapGenerator map, Player player, Unit unit, Unit target) {
		return canTarget(map, player, unit, target);
	}

	/**
	 * Patrols between the unit's position and the target.
	 */
	protected static boolean twoTarget(MapGenerator map, Player player, Unit unit, Unit target) {
		if (!canTwoTarget(map, player, unit, target)) {
			return false;
		}
		unit.setOrder(UnitOrder.PATROL);
		unit.setGuardPosition(unit.getPosition().getX(), unit.getPosition().getY());
		unit.setDestinationUnit(target);
		return true;
	}

	/**
	 * A unit that is not in a host can be recalled to the nearest host it can join.
	 */
	protected static boolean canSetTarget(MapGenerator map, Player player, Unit unit) {
		// A null entity means the unit is not inside a host.
		return canOrder(map, player, unit) && !unit.isStationaryType() && unit.getPosition().getEntity() == null
				&& WorldUpdater.findNearestAlly(map, unit) != null;
	}

	protected static boolean setTarget(MapGenerator map, Player player, Unit unit) {
		if (!canSetTarget(map, player, unit)) {
			return false;
		}
		unit.setOrder(UnitOrder.REPAIR);
		unit.clearGuard();
		// The nearest host is looked up again; canSetTarget has just found one, so it is not null
		// here.
		unit.setDestinationUnit(WorldUpdater.findNearestAlly(map, unit));
		return true;
	}

	protected static boolean canMultiTarget(MapGenerator map, Player player, UnitList units) {
		return all(units, unit -> canSetTarget(map, player, unit));
	}

	protected static boolean multiTarget(MapGenerator map, Player player, UnitList units) {
		return canMultiTarget(map, player, units) && each(units, unit -> setTarget(map, player, unit));
	}

	/**
	 * A host is used or put back: while it is active, its idle units engage on their own.
	 */
	protected static boolean canSingleTarget(MapGenerator map, Player player, Unit unit) {
		// An aircraft count above 0 marks a type as a host.
		return canOrder(map, player, unit) && unit.getType().getAircraftCount() > 0;
	}

	protected static boolean singleTarget(MapGenerator map, Player player, Unit unit) {
		if (!canSingleTarget(map, player, unit)) {
			return false;
		}
		// The same order switches a host on and off. In the list form each host flips on its own,
		// so a mix of active and inactive hosts swaps states.
		unit.setActive(!unit.isActive());
		return true;
	}

	protected static boolean canList(MapGenerator map, Player player, UnitList units) {
		return all(units, unit -> canSingleTarget(map, player, unit));
	}

	protected static boolean list(MapGenerator map, Player player, UnitList units) {
		return canList(map, player, units) && each(units, unit -> singleTarget(map, player, unit));
	}

	/**
	 * A unit in a host engages on its own.
	 */
	protected static boolean canAttack(MapGenerator map, Player player, Unit unit) {
		// Refused when the unit is already on AUTO, so the order always changes something.
		return canOrder(map, player, unit) && unit.getPosition().getEntity() != null && unit.getOrder() != UnitOrder.AUTO;
	}

	protected static boolean attack(MapGenerator map, Player player, Unit unit) {
		if (!canAttack(map, player, unit)) {
			return false;
		}
		unit.setOrder(UnitOrder.AUTO);
		return true;
	}

	protected static boolean canListMove(MapGenerator map, Player player, UnitList units) {
		return all(units, unit -> canAttack(map, player, unit));
	}

	protected static boolean listMove(MapGenerator map, Player player, UnitList units) {
		return canListMove(map, player, units) && each(units, unit -> attack(map, player, unit));
	}

	/**
	 * A unit that moves can be scrapped; it is destroyed with the units in it.
	 */
	protected static boolean canSimple(MapGenerator map, Player player, Unit unit) {
		return canOrder(map, player, unit) && !unit.isStationaryType();
	}

	protected static boolean simple(MapGenerator map, Player player, Unit unit) {
		if (!canSimple(map, player, unit)) {
			return false;
		}
		// The unit is taken out of the world before its effect starts.
		WorldUpdater.removeUnit(unit);
		unit.startEffect();
		return true;
	}

	protected static boolean canListStop(MapGenerator map, Player player, UnitList units) {
		return all(units, unit -> canSimple(map, player, unit));
	}

	protected static boolean listStop(MapGenerator map, Player player, UnitList units) {
		return canListStop(map, player, units) && each(units, unit -> simple(map, player, unit));
	}

	/**
	 * A host builds a unit of a type it builds and the player may use, if it has room for it and
	 * the player the money; the unit is ready once its build time is over.
	 */
	protected static boolean canUseItem(MapGenerator map, Player player, Unit unit, UnitType type) {
		// Room compares the units in the host with its type's aircraft count: a host for 4 that
		// holds 3 can build one more.
		return canOrder(map, player, unit) && type != null && unit.getType().getTargets().contains(type)
				&& player.getRuleset().contains(type) && unit.getNeighbors().size() < unit.getType().getAircraftCount()
				&& player.getIncome() >= type.getCost();
	}

	protected static boolean useItem(MapGenerator map, Player player, Unit unit, UnitType type) {
		if (!canUseItem(map, player, unit, type)) {
			return false;
		}
		// The money is taken before the unit spawns. canUseItem has checked that income covers the
		// cost, so the income does not drop below zero here.
		player.setIncome(player.getIncome() - type.getCost());
		map.spawnUnitFrom(type, unit, player);
		return true;
	}

	/**
	 * A unit on its way goes back to its guard point, or stops if it has none.
	 */
	protected static boolean canHold(MapGenerator map, Player player, Unit unit) {
		// Only a unit that has a destination can be held.
		return canOrder(map, player, unit) && unit.getDestination() != null;
	}

	protected static boolean hold(MapGenerator map, Player player, Unit unit) {
		if (!canHold(map, player, unit)) {
			return false;
		}
		unit.updateOrders();
		return true;
	}

	protected static boolean canStop(MapGenerator map, Player player, Unit unit) {
		return canOrder(map, player, unit) && !unit.isStationaryType();
	}

	protected static boolean stop(MapGenerator map, Player player, Unit unit) {
		if (!canStop(map, player, unit)) {
			return false;
		}
		// With destination and guard both cleared, the direct order leaves the unit where it
		// stands.
		unit.setOrder(UnitOrder.DIRECT);
		unit.clearDestination();
		unit.clearGuard();
		return true;
	}

	protected static boolean canStopGroup(MapGenerator map, Player player, UnitList units) {
		return all(units, unit -> canStop(map, player, unit));
	}

	protected static boolean stopGroup(MapGenerator map, Player player, UnitList units) {
		return canStopGroup(map, player, units) && each(units, unit -> stop(map, player, unit));
	}

	protected static boolean canFortify(MapGenerator map, Player player, Unit unit) {
		// Refused when no gather point is set, so clearing always changes something.
		return canOrder(map, player, unit) && unit.isRouting();
	}

	/**
	 * The host's units stay in it when they are ready.
	 */
	protected static boolean fortify(MapGenerator map, Player player, Unit unit) {
		if (!canFortify(map, player, unit)) {
			return false;
		}
		unit.clearRouting();
		return true;
	}

	protected static boolean canScaledFortify(MapGenerator map, Player player, Unit unit, float x, float y) {
		// Unlike a move, the point only has to be on the grid; no reachability test is made.
		return canOrder(map, player, unit) && unit.getType().getAircraftCount() > 0 && map.getGrid().isInside(x, y);
	}

	/**
	 * The host's units leave it for the point when they are ready.
	 */
	protected static boolean scaledFortify(MapGenerator map, Player player, Unit unit, float x, float y) {
		if (!canScaledFortify(map, player, unit, x, y)) {
			return false;
		}
		unit.setRetreatPosition(x, y);
		return true;
	}
}
