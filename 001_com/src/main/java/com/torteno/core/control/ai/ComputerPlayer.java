package com.torteno.core.control.ai;

import com.torteno.core.ai.behavior.Context;
import com.torteno.core.ai.behavior.Selector;
import com.torteno.core.ai.behavior.action.RetreatFromThreat;
import com.torteno.core.ai.behavior.action.AttackClosestEnemy;
import com.torteno.core.ai.behavior.action.ThreatenedCheck;
import com.torteno.core.ai.behavior.action.EnemyNearbyCheck;
import com.torteno.core.ai.behavior.action.BoardNearestHost;
import com.torteno.core.ai.behavior.action.HasTargetCheck;
import com.torteno.core.ai.behavior.action.HealthCheck;
import com.torteno.core.ai.behavior.action.HostBehavior;
import com.torteno.core.ai.behavior.action.LoadIntoHostCheck;
import com.torteno.core.ai.behavior.action.MoveToPositionCheck;
import com.torteno.core.ai.behavior.action.ResolveMove;
import com.torteno.core.ai.behavior.action.TrackTarget;
import com.torteno.core.ai.behavior.action.UnitAction;
import com.torteno.core.ai.behavior.action.UnloadFromHostCheck;
import com.torteno.core.ai.planner.tree.Action;
import com.torteno.core.ai.planner.tree.TaskContext;
import com.torteno.core.ai.planner.tree.TaskFactory;
import com.torteno.core.ai.planner.tree.TaskList;
import com.torteno.core.ai.tasks.AttackCondition;
import com.torteno.core.ai.tasks.AttackPlanner;
import com.torteno.core.ai.tasks.CaptureCheck;
import com.torteno.core.ai.tasks.CaptureCondition;
import com.torteno.core.ai.tasks.CapturePlanner;
import com.torteno.core.ai.tasks.CommandoCondition;
import com.torteno.core.ai.tasks.CommandoPlanner;
import com.torteno.core.ai.tasks.EngageTarget;
import com.torteno.core.ai.tasks.ExploreCondition;
import com.torteno.core.ai.tasks.ExploreUnknownArea;
import com.torteno.core.ai.tasks.LoadUnitsIntoHost;
import com.torteno.core.ai.tasks.MoveToTargetArea;
import com.torteno.core.ai.tasks.ResetAction;
import com.torteno.core.ai.tasks.TransportAction;
import com.torteno.core.battle.Player;
import com.torteno.core.command.OrderRules;
import com.torteno.core.model.Unit;
import com.torteno.core.model.UnitList;
import com.torteno.core.planning.Battle;
import com.torteno.core.planning.MapGrid;
import com.torteno.core.planning.Mission;
import com.torteno.core.planning.MissionList;
import com.torteno.core.planning.MissionType;
import com.torteno.core.planning.PlanState;

import java.util.ArrayList;

/**
 * A computer player. It plays through the player's orders: each advance refreshes its view of
 * the battle, runs one step of each plan, and lets each own unit act on its plan and its
 * surroundings.
 * <p>
 * It keeps one plan of each kind that has a planner (attack, capture, commando, explore). A plan
 * finds its target and units, has them carried, checks that no unit is still to be built, moves
 * them to the target area, loads them into their hosts and engages; once it ends, either way, it
 * is wiped and starts over.
 */
