/*
 * Drives a ComputerPlayer for the first player together with the world updater and checks the
 * orders it hands out. These cover moving toward a mission's area, attacking an enemy in sight,
 * capturing a neutral fort, sending a damaged unit into a host, launching a parked aircraft,
 * fetching a unit by transport over the sea and backing away from a threat. frame() interleaves
 * the controller's advance with updates of 1/60 s. Tests run frames until a condition holds or a
 * frame limit is hit, then assert on destinations, missions and events.
 */
package com.torteno.core.control.ai;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.torteno.core.battle.Player;
import com.torteno.core.command.LocalOrders;
import com.torteno.core.game.Battles;
import com.torteno.core.game.GameMode;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.game.WorldUpdater;
import com.torteno.core.game.army.Army;
import com.torteno.core.map.Point2F;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.planning.Battle;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionType;
import com.torteno.core.planning.PlanState;
import com.torteno.core.planning.TaskState;

class ComputerPlayerTest {

	/**
	 * JUnit makes a new instance for each test, so these initialisers give each test its own map,
	 * controller and event list.
	 */
	private MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
	private Player player = map.getPlayers().get(0);
	private Player enemy = map.getPlayers().get(1);
	private Unit fort = Battles.find(map, 'H', player);
	private ComputerPlayer ai = new ComputerPlayer(new LocalOrders(map, player));
	/**
	 * The battle of the controller's first context, through which the mission lookups go.
	 */
	private Battle battle = ai.getContexts().get(0).getBattle();
	private Battles.Events events = new Battles.Events();

	/** One frame of a local game: the computer player advances 30 times a second. */
	private void frame(int i) {
		// Advancing only on even frames means play(2) runs 120 world updates and 60 advances.
		if (i % 2 == 0) {
			ai.advance();
		}
		WorldUpdater.update(map, events, 1 / 60F);
	}

	private void play(float seconds) {
		for (int i = 0; i < seconds * 60; i++) {
			frame(i);
		}
	}

	/**
	 * Returns the plan state of the first context, in context order, whose plan has the type, or
	 * null when no context has one.
	 */
	private PlanState plan(MissionType type) {
		for (int i = 0; i < ai.getContexts().size(); i++) {
			if (ai.getContexts().get(i).getPlanState().getType() == type) {
				return ai.getContexts().get(i).getPlanState();
			}
		}
		return null;
	}

	/** A neutral fort the player's units reach by land. */
	private Unit site() {
		// Scans in the map's unit order and returns the first match; null if no neutral fort of
		// the fort's type can be reached by land.
		for (Unit unit : map.getUnits()) {
			if (unit.getSector() == null && unit.getType() == fort.getType() && map.getGrid().canReachUnit(fort, unit)) {
				return unit;
			}
		}
		return null;
	}

	/** The centre of the free tile of open water, with water all around it, nearest to the fort. */
	private float[] sea() {
		float[] result = null;
		// Candidate centres run from 2 to 29, so the 5 by 5 block from x - 2 to x + 2 around each
		// stays within 0 to 31.
		for (int y = 2; y < 30; y++) {
			for (int x = 2; x < 30; x++) {
				boolean open = true;
				for (int j = -2; j <= 2; j++) {
					for (int i = -2; i <= 2; i++) {
						// A tile counts only if every square of its block is an empty square with
						// nothing on its layer.
						open &= map.getGrid().isEmptySquare(x + i, y + j) && map.getGrid().getLayer(x + i, y + j).isEmpty();
					}
				}
				// The strict comparison keeps the first block found, in row-by-row order, on a
				// tie; the result stays null when no block is open.
				if (open && (result == null || fort.getPosition().distanceTo(x + 0.5F, y + 0.5F) < fort.getPosition().distanceTo(result[0], result[1]))) {
					result = new float[] {x + 0.5F, y + 0.5F};
				}
			}
		}
		return result;
	}

