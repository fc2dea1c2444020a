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
import com.torteno.core.model.Unit;

class BattleTest {

	@ParameterizedTest
	@EnumSource(GameMode.class)
	void aBattleIsCreatedForEveryModeWithPlayersUnitsAndRoutes(GameMode mode) {
		MapGenerator map = Battles.create(mode, 4);

		assertEquals(4, map.getPlayers().size());
		for (Player player : map.getPlayers()) {
			Unit fort = Battles.find(map, 'H', player);
			assertEquals(1000, fort.getHitPoints());
			// ground next to every fort leads to it
			assertNotNull(Battles.land(map, fort, 1, 3));
			assertEquals(PlayerType.AI_NORMAL, player.getType());
		}
		assertFalse(map.getGenerator().isFinished());
		switch (mode) {
		case SUPREMACY:
			assertTrue(map.getGenerator() instanceof RandomGenerator);
			assertTrue(map.getPlayers().get(3).isReady());
			break;
		case SURVIVAL:
			// player 0 holds the base in the centre; the others start with the units of a team piece
			TeamGenerator team = (TeamGenerator) map.getGenerator();
			assertEquals(PlayerList.class, team.getTeam().getClass());
			assertSame(map.getPlayers().get(0), team.getTeam().get(0));
			assertEquals(Nation.TEAM_A, map.getPlayers().get(0).getNation());
			assertNotNull(Battles.find(map, 'P', map.getPlayers().get(0)));
			assertEquals(Nation.TEAM_B, map.getPlayers().get(3).getNation());
			assertNotNull(Battles.find(map, 'i', map.getPlayers().get(3)));
			break;
		case CAPTURE_FLAG:
			Unit target = ((Mission) map.getGenerator()).getTarget();
			assertTrue(target.isStationaryType() && target.getType().hasIncome());
			assertNull(target.getSector());
			break;
		}
	}

	@Test
	void theMapMustBeAtLeast32TilesASide() {
		assertThrows(RuntimeException.class, () -> MapGenerator.create(Army.create(), "Small", GameMode.SUPREMACY, 32, 24, 2));
	}

	@Test
	void aMovedUnitArrives() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Unit fort = Battles.find(map, 'H', player);
		Unit tank = Battles.spawn(map, 't', Battles.land(map, fort, 1, 2), player);
		float[] to = Battles.land(map, fort, 4, 6);

		assertTrue(new LocalOrders(map, player).move(tank, to[0], to[1]));
		Battles.run(map, new Battles.Events(), 20);

		assertEquals(to[0], tank.getPosition().getX(), 0.05F);
		assertEquals(to[1], tank.getPosition().getY(), 0.05F);
		assertNull(tank.getDestination());
		assertTrue(map.getGrid().getLayer((int) to[0], (int) to[1]).contains(tank));
	}

	@Test
	void aUnitUnderFireLosesHealthAndIsRemovedWhenDestroyed() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Player enemy = map.getPlayers().get(1);
		Unit fort = Battles.find(map, 'H', player);
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, fort, 2, 2.9F), enemy);
		Battles.Events events = new Battles.Events();

		Battles.run(map, events, 5);
		assertTrue(infantry.getHitPoints() < 1000);
		assertTrue(events.list.contains("damaged Infantry by 0"));

		Battles.run(map, events, 40);
		assertTrue(events.list.contains("destroyed Infantry of 1 by 0"));
		assertFalse(map.getUnits().contains(infantry));
		assertFalse(map.getGrid().getLayer((int) infantry.getPosition().getX(), (int) infantry.getPosition().getY()).contains(infantry));
		// the fort was fired at as well, and its kill counts
		assertTrue(events.list.contains("damaged Fort by 1"));
		assertEquals(1, fort.getReload());
		assertTrue(player.getStats().getWins() > 0);
	}

	@Test
	void aCapturedSiteChangesOwnerAndTheCaptorIsUsedUp() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Unit fort = Battles.find(map, 'H', player);
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, fort, 1, 2), player);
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
		assertTrue(site.getHitPoints() >= 1000 / 3);
		assertTrue(events.list.contains("captured Fort by 0"));
		assertEquals(1, player.getStats().getCaptures());
		assertFalse(map.getUnits().contains(infantry));
	}

	@Test
	void incomeIsPaidForEveryOwnedSiteEvery80Seconds() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
		Player player = map.getPlayers().get(0);
		Unit site = Battles.find(map, 'H', null);
		site.setSector(player);
		Battles.Events events = new Battles.Events();

		map.setSpawnDelay(79.9F);
		Battles.run(map, events, 0.2F);

		// two forts at 100 each
		assertEquals(5200, player.getIncome());
		assertEquals(5000, map.getPlayers().get(1).getIncome() - 100);
		assertEquals(1, events.list.stream().filter(event -> event.equals("income")).count());
	}

	@Test
	void aPlayerWithNothingLeftIsEliminatedAndTheLastOneWins() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 3);
		Player winner = map.getPlayers().get(0);
		Battles.Events events = new Battles.Events();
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
			assertEquals(i == 2, map.getGenerator().isFinished());
		}
		assertEquals(1, map.getGenerator().getWinners().size());
		assertSame(winner, map.getGenerator().getWinners().get(0));
	}

	@Test
	void inSurvivalTheLastNationLeftWins() {
		MapGenerator map = Battles.create(GameMode.SURVIVAL, 4);
		PlayerList players = map.getPlayers();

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
		float taken = mission.getActivationTime();
		assertTrue(taken > 0 && taken <= map.getSpawnDelay());
		assertFalse(mission.isFinished());

		map.setSpawnDelay(taken + mission.getElapsed());
		assertTrue(mission.isFinished());
		assertEquals(1, mission.getWinners().size());
		assertSame(player, mission.getWinners().get(0));

		target.setSector(null);
		assertFalse(mission.isFinished());
	}

	@Test
	void theHumanIsSeatedAndTheComputerPlayersFollowTheDifficulty() {
		MapGenerator map = Battles.create(GameMode.SUPREMACY, 3);
		PlayerList players = map.getPlayers();

		map.applyCommand(players.get(1).getFaction());
		map.clearHumanPlayer();
		assertEquals(PlayerType.HUMAN, players.get(1).getType());
		assertEquals(PlayerType.HUMAN, players.get(0).getType());

		map.applyDifficulty(Difficulty.HARD);
		assertEquals(PlayerType.AI_HARD, players.get(2).getType());
		assertEquals(7500, players.get(2).getIncome());
		assertEquals(5000, players.get(1).getIncome());
	}
}
