/*
 * Holds a rectangular tile grid plus a grid of corner flags one larger on each axis, and answers
 * movement questions for ground, water and amphibian units from those flags. Per-tile contents
 * (tile, structure, a unit slot and a unit list) live in row-major arrays indexed y * width + x,
 * while corners use y * (width + 1) + x. The constructor builds empty cells, and corners are then
 * set through setCorner. generate or generateWith must run before any route query: it installs the
 * path finder, lets it build its flow field over this map, and precomputes per-tile ground and
 * water targets and up to 12 nearby reachable edge tiles. Route queries map positions to those
 * targets and ask the path finder for a direction, while the snapping and curve tests shape
 * continuous positions by the same corner flags.
 */
package com.torteno.core.map;

import com.esotericsoftware.minlog.Log;
import com.elvovex.lib.math.MathUtils;
import com.torteno.core.model.SiteTarget;
import com.torteno.core.model.StructureType;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.ui.ProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * strictfp fixes float arithmetic to IEEE semantics, so the geometry below computes the same
 * results on every platform.
 */
public final strictfp class TileMap implements Grid {
	
	private int width;
	private int height;
	
	/**
	 * Corner flags, (width + 1) by (height + 1), row-major with stride cornerWidth; all start
	 * false. GROUND passability needs at least one set corner on a tile and WATER at least one
	 * clear corner, so these flags decide which terrain each tile offers.
	 */
	private boolean blocked[];
	private int cornerWidth;
	private int cornerHeight;
	/**
	 * One Squad per tile, holding its tile, its structure origin, the unit in its destination slot
	 * and its list of member units.
	 */
	private Squad cells[];
	private Point2F[] centers;
	private PathFinder navigator;
	/**
	 * Per-tile point where a ground route starts or ends: the tile's own centre, a neighbour's
	 * centre, or null when unreachable. Null until generateWith or copyFrom runs.
	 */
	private Point2F[] groundTargets;
	private Point2F[] waterTargets;
	/**
	 * Per tile, up to 12 tile centres found ring by ring around it, or null when none was found.
	 */
	private Point2F[][] nearby;
	
	public TileMap(final int width, final int height) {
		this.width = width;
		this.height = height;
		// One more corner than tiles on each axis: a 3 by 2 map has 4 by 3 = 12 corners.
		cornerWidth = width + 1;
		cornerHeight = height + 1;
		blocked = new boolean[cornerWidth * cornerHeight];
		cells = new Squad[height * width];
		centers = new Point2F[height * width];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				cells[j * width + i] = new Squad();
				// Centres sit at half-tile offsets, so truncating a centre with (int) gives back
				// its own tile index.
				centers[j * width + i] = new Point2F((float) i + 0.5f, (float) j + 0.5f);
			}
		}
	}
	
	/**
	 * Uses the Dijkstra-based finder; see generateWith for the work done and its order.
	 */
	public final void generate(final ProgressListener progress) {
		this.generateWith(new DijkstraPathFinder(), progress);
	}
	
	public final void generateWith(final PathFinder navigator, final ProgressListener progress) {
		// The navigator must be stored before the nearby pass below, because canMoveBetween routes
		// through it; likewise groundTargets must be filled first, since findRoute reads them.
		this.navigator = navigator;
		this.navigator.computeFlowField(this, progress);
		
		//Validate.
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				// Warns, without stopping, when a tile has a saddle: two diagonally opposite
				// corners set and the other two clear, e.g. (i, j) and (i + 1, j + 1) set with (i
				// + 1, j) and (i, j + 1) clear. Such tiles fall to the default branches of the
				// mask switches below.
				if ((blocked[j * cornerWidth + i] && !blocked[j * cornerWidth + (i + 1)] &&  !blocked[(j + 1) * cornerWidth + i] && blocked[(j + 1) * cornerWidth + (i + 1)]) ||
				    (!blocked[j * cornerWidth + i] && blocked[j * cornerWidth + (i + 1)] && blocked[(j + 1) * cornerWidth + i] && !blocked[(j + 1) * cornerWidth + (i + 1)])) {
				   Log.warn("Illegal tile configuration at (" + i + ", " + j + ")");
				}
			}
		}
		
		//Pre-compute ground targets and water targets.
		this.groundTargets = new Point2F[height * width];
		this.waterTargets = new Point2F[height * width];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				for (int n = 0; n < Terrain.values().length; n++) {
					// A ground-passable tile is its own target. Otherwise a unit in the tile's
					// destination slot redirects the target one step along its heading, and an
					// impassable tile with no unit gets null.
					if (isPassable(Terrain.GROUND, i, j)) {
						groundTargets[j * width + i] = centers[j * width + i];
					} else {
						final Unit unit = this.getUnit(i, j);
						if (unit != null) {
							if (unit.getType().getDomain() != Terrain.GROUND) {
								final int dx = unit.getHeading().getDx();
								final int dy = unit.getHeading().getDy();
								// A tile that ground units cannot pass, but whose occupying unit
								// can, targets the neighbouring tile in the unit's heading; a
								// neighbour beyond the map edge leaves the tile unreachable.
								groundTargets[j * width + i] = (isInside(i + dx, j + dy) ? centers[(j + dy) * width + (i + dx)] : null);
							} else {
								final int dx = unit.getHeading().getDx();
								final int dy = unit.getHeading().getDy();
								groundTargets[j * width + i] = (isInside(i + dx, j + dy) ? centers[(j + dy) * width + (i + dx)] : null);
							}
						} else {
							groundTargets[j * width + i] = null;
						}
					}
					// Water follows the same rule, except that a unit whose domain is GROUND gives
					// null instead of a redirect.
					if (isPassable(Terrain.WATER, i, j)) {
						waterTargets[j * width + i] = centers[j * width + i];
					} else {
						final Unit unit = getUnit(i, j);
						if (unit != null) {
							if (unit.getType().getDomain() != Terrain.GROUND) {
								final int dx = unit.getHeading().getDx();
								final int dy = unit.getHeading().getDy();
								waterTargets[j * width + i] = (isInside(i + dx, j + dy) ? centers[(j + dy) * width + (i + dx)] : null);
							} else {
								waterTargets[j * width + i] = null;
							}
						} else {
							waterTargets[j * width + i] = null;
						}
					}
				}
			}
		}
		
		//Pre-compute nearby positions by distance 1, then 2, and so on.
		final List<Point2F> list = new ArrayList<Point2F>();
		this.nearby = new Point2F[height * width][];
		// A ring at distance max or more lies wholly outside the map, so the radius stops just
		// below it.
		final int max = height >= width ? height : width;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				list.clear();
				final Point2F source = this.groundTargets[j * width + i];
				// Tiles without a ground target get no list, since there is no point to route
				// from.
				if (source != null) {
					for (int d = 1; d < max && list.size() < 12; d++) {
						// The ring at distance d is the border of a square of side 2d, walked from
						// (i - d, j - d) in 8d steps: 2d along +x, 2d along +y, 2d along -x, then
						// 2d along -y. x1, y1 and y0 are the cumulative counts 2d, 4d and 6d at
						// which each leg ends. For d = 1 the walk visits (i-1,j-1), (i,j-1),
						// (i+1,j-1), (i+1,j), (i+1,j+1), (i,j+1), (i-1,j+1), (i-1,j).
						final int x1 = d << 1;
						final int y1 = x1 << 1;
						final int y0 = x1 + y1;
						int x = i - d;
						int y = j - d;
						for (int n = 0, k = d << 3; n < k; n++) {
							// Cells off the map are skipped but still stepped over, so the walk
							// stays on the ring.
							if (x >= 0 && x < width && y >= 0 && y < height) {
								// Only tiles with mixed corners qualify, and each must also be
								// ground-passable and reachable over ground from the source target
								// through the navigator.
								if (this.isEdge(x, y)) {
									if (isPassable(Terrain.GROUND, x, y) && canMoveBetween(Terrain.GROUND, source.getX(), source.getY(), x, y)) {
										list.add(centers[y * width + x]);
										if (list.size() >= 12) {
											// Leaves the ring; the radius loop stops at 12 too.
											break;
										}
									}
								}
							}
							if (n < x1) {
								x++;
							} else if (n < y1) {
								y++;
							} else if (n < y0) {
								x--;
							} else {
								y--;
							}
						}
					}
				}
				// Entries stay in discovery order, nearer rings first, which decides ties in
				// nearestNearby.
				if (list.size() > 0) {
					final Point2F[] array = new Point2F[list.size()];
					for (int n = 0; n < array.length; n++) {
						array[n] = list.get(n);
					}
					this.nearby[j * width + i] = array;
				} else {
					this.nearby[j * width + i] = null;
				}
			}
		}
	}
	
	/**
	 * Shares the other map's navigator and its three precomputed arrays by reference instead of
	 * running generateWith again. Corners, cells and size are not copied, and the shared arrays
	 * are indexed with this map's width, so both maps need the same dimensions. Later corner
	 * changes on either map do not update the shared data.
	 */
	public final void copyFrom(final TileMap map) {
		this.navigator = map.navigator;
		this.groundTargets = map.groundTargets;
		this.waterTargets = map.waterTargets;
		this.nearby = map.nearby;
	}
	
	@Override
	public final int getWidth() {
		return width;
	}
	
	@Override
	public final int getHeight() {
		return height;
	}
	
	/**
	 * The accessors below index y * width + x with no bounds check, so callers keep 0 <= x < width
	 * and 0 <= y < height (see isInside).
	 */
	public final Point2F getCenter(final int x, final int y) {
		return centers[y * width + x];
	}
	
	public final Tile getCell(final int x, final int y) {
		return cells[y * width + x].getTile();
	}
	
	public final void setCell(final int x, final int y, final Tile tile) {
		cells[y * width + x].setTile(tile);
	}
	
	public final SiteTarget getStructure(final int x, final int y) {
		return cells[y * width + x].getOrigin();
	}
	
	/**
	 * The new structure target is placed at the tile's centre and stored as that tile's origin.
	 */
	public final void placeStructure(final int x, final int y, final StructureType type, final int model) {
		SiteTarget s = SiteTarget.create(type, model, centers[y * width + x]);
		cells[y * width + x].setOrigin(s);
	}
	
	/**
	 * Float positions are truncated with (int), which rounds toward zero, so -0.5 maps to tile 0;
	 * check positions with isInside first.
	 */
	public final Unit getUnitAt(final Point2F p) {
		return cells[(int) p.getY() * width + (int) p.getX()].getDestination();
	}
	
	public final void setUnitAt(final Point2F p, final Unit unit) {
		cells[(int) p.getY() * width + (int) p.getX()].setDestination(unit);
	}
	
	public final void setUnit(final int x, final int y, final Unit unit) {
		cells[y * width + x].setDestination(unit);
	}
	
	public final Point2F getTargetAt(final Point2F point, final Terrain type) {
		return getTargetAt((int) point.getX(), (int) point.getY(), type);
	}
	
	/**
	 * AMPHIBIAN takes the ground target on a tile whose four corners are all set, and the water
	 * target elsewhere; any other terrain gets the plain centre. Both target arrays are null
	 * before generateWith or copyFrom.
	 */
	public final Point2F getTargetAt(final int x, final int y, final Terrain type) {
		switch (type) {
			case GROUND:
				return groundTargets[y * width + x];
			case WATER:
				return waterTargets[y * width + x];
			case AMPHIBIAN:
				return isFullSquare(x, y) ? groundTargets[y * width + x] : waterTargets[y * width + x];
			default:
				return centers[y * width + x];
		}
	}
	
	public final UnitList getLayer(final int x, final int y) {
		return cells[y * width + x].getMembers();
	}
	
	public final Unit getUnit(final int x , final int y) {
		return cells[y * width + x].getDestination();
	}
	
	/**
	 * The unit goes into the list of the tile under its current position, so removeUnit finds it
	 * only if that position has not changed since. To move a unit, remove it, update its position,
	 * then add it again.
	 */
	public final void addUnit(final Unit unit) {
		final Point2F position = unit.getPosition();
		cells[(int) position.getY() * width + (int) position.getX()].addMember(unit);
	}
	
	public final void removeUnit(final Unit unit) {
		final Point2F position = unit.getPosition();
		cells[(int) position.getY() * width + (int) position.getX()].removeMember(unit);
	}
	
	/**
	 * Bounds are half-open, so width itself is outside. Fractional negatives such as -0.5 fail
	 * here even though (int) would truncate them to 0.
	 */
	public final boolean isInside(final float x, final float y) {
		return x >= 0 && y >= 0 && x < width && y < height;
	}
	
	/**
	 * A tile whose Squad has a target is impassable to GROUND, WATER and AMPHIBIAN in isPassable.
	 */
	public final boolean isBlockedAt(final float x, final float y) {
		return cells[(int) y * width + (int) x].hasTarget();
	}
	
	/**
	 * Corner coordinates run from 0 to width and from 0 to height, both inclusive.
	 */
	public final boolean isCorner(final int x, final int y) {
		return blocked[y * cornerWidth + x];
	}
	
	public final void setCorner(final int x, final int y, final boolean b) {
		blocked[y * cornerWidth + x] = b;
	}
		
	public final boolean isFullSquareAt(final Point2F p) {
		return this.isFullSquare((int) p.getX(), (int) p.getY());
	}
	
	public final boolean isFullSquare(final int x, final int y) {
		return blocked[y * cornerWidth + x] && blocked[y * cornerWidth + (x + 1)] &&  blocked[(y + 1) * cornerWidth + x] && blocked[(y + 1) * cornerWidth + (x + 1)];
	}
	
	public final boolean isEmptySquareAt(final Point2F p) {
		return isEmptySquare((int) p.getX(), (int) p.getY());
	}
	
	public final boolean isEmptySquare(final int x, final int y) {
		return !blocked[y * cornerWidth + x] && !blocked[y * cornerWidth + (x + 1)] &&  !blocked[(y + 1) * cornerWidth + x] && !blocked[(y + 1) * cornerWidth + (x + 1)];
	}
	
	/**
	 * True when corners differ along row y, along column x or along row y + 1. If none of these
	 * differ, all four corners are equal, so the result is exactly "neither a full nor an empty
	 * square".
	 */
	public final boolean isEdge(final int x, final int y) {
		return blocked[y * cornerWidth + x] ^ blocked[y * cornerWidth + (x + 1)] || blocked[y * cornerWidth + x] ^ blocked[(y + 1) * cornerWidth + x] || blocked[(y + 1) * cornerWidth + x] ^ blocked[(y + 1) * cornerWidth + (x + 1)];
	}
	
	/**
	 * Mask bits are set for clear corners: 1 for (x, y), 2 for (x + 1, y), 4 for (x + 1, y + 1), 8
	 * for (x, y + 1). The point counts as outside when it lies on the set-corner side of a
	 * boundary 0.5 from the corners: within 0.5 of a lone set corner, in the half next to two set
	 * corners, or beyond 0.5 from a lone clear corner. Full, empty and saddle tiles return true.
	 * Example: tile (3, 4) with only (3, 4) set gives mask 14, and point (3.3, 4.3) has squared
	 * distance 0.18 < 0.25, so the result is true.
	 */
	public final boolean isOutsideCurve(final float rx, final float ry) {
		final int x = (int) rx;
		final int y = (int) ry;
		final int x1 = x + 1;
		final int y1 = y + 1;
		final int mask = (blocked[y * cornerWidth + x] ? 0 : 1) + (blocked[y * cornerWidth + x1] ? 0 : 2) + (blocked[y1 * cornerWidth + x1] ? 0 : 4) + (blocked[y1 * cornerWidth + x] ? 0 : 8);
		switch (mask) {
		case 14: {
			final float dx = rx - x;
			final float dy = ry - y;
			final float distSqr = dx * dx + dy * dy;
			if (distSqr < 0.25f) {
				return true;
			}
			return false;
		}
		case 13: {
			final float dx = rx - x1;
			final float dy = ry - y;
			final float distSqr = dx * dx + dy * dy;
			if (distSqr < 0.25f) {
				return true;
			}
			return false;
		}
		case 7: {
			final float dx = rx - x;
			final float dy = ry - y1;
			final float distSqr = dx * dx + dy * dy;
			if (distSqr < 0.25f) {
				return true;
			}
			return false;
		}
		case 11: {
			final float dx = rx - x1;
			final float dy = ry - y1;
			final float distSqr = dx * dx + dy * dy;
			if (distSqr < 0.25f) {
				return true;
			}
			return false;
		}
		case 12: {
			if (y1 - ry > 0.5f) {
				return true;
			}
			return false;
		}
		case 9: {
			final float dx = rx - x;
			if (dx > 0.5f) {
				return true;
			}
			return false;
		}
		case 3: {
			final float dy = ry - y;
			if (dy > 0.5f) {
				return true;
			}
			return false;
		}
		case 6: {
			if (x1 - rx > 0.5f) {
				return true;
			}
			return false;
		}
		case 1: {
			final float dx = rx - x;
			final float dy = ry - y;
			final float distSqr = dx * dx + dy * dy;
			if (distSqr > 0.25f) {
				return true;
			}
			return false;
		}
		case 2: {
			final float dx = rx - x1;
			final float dy = ry - y;
			final float distSqr = dx * dx + dy * dy;
			if (distSqr > 0.25f) {
				return true;
			}
			return false;
		}
		case 8: {
			final float dx = rx - x;
			final float dy = ry - y1;
			final float distSqr = dx * dx + dy * dy;
			if (distSqr > 0.25f) {
				return true;
			}
			return false;
		}
		case 4: {
			final float dx = rx - x1;
			final float dy = ry - y1;
			final float distSqr = dx * dx + dy * dy;
			if (distSqr > 0.25f) {
				return true;
			}
			return false;
		}
		default:
			return true;
		}
	}
	
	/**
	 * Mask bits here are set for set corners, the reverse of isOutsideCurve. The angle, in
	 * radians, points from the set corners toward the clear ones, with 0 along +x and a quarter
	 * turn along +y: mask 9, with set corners on column x, gives 0, and mask 3, with set corners
	 * on row y, gives 90 degrees. A three-corner mask shares its angle with the one-corner mask
	 * whose set corner is diagonally opposite the clear corner, e.g. 14 and 4. Full, empty and
	 * saddle tiles give 0.
	 */
	public final float getCornerAngle(final int x, final int y) {
		final int mask = (blocked[y * cornerWidth + x] ? 1 : 0) + (blocked[y * cornerWidth + (x + 1)] ? 2 : 0) + (blocked[(y + 1) * cornerWidth + (x + 1)] ? 4 : 0) + (blocked[(y + 1) * cornerWidth + x] ? 8 : 0);
		switch (mask) {
		case 14: //1110
			return 3.9269907f;
		case 13: //1101
			return 5.497787f;
		case 7: //0111
			return (135f / 180f * 3.1415927f);
		case 11: //1011
			return (45f / 180f * 3.1415927f);
		case 12: //1100
			return (270f / 180f * 3.1415927f);
		case 9: //1001
			return 0f;
		case 3: //0011
			return (90f / 180f * 3.1415927f);
		case 6: //0110
			return (180f / 180f * 3.1415927f);
		case 1: //0001
			return (45f / 180f * 3.1415927f);
		case 2: //0010
			return (135f / 180f * 3.1415927f);
		case 8: //1000
			return 5.497787f;
		case 4: //0100
			return 3.9269907f;
		default:
			return 0f;
		}
	}
	
	/**
	 * Moves (cx, cy) into the part of its tile that the terrain may occupy and writes the result
	 * to coord[0] and coord[1], so coord needs at least two elements. GROUND keeps points near set
	 * corners and WATER near clear corners, using the same shapes with radii 0.25 and 0.75.
	 * AMPHIBIAN and other terrains pass the point through unchanged.
	 */
	public final void snapToBoundary(final float[] coord, final Terrain complexity, float cx, float cy) {
		switch (complexity) {
			case GROUND:
				final int x = (int) cx;
				final int y = (int) cy;
				final int x1 = x + 1;
				final int y1 = y + 1;
				// Bits mark set corners, as in getCornerAngle.
				final int mask = (blocked[y * cornerWidth + x] ? 1 : 0) + (blocked[y * cornerWidth + x1] ? 2 : 0) + (blocked[y1 * cornerWidth + x1] ? 4 : 0) + (blocked[y1 * cornerWidth + x] ? 8 : 0);
				switch (mask) {
				case 14: {
					final float dx = cx - x;
					final float dy = cy - y;
					final float distSqr = dx * dx + dy * dy;
					// For three blocked corners the point must keep at least 0.75 from the one
					// clear corner (0.75 squared = 0.5625), so it is pushed out to radius 0.75. A
					// point exactly on the corner has no direction to be pushed in and is kept.
					if (distSqr < 0.5625f && distSqr > 0.0f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = x + dx * 0.75f / dist;
						cy = y + dy * 0.75f / dist;
					}
					break;
				}
				case 13: {
					final float dx = cx - x1;
					final float dy = cy - y;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr < 0.5625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = x1 + dx * 0.75f / dist;
						cy = y + dy * 0.75f / dist;
					}
					break;
				}
				case 7: {
					final float dx = cx - x;
					final float dy = cy - y1;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr < 0.5625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = x + dx * 0.75f / dist;
						cy = y1 + dy * 0.75f / dist;
					}
					break;
				}
				case 11: {
					final float dx = cx - x1;
					final float dy = cy - y1;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr < 0.5625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = x1 + dx * 0.75f / dist;
						cy = y1 + dy * 0.75f / dist;
					}
					break;
				}
				// With two set corners on row y + 1, the point is clamped to within 0.25 of that
				// edge: cy = 3.4 on tile row 3 becomes 3.75.
				case 12: {
					if (y1 - cy > 0.25f) {
						cy = y1 - 0.25f;
					}
					break;
				}
				case 9: {
					final float dx = cx - x;
					if (dx > 0.25f) {
						cx = x + 0.25f;
					}
					break;
				}
				case 3: {
					final float dy = cy - y;
					if (dy > 0.25f) {
						cy = y + 0.25f;
					}
					break;
				}
				case 6: {
					if (x1 - cx > 0.25f) {
						cx = x1 - 0.25f;
					}
					break;
				}
				// With only (x, y) set, a point farther than 0.25 is pulled onto that radius along
				// its own direction. Example: on tile (2, 2), point (2.6, 2.8) lies at distance
				// 1.0, so it moves to (2.15, 2.2).
				case 1: {
					final float dx = cx - x;
					final float dy = cy - y;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr > 0.0625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = x + dx * 0.25f / dist;
						cy = y + dy * 0.25f / dist;
					}
					break;
				}
				case 2: {
					final float dx = cx - x1;
					final float dy = cy - y;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr > 0.0625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = x1 + dx * 0.25f / dist;
						cy = y + dy * 0.25f / dist;
					}
					break;
				}
				case 8: {
					final float dx = cx - x;
					final float dy = cy - y1;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr > 0.0625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = x + dx * 0.25f / dist;
						cy = y1 + dy * 0.25f / dist;
					}
					break;
				}
				case 4: {
					final float dx = cx - x1;
					final float dy = cy - y1;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr > 0.0625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = x1 + dx * 0.25f / dist;
						cy = y1 + dy * 0.25f / dist;
					}
					break;
				}
				default:
					break;
				}
				break;
			case AMPHIBIAN:
				break;
			case WATER:
				final int sx = (int) cx;
				final int sy = (int) cy;
				final int sx1 = sx + 1;
				final int sy1 = sy + 1;
				// Bits mark clear corners here, so each case below repeats the GROUND geometry
				// around clear corners instead of set ones.
				final int smask = (blocked[sy * cornerWidth + sx] ? 0 : 1) + (blocked[sy * cornerWidth + sx1] ? 0 : 2) + (blocked[sy1 * cornerWidth + sx1] ? 0 : 4) + (blocked[sy1 * cornerWidth + sx] ? 0 : 8);
				switch (smask) {
				case 14: {
					final float dx = cx - sx;
					final float dy = cy - sy;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr < 0.5625f && distSqr > 0.0f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = sx + dx * 0.75f / dist;
						cy = sy + dy * 0.75f / dist;
					}
					break;
				}
				case 13: {
					final float dx = cx - sx1;
					final float dy = cy - sy;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr < 0.5625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = sx1 + dx * 0.75f / dist;
						cy = sy + dy * 0.75f / dist;
					}
					break;
				}
				case 7: {
					final float dx = cx - sx;
					final float dy = cy - sy1;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr < 0.5625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = sx + dx * 0.75f / dist;
						cy = sy1 + dy * 0.75f / dist;
					}
					break;
				}
				case 11: {
					final float dx = cx - sx1;
					final float dy = cy - sy1;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr < 0.5625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = sx1 + dx * 0.75f / dist;
						cy = sy1 + dy * 0.75f / dist;
					}
					break;
				}
				case 12: {
					if (sy1 - cy > 0.25f) {
						cy = sy1 - 0.25f;
					}
					break;
				}
				case 9: {
					final float dx = cx - sx;
					if (dx > 0.25f) {
						cx = sx + 0.25f;
					}
					break;
				}
				case 3: {
					final float dy = cy - sy;
					if (dy > 0.25f) {
						cy = sy + 0.25f;
					}
					break;
				}
				case 6: {
					if (sx1 - cx > 0.25f) {
						cx = sx1 - 0.25f;
					}
					break;
				}
				case 1: {
					final float dx = cx - sx;
					final float dy = cy - sy;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr > 0.0625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = sx + dx * 0.25f / dist;
						cy = sy + dy * 0.25f / dist;
					}
					break;
				}
				case 2: {
					final float dx = cx - sx1;
					final float dy = cy - sy;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr > 0.0625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = sx1 + dx * 0.25f / dist;
						cy = sy + dy * 0.25f / dist;
					}
					break;
				}
				case 8: {
					final float dx = cx - sx;
					final float dy = cy - sy1;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr > 0.0625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = sx + dx * 0.25f / dist;
						cy = sy1 + dy * 0.25f / dist;
					}
					break;
				}
				case 4: {
					final float dx = cx - sx1;
					final float dy = cy - sy1;
					final float distSqr = dx * dx + dy * dy;
					if (distSqr > 0.0625f) {
						final float dist = MathUtils.sqrt(distSqr);
						cx = sx1 + dx * 0.25f / dist;
						cy = sy1 + dy * 0.25f / dist;
					}
					break;
				}
				default:
					break;
				}
				break;
			default:
				break;
		}
		coord[0] = cx;
		coord[1] = cy;
	}
	
	/**
	 * GROUND needs at least one set corner and WATER at least one clear corner, and all three
	 * named terrains fail on a tile whose Squad has a target. The int coordinates widen to the
	 * float overload of isBlockedAt, which truncates them back unchanged.
	 */
	public final boolean isPassable(final Terrain complexity, final int x, final int y) {
		switch (complexity) {
			case GROUND:
				return !isBlockedAt(x, y) && !isEmptySquare(x, y);
			case WATER:
				return !isBlockedAt(x, y) && !isFullSquare(x, y);
			case AMPHIBIAN:
				return !isBlockedAt(x, y);
			default:
				return true;
		}
	}
	
	/**
	 * The tile checks come first. Treating the tiles as neighbours, GROUND then needs a set corner
	 * on their shared boundary and WATER a clear one. For a side step that boundary is the two
	 * corners of the shared edge; for a diagonal step it is the single shared corner. Example:
	 * from (2, 5) to (3, 5) the edge is corners (3, 5) and (3, 6); from (2, 5) to (3, 6) it is
	 * corner (3, 6). AMPHIBIAN and other terrains pass once the tile checks do.
	 */
	@Override
	public final boolean isPassable(final Terrain complexity, final int sx, final int sy, final int tx, final int ty) {
		//The target tile must be passable.
		if (!isPassable(complexity, tx, ty)) {
			return false;
		}
		//Diagonal moves also need both adjacent tiles to be passable.
		final int dx = tx - sx;
		final int dy = ty - sy;
		if (dx != 0 && dy != 0) {
			if (!isPassable(complexity, sx + dx, sy)) {
				return false;
			}
			if (!isPassable(complexity, sx, sy + dy)) {
				return false;
			}
		}
		switch (complexity) {
			case GROUND:
				if (sy == ty) {
					if (sx == tx) {
						return true;
					} else if (sx < tx) {
						if (blocked[sy * cornerWidth + tx] || blocked[(sy + 1) * cornerWidth + tx]) {
							return true;
						}
						return false;
					} else {
						if (blocked[sy * cornerWidth + sx] || blocked[(sy + 1) * cornerWidth + sx]) {
							return true;
						}
						return false;
					}
				} else if (sx == tx) {
					if (sy < ty) {
						if (blocked[ty * cornerWidth + sx] || blocked[ty * cornerWidth + (sx + 1)]) {
							return true;
						}
						return false;
					} else {
						if (blocked[sy * cornerWidth + sx] || blocked[sy * cornerWidth + (sx + 1)]) {
							return true;
						}
						return false;
					}
				} else if (sx < tx) {
					if (sy < ty) {
						return blocked[ty * cornerWidth + tx];
					} else {
						return blocked[sy * cornerWidth + tx];
					}
				} else {
					if (sy < ty) {
						return blocked[ty * cornerWidth + sx];
					} else {
						return blocked[sy * cornerWidth + sx];
					}
				}
			case WATER:
				if (sy == ty) {
					if (sx == tx) {
						return true;
					} else if (sx < tx) {
						return (!blocked[sy * cornerWidth + tx] || !blocked[(sy + 1) * cornerWidth + tx]);
					} else {
						return (!blocked[sy * cornerWidth + sx] || !blocked[(sy + 1) * cornerWidth + sx]);
					}
				} else if (sx == tx) {
					if (sy < ty) {
						return (!blocked[ty * cornerWidth + sx] || !blocked[ty * cornerWidth + (sx + 1)]);
					} else {
						return (!blocked[sy * cornerWidth + sx] || !blocked[sy * cornerWidth + (sx + 1)]);
					}
				} else if (sx < tx) {
					if (sy < ty) {
						return !blocked[ty * cornerWidth + tx];
					} else {
						return !blocked[sy * cornerWidth + tx];
					}
				} else {
					if (sy < ty) {
						return !blocked[ty * cornerWidth + sx];
					} else {
						return !blocked[sy * cornerWidth + sx];
					}
				}
			default:
				return true;
		}
	}
	
	/**
	 * Side steps cost 10000 and diagonal steps 14142; the ratio 1.4142 keeps integer costs close
	 * to the diagonal's length ratio of about √2. A same-tile query counts as a side step.
	 */
	@Override
	public final int getMoveCost(final int sx, final int sy, final int tx, final int ty) {
		if (sx == tx || sy == ty) {
			return 10000;
		}
		return 14142;
	}
	
	/**
	 * Returns the stored array itself, or null. Changing it alters the data that every later query
	 * sees, including queries on maps that share it through copyFrom.
	 */
	public final Point2F[] getNearby(final Point2F target) {
		return nearby[(int) target.getY() * width + (int) target.getX()];
	}
	
	/**
	 * Looks up the list of the tile under unit, not under target, and returns the entry nearest
	 * target. Squared distance gives the same order as true distance without a square root. Ties
	 * keep the earlier, nearer-ring entry, and the result is null when that tile has no list.
	 */
	public final Point2F nearestNearby(final Point2F unit, final Point2F target) {
		Point2F[] array = nearby[(int) unit.getY() * width + (int) unit.getX()];
		if (array != null) {
			Point2F result = array[0];
			float dist = result.distanceSquaredTo(target);
			for (int i = 1; i < array.length; i++) {
				final float d = array[i].distanceSquaredTo(target);
				if (d < dist) {
					dist = d;
					result = array[i];
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Reachability means a valid first step from findRoute for the actor's domain, so it inherits
	 * findRoute's redirects and amphibian fallback.
	 */
	public final boolean canReachPoint(final Unit actor, final float tx, final float ty) {
		return findRoute(actor.getType().getDomain(), actor.getPosition().getX(), actor.getPosition().getY(), tx, ty).isValid();
	}
	
	public final boolean canReachUnit(final Unit actor, final Unit target) {
		return findRoute(actor.getType().getDomain(), actor.getPosition().getX(), actor.getPosition().getY(), target.getPosition().getX(), target.getPosition().getY()).isValid();
	}
	
	public final boolean canMoveBetween(final Terrain type, final float sx, final float sy, final float tx, final float ty) {
		return findRoute(type, sx, sy, tx, ty).isValid();
	}
	
	/**
	 * Both ends are first mapped to their terrain targets, so an occupied tile routes through the
	 * neighbour its unit faces. When the start's target is another tile, the result is the step
	 * toward that tile rather than the navigator's direction. Example: a start on (4, 4) whose
	 * ground target is the centre of (5, 4) returns Direction.fromOffset(1, 0), provided the
	 * navigator finds a route from there.
	 */
	public final Direction findRoute(final Terrain type, final float sx, final float sy, final float tx, final float ty) {
		final int x1 = (int) sx;
		final int y1 = (int) sy;
		final Point2F source = getTargetAt(x1, y1, type);
		final Point2F destination = getTargetAt((int) tx, (int) ty, type);
		if (source != null && destination != null) {
			final Direction dir = navigator.getDirection(type, (int) source.getX(), (int) source.getY(), (int) destination.getX(), (int) destination.getY());
			if (dir.isValid()) {
				if ((int) source.getX() == x1 && (int) source.getY() == y1) { 
					return dir;
				} else {
					return Direction.fromOffset((int) source.getX() - x1, (int) source.getY() - y1);
				}
			} else if (type == Terrain.AMPHIBIAN) {
				final Point2F closest;
				if (this.isFullSquare((int) source.getX(), (int) source.getY())) {
					closest = this.nearestNearby(source, destination);
					if (closest == null) {
						return Direction.INVALID;
					}
				} else {
					closest = this.nearestNearby(destination, destination);
					if (closest == null) {
						return Direction.INVALID;
					}
				}
				final Direction cdir = navigator.getDirection(type, (int) source.getX(), (int) source.getY(), (int) closest.getX(), (int) closest.getY());
				if (cdir.isValid()) {
					if ((int) source.getX() == x1 && (int) source.getY() == y1) {
						return cdir;
					} else {
						return Direction.fromOffset((int) source.getX() - x1, (int) source.getY() - y1);
					}
				} else {
					return Direction.INVALID;
				}
			}
		}
		return Direction.INVALID;
	}
	
	public final Direction findRouteOrNear(final Terrain type, final float sx, final float sy, final float tx, final float ty) {
		final Direction dir = this.findRoute(type, sx, sy, tx, ty);
		if (!dir.isValid()) {
			// Tries points on the straight line from the start toward the target, from dist - 0.5
			// down to 0.5 in 0.5 steps, and returns the first valid direction. Example: a target
			// 2.0 away tries distances 1.5, 1.0 and 0.5. Targets closer than 1.0, including the
			// start itself with dist 0, skip the loop and return INVALID, so the division by dist
			// never runs with 0.
			final float dx = tx - sx;
			final float dy = ty - sy;
			final float dist = MathUtils.sqrt(dx * dx + dy * dy);
			for (float d = dist - 0.5f; d >= 0.5f; d -= 0.5f) {
				final Direction fix = this.findRoute(type, sx, sy, sx + d * dx / dist, sy + d * dy / dist);
				if (fix.isValid()) {
					return fix;
				}
			}
			return Direction.INVALID;
		}
		return dir;
	}
	
}
