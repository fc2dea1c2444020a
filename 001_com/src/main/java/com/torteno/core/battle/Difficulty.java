/*
 * Lists the difficulty levels, each holding a display label.
 */
package com.torteno.core.battle;

public enum Difficulty
{
	EASY("Casual[i18n]: Casual"), NORMAL("Normal[i18n]: Normal"), HARD("Hard[i18n]: Hard"), EXTREME("Extreme[i18n]: Extreme");
	
	private String label;
	
	Difficulty(String label)
	{
		this.label = label;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	/**
	 * Returns the label, so string conversion shows it instead of the constant name.
	 */
	public final String toString()
	{
		return label;
	}
}
