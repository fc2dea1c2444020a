/*
 * Checks unit behaviour built on the test types from Types. A UnitList hands out indices and
 * creates units with starting hit points and ammo, carriers take aircraft, and engagement depends
 * on nation, visibility and the shared damage table. Shots leave from the weapon's offset, orders
 * chain through leaders and patrols, and the draw queue orders units and sites. Each test builds
 * its own UnitList and players, and players come from a helper whose 9 by 9 grid holds the visible
 * cells that engagement checks.
 */
package com.torteno.core.model;

import static com.torteno.core.model.Types.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.torteno.core.battle.CollisionGrid;
import com.torteno.core.battle.Nation;
import com.torteno.core.battle.Player;
import com.torteno.core.map.Point2F;

class UnitTest {

	/**
	 * Builds a player from an index, a nation and a fresh 9 by 9 grid, with the other arguments
	 * null, zero or false; the tests read back only the index, nation and grid.
	 */
	private static Player player(int index, Nation nation) {
		return Player.create(index, null, nation, 0, 0, false, false, null, new CollisionGrid(9, 9));
	}

	@Test
	void unitsGetFreshIndicesFullHealthAndTheirTypesAmmo() {
		UnitList units = new UnitList();
		Player owner = player(0, null);
		UnitType tank = type(0, Terrain.GROUND, 2, 1);
		UnitType wreck = type(1, Terrain.GROUND, 0, 0);
		// The first three units get indices 0, 1 and 2 in creation order, which the look-ups after
		// the removal depend on.
		Unit a = units.createAndAdd(tank, owner);
		Unit neutral = units.createAndAdd(wreck, null);
		Unit owned = units.createAndAdd(wreck, owner);

		// Health 2 gives 1000 hit points, the ammo of 5 is the count set in Types.type, and a
		// fresh unit starts at distance 1.0.
		assertEquals(1000, a.getHitPoints());
		assertEquals(5, a.getAmmo());
		assertEquals(1.0f, a.getDistance());
		assertFalse(a.isDead());
		// a zero-health type without an owner starts with no hit points
		assertEquals(0, neutral.getHitPoints());
		assertTrue(neutral.isDead());
		// The same zero-health type with an owner starts at 1000 like the tank, so for these two
		// units the owner decides, not the health value.
		assertEquals(1000, owned.getHitPoints());

		// indices are never reused, and look-ups go by index, not position
		units.remove(a);
		// Index 0 was freed by the removal, but the new unit gets 3, the next after 0, 1 and 2.
		assertEquals(3, units.createAndAdd(tank, owner).getIndex());
		assertSame(owned, units.findByIndex(2));
		assertNull(units.findByIndex(0));
		// Both wreck units remain after the tank was removed, so two match.
		assertEquals(2, units.filterByType(wreck).size());
		assertTrue(units.containsType(wreck));
		assertFalse(units.hasSubmarine());
	}

	@Test
	void aCarrierTakesAlliedAircraftUpToItsCount() {
		UnitType planeType = type(1, Terrain.AIR, Layer.UPPER, 6, 2, true, 0, list(), list());
		// The carrier holds one aircraft and has the plane type in its counters list, while the
		// tank type is in neither list.
		UnitType carrierType = type(0, Terrain.WATER, Layer.BASE, 4, 1, false, 1, list(), list(planeType));
		UnitType tankType = type(2, Terrain.GROUND, 2, 1);
		Player owner = player(0, null);
		UnitList units = new UnitList();
		Unit carrier = units.createAndAdd(carrierType, owner);
		Unit plane = units.createAndAdd(planeType, owner);
		Unit second = units.createAndAdd(planeType, owner);
		Unit enemy = units.createAndAdd(planeType, player(1, null));
		Unit tank = units.createAndAdd(tankType, owner);
		carrier.placeAt(3.0f, 4.0f);
		plane.placeAt(1.0f, 1.0f);

		// The enemy plane belongs to another player and the tank is not aerial, so both are
		// refused.
		assertTrue(carrier.canJoin(plane));
		assertFalse(carrier.canJoin(enemy));
		assertFalse(carrier.canJoin(tank));
		assertTrue(units.hasAircraftIn(owner));
		// A null player matches no aircraft even though three planes exist.
		assertFalse(units.hasAircraftIn(null));

		// Attaching moves the plane onto the carrier's x of 3.0 and lists it as a neighbour, and
		// with the one slot filled the second plane is refused.
		plane.attachToFleet(carrier);
		assertTrue(carrier.getNeighbors().contains(plane));
		assertEquals(3.0f, plane.getPosition().getX());
		assertTrue(carrier.hasAircraftInFleet());
		assertFalse(carrier.canJoin(second));
		// an attached aircraft fires only once refuelled
		assertFalse(plane.canFire());
		// Setting the distance to the type's speed, 2, is what lets the attached plane fire.
		plane.setDistance(planeType.getSpeed());
		assertTrue(plane.canFire());

		// Placing the plane elsewhere detaches it, which frees the slot for the second plane until
		// the carrier's hit points drop to 0.
		plane.placeAt(5.0f, 5.0f);
		assertFalse(carrier.getNeighbors().contains(plane));
		assertEquals(5.0f, plane.getPosition().getX());
		assertTrue(carrier.canJoin(second));
		carrier.setHitPoints(0);
		assertFalse(carrier.canJoin(second));
	}

