/*
 * Checks orders locally, then sends them as commands through a client session instead of applying
 * them. Each order method first runs the OrderRules can-check for the session's current state and
 * player. When the check passes, it builds the matching command from indices and hands it to
 * session.send. Order methods return true only when a command was sent, and false without sending
 * otherwise.
 */
package com.torteno.core.command;

import com.torteno.core.game.MapGenerator;
import com.torteno.core.battle.Division;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;
import com.torteno.core.net.client.GameSession;

/**
 * Remote orders are sent to the server (instead of being executed locally).
 */
public final class RemoteOrders extends OrderRules {

	/**
	 * All state and player values are read from this session on each call, so checks always use
	 * what the session currently reports.
	 */
	private GameSession session;

	/**
	 * Sets up the orders.
	 *
	 * @param session the session the orders are sent through
	 */
	public RemoteOrders(GameSession session) {
		this.session = session;
	}

	@Override
	public final MapGenerator getState() {
		return session.getState();
	}

	@Override
	public final Player getEntity() {
		return session.getEntity();
	}

	@Override
	public final boolean canOrder(Unit unit) {
		return canOrder(getState(), getEntity(), unit);
	}

	@Override
	public final boolean canOrder(UnitList units) {
		return canOrder(getState(), getEntity(), units);
	}

	/**
	 * Can move the given unit to the specified position.
	 */
	public final boolean canMove(Unit unit, float x, float y) {
		// canMove and similar public can-methods let callers test an order without sending it.
		return canMove(getState(), getEntity(), unit, x, y);
	}

	/**
	 * Can move the given units to the specified position.
	 */
	public final boolean canMoveGroup(UnitList units, float x, float y) {
		return canMoveGroup(getState(), getEntity(), units, x, y);
	}

