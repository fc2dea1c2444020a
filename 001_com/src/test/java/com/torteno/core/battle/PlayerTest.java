/*
 * Checks player lists, the opponent rule, rating scaling and the defaults of a new player. Each
 * player comes from the helper with its index as the faction number, no position, and flags off.
 */
package com.torteno.core.battle;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PlayerTest {

	private static Player player(int index, Nation nation) {
		return Player.create(index, new Faction(index, "F" + index, "Faction " + index), nation, 0, 0, false, false, null, null);
	}

	@Test
	void playersAreFoundByIndexAndCountedByNationWhenTheFirstHasOne() {
		PlayerList players = new PlayerList();
		for (int i = 0; i < 4; i++) {
			players.add(player(i, i % 2 == 0 ? Nation.TEAM_A : Nation.TEAM_C));
		}
		// After the player at list position 1 is removed, position 1 holds the player with index
		// 2; findByIndex looks up by player index, not position, and finds nothing for 1.
		players.remove(1);
		assertSame(players.get(1), players.findByIndex(2));
		assertNull(players.findByIndex(1));
		assertEquals("Faction 3", players.findByIndex(3).toString());

		assertEquals(3, players.countActive());
		assertEquals(2, players.countScored());
		players.get(2).setActive(false);
		assertEquals(1, players.countNations());
		assertEquals(2, players.countActive());
		players.get(0).setNation(null);
		assertEquals(2, players.countScored());
	}

	@Test
	void opponentsAreOtherPlayersOfAnotherOrNoNation() {
		Player a = player(0, Nation.TEAM_A);
		Player b = player(1, Nation.TEAM_A);
		Player c = player(2, Nation.TEAM_B);
		Player loner = player(3, null);
		// A player is never its own opponent or null's; the same nation is not opposed, a
		// different one is, and a player without a nation opposes everyone else, another
		// nationless player included.
		assertFalse(a.isOpponent(a));
		assertFalse(a.isOpponent(null));
		assertFalse(a.isOpponent(b));
		assertTrue(a.isOpponent(c));
		assertTrue(loner.isOpponent(player(4, null)));
		assertTrue(loner.isOpponent(a));
	}

	@Test
	void ratingsScaleTheRatioToAtMostThree() {
		Ratings stats = new Ratings();
		// With no games the win rating is 3. Five wins to two losses stays capped at 3, while one
		// win to two losses gives 0. Kills 2 to deaths 3 give 1, 200 kills are capped at 3, and
		// captures 3 to fails 2 give 2.
		assertEquals(3, stats.getWinRating());
		stats.setWins(5);
		stats.setLosses(2);
		assertEquals(3, stats.getWinRating());
		stats.setWins(1);
		assertEquals(0, stats.getWinRating());
		stats.setKills(2);
		stats.setDeaths(3);
		assertEquals(1, stats.getKillRating());
		stats.setKills(200);
		assertEquals(3, stats.getKillRating());
		stats.setCaptures(3);
		stats.setCaptureFails(2);
		assertEquals(2, stats.getCaptureRating());
	}

	@Test
	void newPlayersStartWithEightDivisionsAndTypesComeFromDifficulty() {
		// A new player has eight divisions whose ids match their positions, each with a buffer of
		// its own; no difficulty means a human player.
		DivisionList divisions = player(0, null).getDivisions();
		assertEquals(8, divisions.getCount());
		assertEquals(5, divisions.getDivision(5).getId());
		assertNotSame(divisions.getDivision(0).getBuffer(), divisions.getDivision(1).getBuffer());
		assertSame(PlayerType.HUMAN, PlayerType.fromDifficulty(null));
		assertSame(PlayerType.AI_HARD, PlayerType.fromDifficulty(Difficulty.HARD));
	}
}
