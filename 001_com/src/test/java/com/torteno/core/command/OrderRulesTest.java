/*
 * Checks the rules of the orders a player gives through LocalOrders on a new two-player battle:
 * which requests are refused and leave the world untouched, and how accepted orders change units,
 * hosts, money and divisions. It also checks that each command in a list survives a write and read
 * through the byte format. Each test gets a fresh map, the player's fort, a tank of the player's
 * and two land points from the @BeforeEach method. Tests then call the orders and check the
 * returned flag, or run the world for some seconds through Battles.run before checking positions
 * and events.
 */
package com.torteno.core.command;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.elvovex.lib.base.data.DataReader;
import com.elvovex.lib.base.data.DataWriter;
import com.torteno.core.battle.Division;
import com.torteno.core.battle.Player;
import com.torteno.core.game.Battles;
import com.torteno.core.game.GameMode;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitOrder;
import com.torteno.core.model.UnitType;

class OrderRulesTest {

	private MapGenerator map;
	private Player player;
	private Player enemy;
	private Unit fort;
	private Unit tank;
	private float[] start;
	private float[] to;
	private LocalOrders orders;

	@BeforeEach
	void battle() {
		// The map, players, fort, points and tank are rebuilt before each test, so a test may
		// change money, activity or units without touching the next one.
		map = Battles.create(GameMode.SUPREMACY, 2);
		player = map.getPlayers().get(0);
		enemy = map.getPlayers().get(1);
		fort = Battles.find(map, 'H', player);
		start = Battles.land(map, fort, 1, 2);
		to = Battles.land(map, fort, 4, 6);
		tank = Battles.spawn(map, 't', start, player);
		// Orders are issued in the first player's name; a LocalOrders for the enemy is made only
		// where a test needs one.
		orders = new LocalOrders(map, player);
	}

	/**
	 * Builds a UnitList in argument order; the division tests compare such lists with
	 * assertEquals.
	 */
	private static UnitList list(Unit... units) {
		UnitList list = new UnitList();
		for (Unit unit : units) {
			list.add(unit);
		}
		return list;
	}

	@Test
	void aRefusedOrderChangesNothing() {
		Unit enemyFort = Battles.find(map, 'H', enemy);
		// The unit count is taken first so the end of the test can show that no refused build
		// added a unit.
		int units = map.getUnits().size();

		assertFalse(new LocalOrders(map, enemy).move(tank, to[0], to[1]));
		// the corner of the map is open sea
		assertFalse(orders.move(tank, 0.5F, 0.5F));
		assertFalse(orders.target(tank, tank));
		assertFalse(orders.moveGroup(list(tank, enemyFort), to[0], to[1]));
		assertFalse(orders.scaledMove(fort, to[0], to[1]));
		// a fort builds no ships, and nothing without the money
		assertFalse(orders.useItem(fort, Battles.type(map, 'C')));
		// 50 is set before the infantry build so the refusal comes from the money, and 5000
		// afterwards so the final income check can show nothing was charged.
		player.setIncome(50);
		assertFalse(orders.useItem(fort, Battles.type(map, 'i')));
		assertFalse(orders.hostedList(enemy.getDivisions().getDivision(0), list(tank)));
		player.setIncome(5000);
		// With the player inactive, even the move to the land point that is otherwise valid is
		// refused.
		player.setActive(false);
		assertFalse(orders.move(tank, to[0], to[1]));

		// The checks cover destination, guard point, order, division, money, unit count and the
		// fort's contents, which are all the refused orders above could have changed.
		assertNull(tank.getDestination());
		assertNull(tank.getGuardPoint());
		assertEquals(UnitOrder.DIRECT, tank.getOrder());
		assertNull(tank.getDivision());
		assertEquals(5000, player.getIncome());
		assertEquals(units, map.getUnits().size());
		assertEquals(0, fort.getNeighbors().size());
	}

