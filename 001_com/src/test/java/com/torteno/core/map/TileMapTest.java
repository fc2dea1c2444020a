package com.torteno.core.map;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torteno.core.model.StructureType;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Types;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;

class TileMapTest {

	/**
	 * 8 by 6 tiles: land on the left (tiles 0 to 2), a lake across the whole height (tiles 4 and
	 * 5, with shore tiles 3 and 6), land on the right (tile 7).
	 */
	private static final String[] LAKE = {
		"####...##",
		"####...##",
		"####...##",
		"####...##",
		"####...##",
		"####...##",
		"####...##",
	};

	/** One character a corner, rows from the top: '#' is land, '.' is water. */
	private static TileMap map(String... corners) {
		// N + 1 corners make N tiles on each axis. For example, LAKE has 9 characters by 7 rows,
		// which gives 8 by 6 tiles.
		TileMap map = new TileMap(corners[0].length() - 1, corners.length - 1);
		for (int y = 0; y < corners.length; y++) {
			for (int x = 0; x < corners[y].length(); x++) {
				map.setCorner(x, y, corners[y].charAt(x) == '#');
			}
		}
		return map;
	}

	/** Follows the route step by step; returns the cells passed, or null if it is refused. */
	private static List<String> follow(TileMap map, Terrain terrain, int x, int y, int tx, int ty) {
		List<String> cells = new ArrayList<String>();
		// The 40-step cap makes a route that never arrives return null instead of looping forever.
		// A start equal to the target gives an empty list.
		for (int step = 0; step < 40 && (x != tx || y != ty); step++) {
			Direction dir = map.findRoute(terrain, x + 0.5f, y + 0.5f, tx + 0.5f, ty + 0.5f);
			if (!dir.isValid()) {
				return null;
			}
			x += dir.getDx();
			y += dir.getDy();
			cells.add(x + "," + y);
		}
		// The cells exclude the start tile.
		return x == tx && y == ty ? cells : null;
	}

