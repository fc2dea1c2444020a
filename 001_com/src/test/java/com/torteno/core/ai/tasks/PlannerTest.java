/*
 * Checks the AI planner's tasks on a generated two-player map, acting for the first player, whose
 * unit found by 'H' builds and hosts missions. JUnit creates a new instance for each test, so the
 * map, battle, plan and context fields are built fresh every time. A task result of null means the
 * task is still running and must be called again; SUCCESS and FAILURE end it, and reset() makes a
 * sequence start over.
 */
package com.torteno.core.ai.tasks;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskFactory;
import com.torteno.core.ai.planner.tree.TaskResult;
import com.torteno.core.battle.Player;
import com.torteno.core.command.LocalOrders;
import com.torteno.core.game.Battles;
import com.torteno.core.game.GameMode;
import com.torteno.core.game.MapGenerator;
import com.torteno.core.model.Unit;
import com.torteno.core.planning.Assignment;
import com.torteno.core.planning.Battle;
import com.torteno.core.planning.MapGrid;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionType;
import com.torteno.core.planning.PlanState;

class PlannerTest {

	private MapGenerator map = Battles.create(GameMode.SUPREMACY, 2);
	private Player player = map.getPlayers().get(0);
	private Unit fort = Battles.find(map, 'H', player);
	private Battle battle = Battle.create(new LocalOrders(map, player));
	private PlanState plan = PlanState.create(MissionType.ATTACK);
	private TaskContext context = new TaskContext(plan, battle, new LocalOrders(map, player));

	@Test
	void aPlanRunsItsStepsInTurnWhileItsConditionHolds() {
		// AttackCondition guards a sequence of CaptureCheck then ResetAction. While a mission
		// holds an assignment, the sequence fails at once. With no assignment, the first call runs
		// and the second succeeds, after which the tasks are empty and the target is cleared. A
		// CAPTURE plan fails the condition.
		TaskFactory steps = new AttackCondition(new TaskFactory(new CaptureCheck(), new ResetAction()));
		Mission mission = Mission.create();
		mission.getAssignments().add(Assignment.create(fort, Battles.type(map, 'i')));
		plan.getTasks().add(mission);
		plan.setTargetPosition(3, 3);

		// a mission still waits for its unit to be built
		assertEquals(TaskResult.FAILURE, steps.execute(context));

		mission.getAssignments().clear();
		steps.reset();
		assertNull(steps.execute(context));
		assertEquals(TaskResult.SUCCESS, steps.execute(context));
		assertTrue(plan.getTasks().isEmpty());
		assertNull(plan.getTargetPosition());

		plan.setType(MissionType.CAPTURE);
		steps.reset();
		assertEquals(TaskResult.FAILURE, steps.execute(context));
	}

	@Test
	void aRunningStepIsCalledAgain() {
		// With an empty pool the planner keeps returning null on each call, so the sequence stays
		// running and reports the given name.
		TaskFactory steps = new TaskFactory(new CommandoPlanner(), new ResetAction());

		// no aircraft in the pool yet
		assertNull(steps.execute(context));
		assertNull(steps.execute(context));
		assertEquals("ICOM", steps.getName());
	}

	@Test
	void aCommandoTakesOneAircraftToTheCellOfLeastInfluenceNearby() {
		// The fighter starts on the fort's position and gets an influence of 5 on its cell before
		// spreading; the planner must put it into a single mission whose target has less influence
		// than that cell.
		Unit fighter = Battles.spawn(map, 'f', new float[] {fort.getPosition().getX(), fort.getPosition().getY()}, player);
		battle.getPool().add(fighter);
		map.revealAround(player);
		MapGrid influence = battle.getInfluence();
		influence.setValue((int) fighter.getPosition().getX(), (int) fighter.getPosition().getY(), 5);
		influence.spread();

		assertEquals(TaskResult.SUCCESS, new CommandoPlanner().execute(context));
		assertEquals(1, plan.getTasks().size());
		assertTrue(plan.getTasks().get(0).getUnits().contains(fighter));
		assertTrue(influence.getValueAt(plan.getTargetPosition()) < influence.getValueAt(fighter.getPosition()));
	}

	@Test
	void aMissionOutOfReachByLandIsGivenATransport() {
		Unit infantry = Battles.spawn(map, 'i', Battles.land(map, fort, 1, 2), player);
		battle.getPool().add(infantry);
		Mission mission = Mission.create();
		battle.addUnitAndDependents(mission.getUnits(), infantry);
		plan.getTasks().add(mission);
		// the middle of the sea
		float[] sea = null;
		// Takes the centre of the first empty square, scanning row by row, that infantry cannot
		// reach over ground; the test relies on the map having one, since sea otherwise stays
		// null.
		for (int y = 0; y < 32 && sea == null; y++) {
			for (int x = 0; x < 32 && sea == null; x++) {
				if (map.getGrid().isEmptySquare(x, y) && !map.getGrid().canMoveBetween(com.torteno.core.model.Terrain.GROUND, infantry.getPosition().getX(), infantry.getPosition().getY(), x + 0.5F, y + 0.5F)) {
					sea = new float[] {x + 0.5F, y + 0.5F};
				}
			}
		}
		plan.setTargetPosition(sea[0], sea[1]);

		// no transport yet, so the fort builds one
		TransportAction transport = new TransportAction();
		TaskResult result = null;
		// Calls up to five times while the action runs. The first pass, with no transport
		// available, assigns one of type 'T'. After a ship joins the pool and the action is reset,
		// the second pass moves that ship out of the pool into the mission.
		for (int i = 0; i < 5 && result == null; i++) {
			result = transport.execute(context);
		}
		assertEquals(TaskResult.SUCCESS, result);
		assertTrue(mission.hasAssignmentFor(Battles.type(map, 'T')));

		Unit ship = Battles.spawn(map, 'T', sea, player);
		battle.getPool().add(ship);
		transport.reset();
		result = null;
		for (int i = 0; i < 5 && result == null; i++) {
			result = transport.execute(context);
		}
		assertEquals(TaskResult.SUCCESS, result);
		assertTrue(mission.getUnits().contains(ship));
		assertFalse(battle.getPool().contains(ship));
	}

	@Test
	void theInfluenceOfACellCountsFullyInItsBlockAndLessInTheNext() {
		// Grid of 6 by 6 in blocks of 3: one cell of value 1 counts fully, as 1, in its own block,
		// and as 0.7 in both the side block at (3, 0) and the diagonal block at (5, 5).
		MapGrid grid = MapGrid.create(6, 6, 3);
		grid.setValue(0, 0, 1);
		grid.spread();

		assertEquals(1F, grid.getCoarseValue(0, 0), 0.001F);
		assertEquals(0.7F, grid.getCoarseValue(3, 0), 0.001F);
		assertEquals(0.7F, grid.getCoarseValue(5, 5), 0.001F);
	}
}