	@Test
	void everyCommandReadBackIsTheSameAndExecutesTheSameOrder() {
		Division division = player.getDivisions().getDivision(2);
		UnitType infantry = Battles.type(map, 'i');
		UnitList units = list(tank, fort);
		Command[] commands = {
			SetTargetCommand.create(map, player, tank), MultiTargetCommand.create(map, player, units),
			AttackCommand.create(map, player, tank), ItemCommand.create(map, player, fort, infantry),
			FortifyCommand.create(map, player, fort), TwoTargetCommand.create(map, player, tank, fort),
			ScaledMoveCommand.create(map, player, tank, to[0], to[1]), ScaledFortifyCommand.create(map, player, fort, 1.5F, 2.25F),
			SingleTargetCommand.create(map, player, fort), ListCommand.create(map, player, units),
			ListMoveCommand.create(map, player, units), HostedListCommand.create(map, player, division, list(tank)),
			SimpleCommand.create(map, player, tank), ListStopCommand.create(map, player, units),
			ListAndTargetCommand.create(map, player, units, fort), GroupMoveOrder.create(map, player, units, 3.5F, 4.5F),
			TargetOrder.create(map, player, tank, fort), MoveOrder.create(map, player, tank, to[0], to[1]),
			HoldOrder.create(map, player, tank), StopOrder.create(map, player, tank), GroupStopOrder.create(map, player, units),
		};
		// Each command is written, read back through Command.read and written again; the same
		// class and equal bytes show the format loses nothing.
		Command[] read = new Command[commands.length];
		for (int i = 0; i < commands.length; i++) {
			DataWriter out = new DataWriter();
			commands[i].write(out);
			byte[] bytes = out.toByteArray();
			read[i] = Command.read(new DataReader(bytes));
			DataWriter again = new DataWriter();
			read[i].write(again);

			assertSame(commands[i].getClass(), read[i].getClass());
			assertArrayEquals(bytes, again.toByteArray());
		}

		// The indices follow the array above: 17 is the MoveOrder, 3 the ItemCommand, 11 the
		// HostedListCommand and 19 the StopOrder, so reordering the array means changing them too.
		read[17].execute(map);
		assertEquals(to[0], tank.getDestination().getX());
		assertEquals(to[1], tank.getDestination().getY());
		read[3].execute(map);
		// 4900 is the same money the host test has left after one infantry build, so the
		// ItemCommand that was read back charged and built once.
		assertEquals(4900, player.getIncome());
		assertSame(infantry, fort.getNeighbors().get(0).getType());
		read[11].execute(map);
		assertSame(division, tank.getDivision());
		// a command for a unit that is gone changes nothing
		map.getUnits().remove(tank);
		// The StopOrder would clear the destination the MoveOrder set; it stays because the tank
		// was taken off the map first.
		read[19].execute(map);
		assertNotNull(tank.getDestination());
	}

	@Test
	void aHostBuildsUnitsThatLeaveForItsGatheringPoint() {
		float[] point = Battles.land(map, fort, 3, 4);
		Battles.Events events = new Battles.Events();

		assertTrue(orders.scaledFortify(fort, point[0], point[1]));
		assertTrue(orders.useItem(fort, Battles.type(map, 'i')));
		assertEquals(4900, player.getIncome());
		Unit infantry = fort.getNeighbors().get(0);
		// A unit still being built is not idle, and it waits inside the fort.
		assertFalse(infantry.isIdle());

		// Four seconds are not enough to finish it; sixteen in all are, after which it has left
		// the fort and stands within 1.5 of the gathering point.
		Battles.run(map, events, 4);
		assertFalse(events.list.contains("built Infantry"));
		assertSame(fort, infantry.getPosition().getEntity());

		Battles.run(map, events, 12);
		assertTrue(events.list.contains("built Infantry"));
		assertNull(infantry.getPosition().getEntity());
		assertTrue(infantry.getPosition().distanceTo(point[0], point[1]) < 1.5F);

		// Only the first fortify of the fort is accepted; a repeat returns false.
		assertTrue(orders.fortify(fort));
		assertFalse(fort.isRouting());
		assertFalse(orders.fortify(fort));
	}

	@Test
	void aRecalledUnitGoesToTheNearestHostToBeRepaired() {
		// 400 is well below the 1000 that the repair restores, so the recall sends the tank off to
		// be repaired.
		tank.setHitPoints(400);

		assertTrue(orders.setTarget(tank));
		assertEquals(UnitOrder.REPAIR, tank.getOrder());
		assertSame(fort, tank.getDestination().getEntity());

		Battles.run(map, new Battles.Events(), 15);
		assertSame(fort, tank.getPosition().getEntity());
		assertEquals(1000, tank.getHitPoints());
		// a unit in a host is not recalled
		assertFalse(orders.setTarget(tank));
	}