	@Test
	void routesGoRoundStructuresCrossTheLakeByWaterAndNeverByGround() {
		TileMap map = map(LAKE);
		StructureType wall = new StructureType(0, "Wall", "Wall", 'w', 'W', 1);
		// The wall fills column 1 from row 1 to row 5, leaving row 0 as the only way past.
		for (int y = 1; y < 6; y++) {
			map.placeStructure(1, y, wall, 0);
		}
		List<Float> progress = new ArrayList<Float>();
		map.generate(progress::add);

		// Progress runs from exactly 0 to exactly 1 and never goes back.
		assertEquals(0.0f, progress.get(0));
		assertEquals(1.0f, progress.get(progress.size() - 1));
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i) >= progress.get(i - 1));
		}

		// ground walks round the wall through its only gap, in row 0
		List<String> round = follow(map, Terrain.GROUND, 0, 5, 2, 5);
		assertNotNull(round);
		assertTrue(round.contains("1,0"));
		for (int y = 1; y < 6; y++) {
			assertFalse(round.contains("1," + y));
		}

		// water crosses the lake from shore to shore; ground is refused there and across it
		assertNotNull(follow(map, Terrain.WATER, 3, 0, 6, 5));
		// This checks tile 2 to tile 7, across the lake.
		assertFalse(map.canMoveBetween(Terrain.GROUND, 2.5f, 2.5f, 7.5f, 2.5f));
		assertFalse(map.findRoute(Terrain.GROUND, 4.5f, 1.5f, 5.5f, 4.5f).isValid());
		// The route goes from land tile 0 to lake tile 4, so water cannot start on land.
		assertFalse(map.canMoveBetween(Terrain.WATER, 0.5f, 0.5f, 4.5f, 0.5f));

		// an amphibian crosses, and the near route stops short of the lake for ground
		assertTrue(map.canMoveBetween(Terrain.AMPHIBIAN, 2.5f, 2.5f, 7.5f, 2.5f));
		// The target (5, 2) lies in the lake, yet a near route is still given for ground.
		assertTrue(map.findRouteOrNear(Terrain.GROUND, 2.5f, 2.5f, 5.5f, 2.5f).isValid());

		// a copy shares the tables
		TileMap copy = map(LAKE);
		copy.copyFrom(map);
		assertNotNull(follow(copy, Terrain.WATER, 3, 0, 6, 5));
	}

	@Test
	void aUnitHoldingATileIsReachedThroughTheTileItFacesAndNeverOffTheMap() {
		TileMap map = map(LAKE);
		UnitList units = new UnitList();
		Unit port = units.createAndAdd(Types.type(0, Terrain.WATER, 0, 0), null);
		Unit fort = units.createAndAdd(Types.type(1, Terrain.GROUND, 0, 0), null);
		Unit outward = units.createAndAdd(Types.type(2, Terrain.WATER, 0, 0), null);
		Unit upward = units.createAndAdd(Types.type(3, Terrain.GROUND, 0, 0), null);
		// Angle π faces -x, angle 0 faces +x, and 1.5π faces -y. The target tile is the neighbour
		// on that side.
		port.setAngle((float) Math.PI);
		fort.setAngle((float) Math.PI);
		outward.setAngle(0.0f);
		upward.setAngle(1.5f * (float) Math.PI);
		map.setUnit(7, 2, port);
		map.setUnit(7, 4, fort);
		map.setUnit(7, 3, outward);
		map.setUnit(7, 0, upward);
		// Generation accepts a null progress callback.
		map.generate(null);

		assertSame(map.getCenter(6, 2), map.getTargetAt(7, 2, Terrain.WATER));
		assertSame(map.getCenter(6, 4), map.getTargetAt(7, 4, Terrain.GROUND));
		// A ground unit gives no water target, even though its faced tile is a shore tile.
		assertNull(map.getTargetAt(7, 4, Terrain.WATER));
		assertTrue(map.canMoveBetween(Terrain.WATER, 3.5f, 2.5f, 7.5f, 2.5f));

		// facing off the right or top edge leaves the tile unreachable instead of wrapping
		assertNull(map.getTargetAt(7, 3, Terrain.GROUND));
		assertNull(map.getTargetAt(7, 3, Terrain.WATER));
		assertNull(map.getTargetAt(7, 0, Terrain.GROUND));
		assertFalse(map.canMoveBetween(Terrain.WATER, 3.5f, 3.5f, 7.5f, 3.5f));
	}

	@Test
	void eachDirectionStepsTheWayItsNameReads() {
		// The names read the y sign and then the x sign. N is -1, P is +1 and 0 is 0, so YNXP is
		// (1, -1).
		assertEquals(1, Direction.YNXP.getDx());
		assertEquals(-1, Direction.YNXP.getDy());
		assertSame(Direction.YPX0, Direction.fromOffset(0, 1));
		assertSame(Direction.Y0XN, Direction.fromOffset(-1, 0));
	}

	@Test
	void anEmptiedQueueHasNoHead() {
		PriorityQueue queue = new PriorityQueue();
		Node a = new Node(0, 0);
		Node b = new Node(1, 0);
		a.cost = 1;
		b.cost = 2;
		queue.add(a);
		queue.add(b);
		queue.clear();
		// Both clear and removing the last node leave peek returning null rather than a stale
		// node.
		assertNull(queue.peek());
		queue.add(a);
		queue.remove(a);
		assertNull(queue.peek());
	}

	@Test
	void eachTileKeepsAtMostTwelveNearbyShoreTiles() {
		String[] island = new String[11];
		for (int y = 0; y < 11; y++) {
			// The land corners span columns and rows 2 to 8. Tile (5, 5) is inland, and tile (0,
			// 0) lies in open water.
			island[y] = y >= 2 && y <= 8 ? "..#######.." : "...........";
		}
		TileMap map = map(island);
		map.generate(null);

		Point2F[] nearby = map.getNearby(new Point2F(5.5f, 5.5f));
		assertEquals(12, nearby.length);
		for (Point2F p : nearby) {
			assertTrue(map.isEdge((int) p.getX(), (int) p.getY()));
		}
		// A tile with nothing recorded gives null, not an empty array.
		assertNull(map.getNearby(new Point2F(0.5f, 0.5f)));
	}
}
