/*
 * Tests play whole battles through the Battles helper. Most tests build a 32x32 map for a mode and
 * player count, find or spawn units, and give orders through LocalOrders. They then advance the
 * world in 1/60 second frames and check positions, hit points, ownership, recorded events and the
 * generator's win state. Battles.Events records events as text that uses player indices, so
 * assertions match strings such as "damaged Infantry by 0". Some tests set time, ownership or
 * activity directly to reach a state without playing it out.
 */
package com.torteno.core.game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import com.torteno.core.battle.Difficulty;
import com.torteno.core.battle.Nation;
import com.torteno.core.battle.Player;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.battle.PlayerType;
import com.torteno.core.command.LocalOrders;
import com.torteno.core.game.army.Army;
import com.torteno.core.game.generator.Mission;
import com.torteno.core.game.generator.RandomGenerator;
import com.torteno.core.game.generator.TeamGenerator;
import com.torteno.core.map.HexDigit;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.planning.Battle;

class BattleTest {

	@ParameterizedTest
	@EnumSource(GameMode.class)
	void aBattleIsCreatedForEveryModeWithPlayersUnitsAndRoutes(GameMode mode) {
		// Battles.create also generates the routes, which Battles.land needs for its ground
		// reachability check.
		MapGenerator map = Battles.create(mode, 4);

		assertEquals(4, map.getPlayers().size());
		for (Player player : map.getPlayers()) {
			Unit fort = Battles.find(map, 'H', player);
			assertEquals(1000, fort.getHitPoints());
			// ground next to every fort leads to it
			assertNotNull(Battles.land(map, fort, 1, 3));
			assertEquals(PlayerType.AI_NORMAL, player.getType());
		}
		// No side has won at the start in any mode.
		assertFalse(map.getGenerator().isFinished());
		// A mode not named in this switch gets only the common checks above.
		switch (mode) {
		case SUPREMACY:
			assertTrue(map.getGenerator() instanceof RandomGenerator);
			assertTrue(map.getPlayers().get(3).isReady());
			break;
		case SURVIVAL:
			// player 0 holds the base in the centre; the others start with the units of a team piece
			TeamGenerator team = (TeamGenerator) map.getGenerator();
			assertSame(map.getPlayers().get(0), team.getTeam().get(0));
			assertEquals(Nation.TEAM_A, map.getPlayers().get(0).getNation());
			assertNotNull(Battles.find(map, 'P', map.getPlayers().get(0)));
			assertEquals(Nation.TEAM_B, map.getPlayers().get(3).getNation());
			assertNotNull(Battles.find(map, 'i', map.getPlayers().get(3)));
			break;
		case CAPTURE_FLAG:
			// In CAPTURE_FLAG the generator is a Mission, and its target starts unowned.
			Unit target = ((Mission) map.getGenerator()).getTarget();
			assertTrue(target.isStationaryType() && target.getType().hasIncome());
			assertNull(target.getSector());
			break;
		}
	}

	@Test
	void theMapMustBeAtLeast32TilesASide() {
		// A height of 24 is below the minimum, so creation throws; any RuntimeException subtype
		// satisfies the assertion.
		assertThrows(RuntimeException.class, () -> MapGenerator.create(Army.create(), "Small", GameMode.SUPREMACY, 32, 24, 2));
	}

	@Test
	void aPieceCellSetsItsTileAndStructureAndUnit() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Army army = map.getScenario();

		army.placeTile(map, 0, 0, true, false, '5', 'w');
		assertEquals(HexDigit.ID_5, map.getGrid().getCell(0, 0).getId());
		assertEquals("Trees", map.getGrid().getStructure(0, 0).getSite().getName());
		// the variant follows the mirroring
		assertEquals(1, map.getGrid().getStructure(0, 0).getIndex());

