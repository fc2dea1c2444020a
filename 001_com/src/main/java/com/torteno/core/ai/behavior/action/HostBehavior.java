/*
 * Steers an AI unit that stands on a host entity belonging to its mission. A garrison host sends
 * the unit to a passable cell chosen from a ring of offsets around the host. Either mobile host
 * type sends it toward the mission's target position instead. execute reads the army, mission and
 * unit from the Context and issues its only effect through context.canMoveTo; reset has no state
 * to clear.
 */
package com.torteno.core.ai.behavior.action;

import com.esotericsoftware.minlog.Log;
import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Idle;
import com.torteno.core.ai.behavior.Status;
import com.torteno.core.planning.Battle;
import com.torteno.core.planning.Mission;
import com.torteno.core.game.army.Army;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitType;

public final class HostBehavior extends Idle {
    /**
     * Cell offsets from the host. Entry 0 is the host's own cell (a zero-filled pair). Entries 1
     * to 8 are the eight adjacent cells, orthogonal ones first, and entries 9 to 24 walk the ring
     * two cells out. This order decides which cell the search picks.
     */
    private static final int[][] RING_OFFSETS = new int[][] {
        new int[2], new int[] { 1, 0 }, new int[] { -1, 0 }, new int[] { 0, 1 }, new int[] { 0, -1 },
        new int[] { -1, 1 }, new int[] { -1, -1 }, new int[] { 1, 1 }, new int[] { 1, -1 },
        new int[] { -2, 2 }, new int[] { -1, 2 }, new int[] { 0, 2 }, new int[] { 1, 2 }, new int[] { 2, 2 },
        new int[] { 2, 1 }, new int[] { 2, 0 }, new int[] { 2, -1 }, new int[] { 2, -2 }, new int[] { 1, -2 },
        new int[] { 0, -2 }, new int[] { -1, -2 }, new int[] { -2, -2 }, new int[] { -2, -1 }, new int[] { -2, 0 },
        new int[] { -2, 1 } 
    };

    @Override
    public strictfp void reset() {
    }

    /**
     * Runs one decision step; its result is null on every path, so the move request is all it
     * produces.
     */
    @Override
    public strictfp Status execute(Context context) {
        Army army = context.getMap().getArmy();
        Mission target = context.getTarget();
        Unit unit = context.getUnit();

        // find host troops:
        Unit host = unit.getPosition().getEntity();
        // Acts only when the unit stands on an entity that is one of the mission's units and has
        // no destination yet; otherwise nothing is ordered.
        if (host != null && target.getUnits().contains(host) && unit.getDestination() == null) {
            // we already know it's one of the hosts:
            UnitType troopType = host.getType();
            
            // move troops:
            if (troopType == army.getHostTypes().getGarrisonType()) {
                Battle map = context.getMap();
                EntityPoint hostPosition = host.getPosition();
                // One less than the host's neighbor count; a host with no neighbors gives -1, so
                // the first passable cell is taken.
                final int LAST_LAP = host.getNeighbors().size() - 1;

                // Cell coordinates come from truncating the host's position, and the move target
                // adds 0.5f to aim at the chosen cell's center. If no ring cell passes the test,
                // offset stays 0, which is the host's own cell.
                int x = (int) hostPosition.getX();
                int y = (int) hostPosition.getY();
                
                // take the passable cell around the host whose rank matches the host's neighbor count,
                // or the last passable one if there are fewer
                int offset = 0;
                int lap = 0;
                // Starts at 1 to skip the host's own cell. Example: with 3 neighbors LAST_LAP is
                // 2; if cells 1, 3, 4 and 6 are passable, offset becomes 1, then 3, then 4, where
                // lap has reached 2 and the loop stops.
                for (int nr = 1; nr < RING_OFFSETS.length; nr++) {
                    int offsetX = x + RING_OFFSETS[nr][0];
                    int offsetY = y + RING_OFFSETS[nr][1];
                    // A cell counts only if it is on the map and ground travel from the host's
                    // cell into it is allowed.
                    if (map.isInside(offsetX, offsetY) && map.canTravel(Terrain.GROUND, x, y, offsetX, offsetY)) {
                        offset = nr;
                        if (lap >= LAST_LAP) {
                            break;
                        }
                        lap++;
                    }
                }

                // move next to host:
                context.canMoveTo(x + RING_OFFSETS[offset][0] + 0.5f, y + RING_OFFSETS[offset][1] + 0.5f);
            } else if (troopType == army.getHostTypes().getMobileType()) {
                // move army towards our target:
                context.canMoveTo(target.getTargetPosition().getX(), target.getTargetPosition().getY());
            } else if (troopType == army.getHostTypes().getSecondaryMobileType()) {
                // move army towards our target:
                context.canMoveTo(target.getTargetPosition().getX(), target.getTargetPosition().getY());
            } else {
                // Reached for a host whose type matches none of the army's three host types; it is
                // only logged.
                Log.warn("Unknown host encountered: " + host);
            }
        }

        return null;
    }
}
