/*
 * Holds one participant's battle state: faction, nation, money, score, divisions, rules, grid and
 * statistics. create is the usual entry point; it fills every field, so getters can be used
 * straight away. Nations decide who is an opponent.
 */
package com.torteno.core.battle;

import com.torteno.core.model.UnitTypeList;

public final strictfp class Player
{
	private int index;
	private DivisionList divisions;
	private boolean active;
	private boolean ready;
	private boolean locked;
	private PlayerType type;
	private Faction faction;
	private Nation nation;
	private int score;
	private long funds;
	private long income;
	private long upkeep;
	private UnitTypeList ruleset;
	private CollisionGrid grid;
	private Ratings stats;
	
	/**
	 * Starts with no player type, zero funds and score, active set, a fresh eight-division list
	 * and empty ratings; setType is needed later to pick human or AI.
	 */
	public static Player create(
		int index,
		Faction faction,
		Nation nation,
		long income,
		long upkeep,
		boolean ready,
		boolean locked,
		UnitTypeList ruleset,
		CollisionGrid grid)
	{
		Player player = new Player();
		
		player.setIndex(index);
		player.setType(null);
		player.setFunds(0);
		player.setActive(true);
		player.setFaction(faction);
		player.setNation(nation);
		player.setIncome(income);
		player.setUpkeep(upkeep);
		player.setRuleset(ruleset);
		// The grid is stored as given, so every holder of the same instance sees its updates.
		player.setGrid(grid);
		player.setDivisions(new DivisionList());
		player.setReady(ready);
		player.setLocked(locked);
		player.setScore(0);
		player.setStats(new Ratings());
		
		return player;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public final PlayerType getType()
	{
		return type;
	}
	
	public final void setType(PlayerType type)
	{
		this.type = type;
	}
	
	public final long getFunds()
	{
		return funds;
	}
	
	public final void setFunds(long money)
	{
		this.funds = money;
	}
	
	public final boolean isActive()
	{
		return active;
	}
	
	public final void setActive(boolean active)
	{
		this.active = active;
	}
	
	public final Faction getFaction()
	{
		return faction;
	}
	
	public final void setFaction(Faction faction)
	{
		this.faction = faction;
	}

	public final Nation getNation()
	{
		return nation;
	}
	
	public final void setNation(Nation nation)
	{
		this.nation = nation;
	}

	public final boolean isOpponent(Player other)
	{
		// Players are opponents when they are different, other is not null, and either this player
		// has no nation or the nations differ. Two players without nations count as opponents; two
		// with the same nation do not.
		return this != other && other != null && (nation == null || nation != other.getNation());
	}
	
	public final long getIncome()
	{
		return income;
	}
	
	public final void setIncome(long creditsPerTurn)
	{
		this.income = creditsPerTurn;
	}

	public final UnitTypeList getRuleset()
	{
		return ruleset;
	}

	public final void setRuleset(UnitTypeList ruleset)
	{
		this.ruleset = ruleset;
	}

	public final CollisionGrid getGrid()
	{
		return grid;
	}
	
	public final void setGrid(CollisionGrid grid)
	{
		this.grid = grid;
	}
	
	public DivisionList getDivisions()
	{
		return divisions;
	}
	
	public void setDivisions(DivisionList divisions)
	{
		this.divisions = divisions;
	}
	
	/**
	 * Faction name.
	 */
	public final String getFactionName()
	{
		// Requires a non-null faction, or this throws NullPointerException.
		return faction.getDisplayName();
	}
	
	/**
	 * Faction name.
	 */
	public final String toString()
	{
		// Depends on a set faction just as getFactionName does.
		return faction.getDisplayName();
	}

	public long getUpkeep()
	{
		return upkeep;
	}

	public void setUpkeep(long upkeep)
	{
		this.upkeep = upkeep;
	}

	public final boolean isReady()
	{
		return ready;
	}
	
	public final void setReady(boolean ready)
	{
		this.ready = ready;
	}
	
	public final boolean isLocked()
	{
		return locked;
	}
	
	public final void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public final int getScore()
	{
		return score;
	}

	public final void setScore(int score)
	{
		this.score = score;
	}

	public Ratings getStats()
	{
		return stats;
	}

	public void setStats(Ratings stats)
	{
		this.stats = stats;
	}
}
