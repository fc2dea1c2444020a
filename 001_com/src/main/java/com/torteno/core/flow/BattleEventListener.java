package com.torteno.core.flow;

import com.torteno.core.config.GameConfig;
import com.torteno.core.game.GameListener;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Flock;
import com.torteno.core.model.Unit;

/**
 * Listens for game events and plays sounds and other effects in response.
 */
class BattleEventListener implements GameListener
{
    final MapRenderer owner;

    BattleEventListener(MapRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCellChanged(Player sector)
    {
        // Hints are shown only from turn number 2 onward and only while hints are enabled in the
        // options.
        if ((owner.world.getState().getTime() >= 2) &&
                GameConfig.isAnnouncerEnabled())
        {
            owner.markerTexture.play();
        }
    }

    @Override
    public void onUnitAdded(Unit unit)
    {
        if (unit.getSector() == owner.world.getEntity())
        {
            owner.shadowTexture.play();
        }
    }

    @Override
    public void onUnitRemoved(Unit unit)
    {
        if (unit.getSector() == owner.world.getEntity())
        {
            owner.fontTexture.play();
        }
    }

    @Override
    public void onUnitMoved(Unit unit, Player src, Player dst)
    {
        Player active = owner.world.getEntity();

        // Stationary units play the guard alert only when they move into the active player's
        // sector, never the move sound.
        if (unit.isStationaryType())
        {
            if (dst == active)
            {
                owner.attackSound.play();
            }
        }
        else if ((unit.getSector() == active) || (dst == active) || (src == active))
        {
            owner.panelTexture.play();

            // The attack alert plays in addition to the move sound, and only for the active
            // player's own units.
            if ((unit.getSector() == active) && GameConfig.isAnnouncerEnabled())
            {
                owner.glowTexture.play();
            }
        }
    }

    @Override
    public void onUnitSelected(Unit unit, Player dst)
    {
        Player active = owner.world.getEntity();

        // The alert is rate-limited: after playing, it cannot play again until 6 seconds of battle
        // time have passed, e.g. played at 10.0 means silent until 16.0.
        if ((unit.getSector() == active) && GameConfig.isAnnouncerEnabled() &&
                (owner.hoverCooldown <= owner.world.getState().getTime()))
        {
            owner.flagTexture.play();
            owner.hoverCooldown = owner.world.getState().getTime() + 6.0f;
        }

        if ((unit.getSector() == active) || (dst == active))
        {
            owner.frameTexture.play();
        }
    }

    @Override
    public void onUnitDamaged(Unit unit)
    {
        Flock shot = unit.getShot();
        Player active = owner.world.getEntity();

        // The world reports this right after the unit fires, so its shot is set here.
        if ((unit.getSector() == active) || ((shot != null) && (shot.getLeader() != null) &&
                (shot.getLeader().getSector() == active)))
        {
            owner.sprites[shot.getType().ordinal()].play();
        }
    }

    @Override
    public void onCellSelected(Player sector)
    {
        owner.mapTexture.play();
    }

    @Override
    public void onCellCleared(Player sector)
    {
        owner.barTexture.play();
    }

    @Override
    public void onTurnEnd()
    {
        // The current turn state is remembered as the last one before any warning is shown.
        owner.startTime = owner.currentTime;

        // The upkeep warning needs hints on, a positive upkeep and an economy that reports the
        // upkeep as payable.
        if (GameConfig.isAnnouncerEnabled() && (owner.world.getEntity().getUpkeep() > 0L) &&
                owner.world.getEntity().isActive())
        {
            owner.smokeTexture.play();
        }
    }
}
