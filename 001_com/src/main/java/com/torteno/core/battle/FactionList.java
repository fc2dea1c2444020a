/*
 * Adds lookup by name to a list of factions.
 */
package com.torteno.core.battle;

import java.util.ArrayList;
import java.util.Collection;

public final strictfp class FactionList extends ArrayList<Faction>
{
	public FactionList()
	{
	}
	
	public FactionList(Collection collection)
	{
		super(collection);
	}
	
	/**
	 * Linear search with exact, case-sensitive matching; on duplicate names the first wins, and
	 * null means no match.
	 */
	public final Faction findByName(String name)
	{
		for(int i = 0; i < size(); i++)
		{
			Faction faction = (Faction) get(i);
			
			if (faction.getName().equals(name))
			{
				return faction;
			}
		}
		
		return null;
	}
}
