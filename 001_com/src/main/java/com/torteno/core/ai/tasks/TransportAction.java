/*
 * Walks the plan state's missions one step per mission, deciding for each whether it needs a
 * transport. The work is spread over calls: each call advances the mode or the step and returns
 * null until every mission has been handled, then succeeds. Mode 0 checks whether the mission's
 * dominant domain can travel from its dominant point to the plan target and, for air, whether air
 * support covers that distance. Mode 1 adds the nearest matching pool transport to the mission's
 * units, and mode 2 reserves a transport build on the nearest planned host with free aircraft
 * slots. Missions outside ground and air pass with no transport.
 */
package com.torteno.core.ai.tasks;

import com.esotericsoftware.minlog.Log;
import com.torteno.core.planning.Assignment;
import com.torteno.core.planning.Assignments;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionList;
import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskResult;
import com.torteno.core.game.army.Army;
import com.torteno.core.map.Point2F;
import com.torteno.core.model.Terrain;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

/**
 * Transportation action.
 */
public final strictfp class TransportAction extends Action {

    // current step (mission)
    private int step;
    // current mode
    private int mode;

    @Override
    public String getName() {
        return "ATRA";
    }

    @Override
    public void reset() {
        // Both counters must be cleared before working on a new mission list; a leftover step
        // would skip missions and a leftover mode would skip the checks.
        this.step = 0;
        this.mode = 0;
    }

    @Override
    public TaskResult execute(TaskContext context) {
        Army army = context.getBattle().getArmy();

        MissionList missions = context.getPlanState().getTasks();
        // With an empty mission list nothing runs here, and the final check returns SUCCESS on the
        // first call.
        if (this.step < missions.size()) {
            // get step
            Mission mission = (Mission) missions.get(this.step);
            UnitList units = mission.getUnits();
            Assignments assignments = mission.getAssignments();
            // The domain and start point come from the mission, while the destination used
            // throughout is the plan state's target position.
            Terrain domain = mission.findDominantType();
            Point2F position = mission.findDominantTarget();

            // only ground and air missions need a transport
            if ((domain != Terrain.GROUND) && (domain != Terrain.AIR)) {
                // skip... for anything but ground & air, always succeed in transport step
                this.step++;
                this.mode = 0;
            } else if (this.mode == 0) {
                // Unreachable targets skip the air-support test and go straight to looking for an
                // existing transport.
                boolean reachable = context.getBattle().canTravel(domain, position.getX(), position.getY(), context.getPlanState().getTargetPosition().getX(), context.getPlanState().getTargetPosition().getY());
                if (reachable) {
                    boolean airAvailable;

                    if (domain == Terrain.AIR) {
                        // get max air support needed
                        float airSupport = 0;
                        // The largest threat among mobile air types sets the required support, and
                        // any immobile air type raises it to Float.MAX_VALUE. Example: threats 4
                        // and 7 give 7, so a target 6 away passes and one 9 away moves on to mode
                        // 1.
                        for (int i = 0; i < units.size(); i++) {
                            Unit unit = (Unit) units.get(i);
                            UnitType unitType = unit.getType();
                            if (unitType.getDomain() == Terrain.AIR) {
                                if (!unitType.isMobile()) {
                                    // immobile aircraft need full air support coverage
                                    airSupport = Float.MAX_VALUE;
                                } else {
                                    // mobile aircraft... need threat set
                                    if (unitType.getThreat() > airSupport) {
                                        airSupport = unitType.getThreat();
                                    }
                                }
                            }
                        }
                        // Pending assignments count as well, so types still to be built raise the
                        // requirement just like units already in the mission.
                        for (int i = 0; i < assignments.size(); i++) {
                            Assignment assignment = (Assignment) assignments.get(i);
                            UnitType unitType = assignment.getTarget();
                            if (unitType.getDomain() == Terrain.AIR) {
                                if (!unitType.isMobile()) {
                                    // immobile aircraft need full air support coverage
                                    airSupport = Float.MAX_VALUE;
                                } else {
                                    // mobile aircraft... need threat set
                                    if (unitType.getThreat() > airSupport) {
                                        airSupport = unitType.getThreat();
                                    }
                                }
                            }
                        }

                        // available?
                        airAvailable = (airSupport >= position.distanceTo(context.getPlanState().getTargetPosition()));
                    } else {
                        // only check air (other domains... auto-check ready)
                        airAvailable = true;
                    }

                    // go?
                    if (airAvailable) {
                        // next step!
                        this.step++;
                        this.mode = 0;
                    } else {
                        // next mode...
                        this.mode = 1; // look for an existing transport
                    }
                } else {
                    // next mode...
                    this.mode = 1; // look for an existing transport
                }
            } else if (this.mode == 1) {
                // find the nearest existing transport
                UnitList list = context.getBattle().getPool();
                Point2F target = context.getPlanState().getTargetPosition();
                Unit transport = null;
                // Starts at Integer.MAX_VALUE as a float and is compared with squared distances to
                // the plan target, not to the mission's own point.
                float nearestDistance = Integer.MAX_VALUE;
                for (int i = 0; i < list.size(); i++) {
                    Unit unit = (Unit) list.get(i);
                    UnitType unitType = unit.getType();
                    // Ground missions accept the doctrine's primary or tertiary transport; air
                    // missions accept only its air transport; any other pool unit is ignored.
                    if ((domain == Terrain.GROUND) && ((unitType == army.getDoctrine().getPrimaryTransport())||(unitType == army.getDoctrine().getTertiaryTransport()))) {

                        // is this transport close?
                        float distance = target.distanceSquaredTo(unit.getPosition());
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            transport = unit;
                        }

                    } else if ((domain == Terrain.AIR) && (unitType == army.getDoctrine().getAirTransport())) {

                        // is this transport close?
                        float distance = target.distanceSquaredTo(unit.getPosition());
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            transport = unit;
                        }

                    }
                }

                // transport found?
                if (transport != null) {
                    // add transport to mission...
                    context.getBattle().addUnitAndDependents(units, transport);

                    // next step!
                    this.step++;
                    // Every step change resets mode to 0, so the next mission starts again from
                    // the reachability check.
                    this.mode = 0;
                } else {
                    // next mode...
                    this.mode = 2; // create a new transport
                }
            } else {
                // find the nearest carrier that can produce a transport
                UnitList list = context.getBattle().getPlannedUnits();
                Point2F target = context.getPlanState().getTargetPosition();
                Unit transport = null;
                UnitType transportType = null;
                float nearestDistance = Integer.MAX_VALUE;
                for (int i = 0; i < list.size(); i++) {
                    Unit unit = (Unit) list.get(i);
                    UnitType unitType = unit.getType();

                    // does this transport have aircraft? and are not full yet?
                    if (unitType.hasAircraft() && (unit.getNeighbors().size() < unitType.getAircraftCount())) {
                        // is this transport close?
                        float distance = target.distanceSquaredTo(unit.getPosition());
                        // Only hosts nearer than the best so far are tested, and a host is kept
                        // only if canAssign allows its candidate, so an unassignable nearer host
                        // does not block a farther one.
                        if (distance < nearestDistance) {
                            UnitType candidate;
                            if (domain == Terrain.GROUND) {
                                // for ground, transport the indicated type...
                                if (unit.getType() == army.getDoctrine().getSecondaryTransport()) {
                                    candidate = army.getDoctrine().getTertiaryTransport();
                                } else {
                                    candidate = army.getDoctrine().getPrimaryTransport();
                                }
                            } else if (domain == Terrain.AIR) {
                                candidate = army.getDoctrine().getAirTransport();
                            } else {
                                // oops... not implemented
                                Log.debug("Transport for type not implemented: " + domain);
                                return TaskResult.FAILURE;
                            }

                            // can this unit really be transported? (has enough cargo)
                            if (context.canAssign(unit, candidate)) {
                                nearestDistance = distance;
                                transport = unit;
                                transportType = candidate;
                            }
                        }
                    }
                }

                // transport found?
                if (transport != null) {
                    // assign transport to mission...
                    context.assign(transport, transportType);
                    mission.getAssignments().add(Assignment.create(transport, transportType));
                } else {
                    // first mission & failed? we got to fail then...
                    if (this.step == 0) {
                        return TaskResult.FAILURE;
                    }
                }

                // next step!
                this.step++;
                // For any mission after the first, this is reached even when no transport was
                // found, so those missions go on without one.
                this.mode = 0;
            }
        }

        // Checked again after this call's work, so the call that finishes the last mission already
        // returns SUCCESS instead of needing one more call.
        if (this.step < missions.size()) {
            // we need to continue... no decision yet...
            return null;
        } else {
            return TaskResult.SUCCESS;
        }
    }
}
