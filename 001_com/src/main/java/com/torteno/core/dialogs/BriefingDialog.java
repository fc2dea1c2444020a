/*
 * Places one faction icon per player on a fixed briefing background: allies on the left and
 * opponents on the right, up to four per side in a two-by-two grid.
 */
package com.torteno.core.dialogs;

import com.torteno.core.battle.Player;
import com.torteno.core.battle.PlayerList;
import com.torteno.core.battle.PlayerType;
import com.torteno.core.ui.Bounds;
import com.torteno.core.ui.Sprite;

public final class BriefingDialog extends BaseDialog {

	public BriefingDialog() {
		super(new Bounds(1508, 709, 540, 388));
	}
	
	public void layoutPlayers(PlayerList players) {
		Player humanPlayer = players.get(0);
		// The loop never breaks, so with several human players the last one is used; if none is
		// human, the first player is kept.
		for (int i=0; i < players.size(); i++) {
			if (players.get(i).getType() == PlayerType.HUMAN) {
				humanPlayer = players.get(i);
			}
		}
		
		int own = 0;
		int enemy = 0;
		for (int i=0; i < players.size(); i++) {
			Player player = players.get(i);
			Bounds bounds = Resources.factionBounds(player.getFaction());
			Sprite button = new Sprite(bounds);
			
			boolean add = true;
			if ((player == humanPlayer) || !player.isOpponent(humanPlayer)) {
				if (own < 4) {
					// Slot n goes to column n%2 and row n/2; for example, the fourth ally (own=3)
					// lands at x=129, y=126.
					button.setX((int)(50 + own%2*79));
					button.setY((float)(48 + own/2*78));
					own++;
				} else {
					add = false;
				}
			} else {
				if (enemy < 4) {
					button.setX((int)(345 + enemy%2*79));
					button.setY((float)(48 + enemy/2*78));
					enemy++;
				} else {
					add = false;
				}
			}
			if (add) { 
				add(button);
			}
		}
		update();
	}
}
