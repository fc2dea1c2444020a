/*
 * The first call after reset ranks every defender of the battle, with no sector or entity filter.
 * The score is a fixed bonus minus the distance to the nearest planned friendly, and targets and
 * priorities are kept in descending order before the call returns null. Later calls pop targets
 * until one is below its share of capture missions, then fill it from the pool or by reserving a
 * lead-unit build. Both paths set the plan state's target unit and append one mission; null means
 * call again.
 */
package com.torteno.core.ai.tasks;

import com.elvovex.lib.math.MathUtils;
import com.torteno.core.planning.Assignment;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionCounter;
import com.torteno.core.planning.MissionType;
import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskResult;
import com.torteno.core.map.EntityPoint;
import com.torteno.core.game.generator.Generator;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.model.UnitType;

import java.util.ArrayList;
import java.util.List;

/**
 * Has the same two-phase structure as AttackPlanner. Capture targets are the neutral and the
 * visible enemy sites; each is taken by the nearest submarine of the pool, or else by a lead unit
 * ordered from a stationary carrier.
 */
public final strictfp class CapturePlanner extends Action {

    // temporary list of targets
    private UnitList targets = new UnitList();
    /**
     * Parallel to targets: entry i is the priority of targets entry i, and both stay sorted from
     * highest to lowest.
     */
    private List priorities = new ArrayList();
    // phase
    private int phase;

    @Override
    public String getName() {
        return "ICAP";
    }

    @Override
    public void reset() {
        // Only the phase is cleared; the target lists are rebuilt by the next phase-0 call.
        this.phase = 0;
    }

    @Override
    public TaskResult execute(TaskContext context) {
        if (this.phase == 0) {
            // first phase: find capture targets

            this.targets.clear();
            this.priorities.clear();
            Unit active = null;
            Generator generator = context.getBattle().getGenerator();
            if (generator instanceof com.torteno.core.game.generator.Mission) {
                active = ((com.torteno.core.game.generator.Mission) generator).getTarget();
            }
            // The fort type is the parent type of the doctrine's lead unit, and the shipyard type
            // is the doctrine's support unit; both get the same bonus.
            UnitType fortType = context.getBattle().getArmy().getDoctrine().getLeadUnit().getParent();
            UnitType shipyardType = context.getBattle().getArmy().getDoctrine().getSupportUnit();
            UnitList enemies = context.getBattle().getDefenders();
            UnitList friendlies = context.getBattle().getPlannedUnits();
            for (int i = 0; i < enemies.size(); i++) {
                Unit unit = (Unit) enemies.get(i);

                // set priority
                int priority;
                // Example: a fort 10 from the nearest friendly scores 3 - 10 = -7, while the
                // active target 12 away scores 9 - 12 = -3 and is examined first.
                if (unit == active) {
                    // target active 1st ALWAYS!
                    priority = 9;
                } else if (unit.getType() == fortType) {
                    // capture fort
                    priority = 3;
                } else if (unit.getType() == shipyardType) {
                    // capture shipyard
                    priority = 3;
                } else {
                    priority = 0;
                }

                // adjust by closest distance (always less)
                EntityPoint pos = unit.getPosition();
                // The search keeps squared distances; with no friendlies this stays
                // Integer.MAX_VALUE before the square root below.
                int distance = Integer.MAX_VALUE;
                for (int j = 0; j < friendlies.size(); j++) {
                    Unit friend = (Unit) friendlies.get(j);
                    int newDistance = (int) pos.distanceSquaredTo(friend.getPosition());
                    if (newDistance < distance) {
                        distance = newDistance;
                    }
                }
                // Taking the square root puts the penalty in plain map units, on the same scale as
                // the small bonuses of 3 and 9.
                priority -= (int) MathUtils.sqrt(distance);

                // add target in order sorted by priority...
                int index = 0;
                // Inserts before the first entry that is not greater, so a later target with an
                // equal priority goes ahead of earlier ones.
                while ((index < this.targets.size()) && (((Integer) this.priorities.get(index)).intValue() > priority)) {
                    index++;
                }
                this.targets.add(index, unit);
                this.priorities.add(index, Integer.valueOf(priority));
            }

            // go next phase...
            this.phase = 1;
            // Ranking uses up this call; the next call runs phase 1.
            return null;

        } else {
            // second phase: find capture target & attacker

            // pick the next target that has not enough captures yet
            MissionCounter counter = context.getBattle().getMissions();
            // Ceiling share of capture missions per remaining target. Example: 7 missions over 3
            // targets gives 6 / 3 + 1 = 3, and 0 missions gives 1.
            int maxCaptures = (this.targets.size() == 0 ? 0 : (counter.countMissions(MissionType.CAPTURE) - 1) / this.targets.size() + 1);
            Unit enemy = null;
            // Popped targets are not restored when no unit is found, so each repeated call tries
            // the next target until the list empties and the action fails.
            do {
                if (this.targets.size() > 0) {
                    enemy = (Unit) this.targets.remove(0);
                } else {
                    return TaskResult.FAILURE; // no targets left?
                }
            } while (counter.countWithUnit(MissionType.CAPTURE, enemy) >= maxCaptures);
            EntityPoint enemyPos = enemy.getPosition();

            // find nearest friendly submarine
            UnitList units = context.getBattle().getPool();
            Unit unit = null;
            int unitDistance = Integer.MAX_VALUE;
            for (int i = 0; i < units.size(); i++) {
                Unit newUnit = (Unit) units.get(i);
                UnitType unitType = newUnit.getType();
                // Only submarines qualify here, and the nearest by squared distance wins; unit
                // type compatibility is not scored.
                if (unitType.isSubmarine()) {
                    int newDistance = (int) enemyPos.distanceSquaredTo(newUnit.getPosition());
                    if (newDistance < unitDistance) {
                        unitDistance = newDistance;
                        unit = newUnit;
                    }
                }
            }

            // unit assigned?
            if (unit != null) {
                // add attack order
                context.getPlanState().setTargetUnit(enemy);
                Mission mission = Mission.create();
                context.getPlanState().getTasks().add(mission);
                // The mission holds the submarine plus its dependents, while the target lives on
                // the plan state.
                context.getBattle().addUnitAndDependents(mission.getUnits(), unit);

                // go!
                return TaskResult.SUCCESS;

            } else {
                // try capturing units... ground units

                UnitType leadType = context.getBattle().getArmy().getDoctrine().getLeadUnit(); // transportation for capture
                units = context.getBattle().getPlannedUnits();
                Unit transport = null;
                unitDistance = Integer.MAX_VALUE;
                for (int i = 0; i < units.size(); i++) {
                    Unit newUnit = (Unit) units.get(i);
                    // A host qualifies when it is of stationary type, has fewer neighbors than its
                    // type's aircraft count, and can be assigned the lead type; the nearest by
                    // squared distance wins.
                    if (newUnit.isStationaryType() && (newUnit.getNeighbors().size() < newUnit.getType().getAircraftCount()) && context.canAssign(newUnit, leadType)) {
                        int newDistance = (int) enemyPos.distanceSquaredTo(newUnit.getPosition());
                        if (newDistance < unitDistance) {
                            unitDistance = newDistance;
                            transport = newUnit;
                        }
                    }
                }

                // unit assigned?
                if (transport != null) {
                    // assign & add order!
                    context.assign(transport, leadType);
                    context.getPlanState().setTargetUnit(enemy);
                    Mission mission = Mission.create();
                    context.getPlanState().getTasks().add(mission);
                    mission.getAssignments().add(Assignment.create(transport, leadType));

                    // go!
                    return TaskResult.SUCCESS;

                } else {
                    // no action yet... need to continue
                    return null;
                }
            }
        }
    }
}