public final strictfp class ComputerPlayer {

	private OrderRules orders;
	private Battle battle;

	/**
	 * factories and contexts are parallel lists: index i of one belongs to index i of the other,
	 * and addPlan keeps them in step.
	 */
	private TaskList factories = new TaskList();
	private ArrayList<TaskContext> contexts = new ArrayList<TaskContext>();
	private Action wipe = new ResetAction();

	private Context context;
	private Selector root = new Selector();
	private UnitList units = new UnitList();

	public ComputerPlayer(OrderRules orders) {
		this.orders = orders;
		this.battle = Battle.create(orders);
		this.context = new Context(this.battle, orders);

		// One plan per kind; each runs its own planner first, then the same transport, capture
		// check, move, load and engage steps.
		this.addPlan(MissionType.ATTACK, new AttackCondition(this.steps(new AttackPlanner())));
		this.addPlan(MissionType.CAPTURE, new CaptureCondition(this.steps(new CapturePlanner())));
		this.addPlan(MissionType.COMMANDO, new CommandoCondition(this.steps(new CommandoPlanner())));
		this.addPlan(MissionType.EXPLORE, new ExploreCondition(this.steps(new ExploreUnknownArea())));

		// Damaged units seek a host, threatened ones back away, the others attack what they beat
		// and otherwise carry out their mission's step.
		this.root.addChild(new HealthCheck(new BoardNearestHost()));
		this.root.addChild(new ThreatenedCheck(new RetreatFromThreat()));
		this.root.addChild(new EnemyNearbyCheck(new AttackClosestEnemy()));
		// The mission steps form their own selector, reached only through HasTargetCheck.
		final Selector step = new Selector();
		step.addChild(new MoveToPositionCheck(new ResolveMove()));
		step.addChild(new LoadIntoHostCheck(new TrackTarget()));
		step.addChild(new UnloadFromHostCheck(new HostBehavior()));
		this.root.addChild(new HasTargetCheck(step));
		this.root.addChild(new UnitAction());
	}

	private TaskFactory steps(Action initiator) {
		// Every call builds new step objects, so no two plans share a step.
		return new TaskFactory(initiator, new TransportAction(), new CaptureCheck(), new MoveToTargetArea(), new LoadUnitsIntoHost(), new EngageTarget());
	}

	private void addPlan(MissionType type, TaskFactory factory) {
		final PlanState plan = PlanState.create(type);
		// Registering the plan with the battle is what lets refresh prune its missions.
		this.battle.getMissions().add(plan);
		this.factories.add(factory);
		this.contexts.add(new TaskContext(plan, this.battle, this.orders));
	}

	public Player getOwner() {
		return this.orders.getEntity();
	}

	public TaskList getFactories() {
		return this.factories;
	}

	public ArrayList<TaskContext> getContexts() {
		return this.contexts;
	}

	public void advance() {
		// Refresh comes first so plans and units act on this advance's pool and influence.
		this.refresh();

		for (int i = 0; i < this.factories.size(); i++) {
			final TaskContext plan = this.contexts.get(i);
			// A non-null result ends the plan, won or failed; it is wiped and its factory reset so
			// it starts over next advance.
			if (this.factories.get(i).execute(plan) != null) {
				this.wipe.execute(plan);
				this.factories.get(i).reset();
			}
		}

		// The battle's lists are reused by the tree, so the units are copied first.
		this.units.clear();
		this.units.addAll(this.battle.getPlannedUnits());
		for (int i = 0; i < this.units.size(); i++) {
			this.context.setUnit(this.units.get(i));
			this.root.execute(this.context);
		}
	}

	/**
	 * Drops lost units from the missions, puts the living own units no mission holds into the
	 * pool, and counts own units up and enemy units down in the influence grid.
	 */
	private void refresh() {
		for (int i = 0; i < this.battle.getMissions().size(); i++) {
			final MissionList missions = this.battle.getMissions().get(i).getTasks();
			// Walks backward so removing mission j does not skip the one after it.
			for (int j = missions.size() - 1; j >= 0; j--) {
				final Mission mission = missions.get(j);
				// A unit leaves its mission when dead or once its sector is no longer the battle's
				// side.
				mission.getUnits().removeIf(unit -> unit.isDead() || unit.getSector() != this.battle.getSide());
				// A mission keeps its place while it still has units or assignments.
				if (!mission.hasUnits() && !mission.hasAssignments()) {
					missions.remove(j);
				}
			}
		}

		final UnitList pool = this.battle.getPool();
		// The pool is rebuilt from scratch on every advance.
		pool.clear();
		final UnitList own = this.battle.getIdleUnits();
		for (int i = 0; i < own.size(); i++) {
			if (!own.get(i).isDead() && !this.battle.isAssigned(own.get(i))) {
				pool.add(own.get(i));
			}
		}

		final MapGrid influence = this.battle.getInfluence();
		for (int y = 0; y < this.battle.getHeight(); y++) {
			for (int x = 0; x < this.battle.getWidth(); x++) {
				// Every cell is zeroed first, so influence never builds up across advances.
				influence.setValue(x, y, 0);
			}
		}
		// Planned units add 1 and available units subtract 1 on their cell before spreading; two
		// of one and one of the other on a cell give 1.
		this.count(influence, this.battle.getPlannedUnits(), 1);
		this.count(influence, this.battle.getAvailableUnits(), -1);
		influence.spread();
	}

	private void count(MapGrid influence, UnitList units, float weight) {
		for (int i = 0; i < units.size(); i++) {
			final Unit unit = units.get(i);
			// The position is truncated to a whole cell: 3.7, 5.2 lands on cell 3, 5.
			final int x = (int) unit.getPosition().getX();
			final int y = (int) unit.getPosition().getY();
			influence.setValue(x, y, influence.getValue(x, y) + weight);
		}
	}

}
