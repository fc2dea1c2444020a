package com.torteno.core.flow;

import com.torteno.core.config.Options;
import com.torteno.core.game.GameListener;
import com.torteno.core.battle.Player;
import com.torteno.core.model.Flock;
import com.torteno.core.model.Unit;

/**
 * Listens for game events and plays sounds and other effects in response.
 */
class BattleEventListener implements GameListener
{
    final GameFlow owner;

    BattleEventListener(GameFlow owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCellChanged(Player sector)
    {
        // Hints are shown only from turn number 2 onward and only while hints are enabled in the
        // options.
        if ((owner.game.getBattle().getTurnState().getNumber() >= 2) &&
                Options.isHintsEnabled())
        {
            owner.hintPanel.show();
        }
    }

    @Override
    public void onUnitAdded(Unit unit)
    {
        if (unit.getSector() == owner.game.getCurrentPlayer())
        {
            owner.unitAddedEffect.play();
        }
    }

    @Override
    public void onUnitRemoved(Unit unit)
    {
        if (unit.getSector() == owner.game.getCurrentPlayer())
        {
            owner.unitRemovedEffect.play();
        }
    }

    @Override
    public void onUnitMoved(Unit unit, Player src, Player dst)
    {
        Player active = owner.game.getCurrentPlayer();

        // Stationary units play the guard alert only when they move into the active player's
        // sector, never the move sound.
        if (unit.isStationaryType())
        {
            if (dst == active)
            {
                owner.guardAlertEffect.play();
            }
        }
        else if ((unit.getSector() == active) || (dst == active) || (src == active))
        {
            owner.moveEffect.play();

            // The attack alert plays in addition to the move sound, and only for the active
            // player's own units.
            if ((unit.getSector() == active) && Options.isHintsEnabled())
            {
                owner.attackAlertEffect.play();
            }
        }
    }

    @Override
    public void onUnitSelected(Unit unit, Player dst)
    {
        Player active = owner.game.getCurrentPlayer();

        // The alert is rate-limited: after playing, it cannot play again until 6 seconds of battle
        // time have passed, e.g. played at 10.0 means silent until 16.0.
        if ((unit.getSector() == active) && Options.isHintsEnabled() &&
                (owner.nextAlertTime <= owner.game.getBattle().getElapsed()))
        {
            owner.alertEffect.play();
            owner.nextAlertTime = owner.game.getBattle().getElapsed() + 6.0f;
        }

        if ((unit.getSector() == active) || (dst == active))
        {
            owner.selectionEffect.play();
        }
    }

    @Override
    public void onUnitDamaged(Unit unit)
    {
        Flock shot = unit.getShot();
        Player active = owner.game.getCurrentPlayer();

        // When the unit belongs to the active player, the shot may still be null, so the type
        // lookup below can then fail.
        if ((unit.getSector() == active) || ((shot != null) && (shot.getLeader() != null) &&
                (shot.getLeader().getSector() == active)))
        {
            owner.typeEffects[shot.getType().ordinal()].play();
        }
    }

    @Override
    public void onCellSelected(Player sector)
    {
        owner.cellSelectedEffect.play();
    }

    @Override
    public void onCellCleared(Player sector)
    {
        owner.cellClearedEffect.play();
    }

    @Override
    public void onTurnEnd()
    {
        // The current turn state is remembered as the last one before any warning is shown.
        owner.lastTurnState = owner.turnState;

        // The upkeep warning needs hints on, a positive upkeep and an economy that reports the
        // upkeep as payable.
        if (Options.isHintsEnabled() && (owner.game.getCurrentPlayer().getUpkeep() > 0L) &&
                owner.game.getBattle().getEconomy().canPayUpkeep(owner.game.getCurrentPlayer()))
        {
            owner.upkeepWarning.show();
        }
    }
}
