/*
 * Builds a fixed set of divisions whose ids match their list positions.
 */
package com.torteno.core.battle;

import java.util.ArrayList;
import java.util.List;

public final strictfp class DivisionList
{
	private List divisions;
	
	public DivisionList()
	{
		// Defaults to eight divisions, ids 0 to 7.
		this(8);
	}
	
	public DivisionList(int numOfDivisions)
	{
		divisions = new ArrayList(numOfDivisions);
		
		for(int i = 0; i < numOfDivisions; i++)
		{
			divisions.add(new Division(i));
		}
	}
	
	public Division getDivision(int divisionID)
	{
		// Ids equal positions, so this gives the same result as getDivisionAt; an out-of-range id
		// throws IndexOutOfBoundsException.
		return (Division) divisions.get(divisionID);
	}
	
	public int getCount()
	{
		return divisions.size();
	}
	
	public Division getDivisionAt(int selIndex)
	{
		return (Division) divisions.get(selIndex);
	}
}