	@Override
	public final boolean move(Unit unit, float x, float y) {
		// The same check is repeated inside move, so a caller that skipped canMove still sends
		// nothing for a rejected order; true means the command was handed to send, not that the
		// unit has moved.
		if (canMove(unit, x, y)) {
			session.send(MoveOrder.create(getState(), getEntity(), unit, x, y));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean moveGroup(UnitList units, float x, float y) {
		if (canMoveGroup(units, x, y)) {
			// GroupMoveOrder turns the list into unit indices with a count prefix, so the list's
			// order is kept on the wire.
			session.send(GroupMoveOrder.create(getState(), getEntity(), units, x, y));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canTarget(Unit unit, Unit target) {
		return canTarget(getState(), getEntity(), unit, target);
	}

	@Override
	public final boolean target(Unit unit, Unit target) {
		if (canTarget(unit, target)) {
			// TargetOrder stores both the unit's and the target's index; the target is looked up
			// again when the command executes.
			session.send(TargetOrder.create(getState(), getEntity(), unit, target));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canListAndTarget(UnitList units, Unit target) {
		return canListAndTarget(getState(), getEntity(), units, target);
	}

	@Override
	public final boolean listAndTarget(UnitList units, Unit target) {
		if (canListAndTarget(units, target)) {
			// The can-check and the command both receive the same units and target, so what is
			// checked is exactly what is sent.
			session.send(ListAndTargetCommand.create(getState(), getEntity(), units, target));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canScaledMove(Unit unit, float x, float y) {
		return canScaledMove(getState(), getEntity(), unit, x, y);
	}

	@Override
	public final boolean scaledMove(Unit unit, float x, float y) {
		if (canScaledMove(unit, x, y)) {
			// Coordinates are passed to the command as given; nothing here scales them.
			session.send(ScaledMoveCommand.create(getState(), getEntity(), unit, x, y));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canTwoTarget(Unit unit, Unit target) {
		return canTwoTarget(getState(), getEntity(), unit, target);
	}

	@Override
	public final boolean twoTarget(Unit unit, Unit target) {
		if (canTwoTarget(unit, target)) {
			session.send(TwoTargetCommand.create(getState(), getEntity(), unit, target));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean canSetTarget(Unit unit) {
		return canSetTarget(getState(), getEntity(), unit);
	}

	@Override
	public final boolean canList(UnitList units) {
		return canList(getState(), getEntity(), units);
	}

	@Override
	public final boolean canSingleTarget(Unit unit) {
		return canSingleTarget(getState(), getEntity(), unit);
	}

	@Override
	public final boolean singleTarget(Unit unit) {
		if (canSingleTarget(unit)) {
			// singleTarget and list below follow the same check-then-send pattern with their own
			// command types.
			session.send(SingleTargetCommand.create(getState(), getEntity(), unit));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean list(UnitList units) {
		if (canList(units)) {
			session.send(ListCommand.create(getState(), getEntity(), units));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canMultiTarget(UnitList units) {
		return canMultiTarget(getState(), getEntity(), units);
	}

	@Override
	public final boolean multiTarget(UnitList units) {
		if (canMultiTarget(units)) {
			// The unit list is checked as a whole; if the check fails, no command is sent for any
			// unit.
			session.send(MultiTargetCommand.create(getState(), getEntity(), units));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean canAttack(Unit unit) {
		return canAttack(getState(), getEntity(), unit);
	}

	@Override
	public final boolean attack(Unit unit) {
		if (canAttack(unit)) {
			session.send(AttackCommand.create(getState(), getEntity(), unit));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canSetTargetOf(Unit unit) {
		// Runs the same OrderRules canSetTarget check as the overriding canSetTarget above;
		// setTarget gates on this one.
		return canSetTarget(getState(), getEntity(), unit);
	}

	@Override
	public final boolean setTarget(Unit unit) {
		if (canSetTargetOf(unit)) {
			// SetTargetCommand is sent only after canSetTargetOf succeeds.
			session.send(SetTargetCommand.create(getState(), getEntity(), unit));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean canSimple(Unit unit) {
		return canSimple(getState(), getEntity(), unit);
	}

	@Override
	public final boolean simple(Unit unit) {
		if (canSimple(unit)) {
			session.send(SimpleCommand.create(getState(), getEntity(), unit));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean canListMove(UnitList units) {
		return canListMove(getState(), getEntity(), units);
	}

	@Override
	public final boolean listMove(UnitList units) {
		if (canListMove(units)) {
			// ListMoveCommand takes only the units; no coordinates are passed with it.
			session.send(ListMoveCommand.create(getState(), getEntity(), units));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean canListStop(UnitList units) {
		return canListStop(getState(), getEntity(), units);
	}

	@Override
	public final boolean listStop(UnitList units) {
		if (canListStop(units)) {
			session.send(ListStopCommand.create(getState(), getEntity(), units));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canHostedList(Division division, UnitList units) {
		return canHostedList(getState(), getEntity(), division, units);
	}

	@Override
	public final boolean hostedList(Division division, UnitList units) {
		if (canHostedList(division, units)) {
			// The division is passed both to the check and to HostedListCommand, ahead of the
			// units.
			session.send(HostedListCommand.create(getState(), getEntity(), division, units));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean canUseItem(Unit unit, UnitType type) {
		return canUseItem(getState(), getEntity(), unit, type);
	}

	@Override
	public final boolean useItem(Unit unit, UnitType type) {
		if (canUseItem(unit, type)) {
			// ItemCommand receives the unit type that canUseItem just checked.
			session.send(ItemCommand.create(getState(), getEntity(), unit, type));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canHold(Unit unit) {
		return canHold(getState(), getEntity(), unit);
	}

	@Override
	public final boolean hold(Unit unit) {
		if (canHold(unit)) {
			// HoldOrder carries only the player and unit indices; the server resolves them against
			// its own state.
			session.send(HoldOrder.create(getState(), getEntity(), unit));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canStopGroup(UnitList units) {
		return canStopGroup(getState(), getEntity(), units);
	}

	@Override
	public final boolean stopGroup(UnitList units) {
		if (canStopGroup(units)) {
			// GroupStopOrder writes the unit indices as a count-prefixed list.
			session.send(GroupStopOrder.create(getState(), getEntity(), units));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canStop(Unit unit) {
		return canStop(getState(), getEntity(), unit);
	}

	@Override
	public final boolean stop(Unit unit) {
		if (canStop(unit)) {
			// StopOrder serializes the player index and the unit index, two ints in all.
			session.send(StopOrder.create(getState(), getEntity(), unit));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canFortify(Unit unit) {
		return canFortify(getState(), getEntity(), unit);
	}

	@Override
	public final boolean fortify(Unit unit) {
		if (canFortify(unit)) {
			session.send(FortifyCommand.create(getState(), getEntity(), unit));
			return true;
		} else {
			return false;
		}
	}

	public final boolean canScaledFortify(Unit unit, float x, float y) {
		return canScaledFortify(getState(), getEntity(), unit, x, y);
	}

	@Override
	public final boolean scaledFortify(Unit unit, float x, float y) {
		if (canScaledFortify(unit, x, y)) {
			// As with every order here, a failed check returns false and sends nothing.
			session.send(ScaledFortifyCommand.create(getState(), getEntity(), unit, x, y));
			return true;
		} else {
			return false;
		}
	}

}