		// The '?' unit character places no unit, so null is returned, yet the 'A' character still
		// sets the cell id.
		assertNull(army.placeUnit(map, 1, 1, false, false, '?', 'A', ' '));
		assertEquals(HexDigit.ID_A, map.getGrid().getCell(1, 1).getId());
		// A port placed from a piece cell starts unowned with 0 hit points.
		Unit port = army.placeUnit(map, 2, 1, false, false, 'P', ' ', ' ');
		assertSame(port, map.getGrid().getUnit(2, 1));
		assertNull(port.getSector());
		assertEquals(0, port.getHitPoints());
	}

	@Test
	void aMovedUnitArrives() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Unit fort = Battles.find(map, 'H', player);
		// The tank starts 1 to 2 tiles from the fort and is sent 4 to 6 tiles away, both on land
		// that ground units can reach.
		Unit tank = Battles.spawn(map, 't', Battles.land(map, fort, 1, 2), player);
		float[] to = Battles.land(map, fort, 4, 6);

		assertTrue(new LocalOrders(map, player).move(tank, to[0], to[1]));
		// Battles.run steps seconds * 60 frames of 1/60 s, so 20 s is 1200 updates.
		Battles.run(map, new Battles.Events(), 20);

		// A tolerance of 0.05 tiles allows the unit to stop just short of the exact centre.
		assertEquals(to[0], tank.getPosition().getX(), 0.05F);
		assertEquals(to[1], tank.getPosition().getY(), 0.05F);
		assertNull(tank.getDestination());
		// The layer of the destination tile must list the tank, which shows the grid tracked its
		// arrival.
		assertTrue(map.getGrid().getLayer((int) to[0], (int) to[1]).contains(tank));
	}

	@Test
	void aUnitUnderFireLosesHealthAndIsRemovedWhenDestroyed() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Player enemy = map.getPlayers().get(1);
		Unit fort = Battles.find(map, 'H', player);
		// Enemy infantry 2 to 2.9 tiles from the fort, so the two exchange fire without any
		// orders.
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, fort, 2, 2.9F), enemy);
		Battles.Events events = new Battles.Events();

		Battles.run(map, events, 5);
		assertTrue(infantry.getHitPoints() < 1000);
		assertTrue(events.list.contains("damaged Infantry by 0"));

		// The same listener keeps collecting, so the list holds the events of both runs.
		Battles.run(map, events, 40);
		assertTrue(events.list.contains("destroyed Infantry of 1 by 0"));
		assertFalse(map.getUnits().contains(infantry));
		// The position is read after removal, so this checks the tile the infantry was destroyed
		// on.
		assertFalse(map.getGrid().getLayer((int) infantry.getPosition().getX(), (int) infantry.getPosition().getY()).contains(infantry));
		// the fort was fired at as well, and its kill counts
		assertTrue(events.list.contains("damaged Fort by 1"));
		// The fort is credited with the kill and its owner with a win.
		assertEquals(1, fort.getKills());
		assertTrue(player.getStats().getWins() > 0);
	}

	@Test
	void veteransHitHarderAndTakeLess() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Unit fort = Battles.find(map, 'H', map.getPlayers().get(0));
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, fort, 2, 2.9F), map.getPlayers().get(1));
		// level 2 deals half as much again, level 1 takes a quarter less: 100 * 6 / 4 * 3 / 4
		fort.setLevel(2);
		infantry.setLevel(1);

		// This steps one frame at a time, for at most 600 frames (10 s), and stops at the first
		// hit, so exactly one shot's damage is measured.
		for (int i = 0; i < 600 && infantry.getHitPoints() == 1000; i++) {
			Battles.run(map, new Battles.Events(), 1 / 60F);
		}
		// 100 * 6 / 4 = 150, and 150 * 3 / 4 = 112.5; the half is dropped, leaving 112.
		assertEquals(1000 - 112, infantry.getHitPoints());
	}

	@Test
	void birdsRiseWhereShotsAreFiredNextToStructuresAndLeaveTheMap() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		float[][] tiles = null;
		// Scans the tiles row by row. A structure with no suitable pair beside it leaves tiles
		// null, so the scan moves on.
		for (int y = 0; y < 32 && tiles == null; y++) {
			for (int x = 0; x < 32 && tiles == null; x++) {
				if (map.getGrid().getStructure(x, y) != null) {
					tiles = besideStructure(map, x, y);
				}
			}
		}
		// The tank and the enemy infantry sit two tiles apart beside the structure, so they fire
		// on each other there.
		Battles.spawn(map, 't', tiles[0], map.getPlayers().get(0));
		Battles.spawn(map, 'i', tiles[1], map.getPlayers().get(1));

		Battles.run(map, new Battles.Events(), 3);
		// The terrain list holds the birds, so at least one must have risen after 3 s.
		assertTrue(map.getTerrain().size() > 0);
		float height = map.getTerrain().get(0).getY();
		float x = map.getTerrain().get(0).getPosition().getX();
		Battles.run(map, new Battles.Events(), 1);
		// After one more second the first bird is higher and has drifted sideways.
		assertTrue(map.getTerrain().get(0).getY() > height);
		assertNotEquals(x, map.getTerrain().get(0).getPosition().getX());

		// Moving the bird to x = -2 puts it off the map, so a single frame removes it.
		map.getTerrain().get(0).getPosition().setX(-2F);
		int birds = map.getTerrain().size();
		Battles.run(map, new Battles.Events(), 1 / 60F);
		assertEquals(birds - 1, map.getTerrain().size());
	}

	/** A free land tile next to the structure at x, y and one two tiles from that, or null. */
	private static float[][] besideStructure(MapGenerator map, int x, int y) {
		// i from 0 to 8 covers the 3x3 block around x, y: i % 3 gives the column offset -1..1 and
		// i / 3 the row offset. For example, i = 5 gives (x + 1, y).
		for (int i = 0; i < 9; i++) {
			float[] near = free(map, x - 1 + i % 3, y - 1 + i / 3);
			// The ring search is skipped when the nearby tile is not free.
			for (int dy = -2; dy <= 2 && near != null; dy++) {
				for (int dx = -2; dx <= 2; dx++) {
					float[] far = free(map, (int) near[0] + dx, (int) near[1] + dy);
					// A Chebyshev distance of exactly 2 keeps only the ring of tiles two steps
					// from near.
					if (far != null && Math.max(Math.abs(dx), Math.abs(dy)) == 2) {
						return new float[][] {near, far};
					}
				}
			}
		}
		// Null when no tile around the structure has a free partner.
		return null;
	}

	/** The centre of the tile if it is free land, else null. */
	private static float[] free(MapGenerator map, int x, int y) {
		// Free means inside the grid, full land, not blocked, and holding no units.
		boolean free = map.getGrid().isInside(x, y) && map.getGrid().isFullSquare(x, y) && !map.getGrid().isBlockedAt(x, y)
				&& map.getGrid().getLayer(x, y).size() == 0;
		return free ? new float[] {x + 0.5F, y + 0.5F} : null;
	}

	@Test
	void aTransportBuiltAtAPortAndLaunchedDocksInItWhenOrderedBack() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		// Takes the first neutral port and hands it to the player so the player can build there.
		Unit port = Battles.find(map, 'P', null);
		port.setSector(player);
		LocalOrders orders = new LocalOrders(map, player);
		assertTrue(orders.useItem(port, Battles.type(map, 'T')));
		Battles.run(map, new Battles.Events(), 30);
		// After 30 s the built transport is read as the port's first neighbour.
		Unit transport = port.getNeighbors().get(0);
		float[] sea = null;
		// i walks all 32 * 32 tiles, with x = i % 32 and y = i / 32; for example, i = 70 gives
		// tile (6, 2). The first empty square 3 to 5 tiles from the port is chosen.
		for (int i = 0; i < 32 * 32 && sea == null; i++) {
			float distance = port.getPosition().distanceTo(i % 32 + 0.5F, i / 32 + 0.5F);
			if (distance >= 3 && distance <= 5 && map.getGrid().isEmptySquare(i % 32, i / 32)) {
				sea = new float[] {i % 32 + 0.5F, i / 32 + 0.5F};
			}
		}

		assertTrue(orders.move(transport, sea[0], sea[1]));
		Battles.run(map, new Battles.Events(), 20);
		// A null entity shows the transport has left the port.
		assertNull(transport.getPosition().getEntity());
		assertTrue(orders.target(transport, port));
		Battles.run(map, new Battles.Events(), 30);
		// Once docked, the transport's position refers to the port.
		assertSame(port, transport.getPosition().getEntity());
	}

	@Test
	void anAircraftOutOfFuelCrashesAndWithTheLastAircraftItsSideIsLost() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Unit fort = Battles.find(map, 'H', player);
		Unit fighter = Battles.spawn(map, 'f', Battles.land(map, fort, 1, 2), player);
		// With distance set to 0.5, the fighter runs out during the first second of flight.
		fighter.setDistance(0.5F);
		Battles.Events events = new Battles.Events();

		assertTrue(new LocalOrders(map, player).move(fighter, 16F, 16F));
		Battles.run(map, events, 1);
		// It is at 0 hit points with its effect playing, but it is not yet removed.
		assertEquals(0, fighter.getHitPoints());
		assertTrue(fighter.isEffectActive());

		Battles.run(map, events, 3);
		assertFalse(map.getUnits().contains(fighter));
		// Losing its last unit eliminates the player, and its fort becomes neutral.
		assertNull(fort.getSector());
		assertFalse(player.isActive());
		assertTrue(events.list.contains("eliminated 0"));
	}

	@Test
	void aCapturedSiteChangesOwnerAndTheCaptorIsUsedUp() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Unit fort = Battles.find(map, 'H', player);
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, fort, 1, 2), player);
		// If several neutral forts match, the last one in the unit list is used.
		Unit site = null;
		for (Unit unit : map.getUnits()) {
			// a neutral fort on the same island
			if (unit.getSector() == null && unit.getType() == fort.getType() && map.getGrid().canReachUnit(infantry, unit)) {
				site = unit;
			}
		}
		Battles.Events events = new Battles.Events();

		assertTrue(new LocalOrders(map, player).target(infantry, site));
		Battles.run(map, events, 25);

		assertSame(player, site.getSector());
		// A captured site keeps at least a third of 1000, that is 333, hit points.
		assertTrue(site.getHitPoints() >= 1000 / 3);
		assertTrue(events.list.contains("captured Fort by 0"));
		assertEquals(1, player.getStats().getCaptures());
		// The capturing infantry is removed from the world.
		assertFalse(map.getUnits().contains(infantry));
	}

	@Test
	void incomeIsPaidForEveryOwnedSiteEvery80Seconds() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Unit site = Battles.find(map, 'H', null);
		site.setSector(player);
		Battles.Events events = new Battles.Events();

		// Starting at 79.9, a 0.2 s run of 12 frames crosses the 80 s mark once, so exactly one
		// income event fires.
		map.setTime(79.9F);
		Battles.run(map, events, 0.2F);

		// 100 a fort
		assertEquals(5200, player.getIncome());
		// Player 0 gets 5200, which is 5000 plus 100 for each of its two forts; player 1 gets 5100
		// for its one fort.
		assertEquals(5100, map.getPlayers().get(1).getIncome());
		assertEquals(1, events.list.stream().filter(event -> event.equals("income")).count());
	}

	@Test
	void aPlayerWithNothingLeftIsEliminatedAndTheLastOneWins() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 3);
		Player winner = map.getPlayers().get(0);
		Battles.Events events = new Battles.Events();
		// Players 1 and 2 lose all their units in turn, and each is eliminated within 1.1 s.
		for (int i = 1; i < 3; i++) {
			Player loser = map.getPlayers().get(i);
			for (Unit unit : map.getUnits()) {
				if (unit.getSector() == loser) {
					unit.setSector(null);
				}
			}
			Battles.run(map, events, 1.1F);

			assertFalse(loser.isActive());
			assertEquals(0, loser.getIncome());
			assertTrue(events.list.contains("eliminated " + i));
			// The game finishes only when the second loser is out, leaving player 0 alone.
			assertEquals(i == 2, map.getGenerator().isFinished());
		}
		assertEquals(1, map.getGenerator().getWinners().size());
		assertSame(winner, map.getGenerator().getWinners().get(0));
	}

	@Test
	void inSurvivalTheLastNationLeftWins() {
		MapGenerator map = Battles.create(GameMode.SURVIVAL, 4);
		PlayerList players = map.getPlayers();

		// Activity is switched off directly. Players 1 to 3 share the other nation, so the game is
		// finished only once all three are inactive.
		players.get(1).setActive(false);
		players.get(2).setActive(false);
		assertFalse(map.getGenerator().isFinished());

		players.get(3).setActive(false);
		assertTrue(map.getGenerator().isFinished());
		assertEquals(1, map.getGenerator().getWinners().size());
		assertSame(players.get(0), map.getGenerator().getWinners().get(0));
	}

	@Test
	void theSideThatHoldsTheMissionTargetForTheDelayWins() {
		MapGenerator map = Battles.create(GameMode.CAPTURE_FLAG, 2);
		Player player = map.getPlayers().get(0);
		Mission mission = (Mission) map.getGenerator();
		Unit target = mission.getTarget();
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, target, 1, 2), player);
		Battles.Events events = new Battles.Events();

		assertTrue(new LocalOrders(map, player).target(infantry, target));
		Battles.run(map, events, 10);

		assertSame(player, target.getSector());
		assertTrue(events.list.contains("target taken by 0"));
		// The capture time lies between the start and the current time.
		float taken = mission.getCaptureTime();
		assertTrue(taken > 0 && taken <= map.getTime());
		assertFalse(mission.isFinished());

		// Setting the clock to capture time plus delay finishes the mission without running
		// frames.
		map.setTime(taken + mission.getDelay());
		assertTrue(mission.isFinished());
		assertEquals(1, mission.getWinners().size());
		assertSame(player, mission.getWinners().get(0));

		// Losing the target makes the mission unfinished again, because the finished state follows
		// current ownership.
		target.setSector(null);
		assertFalse(mission.isFinished());
	}

	@Test
	void aPlannedUnitTakesAlongTheInfantryHeadingForItAndTheTransportThatCarriesIt() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Unit fort = Battles.find(map, 'H', player);
		Unit transport = Battles.spawn(map, 'T', Battles.land(map, fort, 1, 3), player);
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, fort, 1, 3), player);
		// The infantry rides the transport and heads for the fort; these two links make them the
		// fort's dependents.
		infantry.attachToFleet(transport);
		infantry.setDestinationUnit(fort);
		Battle battle = Battle.create(new LocalOrders(map, player));
		// the infantry comes first in the pool once the fort has left it
		battle.getPool().add(fort);
		battle.getPool().add(infantry);
		battle.getPool().add(transport);

		UnitList units = new UnitList();
		// Adding the fort pulls in the infantry and the transport, so all three come out of the
		// pool and it empties.
		battle.addUnitAndDependents(units, fort);
		assertEquals(3, units.size());
		assertTrue(units.contains(infantry) && units.contains(transport));
		assertTrue(battle.getPool().isEmpty());
	}

	@Test
	void theHumanIsSeatedAndTheComputerPlayersFollowTheDifficulty() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 3);
		PlayerList players = map.getPlayers();

		// After seating the human on player 1's faction and calling clearHumanPlayer, players 0
		// and 1 both report HUMAN.
		map.applyCommand(players.get(1).getFaction());
		map.clearHumanPlayer();
		assertEquals(PlayerType.HUMAN, players.get(1).getType());
		assertEquals(PlayerType.HUMAN, players.get(0).getType());

		// On HARD, computer player 2 becomes AI_HARD with 7500 income, half as much again as the
		// 5000 the human player 1 keeps.
		map.applyDifficulty(Difficulty.HARD);
		assertEquals(PlayerType.AI_HARD, players.get(2).getType());
		assertEquals(7500, players.get(2).getIncome());
		assertEquals(5000, players.get(1).getIncome());
	}
}
