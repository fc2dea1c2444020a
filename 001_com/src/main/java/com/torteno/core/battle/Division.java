/*
 * Holds a numbered group of units in its own unit list.
 */
package com.torteno.core.battle;

import com.torteno.core.model.UnitList;

public final strictfp class Division
{
	private int id;
	private UnitList buffer;
	
	/**
	 * Package-private, so divisions are built only inside this package, as DivisionList does.
	 */
	Division(int divisionID)
	{
		this.id = divisionID;
		this.buffer = new UnitList(64);
	}
	
	public int getId()
	{
		return id;
	}
	
	public UnitList getBuffer()
	{
		return buffer;
	}
}
