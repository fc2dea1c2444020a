/*
 * Stores win, kill and capture tallies and turns each pair into a rating from 0 to 3.
 */
package com.torteno.core.battle;

public final strictfp class Ratings
{
	private int wins;
	private int losses;
	private int kills;
	private int deaths;
	private int captures;
	private int captureFails;
	
	public final void setLosses(int numOfLosses)
	{
		this.losses = numOfLosses;
	}

	public final int getLosses()
	{
		return losses;
	}

	public final int getWins()
	{
		return wins;
	}

	public final void setWins(int numOfVictories)
	{
		this.wins = numOfVictories;
	}
	
	public final int getWinRating()
	{
		// No losses yields the top rating and avoids dividing by zero.
		if (losses == 0)
		{
			return 3;
		}
		
		// Integer division: 4 wins and 3 losses give 12 / 6 = 2, while 1 win and 2 losses give 3 /
		// 4 = 0.
		int avg = (wins * 3) / (losses * 2);
		
		// Caps the result at 3, so 10 wins and 1 loss give 3 rather than 15.
		if (avg > 3)
			avg = 3;
		
		return avg;
	}

	public final int getKills()
	{
		return kills;
	}

	public final void setKills(int kills)
	{
		this.kills = kills;
	}

	public final int getDeaths()
	{
		return deaths;
	}

	public final void setDeaths(int deaths)
	{
		this.deaths = deaths;
	}
	
	public final int getKillRating()
	{
		// Same rule as getWinRating, with kills over deaths.
		if (deaths == 0)
			return 3;
		
		int avg = (kills * 3) / (deaths * 2);
		
		if (avg > 3)
			avg = 3;
		
		return avg;
	}

	public final int getCaptures()
	{
		return captures;
	}

	public final void setCaptures(int captures)
	{
		this.captures = captures;
	}

	public final int getCaptureFails()
	{
		return captureFails;
	}

	public final void setCaptureFails(int captureFails)
	{
		this.captureFails = captureFails;
	}
	
	public final int getCaptureRating()
	{
		// Same rule, with captures over failed captures.
		if (captureFails == 0)
			return 3;

		int avg = (captures * 3) / (captureFails * 2);
		
		if (avg > 3)
			avg = 3;
		
		return avg;
	}
}
