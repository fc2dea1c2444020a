package com.torteno.core.battle;

/**
 * A side a player can take; its index (0 to 9) selects its icon and flag row.
 */
public final strictfp class Faction
{
	private final int index;
	private final String name;
	private final String displayName;
	
	public Faction(int index, String name, String displayName)
	{
		// The 0 to 9 range from the class comment is not checked here.
		this.index = index;
		this.name = name;
		this.displayName = displayName;
	}
	
	public final int getIndex()
	{
		return index;
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final String getDisplayName()
	{
		return displayName;
	}
}