	@Test
	void aUnitEngagesOnlyVisibleUnitsOfOtherNationsThatItDamages() {
		UnitType gunType = type(0, Terrain.GROUND, 3, 0);
		UnitType shipType = type(1, Terrain.WATER, 4, 1);
		UnitTypeList all = list(gunType, shipType);
		// Rows are the type fired upon and columns the firing type, so damage[1][0] is what the
		// gun (index 0) does to the ship (index 1).
		int[][] damage = new int[2][2];
		damage[1][0] = 300;
		gunType.initialize(all, damage);
		shipType.initialize(all, damage);
		Player owner = player(0, Nation.TEAM_A);
		UnitList units = new UnitList();
		Unit gun = units.createAndAdd(gunType, owner);
		Unit foe = units.createAndAdd(shipType, player(1, Nation.TEAM_B));
		Unit friend = units.createAndAdd(shipType, player(2, Nation.TEAM_A));
		Unit neutral = units.createAndAdd(shipType, null);
		foe.placeAt(4.5f, 4.5f);
		friend.placeAt(4.5f, 4.5f);
		neutral.placeAt(4.5f, 4.5f);

		assertFalse(gun.isInEngagementRange(foe));
		// The foe stands at (4.5, 4.5), inside cell (4, 4), and is in range only once that cell is
		// visible in the owner's grid.
		owner.getGrid().setVisibleArea(4, 4, true);
		assertTrue(gun.isInEngagementRange(foe));
		assertTrue(gun.canTarget(foe));
		// The friend shares the gun owner's nation and the neutral unit has no player, so neither
		// is engaged even though both stand in the visible cell.
		assertFalse(gun.isInEngagementRange(friend));
		assertFalse(gun.isInEngagementRange(neutral));
		// a unit without an owner engages nobody
		Unit stray = units.createAndAdd(gunType, null);
		assertFalse(stray.isInEngagementRange(foe));
		assertFalse(stray.canTarget(foe));
		// The change is seen without calling initialize again, so zeroing the entry turns
		// engagement off.
		damage[1][0] = 0;
		assertFalse(gun.isInEngagementRange(foe));
		assertFalse(gun.canTarget(foe));
	}

	@Test
	void aShotLeavesAlongTheHeadingAndUnderwaterTargetsGetTorpedoes() {
		UnitType gunType = type(0, Terrain.WATER, 3, 1);
		Unit gun = new UnitList().createAndAdd(gunType, null);
		Unit ship = new UnitList().createAndAdd(type(1, Terrain.WATER, 4, 1), null);
		Unit sub = new UnitList().createAndAdd(type(2, Terrain.WATER, Layer.UNDER, 4, 1, false, 0, list(), list()), null);
		// The asserted home is (2.5, 3.0) within 0.01, at the height 0.25 set in Types.type.
		gun.placeAt(2.0f, 3.0f);
		gun.setAngle(0.1f);

		assertNull(gun.getShot());
		gun.fireAt(ship);
		Shot shot = gun.getShot();
		assertSame(WeaponType.SHELL, shot.getType());
		assertSame(ship, shot.getLeader());
		assertEquals(2.5f, shot.getHome().getX(), 0.01f);
		assertEquals(3.0f, shot.getHome().getY(), 0.01f);
		assertEquals(0.25f, shot.getHome().getZ());
		assertEquals(1.0f, shot.getTarget().getX(), 0.01f);
		assertEquals(WeaponType.EMITTER_COUNT, shot.getEmitters().size());

		// An emitter is switched on before cancelling so the next shot can show that its emitters
		// start inactive; the Layer.UNDER target gets a torpedo instead of a shell.
		shot.getEmitters().get(0).setActive(true);
		gun.cancelShot();
		assertNull(gun.getShot());
		gun.fireAt(sub);
		assertSame(WeaponType.TORPEDO, gun.getShot().getType());
		assertFalse(gun.getShot().getEmitters().get(0).isActive());
	}

