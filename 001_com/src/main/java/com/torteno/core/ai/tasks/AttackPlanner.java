/*
 * Planner action that picks one enemy to attack and then assigns an existing unit to it or orders
 * a new one. The first execute call after reset ranks the available enemies that sit on a sector
 * outside any entity into targets, highest priority first, and returns null so it is called again.
 * Each later call pops targets from the front, skipping any that already hold their share of
 * attack missions. It then picks the best-scoring pool unit or, failing that, reserves a new unit
 * type on a planned unit with free aircraft slots. On success it sets the plan state's target unit
 * and appends one mission; null means call again.
 */
package com.torteno.core.ai.tasks;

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
import com.torteno.core.model.UnitTypeList;

import java.util.ArrayList;
import java.util.List;

public final strictfp class AttackPlanner extends Action {

    // temporary list of targets
    private UnitList targets = new UnitList();
    /**
     * Parallel to targets: entry i holds the priority of targets entry i, and both lists stay
     * sorted from highest to lowest priority.
     */
    private List priorities = new ArrayList();
    // phase
    private int phase;

    @Override
    public String getName() {
        return "IATT";
    }

    @Override
    public void reset() {
        // Only the phase is cleared here; targets and priorities are rebuilt by the next phase-0
        // call.
        this.phase = 0;
    }

    @Override
    public TaskResult execute(TaskContext context) {
        if (this.phase == 0) {
            // first phase: find attack targets

            this.targets.clear();
            this.priorities.clear();
            Unit active = null;
            Generator generator = context.getBattle().getGenerator();
            // Only a Mission generator names an active target; with any other generator active
            // stays null, so no enemy gets the top tier.
            if (generator instanceof com.torteno.core.game.generator.Mission) {
                active = ((com.torteno.core.game.generator.Mission) generator).getTarget();
            }
            UnitList enemies = context.getBattle().getAvailableUnits();
            UnitList friendlies = context.getBattle().getPlannedUnits();
            for (int i = 0; i < enemies.size(); i++) {
                Unit unit = (Unit) enemies.get(i);

                // on a sector & not in fort or shipyard?
                if ((unit.getSector() != null) && (unit.getPosition().getEntity() == null)) {

                    // set priority
                    int priority;
                    // Fixed tiers put the active target first, then units with aircraft in their
                    // fleet, then escorts, all far above cost-based scores unless distance
                    // penalties close the gaps.
                    if (unit == active) {
                        // target active 1st ALWAYS!
                        priority = 5200000;
                    } else if (unit.hasAircraftInFleet()) {
                        // ship carriers next...
                        priority = 5100000;
                    } else if (unit.getType().isEscort()) {
                        // ship escorts next...
                        priority = 5050000;
                    } else {
                        // base on military tonnage
                        UnitType unitType = unit.getType();
                        boolean destroyed = unitType.isDestroyed();
                        // Example: a live type costing 250 scores 25000, plus 20000 if it has
                        // aircraft, minus 5000000 if mobile; a destroyed type gets a flat 51000
                        // and no aircraft bonus.
                        priority = (destroyed ? 51000 : 100 * (int) unitType.getCost());

                        // add bonus for airborne vs. non-airborne units
                        priority += (!destroyed && unitType.hasAircraft() ? 20000 : 0);

                        // mobile units get a large penalty
                        priority -= (unitType.isMobile() ? 5000000 : 0);
                    }

                    // adjust by closest distance from friendlies
                    EntityPoint pos = unit.getPosition();
                    // With no friendlies the distance stays Integer.MAX_VALUE, and the priority is
                    // reduced by that whole amount.
                    int distance = Integer.MAX_VALUE;
                    for (int j = 0; j < friendlies.size(); j++) {
                        Unit friend = (Unit) friendlies.get(j);
                        // The penalty is the squared distance cast to int, so a friend 100 away
                        // costs 10000 points and one 10 away only 100.
                        int newDistance = (int) pos.distanceSquaredTo(friend.getPosition());
                        if (newDistance < distance) {
                            distance = newDistance;
                        }
                    }
                    priority -= distance;

                    // add target in order sorted by priority...
                    int index = 0;
                    // The new entry goes before the first existing priority that is not greater,
                    // so a later target with an equal priority lands ahead of earlier ones.
                    while ((index < this.targets.size()) && (((Integer) this.priorities.get(index)).intValue() > priority)) {
                        index++;
                    }
                    this.targets.add(index, unit);
                    this.priorities.add(index, Integer.valueOf(priority));
                }
            }

            // go next phase...
            this.phase = 1;
            // Ranking takes a whole call; returning null leaves the decision to the next call,
            // which runs phase 1.
            return null;

        } else {
            // second phase: find attack target & attacker

            // pick the next target that has not enough attacks yet
            MissionCounter counter = context.getBattle().getMissions();
            // Ceiling of existing attack missions over the remaining targets. Example: 5 missions
            // over 2 targets gives (5 - 1) / 2 + 1 = 3, and 0 missions gives 0 + 1 = 1 because
            // Java division truncates -1 / 2 to 0.
            int maxAttacks = (this.targets.size() == 0 ? 0 : (counter.countMissions(MissionType.ATTACK) - 1) / this.targets.size() + 1);
            Unit enemy = null;
            // Targets are removed as they are examined and are not put back, even when no attacker
            // is found below. Each phase-1 call therefore moves on to the next target, and the
            // action fails once the list runs out.
            do {
                if (this.targets.size() > 0) {
                    enemy = (Unit) this.targets.remove(0);
                } else {
                    return TaskResult.FAILURE; // no targets left?
                }
            } while (counter.countWithUnit(MissionType.ATTACK, enemy) >= maxAttacks);
            EntityPoint enemyPos = enemy.getPosition();
            UnitType enemyType = enemy.getType();

            // find best scoring friendly
            UnitList units = context.getBattle().getPool();
            Unit unit = null;
            int unitScore = Integer.MIN_VALUE;
            for (int i = 0; i < units.size(); i++) {
                Unit newUnit = (Unit) units.get(i);
                UnitType unitType = newUnit.getType();

                // Types scoring below 50 against the enemy type are skipped. Example:
                // compatibility 80 at distance 3 scores 80 - 10 * 3 = 50 and beats compatibility
                // 90 at distance 5, which scores 40.
                int compatibility = unitType.getDistanceTo(enemyType);
                if (compatibility >= 50) {
                    int score = 1 * compatibility - 10 * (int) enemyPos.distanceTo(newUnit.getPosition());
                    if (score > unitScore) {
                        unitScore = score;
                        unit = newUnit;
                    }
                }
            }

            // unit assigned?
            if (unit != null) {
                // add attack order
                context.getPlanState().setTargetUnit(enemy);
                // The target is stored on the plan state, not on the mission; the mission only
                // receives the chosen pool unit plus its dependents through the battle.
                Mission mission = Mission.create();
                context.getPlanState().getTasks().add(mission);
                context.getBattle().addUnitAndDependents(mission.getUnits(), unit);

                // go!
                return TaskResult.SUCCESS;

            } else {
                // try units that can still be placed on a carrier

                // A new unit qualifies if it costs under 1000 or under a third of the player's
                // money.
                long maxCost = context.getBattle().getSide().getIncome() / 3;
                // The fallback searches planned units whose type has aircraft and which still have
                // fewer neighbors than the type's aircraft count. Each candidate type listed by
                // the host's type is then scored.
                units = context.getBattle().getPlannedUnits();
                Unit transport = null;
                UnitType transportType = null;
                unitScore = Integer.MIN_VALUE;
                for (int i = 0; i < units.size(); i++) {
                    Unit newTransport = (Unit) units.get(i);
                    UnitType transportType2 = newTransport.getType();

                    // does this unit have aircraft? && is wing available for new aircraft?
                    if (transportType2.hasAircraft() && (newTransport.getNeighbors().size() < transportType2.getAircraftCount())) {

                        // Computed once per host and shared by all of its candidate types, so the
                        // host's position decides the distance term.
                        int transportDistance = (int) enemyPos.distanceTo(newTransport.getPosition());

                        UnitTypeList candidates = transportType2.getTargets();
                        for (int j = 0; j < candidates.size(); j++) {
                            UnitType newUnitType2 = (UnitType) candidates.get(j);

                            // Example: with income 2400 the limit is 800, so a type costing 900
                            // still qualifies through the under-1000 test while one costing 1500
                            // does not.
                            boolean cheapUnits = ((newUnitType2.getCost() < 1000) || (newUnitType2.getCost() < maxCost));

                            // for limits, only get units available
                            if (cheapUnits && context.canAssign(newTransport, newUnitType2)) {
                                int compatibility = newUnitType2.getDistanceTo(enemyType);
                                if (compatibility >= 50) {
                                    int score = 1 * compatibility - 10 * transportDistance;
                                    if (score > unitScore) {
                                        unitScore = score;
                                        transport = newTransport;
                                        transportType = newUnitType2;
                                    }
                                }
                            }
                        }
                    }
                }

                // unit assigned?
                if (transport != null) {
                    // assign & add order!
                    context.assign(transport, transportType);
                    context.getPlanState().setTargetUnit(enemy);
                    Mission mission = Mission.create();
                    context.getPlanState().getTasks().add(mission);
                    mission.getAssignments().add(Assignment.create(transport, transportType));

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