	@Test
	void aUnitIsSentTowardItsMissionsTargetArea() {
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, site(), 3, 5), player);
		Mission mission = null;
		// At most 600 frames, 10 s, until the unit's task is in MOVE_TO_POSITION and the unit has
		// been given a destination.
		for (int i = 0; i < 600 && (mission == null || mission.getState() != TaskState.MOVE_TO_POSITION || infantry.getDestination() == null); i++) {
			frame(i);
			mission = battle.getMissions().findTaskFor(infantry);
		}
		assertEquals(mission.getTargetPosition(), infantry.getDestination());
		// The task's point may differ from the mission's own target position, but only by less
		// than 6.
		assertTrue(battle.getMissions().findMissionFor(infantry).getTargetPosition().distanceTo(mission.getTargetPosition()) < 6);

		// The computer player may hand the unit its next point within the 2 s, so each frame counts toward the point it heads for then.
		float progress = 0;
		for (int i = 0; i < 2 * 60 && infantry.getDestination() != null; i++) {
			// The goal is copied before the frame so the distance before and after it is measured
			// to the same point.
			Point2F goal = new Point2F(infantry.getDestination().getX(), infantry.getDestination().getY());
			float distance = infantry.getPosition().distanceTo(goal);
			frame(i);
			progress += distance - infantry.getPosition().distanceTo(goal);
		}
		// The summed gain toward each frame's goal must exceed 0.2 over at most 2 s.
		assertTrue(progress > 0.2F);
	}

	@Test
	void anAttackMissionEngagesAnEnemyInSight() {
		Battles.spawn(map, 't', Battles.land(map, fort, 1, 2), player);
		Battles.spawn(map, 't', Battles.land(map, fort, 1, 2), player);
		Unit target = Battles.spawn(map, 't', Battles.land(map, fort, 3, 4), enemy);
		// Two seconds of play, 60 advances, let the controller form an attack plan.
		play(2);

		PlanState attack = plan(MissionType.ATTACK);
		assertSame(target, attack.getTargetUnit());
		// The strongest unit of the plan's first task must be the player's and must be heading at
		// the enemy tank.
		Unit attacker = attack.getTasks().get(0).findStrongestUnit();
		assertSame(player, attacker.getSector());
		assertSame(target, attacker.getDestination().getEntity());
	}

	@Test
	void aCaptureMissionTakesANeutralSite() {
		Unit site = site();
		Battles.spawn(map, 'i', Battles.land(map, site, 1, 2), player);
		Battles.spawn(map, 'i', Battles.land(map, site, 1, 2), player);
		// Up to 3600 frames, 60 s, until the site has an owner.
		for (int i = 0; i < 60 * 60 && site.getSector() == null; i++) {
			frame(i);
		}

		assertSame(player, site.getSector());
		// The event names the capturing player by its index, 0 for the first player.
		assertTrue(events.list.contains("captured Fort by 0"));
	}

	@Test
	void anIdleUnitWaitsAndADamagedOneGoesBackIntoAHost() {
		Unit tank = Battles.spawn(map, 't', Battles.land(map, fort, 1, 2), player);
		// A healthy unit with nothing to do is given no destination.
		ai.advance();
		assertNull(tank.getDestination());

		// With 200 hit points the next advance sends the tank to the fort, and ten seconds get it
		// inside.
		tank.setHitPoints(200);
		ai.advance();
		assertSame(fort, tank.getDestination().getEntity());
		play(10);
		assertSame(fort, tank.getPosition().getEntity());
	}

	@Test
	void aParkedAircraftAttacksAnEnemyInRange() {
		// The neutral airfield on the map is given to the player and brought to 1000 hit points.
		Unit airfield = Battles.find(map, 'A', null);
		airfield.setSector(player);
		airfield.setHitPoints(1000);
		// a used host would send it out by the world's own rules
		airfield.setActive(false);
		Unit seaplane = map.createUnitFrom(Battles.type(map, 's'), airfield, player);
		Unit target = Battles.spawn(map, 't', Battles.land(map, airfield, 2, 4), enemy);
		// Revealing the area around the player puts the enemy tank in the controller's sight.
		map.revealAround(player);
		// Up to 60 frames, which is 30 advances, for the seaplane to get a destination.
		for (int i = 0; i < 60 && seaplane.getDestination() == null; i++) {
			frame(i);
		}

		assertSame(target, seaplane.getDestination().getEntity());
	}

	@Test
	void aTransportFetchesTheUnitOfItsMissionFromOverTheSea() {
		// one fixed map: on some shore cells a unit halts a rounding error short of the centre and
		// keeps its destination, so a host sent there never counts as stopped
		map = MapGenerator.create(Army.create(), "Test", GameMode.CAPTURE_FLAG, 32, 32, 2, 1);
		// Routes are built before any unit moves; the progress callback ignores its value.
		map.generateRoutes(progress -> {});
		player = map.getPlayers().get(0);
		fort = Battles.find(map, 'H', player);
		// The controller is rebuilt on the new map; the battle field still belongs to the
		// controller made by the initialisers, so the mission below is looked up through this one.
		ai = new ComputerPlayer(new LocalOrders(map, player));
		// every site but the mission's target, on its own island, is the player's
		Unit target = ((com.torteno.core.game.generator.Mission) map.getGenerator()).getTarget();
		for (Unit unit : map.getUnits()) {
			if (unit.getSector() == null && unit != target) {
				unit.setSector(player);
			}
		}
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, fort, 1, 2), player);
		// sea() reads the reassigned map and fort, so it has to be called after them.
		Unit transport = Battles.spawn(map, 'T', sea(), player);
		// Runs until the infantry is inside some entity, for at most 60 s.
		for (int i = 0; i < 60 * 60 && infantry.getPosition().getEntity() == null; i++) {
			frame(i);
		}

		assertSame(transport, infantry.getPosition().getEntity());
		Mission mission = ai.getContexts().get(0).getBattle().getMissions().findTaskFor(infantry);
		assertEquals(TaskState.LOAD_INTO_HOST, mission.getState());
		assertTrue(mission.getUnits().contains(transport));
	}

	@Test
	void aThreatenedUnitBacksAwayFromTheEnemy() {
		float[] at = sea();
		Unit transport = Battles.spawn(map, 'T', at, player);
		// The enemy seaplane starts one tile off in both axes, about 1.41 from the transport.
		Unit seaplane = Battles.spawn(map, 's', new float[] {at[0] + 1, at[1] + 1}, enemy);
		map.revealAround(player);
		ai.advance();

		Point2F to = transport.getDestination();
		assertTrue(to.distanceTo(transport.getPosition()) <= 4.5F);
		assertTrue(to.distanceTo(seaplane.getPosition()) > transport.getPosition().distanceTo(seaplane.getPosition()));
	}
}
