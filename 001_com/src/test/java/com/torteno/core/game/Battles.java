package com.torteno.core.game;

import java.util.ArrayList;
import java.util.List;

import com.torteno.core.battle.Player;
import com.torteno.core.game.army.Army;
import com.torteno.core.map.TileMap;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;

/**
 * Creates battles on random 32x32 maps for the tests, finds their units and places, and runs
 * them.
 */
public final class Battles {

	/**
	 * The routes are generated before the map is returned, so callers can ask for routes at once.
	 * Progress reports are dropped.
	 */
	public static MapGenerator create(GameMode mode, int players) {
		MapGenerator map = MapGenerator.create(Army.create(), "Test", mode, 32, 32, players);
		map.generateRoutes(progress -> {});
		return map;
	}

	public static UnitType type(MapGenerator map, char symbol) {
		// This returns the first type with the symbol. An unknown symbol throws rather than
		// returning null, so a mistyped symbol fails at the lookup.
		for (UnitType type : map.getScenario().getUnitTypes()) {
			if (type.getSymbol() == symbol) {
				return type;
			}
		}
		throw new IllegalArgumentException("no type " + symbol);
	}

	/** The first unit of the type owned by the player (null for neutral ones). */
	public static Unit find(MapGenerator map, char symbol, Player owner) {
		for (Unit unit : map.getUnits()) {
			// Owners are compared by identity, so the Player must come from this same map. Passing
			// null matches only units without an owner.
			if (unit.getType().getSymbol() == symbol && unit.getSector() == owner) {
				return unit;
			}
		}
		// Unlike type, this returns null when nothing matches, so callers must check the result.
		return null;
	}

	/**
	 * The centre of a free land tile from min to max tiles away from the unit, from which ground
	 * units reach the unit.
	 */
	public static float[] land(MapGenerator map, Unit unit, float min, float max) {
		// Tiles are scanned row by row from the top left, and the first match wins. The same map
		// therefore always gives the same tile. Throws if no tile qualifies.
		TileMap grid = map.getGrid();
		for (int y = 0; y < grid.getHeight(); y++) {
			for (int x = 0; x < grid.getWidth(); x++) {
				// Distances are measured from tile centres. For example, tile (3, 4) is measured
				// from (3.5, 4.5).
				float distance = unit.getPosition().distanceTo(x + 0.5F, y + 0.5F);
				if (distance >= min && distance <= max && grid.isFullSquare(x, y) && !grid.isBlockedAt(x, y)
						&& grid.getLayer(x, y).size() == 0
						&& grid.canMoveBetween(Terrain.GROUND, x + 0.5F, y + 0.5F, unit.getPosition().getX(), unit.getPosition().getY())) {
					return new float[] {x + 0.5F, y + 0.5F};
				}
			}
		}
		throw new IllegalStateException("no land near " + unit);
	}

	/**
	 * The position is {x, y}, as land returns it. An unknown symbol throws in type.
	 */
	public static Unit spawn(MapGenerator map, char symbol, float[] at, Player owner) {
		return map.spawnUnit(type(map, symbol), at[0], at[1], owner);
	}

	public static void run(MapGenerator map, GameListener listener, float seconds) {
		// The loop takes fixed steps of 1/60 s, and a fraction of a step still runs a whole one.
		// For example, 2.5 s gives 150 steps, and 0.01 s gives one step.
		for (int i = 0; i < seconds * 60; i++) {
			WorldUpdater.update(map, listener, 1 / 60F);
		}
	}

	/**
	 * Writes down the events of the world, as what happened, the unit type and the players'
	 * indices.
	 */
	public static final class Events extends GameListenerAdapter {

		/**
		 * Entries are kept in the order the world reported them.
		 */
		public final List<String> list = new ArrayList<String>();

		/**
		 * A missing player is written as "-" so neutral units and events without a player still
		 * give one entry.
		 */
		private static String name(Player player) {
			return player == null ? "-" : String.valueOf(player.getIndex());
		}

		@Override
		public void onUnitDestroyed(Unit unit, Player attacker, Player owner) {
			list.add("destroyed " + unit.getType().getName() + " of " + name(owner) + " by " + name(attacker));
		}

		@Override
		public void onUnitHit(Unit unit, Player attacker) {
			list.add("damaged " + unit.getType().getName() + " by " + name(attacker));
		}

		@Override
		public void onUnitCaptured(Unit unit) {
			// The player is read from the unit's owner when the event arrives. It is not passed
			// in.
			list.add("captured " + unit.getType().getName() + " by " + name(unit.getSector()));
		}

		@Override
		public void onUnitBuilt(Unit unit) {
			list.add("built " + unit.getType().getName());
		}

		@Override
		public void onTargetCaptured(Player player) {
			list.add("target taken by " + name(player));
		}

		@Override
		public void onPlayerEliminated(Player player) {
			list.add("eliminated " + name(player));
		}

		@Override
		public void onTurnEnd() {
			list.add("income");
		}
	}
}