	@Test
	void aPatrolGoesBackAndForthAndHoldTurnsItBack() {
		// A scaled move of a unit sets up a patrol between its start and the given point.
		assertTrue(orders.scaledMove(tank, to[0], to[1]));
		assertEquals(UnitOrder.PATROL, tank.getOrder());

		// on arrival it turns back
		for (int i = 0; i < 300 && tank.getDestination().distanceTo(start[0], start[1]) > 0F; i++) {
			Battles.run(map, new Battles.Events(), 0.1F);
		}
		assertTrue(tank.getPosition().distanceTo(to[0], to[1]) < 0.2F);
		assertEquals(start[0], tank.getDestination().getX());
		assertEquals(start[1], tank.getDestination().getY());

		assertTrue(orders.hold(tank));
		// Hold sets the destination to where the tank stands, within 0.001 of the far point.
		assertEquals(to[0], tank.getDestination().getX(), 0.001F);

		assertTrue(orders.stop(tank));
		assertNull(tank.getDestination());
		assertNull(tank.getGuardPoint());
		// After stop there is nothing to hold, so hold is refused.
		assertFalse(orders.hold(tank));
	}

	@Test
	void aDivisionTakesTheUnitsAssignedToIt() {
		Unit infantry = Battles.spawn(map, 'i', to, player);
		Division first = player.getDivisions().getDivision(0);
		Division second = player.getDivisions().getDivision(1);

		// The tank moves from the first division to the second, which leaves only the infantry in
		// the first.
		assertTrue(orders.hostedList(first, list(tank, infantry)));
		assertTrue(orders.hostedList(second, list(tank)));
		assertEquals(list(infantry), first.getBuffer());
		assertSame(second, tank.getDivision());

		// Assigning a list replaces the division's whole buffer: the infantry is dropped from it
		// and loses its division, and the tank leaves the second division.
		assertTrue(orders.hostedList(first, list(tank)));
		assertEquals(list(tank), first.getBuffer());
		assertEquals(0, second.getBuffer().size());
		assertNull(infantry.getDivision());
	}

	@Test
	void aScrappedUnitIsDestroyedWithTheUnitsInIt() {
		// A transport of the player's is placed on the open sea corner, and an infantry unit is
		// created inside it.
		Unit transport = Battles.spawn(map, 'T', new float[] {0.5F, 0.5F}, player);
		Unit infantry = map.createUnitFrom(Battles.type(map, 'i'), transport, player);

		// The fort cannot be scrapped; the transport can, and its passenger is brought to zero hit
		// points with it.
		assertFalse(orders.simple(fort));
		assertTrue(orders.simple(transport));
		assertEquals(0, transport.getHitPoints());
		assertEquals(0, infantry.getHitPoints());
		assertTrue(transport.isEffectActive());

		// Two seconds let the destruction effect finish, after which both units are gone from the
		// map.
		Battles.run(map, new Battles.Events(), 2);
		assertFalse(map.getUnits().contains(transport));
		assertFalse(map.getUnits().contains(infantry));
	}

	@Test
	void aUsedHostsUnitsEngageOnTheirOwn() {
		Unit infantry = map.createUnitFrom(Battles.type(map, 'i'), fort, player);

		// One second after the first use, the hosted infantry engages on its own; a second use
		// leaves the fort inactive.
		assertTrue(orders.singleTarget(fort));
		Battles.run(map, new Battles.Events(), 1);
		assertEquals(UnitOrder.AUTO, infantry.getOrder());
		assertTrue(orders.singleTarget(fort));
		assertFalse(fort.isActive());

		// The infantry is put back under direct control so the attack order has something to
		// change; a unit already on AUTO is refused, and so is the tank.
		infantry.setOrder(UnitOrder.DIRECT);
		assertTrue(orders.attack(infantry));
		assertEquals(UnitOrder.AUTO, infantry.getOrder());
		assertFalse(orders.attack(infantry));
		assertFalse(orders.attack(tank));
	}
}
