/*
 * Maps each player type to an optional difficulty and a label.
 */
package com.torteno.core.battle;

public enum PlayerType
{
	/**
	 * HUMAN alone has no difficulty; each AI type has one level.
	 */
	HUMAN("Human[i18n]: Human", null), AI_EASY("AI[i18n]: AI", Difficulty.EASY), AI_NORMAL("AI[i18n]: AI", Difficulty.NORMAL), AI_HARD("AI[i18n]: AI", Difficulty.HARD), AI_EXTREME("AI[i18n]: AI", Difficulty.EXTREME);
	
	private Difficulty difficulty;
	private String label;
	
	PlayerType(String label, Difficulty difficulty)
	{
		this.label = label;
		this.difficulty = difficulty;
	}
	
	public final Difficulty getDifficulty()
	{
		return difficulty;
	}
	
	public static final PlayerType fromDifficulty(Difficulty level)
	{
		for(int i = 0; i < PlayerType.values().length; i++)
		{
			PlayerType type = PlayerType.values()[i];
			
			// A null level matches HUMAN, since its difficulty is null.
			if (type.getDifficulty() == level)
				return type;
		}
		
		return null;
	}
	
	/**
	 * All AI types share one label, so toString does not tell their levels apart.
	 */
	public final String toString()
	{
		return label;
	}
}
