/*
 * Counts and finds players, and decides how many sides count for scoring.
 */
package com.torteno.core.battle;

import java.util.ArrayList;
import java.util.Collection;

public final class PlayerList extends ArrayList<Player>
{
	public PlayerList()
	{
	}
	
	public PlayerList(Collection collection)
	{
		super(collection);
	}
	
	public final int countActive()
	{
		int number = 0;
		
		for(int i = 0; i < size(); i++)
		{
			// Inactive players are skipped.
			if (((Player) get(i)).isActive())
			{
				number++;
			}
		}
		
		return number;
	}
	
	/**
	 * False on an empty list.
	 */
	public final boolean firstHasNation()
	{
		return (size() > 0) ? ((Player) get(0)).getNation() != null : false;
	}
	
	public final int countNations()
	{
		int number = 0;
		int nations = 0;

		for(int i = 0; i < size(); i++)
		{
			if (((Player) get(i)).isActive())
			{
				Nation nation = ((Player) get(i)).getNation();
				
				if (nation != null)
					nations |= 1 << nation.ordinal();
			}
		}
		
		for(int i = 0; i < Nation.values().length; i++)
		{
			if ((nations & 1) != 0)
				number++;
			
			nations >>= 1;
		}
		
		return number;
	}
	
	public final int countScored()
	{
		// If the first player has a nation, sides are nations; otherwise each active player is its
		// own side.
		return firstHasNation() ? countNations() : countActive();
	}
	
	/**
	 * Matches the player's stored index, not its position in the list; null if none.
	 */
	public Player findByIndex(int playerIndex)
	{
		for(int i = 0; i < size(); i++)
		{
			if (((Player) get(i)).getIndex() == playerIndex)
				return (Player) get(i);
		}
		
		return null;
	}
}
