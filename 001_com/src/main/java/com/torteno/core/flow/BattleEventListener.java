/*
 * Turns world callbacks into calls to play() on effect objects held by the shared MapRenderer.
 * Most of them only fire when the unit's sector, the attacker or the defender is the player
 * returned by world.getEntity(), and several also need GameConfig.isAnnouncerEnabled(). Apart from
 * playing effects, it writes two owner fields: hoverCooldown in onUnitHit and startTime in
 * onTurnEnd.
 */
package com.torteno.core.flow;

import com.torteno.core.config.GameConfig;
import com.torteno.core.game.GameListener;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Shot;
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
    public void onPlayerEliminated(Player sector)
    {
        // Nothing plays while the state time is below 2, so an elimination at time 1.5 stays
        // silent even with the announcer on.
        if ((owner.world.getState().getTime() >= 2) &&
                GameConfig.isAnnouncerEnabled())
        {
            owner.markerTexture.play();
        }
    }

    @Override
    public void onUnitBuilt(Unit unit)
    {
        if (unit.getSector() == owner.world.getEntity())
        {
            owner.shadowTexture.play();
        }
    }

    @Override
    public void onUnitCaptured(Unit unit)
    {
        if (unit.getSector() == owner.world.getEntity())
        {
            owner.fontTexture.play();
        }
    }

    @Override
    public void onUnitDestroyed(Unit unit, Player attacker, Player defender)
    {
        // Read once so that every comparison in this call uses the same player.
        Player active = owner.world.getEntity();

        // A destroyed structure plays only its alert, and only when it was the active player's.
        if (unit.isStationaryType())
        {
            if (defender == active)
            {
                owner.attackSound.play();
            }
        }
        else if ((unit.getSector() == active) || (defender == active) || (attacker == active))
        {
            owner.panelTexture.play();

            // The unit-lost alert plays in addition to the explosion, and only for the active
            // player's own units.
            if ((unit.getSector() == active) && GameConfig.isAnnouncerEnabled())
            {
                owner.glowTexture.play();
            }
        }
    }

    @Override
    public void onUnitHit(Unit unit, Player attacker)
    {
        Player active = owner.world.getEntity();

        // Throttles flagTexture: after a hit at time 10, hoverCooldown becomes 16, so later hits
        // before 16 skip it. The frameTexture call below is not throttled.
        if ((unit.getSector() == active) && GameConfig.isAnnouncerEnabled() &&
                (owner.hoverCooldown <= owner.world.getState().getTime()))
        {
            owner.flagTexture.play();
            owner.hoverCooldown = owner.world.getState().getTime() + 6.0f;
        }

        if ((unit.getSector() == active) || (attacker == active))
        {
            owner.frameTexture.play();
        }
    }

    @Override
    public void onUnitFired(Unit unit)
    {
        Shot shot = unit.getShot();
        Player active = owner.world.getEntity();

        // The world reports this right after the unit fires, so its shot is set here.
        if ((unit.getSector() == active) || ((shot != null) && (shot.getLeader() != null) &&
                (shot.getLeader().getSector() == active)))
        {
            // The sprites array is indexed by the shot type's ordinal, so it needs one entry for
            // each type constant.
            owner.sprites[shot.getType().ordinal()].play();
        }
    }

    /**
     * Unlike the unit callbacks, target capture and destruction play whichever player is involved.
     */
    @Override
    public void onTargetCaptured(Player sector)
    {
        owner.mapTexture.play();
    }

    @Override
    public void onTargetDestroyed(Player sector)
    {
        owner.barTexture.play();
    }

    @Override
    public void onTurnEnd()
    {
        // Copies currentTime into startTime at every turn end, before the announcer check runs.
        owner.startTime = owner.currentTime;

        if (GameConfig.isAnnouncerEnabled() && (owner.world.getEntity().getUpkeep() > 0L) &&
                owner.world.getEntity().isActive())
        {
            owner.smokeTexture.play();
        }
    }
}