	@Test
	void ordersFollowLeadersAndPatrolsSwapDestinationAndGuard() {
		UnitType post = type(0, Terrain.GROUND, 3, 0);
		Player owner = player(0, null);
		UnitList units = new UnitList();
		Unit a = units.createAndAdd(post, owner);
		Unit b = units.createAndAdd(post, owner);
		Unit c = units.createAndAdd(post, owner);

		// a follows b, so a is listed among b's followers.
		a.setDestinationUnit(b);
		assertTrue(b.getFollowers().contains(a));
		// following a follower means following its leader
		c.setDestinationUnit(a);
		assertSame(b, c.getDestination().getEntity());
		// a destination on a unit is in the cell the unit stands in
		b.placeAt(4.5f, 3.5f);
		assertTrue(c.getDestination().isSameCell(4.2f, 3.8f));
		assertTrue(c.getDestination().isSameCell(b.getPosition()));
		// a leader that follows its follower breaks the cycle
		b.setDestinationUnit(a);
		assertNull(a.getDestination());
		assertTrue(a.getFollowers().contains(b));
		// Clearing c's destination removes it from both possible leaders' lists.
		c.clearDestination();
		assertFalse(b.getFollowers().contains(c) || a.getFollowers().contains(c));

		Unit d = units.createAndAdd(type(1, Terrain.GROUND, 2, 1), owner);
		d.setDestinationPosition(5.0f, 6.0f);
		d.setGuardPosition(1.0f, 2.0f);
		// Each patrol update swaps destination and guard point, so (5, 6) and (1, 2) trade places
		// and then trade back.
		d.setOrder(UnitOrder.PATROL);
		d.updateOrders();
		assertEquals(new Point2F(1.0f, 2.0f), d.getDestination());
		assertEquals(new Point2F(5.0f, 6.0f), d.getGuardPoint());
		d.updateOrders();
		assertEquals(new Point2F(5.0f, 6.0f), d.getDestination());

		// other orders go to the guard point once, then stop
		d.setOrder(UnitOrder.DIRECT);
		// Under DIRECT the first update heads for the guard point (1, 2) and drops the guard
		// point, and the second update finds none and clears the destination.
		d.updateOrders();
		assertEquals(new Point2F(1.0f, 2.0f), d.getDestination());
		assertNull(d.getGuardPoint());
		d.updateOrders();
		assertNull(d.getDestination());
	}

	@Test
	void theDrawQueueGivesTargetsInDepthOrder() {
		UnitList units = new UnitList();
		Unit near = units.createAndAdd(type(0, Terrain.GROUND, 2, 1), null);
		Unit far = units.createAndAdd(type(0, Terrain.GROUND, 2, 1), null);
		Unit same = units.createAndAdd(type(0, Terrain.GROUND, 2, 1), null);
		near.placeAt(1.0f, 2.0f);
		far.placeAt(3.0f, 4.0f);
		same.placeAt(2.0f, 1.0f);
		// A site built with the given structure type; its index reads 2 here.
		SiteTarget site = SiteTarget.create(new StructureType(0, "Rock", "Rock", 'r', 'R', 3), 5, new Point2F(0.5f, 0.5f));
		assertEquals(2, site.getIndex());

		// The expected order runs site, same, near, far, whose y values rise 0.5, 1, 2, 4,
		// whatever the insertion order; an empty queue polls null.
		SortedQueue queue = new SortedQueue(2);
		queue.insert(far);
		queue.insert(near);
		queue.insert(site);
		queue.insert(same);
		assertSame(site, queue.poll());
		assertSame(same, queue.poll());
		assertSame(near, queue.poll());
		assertSame(far, queue.poll());
		assertNull(queue.poll());
	}
}
